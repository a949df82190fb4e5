/*
 * Covers the content and pack requests against AppServer: menu rows and carousel cards through
 * MenuDataModel, search paging, content detail, genre filters, a channel EPG window, comments and
 * reviews, the pack list, subscription through SubscriptionHelper, and unsubscribe. Request
 * classes go through ServerTestBase.run, while the callback-based APIs collect their results into
 * lists that idleUntil waits on. Every test registers and logs in with its own number first, so
 * server-side state such as subscriptions and comments is kept per user.
 */
package com.obtevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtevik.api.request.account.Comments;
import com.obtevik.api.request.account.PackageList;
import com.obtevik.api.request.account.SendComment;
import com.obtevik.api.request.content.SearchRequest;
import com.obtevik.api.request.epg.ChannelEpg;
import com.obtevik.api.request.content.ContentDetailRequest;
import com.obtevik.api.request.content.GenreFilterRequest;
import com.obtevik.api.subscription.PackRequest;
import com.obtevik.api.subscription.SubscribedPacksRequest;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataCommentsItem;
import com.obtevik.model.CardDataPackages;
import com.obtevik.model.CardResponseData;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.GenreFilterData;
import com.obtevik.model.MenuDataModel;
import com.obtevik.model.MySubscribedPacksResponseData;
import com.obtevik.model.PackageData;
import com.obtevik.model.ValuesResponse;
import com.obtevik.subscribe.SubscriptionHelper;
import com.obtevik.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Menus, carousels, search, detail, filters, comments, EPG and packs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueRequestsTest extends ServerTestBase {

    @Test
    public void menuRowsThenCarouselCardsWithCacheOnSecondFetch() {
        registerAndLogin("1733333333");
        final List<List<CarouselInfoData>> online = new ArrayList<>();
        final List<List<CarouselInfoData>> cached = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        MenuDataModel.MenuDataModelCallback menuCallback = new MenuDataModel.MenuDataModelCallback() {
            public void onCacheResults(List<CarouselInfoData> r) { cached.add(r); }
            public void onOnlineResults(List<CarouselInfoData> r) { online.add(r); }
            public void onOnlineError(Throwable e, int code) { errors.add(e.getMessage()); }
        };
        new MenuDataModel().fetchMenuList("home", 1, menuCallback);
        idleUntil(online, 1);
        // The home menu answers three rows, the second being latest_movies.
        assertEquals(3, online.get(0).size());
        assertEquals("latest_movies", online.get(0).get(1).name);
        int cachedBefore = cached.size(); // the cache lives on across test classes in one sandbox
        new MenuDataModel().fetchMenuList("home", 1, menuCallback);
        idleUntil(online, 2);
        // The second fetch of the same menu also reports the stored copy, so the cache callback
        // fires exactly once more.
        assertEquals(cachedBefore + 1, cached.size());
        // an HTTP error (no such path) comes with a Throwable naming its code
        new MenuDataModel().fetchMenuList("no/such", 1, menuCallback);
        idleUntil(errors, 1);
        // The unknown menu path gives a 404, reported through onOnlineError as a Throwable whose
        // message names the status.
        assertEquals("HTTP 404", errors.get(0));

        final List<List<CardData>> cards = new ArrayList<>();
        new MenuDataModel().fetchCarouseldata(RuntimeEnvironment.getApplication(), "latest_movies", 2, 10, true,
                new MenuDataModel.CarouselContentListCallback() {
                    public void onCacheResults(List<CardData> r) { }
                    public void onOnlineResults(List<CardData> r) { cards.add(r); }
                    public void onOnlineError(Throwable e, int code) { }
                });
        idleUntil(cards, 1);
        // Four cards starting at m11 fit a second page of ten, the same ten-plus-four split the
        // vod search shows.
        assertEquals(4, cards.get(0).size());
        assertEquals("m11", cards.get(0).get(0)._id);
        // Image links are absolute and built from the server's host, so they change with the port
        // each run gets.
        assertEquals("http://" + server.getHost() + "/images/m11.png", cards.get(0).get(0).images.values.get(0).link);
    }

    @Test
    public void searchPagesByTenAndFiltersByType() {
        registerAndLogin("1744444444");
        // Fourteen vod items, paged by ten: page 1 holds 10 and page 2 the remaining 4.
        assertEquals(10, search("", "vod", 1).results.size());
        assertEquals(4, search("", "vod", 2).results.size());
        // The query "NEWS" with the live filter matches a single channel, ch1.
        CardResponseData news = search("NEWS", "live", 1);
        assertEquals(1, news.results.size());
        assertEquals("ch1", news.results.get(0)._id);
    }

    @Test
    public void detailFiltersEpgAndComments() {
        registerAndLogin("1755555555");
        Result<CardResponseData> detail = new Result<>();
        run(new ContentDetailRequest(new ContentDetailRequest.ContentDetailParams("m3", "static"), detail), detail);
        assertEquals("River Song", detail.get().results.get(0).generalInfo.title);
        // The detail's first video link points at an HLS index under the item's id.
        assertTrue(detail.get().results.get(0).videos.values.get(0).link.endsWith("/videos/m3/index.m3u8"));

        Result<GenreFilterData> filters = new Result<>();
        run(new GenreFilterRequest(new GenreFilterRequest.GenreFilterParams("movie"), filters), filters);
        assertEquals("Drama", filters.get().results.genres.terms.get(0).humanReadable);

        Result<CardResponseData> epg = new Result<>();
        // The window runs from today's midnight to 14:00 UTC, computed at run time, so the check
        // follows the date on which the test runs; one programme of ch2 falls inside it.
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        run(new ChannelEpg(new ChannelEpg.ChannelEpgParams("ch2", today + "T00:00:00Z", today + "T14:00:00Z", "UTC"), epg), epg);
        assertEquals(1, epg.get().results.size());
        assertEquals("Cricket Live", epg.get().results.get(0).generalInfo.title);

        Result<BaseResponseData> sent = new Result<>();
        run(new SendComment(new SendComment.SendCommentParams("m1", "comment", "Great film"), sent), sent);
        assertEquals(201, sent.get().code);
        Result<BaseResponseData> review = new Result<>();
        // A review with empty text and rating 4 is listed back after the comment, its text shown
        // as "review 4".
        run(new SendComment(new SendComment.SendCommentParams("m1", "review", "", 4), review), review);
        Result<ValuesResponse<CardDataCommentsItem>> comments = new Result<>();
        run(new Comments(new Comments.CommentsParams("m1", "comment", 1), comments), comments);
        assertEquals("Great film", comments.get().results.values.get(0).comment);
        assertEquals("review 4", comments.get().results.values.get(1).comment);
    }

    @Test
    public void billingAnswersUnpaidAndOnlyTheTestSubscribesThenUnsubscribe() {
        registerAndLogin("1766666666");
        Result<PackageData> packs = new Result<>();
        run(new PackageList(packs), packs);
        // The catalogue holds two packs, pack_live and pack_movies.
        assertEquals(2, packs.get().results.size());

        final List<String> outcome = new ArrayList<>();
        SubscriptionHelper helper = new SubscriptionHelper(RuntimeEnvironment.getApplication(), (byte) 0);
        helper.listener = new SubscriptionHelper.SubscriptionListener() {
            public void onSubscriptionSuccess(String message, boolean success) { outcome.add("paid"); }
            public void onSubscriptionFailed(String message, boolean success) { outcome.add("unpaid"); }
        };
        CardDataPackages pack = new CardDataPackages();
        pack.packageId = "pack_live";
        // The billing answer is unpaid, so the listener's failure method runs and no subscription
        // is recorded.
        helper.subscribe(pack, SessionManager.getInstance().getDefaultSubscriptionToken());
        idleUntil(outcome, 1);
        assertEquals("unpaid", outcome.get(0));
        assertTrue(subscribed().isEmpty());

        // The subscription is set directly on the server to test unsubscribe without going through
        // billing.
        server.markSubscribed("1766666666", "pack_live");
        assertEquals("pack_live", subscribed().get(0).packageId);
        assertEquals(200, unsubscribe().code);
        assertTrue(subscribed().isEmpty());
        // A second unsubscribe finds no pack to remove and answers 404.
        assertEquals(404, unsubscribe().code);
    }

    private CardResponseData search(String query, String filter, int page) {
        Result<CardResponseData> r = new Result<>();
        return run(new SearchRequest(new SearchRequest.SearchRequestParams(query, filter, "dynamic", page), r), r).get();
    }

    private List<CardDataPackages> subscribed() {
        Result<MySubscribedPacksResponseData> r = new Result<>();
        return run(new SubscribedPacksRequest(r), r).get().results;
    }

    private BaseResponseData unsubscribe() {
        Result<BaseResponseData> r = new Result<>();
        // Always targets pack_live, for the user id stored at login.
        PackRequest.PackRequestParams params = new PackRequest.PackRequestParams("pack_live", SessionManager.getInstance().getUserId());
        return run(new PackRequest(params, r), r).get();
    }

    private static void idleUntil(List<?> list, int size) {
        // idleUntil asserts nothing itself; after about five seconds it returns, and the caller's
        // get(0) or size check then fails.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
