/*
 * Turns a VAST reply string into an AdItem by loading it into a DOM and walking down from the root
 * element. The child and children helpers look only at direct child elements by tag name, so
 * same-named elements deeper in the tree are never picked up. Every URL goes through url, so one
 * missing or malformed address fails the whole parse with a PARSE AdException. Sizes and bitrates
 * go through toInt, and durations and offsets go through ParseUtils. The class has no fields, so
 * calls share no state.
 */
package com.alritro.ads;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a third-party VAST XML reply into one AdItem: no Ad gives an INVENTORY item, a Wrapper
 * gives an item whose nextUrl is its VASTAdTagURI, an InLine a STANDARD_SPOT item with its linear
 * creatives. Impression, error, tracking and click URLs go into the events of item and creatives.
 */
final class AdXmlParser {

    /**
     * Every normal return gives an item marked ready. An XML failure, a non-VAST root, an Ad with
     * neither InLine nor Wrapper, a bad InLine duration or a bad URL each throw a PARSE
     * AdException instead.
     */
    final AdItem parse(String xml) throws AdException {
        Element vast;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Third-party replies get no DTDs (and so no external entities) where the parser allows turning them off.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception unsupported) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors but rethrows fatal ones.
            // Malformed XML therefore still throws out of parse and lands in the catch below.
            builder.setErrorHandler(new DefaultHandler());
            Document doc = builder.parse(new InputSource(new StringReader(xml)));
            vast = doc.getDocumentElement();
        } catch (Exception e) {
            // Configuration, I/O and syntax failures all end here with one message; the underlying
            // exception is not attached.
            throw new AdException(AdError.ErrorType.PARSE, "Failed to parse VAST due to invalid XML.");
        }
        // This factory is not namespace-aware, so getTagName gives the qualified name, and a root
        // written as "v:VAST" is rejected here.
        if (!"VAST".equals(vast.getTagName())) {
            throw new AdException(AdError.ErrorType.PARSE, "Response is not a VAST document.");
        }

        AdItem item = new AdItem();
        item.ready = true;
        // Only the first Ad child is read; any further Ad elements are ignored.
        Element ad = child(vast, "Ad");
        if (ad == null) {
            // No ad: the VAST-level error URLs are all that can be reported.
            item.placement = AdItem.Placement.INVENTORY;
            for (Element e : children(vast, "Error")) {
                item.events.add(TrackingEvent.ERROR, url(e), true);
            }
            return item;
        }
        item.placement = AdItem.Placement.STANDARD_SPOT;
        item.id = ad.getAttribute("id");

        Element body = child(ad, "InLine");
        // If both InLine and Wrapper are present, InLine wins. isWrapper then decides later that
        // wrapper creatives keep neither a duration nor a click-through.
        boolean isWrapper = body == null;
        if (isWrapper) {
            body = child(ad, "Wrapper");
            if (body == null) {
                throw new AdException(AdError.ErrorType.PARSE, "Ad is neither InLine nor Wrapper.");
            }
            // A Wrapper without VASTAdTagURI makes url throw, so a wrapper item always carries a
            // nextUrl.
            item.nextUrl = url(child(body, "VASTAdTagURI"));
        }
        // AdSystem and AdTitle are optional; text gives null when the element is absent.
        item.adSystem = text(child(body, "AdSystem"));
        item.adTitle = text(child(body, "AdTitle"));
        for (Element e : children(body, "Impression")) {
            item.events.add(TrackingEvent.AD_IMPRESSION, url(e), true);
        }
        for (Element e : children(body, "Error")) {
            item.events.add(TrackingEvent.ERROR, url(e), true);
        }

        Element creatives = child(body, "Creatives");
        // A missing Creatives element yields an item with no creatives rather than an error.
        for (Element creative : creatives == null ? new ArrayList<Element>() : children(creatives, "Creative")) {
            Element linear = child(creative, "Linear");
            if (linear == null) {
                continue;
            }
            LinearAd la = new LinearAd();
            la.id = creative.getAttribute("id");
            la.ad = item;
            la.mediaFiles = new ArrayList<>();
            float duration = ParseUtils.parseSeconds(text(child(linear, "Duration")));
            // Only InLine creatives need a readable Duration. A NaN from parseSeconds fails them,
            // while a wrapper's duration is read and then dropped.
            if (!isWrapper && Float.isNaN(duration)) {
                throw new AdException(AdError.ErrorType.PARSE, "Linear creative has invalid duration.");
            }
            if (!isWrapper) {
                la.duration = duration;
                // The cast truncates toward zero, so 15.5 seconds becomes 15500 ms and 0.0004
                // seconds becomes 0.
                la.durationMillis = (long) (duration * 1000);
            }
            Element tracking = child(linear, "TrackingEvents");
            for (Element e : tracking == null ? new ArrayList<Element>() : children(tracking, "Tracking")) {
                String name = e.getAttribute("event");
                TrackingEvent event = ParseUtils.toEventType(name);
                // Names ParseUtils does not map are kept under their raw attribute text in the
                // custom groups, so they can still be fired by name.
                if (event == TrackingEvent.CUSTOM) {
                    la.tracking.add(name, url(e), true);
                } else if (event == TrackingEvent.CREATIVE_PROGRESS && e.hasAttribute("offset")) {
                    String offset = e.getAttribute("offset");
                    boolean percent = offset.endsWith("%");
                    // An offset like "25%" becomes a PERCENT key of 25. Any other offset goes
                    // through parseSeconds and becomes an ABSOLUTE key.
                    float value = percent ? Float.parseFloat(offset.replace("%", "")) : ParseUtils.parseSeconds(offset);
                    la.tracking.add(new ProgressEvent(value, percent ? ProgressEvent.OffsetType.PERCENT : ProgressEvent.OffsetType.ABSOLUTE), url(e), true);
                } else {
                    // A progress event without an offset also lands here, and EventMap keys it at
                    // absolute offset 0.
                    la.tracking.add(event, url(e), true);
                }
            }
            Element clicks = child(linear, "VideoClicks");
            if (clicks != null) {
                Element clickThrough = child(clicks, "ClickThrough");
                // A wrapper's ClickThrough is skipped, but ClickTracking URLs from both kinds are
                // kept, all under CREATIVE_CLICK_THROUGH.
                if (clickThrough != null && !isWrapper) {
                    la.clickThrough = url(clickThrough);
                }
                for (Element e : children(clicks, "ClickTracking")) {
                    la.tracking.add(TrackingEvent.CREATIVE_CLICK_THROUGH, url(e), true);
                }
            }
            Element files = child(linear, "MediaFiles");
            for (Element e : files == null ? new ArrayList<Element>() : children(files, "MediaFile")) {
                MediaFile file = new MediaFile();
                file.url = url(e);
                file.mimeType = e.getAttribute("type");
                file.apiFramework = e.getAttribute("apiFramework");
                // A missing width, height or bitrate comes back from getAttribute as an empty
                // string, which toInt turns into 0.
                file.width = toInt(e.getAttribute("width"));
                file.height = toInt(e.getAttribute("height"));
                file.bitrate = toInt(e.getAttribute("bitrate"));
                // Only delivery="streaming" gives STREAMING; an absent or any other value counts
                // as PROGRESSIVE. The enum is stored as its ordinal.
                file.delivery = ("streaming".equals(e.getAttribute("delivery")) ? MediaFile.Delivery.STREAMING : MediaFile.Delivery.PROGRESSIVE).ordinal();
                la.mediaFiles.add(file);
            }
            item.creatives.add(la);
        }
        return item;
    }

    private static int toInt(String s) {
        try {
            // Surrounding spaces are trimmed first, so " 640 " gives 640; blank or non-numeric
            // text gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    private static URL url(Element e) throws AdException {
        try {
            // A null element gives null text, which new URL reports as MalformedURLException. A
            // missing element therefore fails the same way as a malformed address.
            return new URL(text(e));
        } catch (MalformedURLException ex) {
            throw new AdException(AdError.ErrorType.PARSE, "VAST contains a missing or malformed URL.");
        }
    }

    /**
     * Returns the first matching direct child in document order, or null.
     */
    private static Element child(Element parent, String name) {
        List<Element> all = children(parent, name);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Text, comment and other non-element nodes are skipped; results keep document order.
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
