/*
 * Checks the two ad parsers against hand-written input. SESSION embeds the AD JSON as a quoted
 * string inside adParameters, and session() fills AD's DURATION placeholder before parsing, so one
 * fixture serves several duration cases. Single quotes are swapped for double quotes after the
 * literals are built. Each test asserts the object tree produced, or that bad input raises
 * AdException with the expected error type.
 */
package com.alritro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

/** SessionParser (distributor JSON) and AdXmlParser (third-party VAST) rules. */
public class AdParserTest {
    /**
     * Inline ad with one linear creative, one media file, and a progress event plus a custom
     * tracking event.
     */
    static final String AD = ("{'ad':[{'id':'a1','inLine':{'impression':['http://h/imp'],'error':'http://h/err',"
            + "'extensions':{'extension':[{'adInfo':{'format':'spot_standard','timeout':'4','showSkipButton':'always'}}]},"
            + "'creatives':{'creative':[{'id':'c1','linear':{'duration':'DURATION','mediaFiles':{'mediaFile':[{'value':'http://h/m.mp4',"
            + "'width':640,'height':360,'bitrate':800,'delivery':'streaming','type':'video/mp4'}]},"
            + "'trackingEvents':{'tracking':[{'event':'progress','value':'http://h/p'},{'event':'ownEvent','value':'http://h/o'}]}}}]}}}]}")
            .replace('\'', '"');
    /**
     * One insertion point at 1:30 whose single slot takes its ad from adParameters.
     */
    static final String SESSION = ("{'tid':'s1','lang':'en','trackingEvents':{'tracking':[]},'insertionPoint':[{'conditions':{'condition':"
            + "[{'type':'PROPERTY','name':'PlaybackPosition','value':'1:30','operator':'EQ'}]},'slot':[{'vast':{'ad':[{'inLine':{'creatives':"
            + "{'creative':[{'linear':{'mediaFiles':{'mediaFile':[{'value':'http://h/m.mp4'}]},'adParameters':{'value':AD}}}]}}}]}}]}]}")
            .replace('\'', '"');

    static VastAd session(String duration) throws AdException {
        // quote() escapes the ad so that it sits in SESSION as a JSON string value.
        return new SessionParser().parse(SESSION.replace("AD", JSONObject.quote(AD.replace("DURATION", duration))));
    }

    @Test
    public void sessionParserBuildsTheTreeOfAnInlineAd() throws Exception {
        VastAd session = session("00:00:15");
        CreativeGroup group = session.groups.get(0);
        ViewabilityRule rule = (ViewabilityRule) group.criteria.get(0);
        // 1:30 is read as minutes and seconds: 1*60+30 = 90.
        assertEquals(90f, rule.value, 0);
        assertEquals(ViewabilityRule.ComparisonOperator.EQUALS, rule.operator);
        AdItem ad = group.slots.get(0).adUnits.get(0);
        assertTrue(ad.ready);
        assertEquals(AdItem.Placement.STANDARD_SPOT, ad.placement);
        // The timeout arrives as the string "4" and is read as a number.
        assertEquals(4f, ad.timeout, 0);
        LinearAd linear = (LinearAd) ad.creatives.get(0);
        // 00:00:15 gives 15 seconds.
        assertEquals(15f, linear.duration, 0);
        // The skip policy and delivery are held as enum ordinals.
        assertEquals(LinearAd.SkipPolicy.ALWAYS.ordinal(), linear.skipPolicy);
        MediaFile file = linear.mediaFiles.get(0);
        assertEquals("640x360@800", file.width + "x" + file.height + "@" + file.bitrate);
        assertEquals(MediaFile.Delivery.STREAMING.ordinal(), file.delivery);
        assertTrue(linear.tracking.map.keySet().iterator().next() instanceof ProgressEvent);
        // An unknown event name is kept under custom with its one URL.
        assertEquals(1, linear.tracking.custom.get("ownEvent").allUrls().size());
        assertTrue(ad.prefetch);

        // No skip button mode keeps the default policy; a lazy request type turns prefetch off.
        ad = new SessionParser().parse(SESSION.replace("AD", JSONObject.quote(AD.replace("DURATION", "5")
                .replace("\"showSkipButton\":\"always\"", "\"requestType\":\"lazy\"")))).groups.get(0).slots.get(0).adUnits.get(0);
        // A plain 5 as duration still parses.
        assertEquals(0, ((LinearAd) ad.creatives.get(0)).skipPolicy);
        assertFalse(ad.prefetch);
    }

    @Test
    public void sessionParserRejectsBadInput() {
        // Truncated JSON, an empty ad object and the unsupported LT operator each throw.
        for (String bad : new String[] {"{\"tid\": ", SESSION.replace("AD", "\"{}\""), SESSION.replace("'EQ'", "'LT'")}) {
            try {
                new SessionParser().parse(bad);
                fail(bad);
            } catch (AdException expected) {
            }
        }
        try {
            session("soon");
            fail("an unreadable duration");
        } catch (AdException e) {
            // An unreadable duration is reported as INVALID_ARGUMENT, not as a parse error.
            assertEquals(AdError.ErrorType.INVALID_ARGUMENT, e.error.code);
        }
    }

    @Test
    public void xmlParserReadsInventoryWrapperAndInline() throws Exception {
        // A VAST with only an Error element becomes an INVENTORY item, and its URL keeps the
        // [ERRORCODE] placeholder as written.
        AdItem none = new AdXmlParser().parse("<VAST version='3.0'><Error>http://h/e?c=[ERRORCODE]</Error></VAST>");
        assertEquals(AdItem.Placement.INVENTORY, none.placement);
        assertEquals("http://h/e?c=[ERRORCODE]", none.events.get(TrackingEvent.ERROR).allUrls().get(0).toString());

        AdItem wrapper = new AdXmlParser().parse("<VAST><Ad><Wrapper><VASTAdTagURI> http://h/next </VASTAdTagURI>"
                + "<Impression>http://h/i</Impression></Wrapper></Ad></VAST>");
        // Whitespace around the tag URI is trimmed.
        assertEquals("http://h/next", wrapper.nextUrl.toString());
        assertTrue(wrapper.creatives.isEmpty());

        AdItem inline = new AdXmlParser().parse("<VAST><Ad id='x'><InLine><Impression>http://h/i</Impression><Creatives><Creative>"
                + "<Linear><Duration>00:01:00</Duration><TrackingEvents><Tracking event='progress' offset='25%'>http://h/p</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>http://h/land</ClickThrough></VideoClicks><MediaFiles>"
                + "<MediaFile delivery='progressive' type='video/mp4' width='320' height='180' bitrate='300'>http://h/m.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // An inline ad has no next URL.
        assertNull(inline.nextUrl);
        assertEquals(AdItem.Placement.STANDARD_SPOT, inline.placement);
        LinearAd linear = (LinearAd) inline.creatives.get(0);
        // 00:01:00 is 60 seconds.
        assertEquals(60f, linear.duration, 0);
        assertEquals("http://h/land", linear.clickThrough.toString());
        assertEquals(320, linear.mediaFiles.get(0).width);
        // An offset of 25% becomes a PERCENT offset with value 25.
        ProgressEvent quarter = (ProgressEvent) linear.tracking.map.keySet().iterator().next();
        assertEquals(ProgressEvent.OffsetType.PERCENT, quarter.type);
        assertEquals(25f, quarter.value, 0);

        // An unclosed document, a non-VAST root and a wrapper without a tag URI all fail with
        // PARSE.
        for (String bad : new String[] {"<VAST><Ad>", "<NotVast/>", "<VAST><Ad><Wrapper/></Ad></VAST>"}) {
            try {
                new AdXmlParser().parse(bad);
                fail(bad);
            } catch (AdException e) {
                assertEquals(AdError.ErrorType.PARSE, e.error.code);
            }
        }
    }
}
