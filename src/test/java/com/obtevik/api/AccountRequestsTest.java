/*
 * Exercises the account requests through ServerTestBase.run: device registration with its stored
 * client key, msisdn login with the codes the server can be forced to send, user profile, campaign
 * info, properties, string unescaping and a refused connection. Each request's callback fills a
 * Result, which the test then reads. SessionManager, AppProperties and ApiUrls.host are global
 * state shared with the other tests in the sandbox, which is why some values are cleared or
 * reassigned before they are checked.
 */
package com.obtevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtevik.api.account.CampaignInfoRequest;
import com.obtevik.api.account.UserProfileRequest;
import com.obtevik.api.request.account.MsisdnLogin;
import com.obtevik.api.request.account.PropertiesRequest;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.PropertiesData;
import com.obtevik.model.UserProfileResponseData;
import com.obtevik.model.VersionData;
import com.obtevik.util.AppProperties;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.SessionManager;
import com.obtevik.util.StringUnescaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** Device registration, msisdn login and its codes, properties, user profile, network failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRequestsTest extends ServerTestBase {

    @Test
    public void registrationStoresClientKeyAndLoginAnswersTheCodesLoginBranchesOn() {
        // This needs a session with no registration yet; registerAndLogin is what stores the
        // client key.
        assertNull(SessionManager.getInstance().getClientKey());
        BaseResponseData first = registerAndLogin("1711111111");
        String clientKey = SessionManager.getInstance().getClientKey();
        assertNotNull(clientKey);
        assertNotNull(SessionManager.getInstance().getDeviceId());
        // The first login after registration answers 201; the repeat login below answers 200.
        assertEquals(201, first.code);
        assertEquals("SUCCESS", first.status);
        // MainActivity opens only with a session token: it is the client key once login succeeded
        assertNull(SessionManager.getInstance().getSessionToken());
        SessionManager.getInstance().setLoginStatus("success");
        assertEquals(clientKey, SessionManager.getInstance().getSessionToken());

        assertEquals(200, login("1711111111").code);
        // setLoginCode makes the server answer with that code, so even a null msisdn gets 216.
        server.setLoginCode(216);
        assertEquals(216, login(null).code);
        server.setLoginCode(410);
        BaseResponseData noMsisdn = login("1711111111");
        assertEquals(410, noMsisdn.code);
        assertEquals("ERR_NO_MSISDN", noMsisdn.status);


        server.setLoginCode(0);
        Result<UserProfileResponseData> profile = new Result<>();
        run(new UserProfileRequest(profile), profile);
        // The profile id must equal the numeric userid from the first login; parseInt would throw
        // if that userid were not numeric.
        assertEquals(Integer.parseInt(first.userid), profile.get().result.profile._id);

        Result<BaseResponseData> campaign = new Result<>();
        // Only the userid and "app" are given; every other campaign field is null.
        run(new CampaignInfoRequest(new CampaignInfoRequest.CampaignParams(first.userid, null, null, "app",
                null, null, null, null, null, null, null, null, null), campaign), campaign);
        // The server's event log shows that the campaign request was authenticated with the stored
        // client key.
        assertTrue(server.events().toString().contains("authToken=" + clientKey));
    }

    @Test
    public void messageTextKeepsABackslashUThatStartsNoUnicodeEscape() {
        assertEquals("See C:\\users and \\u", StringUnescaper.unescapeJava("See C:\\users and \\u"));
    }

    @Test
    public void propertiesReachPropertiesCallbackAndSession() {
        registerAndLogin("1722222222");
        // Cleared first so the "4G" entry can only come from this response, not from an earlier
        // test in the sandbox.
        AppProperties.networkProfiles.clear();
        Result<PropertiesData> r = new Result<>();
        run(new PropertiesRequest(new PropertiesRequest.PropertiesParams(
                SessionManager.getInstance().getClientKey(), "en", "wifi", "op", "mac"), r), r);

        assertEquals(5, SessionManager.getInstance().getTabDetails().size());
        assertEquals("live", SessionManager.getInstance().getTabDetails().get(1).name);
        assertEquals("high", AppProperties.networkProfiles.get("4G"));
        assertEquals(2, SessionManager.getInstance().getMixpanelTrackLevel());
        // The properties reply is also persisted: the version object is read back from DeviceUtils
        // storage under versionDataKey.
        assertEquals(1, ((VersionData) DeviceUtils.loadObject(ApiUrls.versionDataKey)).version);
    }

    @Test
    public void serverDownGivesNetworkError() throws Exception {
        // Binding port 0 and closing the socket gives a port number that nothing listens on.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        ApiUrls.host = "127.0.0.1:" + closedPort;
        Result<BaseResponseData> r = new Result<>();
        run(new MsisdnLogin(new MsisdnLogin.MsisdnLoginParams("1711111111", ""), r), r);
        // run stops once onFailure sets a nonzero code; here it reports -300, and the error counts
        // as a network error.
        assertEquals(-300, r.code);
        assertTrue(CallbackHandler.isNetworkError(r.error));
    }

    private BaseResponseData login(String msisdn) {
        Result<BaseResponseData> r = new Result<>();
        // get() is null if no response came within run's wait, so callers reading .code would
        // throw.
        return run(new MsisdnLogin(new MsisdnLogin.MsisdnLoginParams(msisdn, ""), r), r).get();
    }
}
