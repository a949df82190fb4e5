package com.obtevik.api;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obtevik.api.request.account.DeviceRegistration;
import com.obtevik.api.request.account.MsisdnLogin;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.DeviceRegData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import de.greenrobot.event.EventBus;

/** Starts the app-server stand-in on a free port and points the data layer at it. */
public abstract class ServerTestBase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Screens of earlier tests stay registered on the app's one bus; they must not get this test's events.
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // Copied first, since unregister removes entries from the map being walked.
        for (Object screen : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(screen);
        }
        server = new AppServer(0).start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppContext.init(app);
        ApiUrls.host = server.getHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the request through RequestManager and idles the main looper until a callback comes. */
    protected static <T> Result<T> run(CallbackHandler handler, Result<T> result) {
        RequestManager.addRequest(handler);
        // At most 500 rounds of 10 ms sleep, about 5 s; on timeout the result comes back with null
        // data and code 0.
        for (int i = 0; i < 500 && result.get() == null && result.code == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep lets work off the main thread go on; idle runs only what is posted to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /** Collects one response (data) or failure (error, code). */
    protected static class Result<T> extends AtomicReference<T> implements ResponseCallback<T> {
        public Throwable error;
        public int code;

        @Override
        public void onResponse(ApiResponse<T> response) {
            set(response.data);
            // Nonzero marks an answer, so run stops even when a successful response has null data.
            code = response.success ? 1 : -1;
        }

        @Override
        public void onFailure(Throwable ex, int requestCode) {
            error = ex;
            // A failure with request code 0 looks like no answer, and run waits out its rounds.
            code = requestCode;
        }
    }

    /** Registers this device and logs in with the number, as the login screen does. */
    protected BaseResponseData registerAndLogin(String msisdn) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<DeviceRegData> reg = new Result<>();
        run(new DeviceRegistration(activity,
                new DeviceRegistration.DeviceRegistrationParams("ExampleVendorAndroid"), reg), reg);
        assertNotNull(reg.get());
        Result<BaseResponseData> login = new Result<>();
        return run(new MsisdnLogin(new MsisdnLogin.MsisdnLoginParams(msisdn, ""), login), login).get();
    }
}
