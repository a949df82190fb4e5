/*
 * Records user activity to two analytics back ends: Google Analytics hits built in sendEvent,
 * trackScreenView and sendEventWithDimensions, and Mixpanel events sent through
 * trackIfLevelAllowed, which drops any event below the session's track level and turns a string
 * map into JSON properties. Most public methods assemble a property map from CardData fields,
 * default blank values to "NA", and then call one or both senders; playback methods also notify
 * ActionTracker on play or pause. Shared static state links the calls: setCurrentCard and
 * setCurrentGenre must be called before playback tracking for "content genre" and "show name" to
 * carry the parent's title. The Mixpanel and GA handles are read from ApplicationController when
 * the class loads, so it must supply them first.
 */
package com.android.obtevik.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.obtevik.ApplicationController;
import com.android.myplex.download.DownloadUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.SessionManager;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDownloadedDataList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {


    /**
     * Log tag used by every debug and error line in this class.
     */
    private static final String TAG = AnalyticsTracker.class.getSimpleName();
    /**
     * Every Mixpanel call here goes through this instance; the peopleProfile initializer below
     * calls getPeople on it, so it must be non-null when the class is first touched.
     */
    private static final MixpanelAPI mixpanel = ApplicationController.getMixpanel();
    /**
     * Shared GA tracker used by all GA hits here; trackScreenView sets a screen name on it that
     * stays for later hits.
     */
    public static final Tracker tracker = ApplicationController.getDefaultTracker();

    /**
     * Parent card, for example the show or category being browsed; its title overrides the genre
     * in playback events and fills "show name" for TV shows. Last writer wins, and it is never
     * cleared here.
     */
    private static CardData currentCard;
    /**
     * Cached people profile; the null checks in the people-property helpers test this field.
     */
    private static final MixpanelAPI.People peopleProfile = mixpanel.getPeople();
    /**
     * Fallback genre, used only where currentCard has no title.
     */
    private static String currentGenre = null;


    /**
     * Written by sendEventWithDimensions on each call and sent as custom dimension 1; methods that
     * read the network for Mixpanel use their own local value instead.
     */
    public static String networkType = "";

    /**
     * Level trackEvent passes to trackIfLevelAllowed; with a session threshold of 2, events sent
     * through trackEvent are dropped.
     */
    public static int defaultTrackLevel = 1;
    /**
     * Event-name and property-key strings exposed for callers; none of them is read inside this
     * class.
     */
    public static String DEVICE_REGISTRATION_SUCCESS = "device registration success";
    public static String DEVICE_REGISTRATION_FAILED = "device registration failed";
    public static String SIGN_UP_SUCCESS = "sign up success";
    public static String SIGN_UP_FAILED = "sign up failed";
    public static String OFFER_ACTIVATION_SUCCESS = "offer activation success";
    public static String OFFER_ACTIVATION_FAILED = "offer activation failed";
    public static String NON_OPERATOR_PAGE = "non-northtel page";
    public static String PAYMENT_OPTION_SELECTED = "payment option selected";
    public static String PAYMENT_SUCCESS = "payment success";
    public static String PAYMENT_FAILED = "payment failed";
    public static String HUNGAMA_CONTENT = "hungama content";
    public static String HUNGAMA_HOME_SCREEN = "hungama home screen";
    public static String ERROR_FETCHING_OFFER_PACKAGES = "error unable to fetch offer packages";
    public static String INITIATING_FEEDBACK = "initiating feedback";
    public static String PROVIDED_FEEDBACK = "provided feedback";
    public static String OTP_LOGIN_INITIATED = "otp login initiated";
    public static String OTP_LOGIN_SUCCESS = "otp login success";
    public static String OTP_LOGIN_FAILED = "otp login failed";
    public static String DEVICE_ID = "device id";
    public static String DEVICE_DESCRIPTION = "device description";
    public static String ERROR_CODE = "error code";
    public static String ACCOUNT_TYPE = "account type";
    public static String USER_ID = "user id";
    public static String JOINED_ON = "joined on";
    public static String SIGN_UP_OPTION = "sign up option";
    public static String PAYMENT_PRICE = "payment price";
    public static String PAYMENT_METHOD = "payment method";
    public static String PARTNER_CONTENT_ID = "partner content id";
    public static String OPERATOR_NAME = "southtel";

    /**
     * Names are used via name() and compared case-insensitively with caller action strings; only
     * play and pause let playback events reach Mixpanel, while browse, download, error and played
     * become GA actions.
     */
    public enum ActionType {
        play,
        pause,
        stop,
        browse,
        download,
        search,
        played,
        error,
    }
    // These are the tweaks we'll be using. We can refer them in other files in a statically typed way.

    private static Tweak<Integer> defaultTabIndexTweak = MixpanelAPI.intTweak("Default Tab Index",-1);


    /**
     * Returns the Mixpanel tweak "Default Tab Index", registered when the class loads with a
     * default of -1.
     */
    public static Tweak<Integer> getDefaultTabIndexTweak() {
        return defaultTabIndexTweak;
    }

    /**
     * Do not instantiate
     */
    private AnalyticsTracker() {}

    /**
     * Pass null to stop using the card's title as the genre; currentGenre then takes over if set.
     */
    static public void setCurrentCard(CardData currentCard) {
        AnalyticsTracker.currentCard = currentCard;
    }

    /**
     * Used by playback events only when currentCard gives no title.
     */
    public static void setCurrentGenre(String currentGenre) {
        AnalyticsTracker.currentGenre = currentGenre;
    }

    /**
     * A null tab name sends nothing. The event name keeps the two spaces after "browse" and
     * lowercases the tab, so "Movies" gives "browse  movies", while the property keeps the
     * original case.
     */
    public static void trackTabBrowse(String tabName) {
        if (tabName != null) {
            Map<String, String> event = new HashMap<>();
            event.put("tab name", tabName);
            trackIfLevelAllowed(1,"browse  " + tabName.toLowerCase(), event);
        }
    }

    /**
     * Null or empty arguments become "NA", so both keys are always present; level 1 is the lowest
     * used here, so this is the first kind dropped when the threshold rises.
     */
    public static void trackTvChannelEpg(String channelId, String channelName) {
        Map<String, String> event = new HashMap<>();
        event.put("content name", TextUtils.isEmpty(channelName) ? "NA" : channelName);
        event.put("content id", TextUtils.isEmpty(channelId) ? "NA" : channelId);
        trackIfLevelAllowed(1,"browse tv channel epg", event);
    }

    /**
     * Same "NA" defaulting as above, sent at level 1.
     */
    public static void trackAppliedFilter(String genre, String language) {
        Map<String, String> event = new HashMap<>();
        event.put("genre filter", TextUtils.isEmpty(genre) ? "NA" : genre);
        event.put("language filter", TextUtils.isEmpty(language) ? "NA" : language);
        trackIfLevelAllowed(1,"applied filter", event);
    }

    /**
     * Sent at level 3; the network type read here goes into a local that hides the static field
     * and does not update it.
     */
    public static void trackEpgFetchFailure(String error, String epgStartTime) {
        Map<String, String> event = new HashMap<>();
        event.put("reason for failure", TextUtils.isEmpty(error) ? "NA" : error);
        event.put("epg start date", TextUtils.isEmpty(epgStartTime) ? "NA" : epgStartTime);
        String networkType = DeviceUtils.getNetworkType(ApplicationController.getAppContext());
        event.put("network", TextUtils.isEmpty(networkType) ? "NA" : networkType);
        trackIfLevelAllowed(3,"error unable to fetch epg list", event);
    }

    /**
     * Report the Event to Google Analytics.
     * @param category event category
     * @param action event action
     * @param label event label
     * @param value event value
     */
    public static void sendEvent(String category,
                                 String action,
                                 String label,
                                 Long value) {
        // The Long value is unboxed for the builder, so callers must not pass null.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Screen name is set on the shared tracker before the view hit is sent.
     */
    public static void trackScreenView(String screenName){
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * categoryType must be non-null since equalsIgnoreCase is called on it; unmatched types send
     * nothing, and "vodcategory" and "vodyoutubechannel" both map to "browsed videos".
     */
    public static void trackBrowseCategory(String categoryType){
        if(categoryType.equalsIgnoreCase("live"))
            sendEvent("browse", "browsed live tv", "number of cards", 1l);
        else if(categoryType.equalsIgnoreCase("movies"))
            sendEvent("browse", "browsed movies", "number of cards", 1l);
        else if(categoryType.equalsIgnoreCase("music"))
            sendEvent("browse", "browsed music", "number of cards", 1l);
        else if(categoryType.equalsIgnoreCase("vodchannel"))
            sendEvent("browse", "browsed tv shows", "number of cards", 1l);
        else if(categoryType.equalsIgnoreCase("vodcategory")
                || "vodyoutubechannel".equalsIgnoreCase(categoryType))
            sendEvent("browse", "browsed videos", "number of cards", 1l);
        else if(categoryType.equalsIgnoreCase("youtube"))
            sendEvent("browse", "browsed youtube", "number of cards", 1l);

    }

    /**
     * Title becomes the GA label; the value is a count of 1.
     */
    public static void trackProgramDetailsBrowse(String title){
        sendEvent("browse", "browsed program details", title,1l);
    }

    public static void trackTvChannelEpgBrowse(String title){
        sendEvent("browse", "browsed tv channel epg", title,1l);
    }

    public static void trackFilteredBrowse(String filter){
        sendEvent("browse", "filtered", filter,1l);
    }

    /**
     * The GA value carries the result count, so a search with 12 results sends value 12 and totals
     * add up counts rather than searches.
     */
    public static void trackInlineSearch(String title, long resultCount){
        sendEvent("search", "inline search", title, resultCount);
    }

    /**
     * Null titles are skipped; the label is lowercased so "Drama" and "drama" group together.
     */
    public static void trackVideoBrowse(String title){
        if(title != null) {
            sendEvent("videos", AnalyticsTracker.ActionType.browse.name(), title.toLowerCase(), 1l);
        }
    }

    public static void trackTvShowBrowse(String title){
        if(title != null) {
            sendEvent("tv shows", AnalyticsTracker.ActionType.browse.name(), title.toLowerCase(), 1l);
        }
    }

    /**
     * Same category as video browsing, but with the download action.
     */
    public static void trackVideoDownload(String title){
        if(title != null){
            sendEvent("videos", AnalyticsTracker.ActionType.download.name(), title.toLowerCase(), 1l);
        }
    }

    public static void trackYoutubeBrowse(String title){
        if(title != null){
            sendEvent("youtube", AnalyticsTracker.ActionType.browse.name(), title.toLowerCase(), 1l);
        }
    }

    /**
     * The debug log is written even when title is null; only then is nothing sent.
     */
    public static void trackYoutubePlayback(String action, String title, String contentId, String genre, String youtubeChannel){
        Log.d(TAG, "gaPlayedVideoTimeCalculationForYoutube- title: "+title+" action: "+action+" _id: "+contentId+" subgenre: "+genre);
        if(title != null) {
            Map<String, String> event = new HashMap<>();
            // Null id or channel values are dropped later by toJson rather than sent as null.
            event.put("content id", contentId);
            event.put("content name", title);
            event.put("content partner name", youtubeChannel);
            if(genre != null)
                event.put("content sub genre", genre);
            // A parent card title wins over currentGenre, matching the precedence in the
            // card-based playback methods.
            if(currentCard != null && currentCard.generalInfo != null && currentCard.generalInfo.title != null) {
                event.put("content genre", currentCard.generalInfo.title);
            } else if(!TextUtils.isEmpty(currentGenre)) {
                event.put("content genre", currentGenre);
            }
            // Mixpanel is sent for every action here, not only play or pause.
            trackIfLevelAllowed(3,"played youtube video", event);
            // Adds 1 per call through the one-argument overload, not a duration in seconds.
            mixpanelIncrementPeopleProperty("time played (in seconds)");
            sendEvent("youtube", action, title.toLowerCase(), 1l);
            // Only a play action, in any case, notifies ActionTracker; pause does not here, unlike
            // the card-based methods.
            if(ActionType.play.name().equalsIgnoreCase(action)){
                ActionTracker.trackYoutubePlayed();
            }
        }
    }

    /**
     * A null card, or one without generalInfo or a title, is skipped.
     */
    public static void trackPlayedVideoTime(String action, String type, CardData card, long ptimeMinutes, long ptimeSec){
        if(card != null && card.generalInfo != null && card.generalInfo.title != null) {
            Log.d(TAG, "gaPlayedVideoTimeCalculation- type: "+card.generalInfo.type+" title: "+card.generalInfo.title+" ptimeMinutes: "+ptimeMinutes+" ptimeSec: "+ptimeSec+" action: " +action);
            // playback longer than 4 hours is ignored
            if(ptimeMinutes <= 240) {
                // Union adds the lowercased genre to a people list property without repeating an
                // existing entry; any exception here, such as a null genre name, is printed and
                // event building continues.
                try {
                    if (currentCard != null && currentCard.generalInfo != null && currentCard.generalInfo.title != null) {
                        JSONArray array = new JSONArray();
                        array.put(currentCard.generalInfo.title.toLowerCase());
                        mixpanel.getPeople().union("video genre played", array);
                    }
                    // Only the first genre is recorded as the sub-genre list entry.
                    if (card.content != null && card.content.genre != null && card.content.genre.size() > 0) {
                        JSONArray array = new JSONArray();
                        array.put(card.content.genre.get(0).name.toLowerCase());
                        mixpanel.getPeople().union("video sub-genre played", array);
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                // Base properties shared by all branches; later branches may overwrite "content
                // genre".
                Map<String, String> event = new HashMap<>();
                event.put("content id", card._id);
                event.put("time played (in seconds)", String.valueOf(ptimeSec));
                event.put("content name", card.generalInfo.title);
                // Partner name falls back to "NA" when the card has no publishing house.
                event.put("content partner name", (card != null && card.publishingHouse != null) ? card.publishingHouse.publishingHouseName : "NA");
                String language = null;
                if(card.content != null && card.content.language != null) {
                    // Picks the first non-empty language; a list of only blanks leaves "NA".
                    for (String lang : card.content.language) {
                        if (!TextUtils.isEmpty(lang)) {
                            language = lang;
                            break;
                        }
                    }
                }
                event.put("content language", TextUtils.isEmpty(language)?"NA": language);
                // Default genre is the card's first genre; the vod branches replace it with the
                // parent title or currentGenre.
                event.put("content genre", (card.content != null && card.content.genre != null && card.content.genre.size() > 0) ? card.content.genre.get(0).name : "NA");
                String eventName = null;
                // The type is the caller's argument, not card.generalInfo.type. Any type not
                // listed leaves eventName null, so neither Mixpanel nor GA is sent.
                if("vodchannel".equalsIgnoreCase(type)
                            || "tvseason".equalsIgnoreCase(type)
                            || "tvepisode".equalsIgnoreCase(type)) {

                    // Show name comes from the parent card, since the played card is a season or
                    // episode.
                    event.put("show name", (currentCard != null && currentCard.generalInfo != null && !TextUtils.isEmpty(currentCard.generalInfo.title)) ? currentCard.generalInfo.title : "NA");
                    eventName = "played tv show";
                    // GA value is the whole minutes played, so 25 minutes is sent as 25.
                    sendEvent("tv shows", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                    // Play and pause both notify ActionTracker; stop sends only the GA hit above.
                    if(ActionType.play.name().equalsIgnoreCase(action)
                            || ActionType.pause.name().equalsIgnoreCase(action)) {
                        ActionTracker.trackTvShowPlayed();
                    }
                } else if("vodcategory".equalsIgnoreCase(type)
                        || "vod".equalsIgnoreCase(type)) {
                    // The parent title replaces the default genre, and the card's own first genre
                    // moves to "content sub genre".
                    if (currentCard != null && currentCard.generalInfo != null && currentCard.generalInfo.title != null) {
                        event.put("content genre", currentCard.generalInfo.title);
                    } else if (!TextUtils.isEmpty(currentGenre)) {
                        event.put("content genre", currentGenre);
                    }
                    if (card.content != null && card.content.genre != null && card.content.genre.size() > 0) {
                        event.put("content sub genre", card.content.genre.get(0).name);
                    }

                    // A local file named from the card id, for example "abc.mp4" for id "abc",
                    // marks the play as downloaded.
                    if(DownloadUtil.fileExists(card._id+".mp4")) {
                        String totalBytesDownloaded = null;
                        try {
                            // The config path is rewritten to the app files directory plus
                            // "/downloadlist.bin" before each load.
                            ApplicationController.getApplicationConfig().downloadCardsPath = ApplicationController.getAppContext().getFilesDir() + "/downloadlist.bin";
                            CardDownloadedDataList downloadedList = (CardDownloadedDataList) DeviceUtils.loadObject(ApplicationController.getApplicationConfig().downloadCardsPath);
                            // The downloaded byte count is stored as text; a card missing from the
                            // list records "NA".
                            if (downloadedList != null && downloadedList.mDownloadedList != null && downloadedList.mDownloadedList.containsKey(card._id)) {
                                totalBytesDownloaded = downloadedList.mDownloadedList.get(card._id).mDownloadedBytes + "";
                            } else {
                                totalBytesDownloaded = "NA";
                            }
                        } catch (Exception e){
                            // Any failure loading the list ends the method, so no GA hit,
                            // ActionTracker call or Mixpanel event follows for this play.
                            return;
                        }
                        event.put("content size (MB)", totalBytesDownloaded);
                        eventName = "played downloaded video";
                    } else {
                        eventName = "played videos";
                    }
                    // ActionTracker is told of video play or pause before the GA hit is sent.
                    if (ActionType.play.name().equalsIgnoreCase(action)
                            || ActionType.pause.name().equalsIgnoreCase(action)) {
                        ActionTracker.trackVideoPlayed();
                    }
                    sendEvent("videos", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                } else if("vodyoutubechannel".equalsIgnoreCase(type)){
                    if (currentCard != null && currentCard.generalInfo != null && currentCard.generalInfo.title != null) {
                        event.put("content genre", currentCard.generalInfo.title);
                    }
                    if (card.content != null && card.content.genre != null && card.content.genre.size() > 0) {
                        event.put("content sub genre", card.content.genre.get(0).name);
                    }
                    eventName = "played youtube video";
                    sendEvent("breaking news", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                }
                // Mixpanel fires only for play or pause with a known event name; for example, stop
                // on a vod card sends GA but no Mixpanel event.
                if(eventName != null && (ActionType.play.name().equalsIgnoreCase(action)
                        || ActionType.pause.name().equalsIgnoreCase(action))) {
                    trackIfLevelAllowed(3,eventName, event);
                }
            }
        }
    }

    /**
     * This branches on card.generalInfo.type rather than a caller-given type. As above, a null card
     * or one without generalInfo or a type is skipped.
     */
    public static void trackPlayedVideoTimeByType(String action, CardData card, long ptimeMinutes, long ptimeSec){
        // A card whose title is null passes this check, and the title is then lowercased for the
        // GA label below.
        if(card != null && card.generalInfo != null && card.generalInfo.type != null) {
            Log.d(TAG, "gaPlayedVideoTimeCalculation- type: "+card.generalInfo.type+" title: "+card.generalInfo.title+" ptimeMinutes: "+ptimeMinutes+" ptimeSec: "+ptimeSec+" action: " +action);
            // playback longer than 4 hours is ignored
            if(ptimeMinutes <= 240) {
                Map<String, String> event = new HashMap<>();
                event.put("content id", card._id);
                event.put("time played (in seconds)", String.valueOf(ptimeSec));
                event.put("content name", card.generalInfo.title);
                // Kept in a local so live and program cards can fall back to it for partner name.
                String publishingHouseName = (card != null && card.publishingHouse != null) ? card.publishingHouse.publishingHouseName : "NA";
                event.put("content partner name", publishingHouseName);
                String language = null;
                if (card.content != null && card.content.language != null) {
                    for (String lang : card.content.language) {
                        if (!TextUtils.isEmpty(lang)) {
                            language = lang;
                            break;
                        }
                    }
                }
                event.put("content language", TextUtils.isEmpty(language) ? "NA" : language);
                event.put("content genre", (card.content != null && card.content.genre != null && card.content.genre.size() > 0) ? card.content.genre.get(0).name : "NA");
                String eventName = null;
                if("live".equalsIgnoreCase(card.generalInfo.type)
                        || "program".equalsIgnoreCase(card.generalInfo.type)) {
                    // For a program, content id and name are replaced by the global service id and
                    // name of the channel it airs on.
                    if("program".equalsIgnoreCase(card.generalInfo.type)){
                        event.put("content id", card.globalServiceId);
                        event.put("content name", TextUtils.isEmpty(card.globalServiceName)?"NA":card.globalServiceName);
                    }
                    event.put("program name", card.generalInfo.title);
                    // The content provider wins over the publishing house for live and program
                    // cards.
                    event.put("content partner name", (card != null && card.contentProvider != null)? card.contentProvider : publishingHouseName);
                    eventName = "played tv channel";
                    sendEvent("live tv", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                    if(ActionType.play.name().equalsIgnoreCase(action)
                            || ActionType.pause.name().equalsIgnoreCase(action)) {
                        ActionTracker.trackLiveTvPlayed();
                    }
                } else if("movie".equalsIgnoreCase(card.generalInfo.type)) {
                    eventName = "played movie";
                    sendEvent("movie", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                    if(ActionType.play.name().equalsIgnoreCase(action)
                            || ActionType.pause.name().equalsIgnoreCase(action)) {
                        ActionTracker.trackMoviePlayed();
                    }
                } else if("music".equalsIgnoreCase(card.generalInfo.type)) {
                    // Music sends only GA; eventName stays null, so Mixpanel is skipped.
                    sendEvent("music", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                } else {
                    // Every other type, including vod types, lands here as a video and records its
                    // raw type.
                    event.put("content type", card.generalInfo.type);
                    if (currentCard != null && currentCard.generalInfo != null && currentCard.generalInfo.title != null) {
                        event.put("content genre", currentCard.generalInfo.title);
                    } else if (!TextUtils.isEmpty(currentGenre)) {
                        event.put("content genre", currentGenre);
                    }
                    if (card.content != null && card.content.genre != null && card.content.genre.size() > 0) {
                        event.put("content sub genre", card.content.genre.get(0).name);
                    }
                    // Unlike trackPlayedVideoTime, the list is loaded before the file check,
                    // outside any try, and a null list makes the play count as "played videos".
                    ApplicationController.getApplicationConfig().downloadCardsPath = ApplicationController.getAppContext().getFilesDir() + "/downloadlist.bin";
                    CardDownloadedDataList downloadedList = (CardDownloadedDataList) DeviceUtils.loadObject(ApplicationController.getApplicationConfig().downloadCardsPath);
                    if(DownloadUtil.fileExists(card._id+".mp4") && downloadedList != null) {
                        String totalBytesDownloaded = null;
                        try {
                            if (downloadedList != null && downloadedList.mDownloadedList != null && downloadedList.mDownloadedList.containsKey(card._id)) {
                                totalBytesDownloaded = downloadedList.mDownloadedList.get(card._id).mDownloadedBytes + "";
                            } else {
                                totalBytesDownloaded = "NA";
                            }
                        } catch (Exception e){
                            // An exception in the lookup ends the method before any GA or Mixpanel
                            // call.
                            return;
                        }
                        event.put("content size (MB)", totalBytesDownloaded);
                        eventName = "played downloaded video";
                    } else {
                        eventName = "played videos";
                    }
                    sendEvent("videos", action, card.generalInfo.title.toLowerCase(), ptimeMinutes);
                }
                // Same gate as in trackPlayedVideoTime; music never has an event name, so it never
                // reaches Mixpanel.
                if(eventName != null && (ActionType.play.name().equalsIgnoreCase(action)
                        || ActionType.pause.name().equalsIgnoreCase(action))) {
                    trackIfLevelAllowed(3,eventName, event);
                }
            }
        }
    }

    /**
     * Updates the static networkType on every call and sends it as dimension 1; dimension 2
     * records the player kind.
     */
    public static void sendEventWithDimensions(Context context,
                                               String category,
                                               String action,
                                               String label,
                                               int value) {
        networkType = DeviceUtils.getNetworkType(context);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value);

        eventBuilder.setCustomDimension(1, networkType);
        boolean customPlayerPreferred = SessionManager.getInstance().isCustomPlayerPreferred();
        boolean customPlayerEnabled = SessionManager.getInstance().isCustomPlayerEnabled();
        // "Custom" needs API 16 or higher and either setting; on API 15 with the custom player
        // enabled, "Native" is sent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (customPlayerEnabled || customPlayerPreferred)){
            eventBuilder.setCustomDimension(2, "Custom");
        } else {
            eventBuilder.setCustomDimension(2, "Native");
        }

        tracker.send(eventBuilder.build());

    }

    /**
     * The notification category becomes the GA action and the title the label.
     */
    public static void trackNotificationEvent(String categoryName, String notificationTitle) {
        sendEvent("notification", categoryName, notificationTitle, 1l);
    }

    /**
     * Tracks Browse events
     * @param category Browse Category
     * @param type Browse Type
     * @param title Browse Title
     */
    public static void trackBrowse(String category, String type, String title){
        // Category is not checked, so a null category appears as "null" in the action; "Movies",
        // "Genre", "Drama" sends action "movies genre" and label "drama".
        if (type != null && title != null) {
            String categoryName = category + " " + type;
            Log.d(TAG, categoryName+" "+title);
            sendEvent("browse", categoryName.toLowerCase(), title.toLowerCase(), 1l);
        }
    }

    public static void trackTimeshiftLiveTv(String title) {
        // Null and empty titles are both ignored; ActionTracker is told only after the GA hit is
        // sent.
        if(!TextUtils.isEmpty(title)){
            sendEvent("ux", "timeshift live tv", title.toLowerCase(), 1l);
            ActionTracker.trackTimeshiftUsed();
        }
    }

    /**
     * Null values are skipped, so their keys are absent from Mixpanel properties; a JSONException
     * on one key is printed and the remaining keys are still added.
     */
    private static JSONObject toJson(Map<String, String> map) {
        JSONObject jsonMap = new JSONObject();
        for (String key : map.keySet()) {
            try {
                if(map.get(key)!=null) {
                    jsonMap.put(key, map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonMap;
    }

    /**
     * Sends an event with no properties at defaultTrackLevel.
     */
    public static void trackEvent(String mixpanelEventName) {
        trackIfLevelAllowed(defaultTrackLevel, mixpanelEventName, new HashMap<String, String>());
    }

    /**
     * The threshold is read on each call; with a threshold of 2, level 1 browse events are dropped
     * and level 3 playback and error events are sent.
     */
    public static void trackIfLevelAllowed(int trackLevel, String mixpanelEventName, Map<String, String> event) {
        if(trackLevel >= SessionManager.getInstance().getMixpanelTrackLevel()) {
            mixpanel.track(mixpanelEventName, toJson(event));
        }
    }


    /**
     * Adds exactly 1.0 to the people property.
     */
    public static void mixpanelIncrementPeopleProperty(String propertyName){
        if(peopleProfile != null)
            mixpanel.getPeople().increment(propertyName, 1.0);
    }

    /**
     * Null values are ignored, so a property cannot be cleared through this method.
     */
    public static void mixpanelPeopleSetProperty(String name, Object value){
        if(peopleProfile != null && value != null) {
            peopleProfile.set(name, value);
        }
    }

    /**
     * Tags are split on commas and lowercased but not trimmed, so "News, Sports" adds "news" and "
     * sports"; any exception is printed and nothing is unioned.
     */
    public static void addNotificationTags(String notificationTags) {
        if(notificationTags != null){
            try {
                JSONArray notificationTagJsonArray = new JSONArray();
                String tags[] = notificationTags.split(",");
                for(String tag: tags){
                    notificationTagJsonArray.put(tag.toLowerCase());
                }
                mixpanel.getPeople().union("notification_tags", notificationTagJsonArray);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the given minutes to the people property; zero leaves it unchanged.
     */
    public static void mixpanelIncrementPeopleProperty(String propertyName, long ptimeMinutes){
        if(peopleProfile != null) {
            Log.d(TAG, "mixpanelIncrementPeopleProperty: propertyName: " + propertyName + " ptimeMinutes: " + ptimeMinutes);
            mixpanel.getPeople().increment(propertyName, ptimeMinutes);
        }
    }

    /**
     * A null title sends nothing, while an empty title still sends both events without a
     * "notification title" key.
     */
    public static void trackNotificationPlayError(String title, String nid, CardData card, String profileName){
        if(title != null) {
            Map<String, String> event = new HashMap<>();
            if (!TextUtils.isEmpty(nid))
                event.put("nid", nid);
            if (!TextUtils.isEmpty(title))
                event.put("notification title", title);
            // Without generalInfo, only nid and title are sent, with no stream profile or network.
            if (card != null && card.generalInfo != null) {
                event.put("content name", card.generalInfo.title);
                event.put("content id", card._id);
                event.put("content type", card.generalInfo.type == null ? "NA" : card.generalInfo.type);
                event.put("content partner name", (card != null && card.publishingHouse != null) ? card.publishingHouse.publishingHouseName : "NA");
                // Live and program cards report the content provider as partner, and "NA" when it
                // is missing.
                if ("live".equalsIgnoreCase(card.generalInfo.type)
                        || "program".equalsIgnoreCase(card.generalInfo.type)) {
                    event.put("content partner name", (card != null && card.contentProvider != null) ? card.contentProvider : "NA");
                    if ("program".equalsIgnoreCase(card.generalInfo.type)) {
                        event.put("content id", card.globalServiceId);
                        event.put("content name", TextUtils.isEmpty(card.globalServiceName) ? "NA" : card.globalServiceName);
                    }
                }
                event.put("stream profile", profileName);
                event.put("network", DeviceUtils.getNetworkType(ApplicationController.getAppContext()));
            }

            // Mixpanel at level 3, then a GA hit with the error action and the title as label.
            trackIfLevelAllowed(3,"error notification unable to play", event);
            sendEvent("notification", ActionType.error.name(), title, 1l);
        }
    }

    /**
     * Mirrors trackNotificationPlayError, but a null title is logged and the method returns early.
     */
    public static void trackNotificationPlaySuccess(String title, String nid, CardData card, String profileName){
        if(title == null) {
            Log.d(TAG, "ignore gaNotificationPlayBackSuccess event- mNotificationTitle- "+title + "nid- "+ nid);
            return;
        }
        Map<String, String> event = new HashMap<>();
        if(!TextUtils.isEmpty(nid))
            event.put("nid", nid);
        if(!TextUtils.isEmpty(title))
            event.put("notification title", title);
        if(card != null && card.generalInfo != null) {
            event.put("content name", card.generalInfo.title);
            event.put("content id", card._id);
            event.put("content type", card.generalInfo.type == null ? "NA" : card.generalInfo.type);
            event.put("content partner name", (card != null && card.publishingHouse != null) ? card.publishingHouse.publishingHouseName : "NA");
            if("live".equalsIgnoreCase(card.generalInfo.type)
                    || "program".equalsIgnoreCase(card.generalInfo.type)) {
                event.put("content partner name", (card != null && card.contentProvider != null) ? card.contentProvider : "NA");
                if("program".equalsIgnoreCase(card.generalInfo.type)){
                    event.put("content id", card.globalServiceId);
                    event.put("content name",TextUtils.isEmpty(card.globalServiceName)?"NA":card.globalServiceName);
                }
            }
            event.put("stream profile", profileName);
            event.put("network", DeviceUtils.getNetworkType(ApplicationController.getAppContext()));
        }

        // The GA hit uses the played action, so success and error counts share the notification
        // category.
        trackIfLevelAllowed(3,"notification played", event);
        sendEvent("notification", ActionType.played.name(), title, 1l);
    }

    /**
     * Values are sent as given, with no "NA" defaults; null values are dropped by toJson.
     */
    public static void trackVideoDownloaded(String title, String id, String size, String minutes, String publisherName) {
        Map<String, String> event = new HashMap<>();
        event.put("content name", title);
        event.put("content id", id);
        event.put("content size (MB)", size);
        event.put("time taken to download (in minutes)", minutes);
        event.put("content partner name", publisherName);
        trackIfLevelAllowed(3,"downloaded video", event);
    }

    public static void trackPlaybackError(CardData card, String reason, String profileName) {
        // The whole body is wrapped, so any exception is logged and no event is sent.
        try {
            if(card != null && card.generalInfo != null) {
                String title = card.generalInfo.title;
                Map<String, String> event = new HashMap<>();
                    event.put("content name", title);
                    event.put("content id", card._id);
                    event.put("content type", card.generalInfo.type == null ? "NA" : card.generalInfo.type);
                    event.put("reason for failure", reason);
                    // Partner name falls back to "NA" when there is no publishing house.
                    event.put("content partner name", (card.publishingHouse != null && card.publishingHouse != null) ? card.publishingHouse.publishingHouseName : "NA");
                if("live".equalsIgnoreCase(card.generalInfo.type)
                        || "program".equalsIgnoreCase(card.generalInfo.type)) {
                    // Live and program cards replace the partner with the content provider.
                    event.put("content partner name", (card != null && card.contentProvider != null) ? card.contentProvider : "NA");
                    if("program".equalsIgnoreCase(card.generalInfo.type)){
                        event.put("content id", card.globalServiceId);
                        event.put("content name",TextUtils.isEmpty(card.globalServiceName)?"NA":card.globalServiceName);
                    }
                }
                event.put("stream profile", profileName);
                // The network type is read twice; an empty result becomes "NA".
                event.put("network", !TextUtils.isEmpty(DeviceUtils.getNetworkType(ApplicationController.getAppContext())) ? DeviceUtils.getNetworkType(ApplicationController.getAppContext()) : "NA");

                trackIfLevelAllowed(3,"error unable to play", event);
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A null title is still sent as an event; toJson drops the key.
     */
    public static void trackNotificationOpen(String title, String nid) {
        Map<String, String> event = new HashMap<>();
        event.put("notification title", title);
        if (!TextUtils.isEmpty(nid)) {
            event.put("nid", nid);
        }
        trackIfLevelAllowed(3,"notification open", event);
    }

    /**
     * Values are stored as given in JSONObject; a JSONException stops the loop, and keys added
     * before it are still registered as super properties attached to later Mixpanel events.
     */
    public static void registerSuperProperties(Map<String, Object> map) {
        JSONObject jsonMap = new JSONObject();
        try {
            for (String key : map.keySet()) {
                jsonMap.put(key, map.get(key));
                Log.d(TAG, "setSuperPropertiesOnce: key- "+key+" value- "+ map.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.registerSuperProperties(jsonMap);
    }

    /**
     * Title and publisher default to "NA" when empty, while nid, reason and notification title
     * default only when null; a null id is dropped by toJson.
     */
    public static void trackVideoLinkFetchError(String title, String publisher, String id, String nid, String reason, String notificationTitle) {
        try {
            Map<String, String> event = new HashMap<>();
            event.put("content id", id);
            event.put("content name", TextUtils.isEmpty(title) ? "NA" : title);
            event.put("content partner name", TextUtils.isEmpty(publisher) ? "NA" : publisher);
            event.put("nid", nid == null ? "NA" : nid);
            event.put("reason for failure", reason==null?"NA":reason);
            event.put("notification title", notificationTitle == null ? "NA" : notificationTitle);
            String networkType = DeviceUtils.getNetworkType(ApplicationController.getAppContext());
            event.put("network", !TextUtils.isEmpty(networkType) ? networkType : "NA");
            trackIfLevelAllowed(3, "error unable to fetch video link", event);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
