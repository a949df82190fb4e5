/*
 * Turns a session JSON string into a VastAd tree. The session holds insertion points, each
 * becoming a CreativeGroup of conditions and slots, and each slot holds AdItems built from
 * VAST-shaped JSON. parse is the only non-private entry, and the private methods descend level by
 * level, linking each child back to its parent through group.ad, adSlot.group, item.slot and
 * creative.ad. Required keys are read through ParseUtils with an error message. Outside child
 * conditions and slot tracking, a thrown AdException is not caught, so one bad ad or creative
 * fails the whole session.
 */
package com.alritro.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SessionParser {
  /**
   * Malformed JSON becomes an AdException of type REQUEST_TIMEOUT, and the root must be an object,
   * so a top-level array also fails here.
   */
  final VastAd parse (String input) throws AdException {
    JSONObject root;
    try {
      root = new JSONObject(input);
    } catch (JSONException e) {
      throw new AdException(AdError.ErrorType.REQUEST_TIMEOUT, "Failed to parse session due to invalid JSON.");
    }

    return this.parseSession(root);
  }

  private VastAd parseSession (JSONObject session) throws AdException {
    VastAd ad = new VastAd();

    ad.id = ParseUtils.getString(session, "tid", "Session has no id.");
    ad.title = ParseUtils.getString(session, "lang", "Session has no language.");
    // Session tracking is required, so a missing trackingEvents root or a malformed tracking URL
    // aborts the whole parse.
    parseTrackingEvents(session, ad);

    JSONArray pointItemList = ParseUtils.getJsonArray(session, "insertionPoint", "Session has no insertion points.");
    // An empty insertion point list fails here, separately from a missing one.
    if (pointItemList.length() == 0) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Session has no insertion points.");
    }

    List<CreativeGroup> groups = new ArrayList<>();

    for (int i = 0; i < pointItemList.length(); i++) {
      JSONObject pointItem = ParseUtils.getJsonObjectAt(pointItemList, i, "Insertion point list contains invalid value.");
      // A null group means the point had no supported condition or no usable slot, and it is
      // skipped rather than treated as an error.
      CreativeGroup group = this.parseInsertionPoint(pointItem);
      if (group == null) {
        continue;
      }
      group.ad = ad;
      groups.add(group);
    }
    // Fails only when every insertion point was skipped. For example, three points where two have
    // only unknown event names and one has no slots leave the list empty and throw.
    if (groups.isEmpty()) {
      throw new AdException(AdError.ErrorType.REQUEST_TIMEOUT, "Session has no supported insertion points.");
    }
    ad.groups = groups;

    return ad;
  }

  /**
   * Returns null when none of the point's conditions has a supported kind, or when none of its
   * slots yields an ad. Errors inside a condition or slot still throw.
   */
  @Nullable
  private CreativeGroup parseInsertionPoint (JSONObject point) throws AdException {
    CreativeGroup group = new CreativeGroup();

    JSONObject criteriaRoot = ParseUtils.getJsonObject(point, "conditions", "Insertion point has no conditions.");
    List<Condition> criteria = this.parseConditions(criteriaRoot, "Insertion point");
    if (criteria.isEmpty()) {
      return null;
    }

    // A missing slot array throws, while an empty one falls through to the null return below.
    JSONArray slotList = ParseUtils.getJsonArray(point, "slot", "Insertion point has no slots.");
    List<AdSlot> slots = new ArrayList<>();
    for (int i = 0; i < slotList.length(); i++) {
      JSONObject slot = ParseUtils.getJsonObjectAt(slotList, i, "Slot list contains invalid value.");
      AdSlot adSlot = SessionParser.parseSlot(slot);
      if (adSlot == null) {
        continue;
      }
      adSlot.group = group;
      slots.add(adSlot);
    }
    if (slots.isEmpty()) {
      return null;
    }

    // Criteria and slots are assigned only after both lists are known to be non-empty.
    group.criteria = criteria;
    group.slots = slots;
    return group;
  }

  /**
   * Parses the "condition" array of a container, and is used both for insertion points and,
   * recursively, for a condition's own children. A missing or empty array throws. Entries of
   * unsupported kinds are left out, so the returned list may still be empty.
   */
  private List<Condition> parseConditions (JSONObject container, String origin) throws AdException {
    JSONArray conditionList = ParseUtils.getJsonArray(container,
        "condition",
        String.format("%s has no conditions.", origin));

    if (conditionList.length() == 0) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, String.format("%s condition list is empty.", origin));
    }

    List<Condition> conditions = new ArrayList<>();
    for (int i = 0; i < conditionList.length(); i++) {
      JSONObject conditionItem = ParseUtils.getJsonObjectAt(conditionList, i, "Condition list contains invalid value.");
      Condition condition = this.parseCondition(conditionItem);
      if (condition == null) {
        continue;
      }
      conditions.add(condition);
    }
    return conditions;
  }

  /**
   * Builds an EVENT condition as a DefaultCriterion and a PROPERTY condition as a ViewabilityRule,
   * and returns null when the name maps to no supported kind. Any other type string throws.
   */
  @Nullable
  private Condition parseCondition (JSONObject conditionItem) throws AdException {
    Condition.ConditionKind kind;
    Condition condition;

    final String conditionType = ParseUtils.getString(conditionItem, "type", "Condition has invalid type.");
    final String conditionName = ParseUtils.getString(conditionItem, "name", "Condition has invalid name.");

    switch (conditionType) {
      case "EVENT":
        DefaultCriterion criterion = new DefaultCriterion();
        condition = criterion;

        kind = SessionParser.parseConditionKind(conditionName, true);
        criterion.type = kind;
        break;

      case "PROPERTY":
        ViewabilityRule rule = new ViewabilityRule();
        condition = rule;

        // Unlike the EVENT case, a PROPERTY condition with an unsupported name still has its value
        // and operator validated, and either can throw before the null return below.
        kind = SessionParser.parseConditionKind(conditionName, false);
        rule.type = kind;

        String valueString = ParseUtils.getString(conditionItem, "value", "Condition has invalid value.");
        rule.value = ParseUtils.parseSeconds(valueString);
        if (Float.isNaN(rule.value)) {
          throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Condition has invalid value.");
        }

        final String operatorString = ParseUtils.getString(conditionItem, "operator", "Condition has invalid operator.");
        // Only "EQ" and "GEQ" are accepted, and any other value throws.
        switch (operatorString) {
          case "EQ":
            rule.operator = ViewabilityRule.ComparisonOperator.EQUALS;
            break;
          case "GEQ":
            rule.operator = ViewabilityRule.ComparisonOperator.GREATER_THAN_OR_EQUALS;
            break;
          default:
            throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, String.format("Condition has invalid operator '%s'.", operatorString));
        }
        break;

      default:
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, String.format("Condition has invalid type '%s'.", conditionType));
    }

    // An unknown name leaves type null, and the condition is dropped rather than failing the list.
    // For example, an EVENT named "OnPause" is not mapped and yields null.
    if (condition.type == null) {
      return null;
    }

    // Children are read by recursion from this condition's own "condition" array. Any AdException
    // there, including a missing or empty array, leaves an empty child list instead of failing the
    // parent, so one bad child discards all of this condition's children.
    try {
      condition.subConditions = this.parseConditions(conditionItem, "Condition");
    } catch (AdException e) {
      /* ignore child condition errors */
      condition.subConditions = new ArrayList<>();
    }

    return condition;
  }

  /**
   * EVENT and PROPERTY names map to separate kind sets, and ON_PAUSE and PLAYBACK_TIME are never
   * produced here. A name that is valid only for the other flag, such as "OnContentEnd" with
   * isEvent false, returns null.
   */
  private static Condition.ConditionKind parseConditionKind (String name, boolean isEvent) throws AdException {
    if (isEvent) {
      switch (name) {
        case "OnBeforeContent":
          return Condition.ConditionKind.ON_BEFORE_CONTENT;
        case "OnContentEnd":
          return Condition.ConditionKind.ON_CONTENT_END;
        default:
          return null;
      }
    } else {
      switch (name) {
        case "PlaybackPosition":
          return Condition.ConditionKind.PLAYBACK_POSITION;
        case "TimeSinceLinear":
          return Condition.ConditionKind.TIME_SINCE_LINEAR;
        default:
          return null;
      }
    }
  }

  /**
   * Builds a slot from its "vast" root, with one AdItem per entry of the "ad" list. Each entry
   * needs an inLine object, and only its first creative decides the ad's shape. No creatives gives
   * an impression-only ad. A first creative without linear uses its first nonLinear's adParameters
   * as an inventory ad. A linear one becomes a pod, a spot selector placeholder or a regular ad.
   * An empty ad list returns null.
   */
  @Nullable
  private static AdSlot parseSlot (JSONObject slot) throws AdException {
    JSONObject vast = ParseUtils.getJsonObject(slot, "vast", "Slot has no VAST root.");
    JSONArray adList = ParseUtils.getJsonArray(vast, "ad", "Slot has no ads.");

    AdSlot adSlot = new AdSlot();
    // Slot tracking is optional, so its errors are swallowed, and events added before the failing
    // entry stay registered.
    try {
      parseTrackingEvents(slot, adSlot);
    } catch (AdException ex) { /* ignore tracking errors */ }

    List<AdItem> items = new ArrayList<>();
    for (int i = 0; i < adList.length(); i++) {
      JSONObject innerAd = ParseUtils.getJsonObjectAt(adList, i, "Ad list contains invalid value.");
      // Entries here have no wrapper fallback, so an ad without inLine throws.
      JSONObject inLine = ParseUtils.getJsonObject(innerAd, "inLine", "Ad has no inLine data.");

      AdItem item;
      if (lacksCreatives(inLine)) {
        item = SessionParser.parseImpressionOnlyAd(inLine);
      } else {
        // creatives is known to be an object here because lacksCreatives returned false, so only
        // the creative array is checked.
        JSONArray creativeList = ParseUtils.getJsonArray(inLine.optJSONObject("creatives"),
            "creative",
            "Creative root has no creatives.");

        if (creativeList.length() == 0) {
          throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Creatives list is empty.");
        }

        // Only the first creative is examined, and later creatives in this outer list are not read
        // here.
        JSONObject innerCreative = ParseUtils.getJsonObjectAt(creativeList, 0, "Creatives list contains invalid value.");

        JSONObject linear = innerCreative.optJSONObject("linear");
        if (linear == null) {
          JSONObject nonLinear = innerCreative.optJSONObject("nonLinearAds");
          if (nonLinear == null) {
            throw new AdException(AdError.ErrorType.REQUEST_TIMEOUT, "First creative has no linear or nonLinear.");
          }

          JSONArray nonLinearAds = ParseUtils.getJsonArray(nonLinear, "nonLinear", "Nonlinear container has no nonlinar list.");
          if (nonLinearAds.length() == 0) {
            throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Nonlinear list is empty.");
          }

          JSONObject nonLinearAd = ParseUtils.getJsonObjectAt(nonLinearAds, 0, "Nonlinear list contains invalid value.");
          // The ad comes from the JSON embedded in adParameters, and only its first inner ad is
          // used, as an inventory item that carries just its error URL.
          JSONArray nonLinearInnerAds = parseAdParameters(nonLinearAd);
          item = SessionParser.parseInventoryAd(ParseUtils.getJsonObjectAt(nonLinearInnerAds, 0, "Nonlinear ad has 0 valid inner ads."));
        } else {
          JSONObject mediaFileContainer = ParseUtils.getJsonObject(linear, "mediaFiles", "Linear/nonlinear has no media files root.");
          JSONArray mediaFileList = ParseUtils.getJsonArray(mediaFileContainer, "mediaFile", "Media files root has no media files list.");

          boolean isInvalidPlaceholder = false;
          // An empty media file list marks an ad pod.
          boolean isAdPod = mediaFileList.length() == 0;
          if (!isAdPod) {
            // Only the first media file's URL is checked for the spot_selector marker.
            JSONObject mediaFileItem = ParseUtils.getJsonObjectAt(mediaFileList, 0, "Media files list contains invalid value.");
            String url = ParseUtils.getString(mediaFileItem, "value", "Media file has no URL.");
            isInvalidPlaceholder = url.contains("spot_selector");
          }

          if (isInvalidPlaceholder) {
            // Spot selector placeholders are kept as inventory ads.
            item = SessionParser.parseInventoryAd(ParseUtils.getJsonObjectAt(parseAdParameters(linear), 0, "Nonlinear ad has 0 valid inner ads."));
          } else if (isAdPod) {
            // Pods are read from the outer inLine, whose first creative's adParameters list the
            // pod members.
            item = SessionParser.parseAdPod(inLine);
          } else {
            // A regular linear ad is the first ad embedded in adParameters, and parseAd then
            // parses that inner ad in full, including its own creatives.
            JSONArray linearInnerAds = parseAdParameters(linear);
            JSONObject singleAd = ParseUtils.getJsonObjectAt(linearInnerAds, 0, "Ad has 0 valid inner ads.");
            item = SessionParser.parseAd(singleAd);
          }
        }
      }

      if (item == null) {
        continue;
      }

      item.slot = adSlot;
      items.add(item);
    }

    // An empty ad array leaves items empty, so the caller skips this slot.
    if (items.isEmpty()) {
      return null;
    }

    adSlot.adUnits = items;
    return adSlot;
  }

  /**
   * Returns true when creatives is absent or is not a JSON object, since optJSONObject returns
   * null in both cases.
   */
  private static boolean lacksCreatives (JSONObject inLine) {
    JSONObject creativeRoot = inLine.optJSONObject("creatives");
    return creativeRoot == null;
  }

  /**
   * Parses one inner ad, inLine or wrapper, into a ready AdItem with impression and error events,
   * one LinearAd per linear creative, skip settings and the adInfo attributes. A wrapper's
   * vastadTagURI becomes nextUrl. A format other than inventory or spot_standard hands the ad to
   * parseInventoryAd.
   */
  @NonNull
  private static AdItem parseAd (@NonNull JSONObject ad) throws AdException {
    AdItem item = new AdItem();
    // A parsed ad is ready for tracking; a pod takes the flag of the hop it resolves to.
    item.ready = true;

    item.id = ParseUtils.getString(ad, "id", "Ad has no id.");

    boolean isWrapper = false;

    JSONObject inLine = ad.optJSONObject("inLine");
    if (inLine == null) {
      JSONObject wrapper = ParseUtils.getJsonObject(ad, "wrapper", "Ad is neither inline nor wrapper.");

      isWrapper = true;
      // Wrapper ads must carry a well-formed VAST URL, and a malformed one throws.
      String urlString = ParseUtils.getString(wrapper, "vastadTagURI", "Wrapper has no VAST URL.");
      URL url;
      try {
        url = new URL(urlString);
      } catch (MalformedURLException e) {
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Wrapper has malformed VAST URL.");
      }

      item.nextUrl = url;
      // From here on the wrapper object is read as if it were inLine, so both must share the key
      // layout below.
      inLine = wrapper;
    }

    JSONObject adInfo = getAdInfo(inLine);

    String adFormat = ParseUtils.getString(adInfo, "format", "adInfo has no format.");
    switch (adFormat) {
      case "inventory":
        item.placement = AdItem.Placement.INVENTORY;
        break;
      case "spot_standard":
        item.placement = AdItem.Placement.STANDARD_SPOT;
        break;
      default:
        item.placement = null;
        break;
    }

    // An unknown format discards the id and nextUrl set above and returns a fresh inventory item
    // built from the same ad.
    if (item.placement == null) {
      return SessionParser.parseInventoryAd(ad);
    }

    // At least one impression entry is required, but entries with malformed URLs are dropped, so
    // this loop may add nothing.
    for (URL url : parseImpressions(inLine)) {
      item.events.add(TrackingEvent.AD_IMPRESSION, url, true);
    }

    // The error URL is required for every parsed ad, wrappers included.
    URL errorUrl = parseErrorUrl(inLine);
    item.events.add(TrackingEvent.ERROR, errorUrl, true);

    JSONObject creativeContainer = ParseUtils.getJsonObject(inLine, "creatives", "Inline/wrapper has no no creatives.");
    JSONArray creativeItems = ParseUtils.getJsonArray(creativeContainer, "creative", "Inline/wrapper creative list is empty.");
    // Each creative is handled on its own. nonLinear and companion creatives are skipped, and a
    // creative with none of the three keys throws.
    for (int i = 0; i < creativeItems.length(); i++) {
      JSONObject creativeItem = ParseUtils.getJsonObjectAt(creativeItems, i, "Inline/wrapper creative list contains invalid value.");

      // A missing id becomes an empty string.
      String creativeId = creativeItem.optString("id");
      if (creativeId == null) {
        creativeId = "";
      }

      Creative creative;

      // start unpacking creative
      JSONObject linear = creativeItem.optJSONObject("linear");
      JSONObject nonLinear = creativeItem.optJSONObject("nonLinearAds");
      JSONObject companions = creativeItem.optJSONObject("companionAds");

      if (linear != null) {
        creative = parseLinearCreative(linear, isWrapper);
        // The linear object's trackingEvents root is required, so a linear creative without it
        // fails the ad.
        parseTrackingEvents(linear, creative);
        creative.id = creativeId;
        // sequence defaults to 0 when absent.
        creative.sequence = creativeItem.optInt("sequence", 0);
      } else if (nonLinear != null) {
        creative = null;
      } else if (companions != null) {
        creative = null;
      } else {
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Creative has unknown type.");
      }

      // finish unpacking creative

      if (creative == null) {
        continue;
      } else if (creative instanceof LinearAd) {
        // Duration, skip and skip button settings come from the ad-level adInfo, so every linear
        // creative of one ad gets the same values.
        LinearAd linearAd = (LinearAd) creative;

        // durationMillis is read from adInfo's lastImpression and defaults to 0.
        linearAd.durationMillis = adInfo.optLong("lastImpression", 0L);
        linearAd.skipReset = ParseUtils.parseSeconds(adInfo.optString("skipReset", "0"));

        // The offset defaults to "0%", so without skipoffset the ad is skippable with skipAfter 0.
        // A value such as "25%" gives skipAfter 25. A value without a percent sign is parsed as
        // seconds, a NaN result becomes 0, and that branch leaves skippable untouched.
        String offsetString = adInfo.optString("skipoffset", "0%");
        boolean isRelative = offsetString.endsWith("%");
        if (isRelative) {
          linearAd.skippable = true;
          try {
            // replace strips every percent sign, and unparsable text gives 0.
            linearAd.skipAfter = Float.parseFloat(offsetString.replace("%", ""));
          } catch (NumberFormatException e) {
            linearAd.skipAfter = 0;
          }
        } else {
          linearAd.skipAfter = ParseUtils.parseSeconds(offsetString);
          if (Float.isNaN(linearAd.skipAfter)) {
            linearAd.skipAfter = 0;
          }
        }

        String showSkipButtonMode = adInfo.optString("showSkipButton", null);
        // The skip policy's default is 0, and an unknown mode throws.
        linearAd.skipPolicy = 0;
        // The mode is stored as an enum ordinal, not as the enum itself.
        if (showSkipButtonMode != null) {
          switch (showSkipButtonMode) {
            case "after_first_impression":
              linearAd.skipPolicy = LinearAd.SkipPolicy.AFTER_FIRST_COMPLETION.ordinal();
              break;
            case "always":
              linearAd.skipPolicy = LinearAd.SkipPolicy.ALWAYS.ordinal();
              break;
            case "never":
              linearAd.skipPolicy = LinearAd.SkipPolicy.NEVER.ordinal();
              break;
            default:
              throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, String.format("Linear creative has unknown skip button mode '%s'.", showSkipButtonMode));
          }
        }
      }

      // Reached only for linear creatives, since the null case continued above.
      creative.ad = item;
      item.creatives.add(creative);
    }

    // Wrappers keep the default prefetch value. Inline ads are set to true here, before the
    // attributes, so that a "lazy" request type can clear it.
    if (!isWrapper) {
      item.prefetch = true;
    }

    // Attributes are applied after the creatives are parsed.
    applyAdAttributes(item, adInfo);
    return item;
  }

  /**
   * Copies optional adInfo fields onto an item, shared by parseAd and parseAdPod. Missing keys
   * fall back to "0" for timeout, empty strings for the ids, and false for the booleans. Callers
   * set prefetch first, because a "lazy" requestType only ever clears it.
   */
  private static void applyAdAttributes (AdItem item, JSONObject adInfo) {
    item.timeout = ParseUtils.parseSeconds(adInfo.optString("timeout", "0"));
    item.customAdId = adInfo.optString("customaid");
    item.cid = adInfo.optString("cid");
    item.customCid = adInfo.optString("customcid");
    item.gid = adInfo.optString("gid");
    item.customGid = adInfo.optString("customgid");
    item.allowLinearModeChange = adInfo.optBoolean("allowLinearModeChange", false);
    item.exclusive = adInfo.optBoolean("exclusive", false);
    item.countdown = adInfo.optBoolean("countdown", false);

    // Variant matching is case-insensitive. Missing, empty or "Normal" gives VARIANT_NORMAL, and
    // any other text, such as "sponsored", gives VARIANT_SPONSOR.
    String adVariant = adInfo.optString("variant").toLowerCase();
    item.variant = adVariant.isEmpty() || adVariant.equals("normal") ? AdItem.Variant.VARIANT_NORMAL :
        AdItem.Variant.VARIANT_SPONSOR;

    // Only the exact lowercase "lazy" clears prefetch, and nothing here sets it to true.
    if (adInfo.optString("requestType").equals("lazy")) {
      item.prefetch = false;
    }
  }

  /**
   * Adds each entry of trackingEvents.tracking to the trackable's EventMap. The root and list are
   * required, and a malformed URL throws mid-loop, leaving earlier events added. Names that
   * toEventType maps to CUSTOM are stored under their raw string, so unknown event names are kept.
   */
  private static void parseTrackingEvents (JSONObject container, Trackable trackable) throws AdException {
    JSONObject trackingRoot = ParseUtils.getJsonObject(container, "trackingEvents", "Trackable has no tracking events root.");
    JSONArray events = ParseUtils.getJsonArray(trackingRoot, "tracking", "Trackable events root has no tracking event list.");

    for (int i = 0; i < events.length(); i++) {
      JSONObject event = ParseUtils.getJsonObjectAt(events, i, "Trackable tracking events list contains invalid value.");
      String type = ParseUtils.getString(event, "event", "Tracking event has no event name.");

      String urlString = ParseUtils.getString(event, "value", "Tracking event has no URL.");
      URL url;
      try {
        url = new URL(urlString);
      } catch (MalformedURLException e) {
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Tracking event has malformed URL.");
      }

      TrackingEvent eventType = ParseUtils.toEventType(type);
      if (eventType == TrackingEvent.CUSTOM) {
        trackable.getEvents().add(type, url, true);
      } else {
        trackable.getEvents().add(eventType, url, true);
      }
    }
  }

  /**
   * Builds a LinearAd. For wrappers it reads no duration, media files or clickThrough, which
   * leaves duration 0 and an empty media file list, but click tracking is read in both cases.
   */
  @NonNull
  private static Creative parseLinearCreative (JSONObject linear, boolean isWrapper) throws AdException {
    float linearDuration = 0;

    List<MediaFile> mediaFiles = new ArrayList<>();
    if (!isWrapper) {
      String durationString = ParseUtils.getString(linear, "duration", "Linear creative has no duration.");
      float duration = ParseUtils.parseSeconds(durationString);
      if (Float.isNaN(duration)) {
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Linear creative has invalid duration.");
      }

      JSONObject mediaFileContainer = ParseUtils.getJsonObject(linear, "mediaFiles", "Linear creative has no media files root.");
      JSONArray mediaFileRoot = ParseUtils.getJsonArray(mediaFileContainer, "mediaFile", "Linear creative has no media files list.");
      // One invalid media file fails the whole creative, and through it the ad.
      for (int i = 0; i < mediaFileRoot.length(); i++) {
        JSONObject mediaFileItem = ParseUtils.getJsonObjectAt(mediaFileRoot, i, "Linear creative media files list contains invalid value.");
        MediaFile parsed = parseMediaFile(mediaFileItem);
        mediaFiles.add(parsed);
      }
      // linearDuration takes the creative's parsed duration. Wrappers keep 0.
      linearDuration = duration;
    }

    URL clickThrough = null;

    JSONObject videoClicks = linear.optJSONObject("videoClicks");
    // When videoClicks exists on an inline ad, its clickThrough object and URL are required.
    // Without videoClicks, clickThrough stays null.
    if (videoClicks != null && !isWrapper) {
      try {
        JSONObject clickThroughItem = ParseUtils.getJsonObject(videoClicks, "clickThrough", "Linear creative has no clickthrough.");
        clickThrough = new URL(ParseUtils.getString(clickThroughItem, "value", "Linear creative has no clickthrough URL."));
      } catch (MalformedURLException e) {
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Linear creative has malformed clickthrough URL.");
      }
    }

    LinearAd linearAd = new LinearAd();
    linearAd.mediaFiles = mediaFiles;
    linearAd.duration = linearDuration;
    linearAd.clickThrough = clickThrough;

    // A videoClicks object without a clickTracking array throws, for wrappers as well as inline
    // ads.
    if (videoClicks != null) {
      JSONArray clickTrackingList = ParseUtils.getJsonArray(videoClicks, "clickTracking", "Linear creative has no click tracking.");
      for (int i = 0; i < clickTrackingList.length(); i++) {
        JSONObject clickTrackingItem = ParseUtils.getJsonObjectAt(clickTrackingList, i, "Click tracking list contains invalid value.");
        String trackUrl = ParseUtils.getString(clickTrackingItem, "value", "Click tracking item has no URL.");

        URL trackingUrl;
        try {
          trackingUrl = new URL(trackUrl);
        } catch (MalformedURLException e) {
          throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Click tracking item has malformed URL.");
        }

        linearAd.tracking.add(TrackingEvent.CREATIVE_CLICK_THROUGH, trackingUrl, true);
      }
    }

    return linearAd;
  }

  /**
   * Width, height, bitrate, delivery, URL and type are all required. Delivery must be progressive
   * or streaming and is stored as an enum ordinal.
   */
  private static MediaFile parseMediaFile (JSONObject mediaFileItem) throws AdException {
    MediaFile mediaFile = new MediaFile();
    mediaFile.width = ParseUtils.getInt(mediaFileItem, "width", "Media file has no width.");
    mediaFile.height = ParseUtils.getInt(mediaFileItem, "height", "Media file has no height.");
    mediaFile.bitrate = ParseUtils.getInt(mediaFileItem, "bitrate", "Media file has no bitrate.");

    String deliveryType = ParseUtils.getString(mediaFileItem, "delivery", "Media file has no delivery method.");
    switch (deliveryType) {
      case "progressive":
        mediaFile.delivery = MediaFile.Delivery.PROGRESSIVE.ordinal();
        break;
      case "streaming":
        mediaFile.delivery = MediaFile.Delivery.STREAMING.ordinal();
        break;
      default:
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Media file has invalid delivery method.");
    }

    String urlString = ParseUtils.getString(mediaFileItem, "value", "Media file has no URL.");
    try {
      mediaFile.url = new URL(urlString);
    } catch (MalformedURLException e) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Media file has malformed URL");
    }

    String mimeType = ParseUtils.getString(mediaFileItem, "type", "Media file has no MIME-type.");
    mediaFile.mimeType = mimeType;

    return mediaFile;
  }

  /**
   * Builds a pod item whose chain holds one AdItem per ad embedded in the first creative's linear
   * adParameters. Members with creatives are parsed by parseAd and add their timeout. Members
   * without creatives become impression-only items and add nothing to the timeout.
   */
  private static AdItem parseAdPod (JSONObject rootInline) throws AdException {
    JSONObject creativeContainer = rootInline.optJSONObject("creatives");
    JSONArray creativeList = ParseUtils.getJsonArray(creativeContainer, "creative", "Creative root has no creatives.");

    if (creativeList.length() == 0) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Creatives list is empty.");
    }

    JSONObject creativeItem = ParseUtils.getJsonObjectAt(creativeList, 0, "Creatives list contains invalid value.");
    // This method is reached only when the first creative has a linear object, so this lookup is
    // expected to find it.
    JSONObject servesAdPod = creativeItem.optJSONObject("linear");
    JSONArray innerAds = parseAdParameters(servesAdPod);

    List<AdItem> podContents = new ArrayList<>();
    boolean prefetch = false;
    float podTimeout = 0;

    for (int i = 0; i < innerAds.length(); i++) {
      JSONObject deeper = ParseUtils.getJsonObjectAt(innerAds, i, "Inner ad list has invalid data.");

      JSONObject deepestInline = deeper.optJSONObject("inLine");
      // Pod members, unlike slot entries, may be wrappers, and the wrapper object is then checked
      // for creatives as if it were inLine.
      if (deepestInline == null) {
        deepestInline = ParseUtils.getJsonObject(deeper, "wrapper", "Inner ad has neither inline nor wrapper.");
      }

      AdItem item;

      if (lacksCreatives(deepestInline)) {
        item = SessionParser.parseImpressionOnlyAd(deepestInline);
      } else {
        item = SessionParser.parseAd(deeper);
        podTimeout += item.timeout;
      }

      if (item == null) {
        continue;
      }

      // prefetch here records whether any member opted out. For example, members with prefetch
      // true, false and true give adPod.prefetch false.
      if (!item.prefetch) {
        prefetch = true;
      }
      podContents.add(item);
    }

    AdItem adPod = new AdItem();
    adPod.chain = podContents;
    adPod.prefetch = !prefetch;

    // Root attributes are applied after the prefetch flag, so a lazy root also clears it. They
    // also overwrite timeout, which is why the minimum is taken afterwards.
    applyAdAttributes(adPod, getAdInfo(rootInline));

    // The pod timeout is the smaller of the members' summed timeouts and the root timeout. For
    // example, members at 2 and 3 with a root of 4 give 4.
    adPod.timeout = Math.min(podTimeout, adPod.timeout);

    return adPod;
  }

  /**
   * Reads adInfo from the first entry of extensions.extension only, and each level is required.
   */
  @NonNull
  private static JSONObject getAdInfo (JSONObject inLine) throws AdException {
    JSONObject extensionRoot = ParseUtils.getJsonObject(inLine, "extensions", "Ad has no extensions.");
    JSONArray extensions = ParseUtils.getJsonArray(extensionRoot, "extension", "Ad has no extension list.");
    JSONObject extension = ParseUtils.getJsonObjectAt(extensions, 0, "Ad extension list is empty.");
    return ParseUtils.getJsonObject(extension, "adInfo", "Ad extension has no adInfo.");
  }

  /**
   * adParameters.value is a string holding a second JSON document. Its "ad" array is returned only
   * when non-empty, so callers reading index 0 never meet an empty list.
   */
  private static JSONArray parseAdParameters (JSONObject linear) throws AdException {
    JSONObject params = ParseUtils.getJsonObject(linear, "adParameters", "Linear/nonlinear has no adParameters.");

    String paramValue = ParseUtils.getString(params, "value", "adParameters has no value.");

    JSONObject innerRoot;
    try {
      innerRoot = new JSONObject(paramValue);
    } catch (JSONException e) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "adParameters value contains malformed JSON.");
    }

    JSONArray paramsRoot = ParseUtils.getJsonArray(innerRoot, "ad", "adParameters have no ad list.");
    if (paramsRoot.length() == 0) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "adParameters ad list is empty.");
    }

    return paramsRoot;
  }

  /**
   * Returns the URLs of a required, non-empty impression list. Malformed URLs are dropped without
   * error, so the result can be empty. For example, a list with one malformed string and one
   * object holding a well-formed value yields one URL.
   */
  @NonNull
  private static List<URL> parseImpressions (JSONObject inLine) throws AdException {
    JSONArray impressions = ParseUtils.getJsonArray(inLine, "impression", "Inline has no impression list.");

    if (impressions.length() == 0) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Inline impression list is empty.");
    }

    List<URL> urls = new ArrayList<>();
    for (int j = 0; j < impressions.length(); j++) {
      // Impression can be either a raw URL or an object with a `value` attribute.
      String s;
      JSONObject element = impressions.optJSONObject(j);
      if (element != null) {
        s = ParseUtils.getString(element, "value", "Inline impression list item has no value.");
      } else {
        s = ParseUtils.getStringAt(impressions, j, "Inline impression list contains invalid value.");
      }

      try {
        urls.add(new URL(s));
      } catch (MalformedURLException e) {
        /* ignore */
      }
    }
    return urls;
  }

  /**
   * The "error" key is required and must hold a well-formed URL, and either failure throws.
   */
  private static URL parseErrorUrl (JSONObject inLine) throws AdException {
    try {
      return new URL(ParseUtils.getString(inLine, "error", "Inline error tracking has no value."));
    } catch (MalformedURLException e) {
      throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, "Inline error tracking contains malformed URL.");
    }
  }

  /**
   * Builds a minimal inventory item whose only event is the ad's error URL, and its id, creatives
   * and attributes are not read. The ad may be inLine or wrapper, but it must have one of them and
   * an error URL.
   */
  private static AdItem parseInventoryAd (JSONObject ad) throws AdException {
    AdItem item = new AdItem();
    item.placement = AdItem.Placement.INVENTORY;
    item.ready = true;

    JSONObject inLine = ad.optJSONObject("inLine");
    if (inLine == null) {
      JSONObject wrapper = ParseUtils.getJsonObject(ad, "wrapper", "Unsupported ad is neither inLine nor wrapper.");
      inLine = wrapper;
    }

    URL error = parseErrorUrl(inLine);
    item.events.add(TrackingEvent.ERROR, error, true);

    return item;
  }

  /**
   * Takes the inLine object itself, not the ad around it, and registers each impression URL under
   * TrackingEvent.ERROR. No creatives or attributes are read.
   */
  private static AdItem parseImpressionOnlyAd (JSONObject inLine) throws AdException {
    AdItem item = new AdItem();
    item.placement = AdItem.Placement.INVENTORY;
    item.ready = true;

    for (URL url : parseImpressions(inLine)) {
      item.events.add(TrackingEvent.ERROR, url, true);
    }

    return item;
  }
}
