/*
 * Drives one app start from a plain Java entry point: main turns each argument into a start.<arg>
 * system property and runs this class under JUnitCore. The test method points ApiUrls.host at a
 * running server or at an unused port, sets up device state on the Robolectric application, then
 * hands the launcher activity to run once or twice. run steps the paused main looper in slices and
 * follows each activity start it sees. It stops when the collected texts stop changing, then
 * prints them and draws the window plus any showing dialog into a PNG.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevik.api.ApiUrls;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does: the app-server stand-in on a free local port, then the app
 * in Robolectric from its LAUNCHER on a phone with a SIM and Play services, permissions granted.
 * It runs the main looper until the screen settles (starting the activities the app asks for),
 * prints the screen's visible texts and writes target/start-screen.png.
 * Arguments: "again" starts the launcher a second time afterwards (stored login);
 * "offline" starts without the server.
 * Not a test: JUnit only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        // Only set when absent, so a value given with -D on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // For example, the argument "offline" becomes start.offline=true, which start() reads back
        // with Boolean.getBoolean.
        for (String arg : args) {
            System.setProperty("start." + arg, "true");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 1 if start() threw or failed, after its traces were printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = null;
        if (!Boolean.getBoolean("start.offline")) {
            // Port 0 lets the server take any free port; the host is assigned before the launcher
            // activity is created.
            server = new AppServer(0).start();
            ApiUrls.host = server.getHost();
        } else {
            // freePort closes its socket before returning, so this host names a port with no
            // listener.
            ApiUrls.host = "127.0.0.1:" + freePort();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Registers a package under the Play services name, so package manager lookups for it find
        // an entry.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number("8801712345678");
        shadowOf(telephony).setSubscriberId("470010000000001");
        shadowOf(telephony).setNetworkOperatorName("Operator");
        try {
            // run returns the activity shown at the end, which may not be the launched one, and
            // that is the one finished before the second start.
            Activity activity = run(launch(app), "first start");
            if (Boolean.getBoolean("start.again")) {
                activity.finish();
                run(launch(app), "second start");
            }
        } finally {
            // Stops the server even when a run throws.
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The launcher activity, created and shown as the system does. */
    private static Activity launch(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if no launcher activity resolves; with several, the first match is used.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        return start(main);
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // setup drives the lifecycle through resume, so the window is laid out before its texts
        // are read.
        return controller.setup().visible().get();
    }

    /** Runs the looper (and the clock) until nothing changes on screen for two seconds. */
    private static Activity run(Activity activity, String name) throws Exception {
        String last = "";
        int unchanged = 0;
        // This allows at most 300 steps of 100 ms, about 30 s of looper time. Forty unchanged
        // steps in a row, about 4 s, ends the loop early.
        for (int i = 0; i < 300 && unchanged < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time between steps lets work on other threads finish and post back to the main
            // looper.
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== " + activity.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
                activity = start(next);
                // The texts are not compared on this step, so the next step compares the new
                // activity against the last texts of the previous one.
                unchanged = 0;
                continue;
            }
            String texts = String.join(" | ", texts(activity));
            // If the same texts appear on three steps in a row, the count ends at 2.
            unchanged = texts.equals(last) ? unchanged + 1 : 0;
            last = texts;
        }
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println(text);
        }
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // At w360dp and xhdpi the bitmap is 720 px wide. createBitmap throws if the decor view has
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog is centred. For example, a 720x1280 screen and a 600x400 dialog translate
            // by (60, 440).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        return activity;
    }

    /** Visible texts of the activity and of a dialog shown over it. */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // The latest dialog may have been created by an earlier activity; isShowing skips
        // dismissed ones.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Text views clipped entirely off-screen have no global visible rect and are left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                // An empty text falls back to the hint, which may be null; the next check handles
                // that.
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for an unused port; try-with-resources releases it before the
        // number is returned.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
