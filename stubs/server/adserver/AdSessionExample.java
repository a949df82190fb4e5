// Example (not a stand-in): one ad session against the ad-server stand-in, played through its
// pre-roll break as a player would; prints what the session listener and the tracking pixels saw.
// Runs inside Robolectric, since the library needs Android's Looper, AsyncTask, Uri and org.json.
package adserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.ads.session.PlayerEvents;
import com.ads.session.Session;
import com.ads.session.SessionFactory;
import com.ads.session.SessionListener;
import com.alritro.ads.ContentMetadata;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

public final class AdSessionExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = android.app.Application.class)
    public static final class Run {
        PlayerEvents ad;

        /** Lets the main looper deliver replies while the stand-in answers on its own threads. */
        static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        @Test
        public void playOneBreak() throws Exception {
            AdServerStandIn server = new AdServerStandIn(0);
            try {
                List<String> seen = new ArrayList<>();
                SessionFactory.setPulseHost(server.base());
                ContentMetadata content = new ContentMetadata();
                content.contentId = "movie-7";
                Session session = SessionFactory.createSession(content, null);
                session.start(new SessionListener() {
                    public void onNeedContent() { seen.add("onNeedContent"); }
                    public void onAdBreakStart() { seen.add("onAdBreakStart"); }
                    public void onSessionEvent(PlayerEvents evt) { seen.add("onSessionEvent"); ad = evt; }
                    public void onSessionEnd() { seen.add("onSessionEnd"); }
                    public void onError() { seen.add("onError"); }
                });
                idleUntil(() -> ad != null || seen.contains("onNeedContent"));
                if (ad != null) {
                    System.out.println("ad to play: " + ad.getMediaFiles().get(0).url + ", click-through " + ad.getUrl());
                    ad.onAdStart();
                    for (int second = 5; second <= 20; second += 5) {
                        ad.onAdProgress(second);
                    }
                    ad.onAdComplete();
                }
                session.onContentStart();
                session.onContentEnd();
                session.end();
                int[] count = {-1, 0}; // pixels seen, idle rounds without a new one
                idleUntil(() -> {
                    int n = server.pixels().size();
                    count[1] = n == count[0] ? count[1] + 1 : 0;
                    count[0] = n;
                    return count[1] >= 15;
                });
                System.out.println("listener saw: " + seen);
                System.out.println("ad server received:");
                server.received().forEach(r -> System.out.println("  " + r));
            } finally {
                server.stop();
            }
        }
    }
}
