/*
 * Checks that ApiClient routes answers from the test server, which is started before each test, to
 * the right callback. A good GET or POST reaches onResponse with the request code it was given. A
 * refused connection reaches onErrorResponse, and a stale session logs the app out. Recorder keeps
 * whatever either callback delivers, and answered() gives waitFor a condition that turns true once
 * either one has fired.
 */
package com.selberix.seller.util;

import static com.selberix.seller.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.model.EventMessage;

import de.greenrobot.event.EventBus;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Records what ApiClient hands back. */
    static class Recorder implements ResponseCallback {
        String response;
        int requestCode;
        VolleyError error;

        @Override
        public void onResponse(String response, int requestCode) {
            this.response = response;
            this.requestCode = requestCode;
        }

        @Override
        public void onErrorResponse(VolleyError error, int requestCode) {
            this.error = error;
            this.requestCode = requestCode;
        }

        /**
         * Returns a Callable that reads the fields on each call, so waitFor polls the live state
         * rather than a snapshot.
         */
        Callable<Boolean> answered() {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return response != null || error != null;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void getAndPostReachOnResponseWithTheirRequestCode() throws Exception {
        Recorder get = new Recorder();
        ApiClient.getWithQuery(ApiEndpoint.Discover_Banner.getUrl(), new HashMap(), ApiEndpoint.Discover_Banner.requestCode, get);
        waitFor(get.answered());
        assertEquals(ApiEndpoint.Discover_Banner.requestCode, get.requestCode);
        // An error value of 0 marks success in the server's JSON; the login below expects a
        // non-zero error for a wrong password.
        assertEquals(0, JSON.parseObject(get.response).getIntValue("error"));

        Recorder post = new Recorder();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", "13800000000");
        params.put("password", "wrong");
        ApiClient.post(ApiEndpoint.User_Login.getUrl(), params, ApiEndpoint.User_Login.requestCode, post);
        waitFor(post.answered());
        assertEquals(ApiEndpoint.User_Login.requestCode, post.requestCode);
        assertTrue(JSON.parseObject(post.response).getIntValue("error") != 0);
    }

    @Test
    public void unreachableServerReachesOnErrorResponse() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket leaves that port with no
        // listener, so the request fails with a connection error.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Recorder recorder = new Recorder();
        ApiClient.getWithQuery("http://127.0.0.1:" + port + "/api/comm/ad", null, 7, recorder);
        waitFor(recorder.answered());
        // A null response together with the same code shows that onErrorResponse ran instead of
        // onResponse; the code 7 must come back unchanged.
        assertNull(recorder.response);
        assertEquals(7, recorder.requestCode);
    }

    @Test
    public void expiredSessionLogsOutAndPostsEvent() throws Exception {
        SessionManager.saveSession("stale-session");
        // A sticky event left by an earlier test would satisfy the wait below at once, so sticky
        // events are cleared first.
        EventBus.getDefault().removeAllStickyEvents();
        Recorder recorder = new Recorder();
        ApiClient.getWithQuery(ApiEndpoint.User_Money_Info.getUrl(), null, ApiEndpoint.User_Money_Info.requestCode, recorder);
        // The wait is on the sticky EventMessage, because the logout is signalled through EventBus
        // rather than through the recorder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(EventMessage.class) != null;
            }
        });
        assertEquals(11702, EventBus.getDefault().getStickyEvent(EventMessage.class).what);
        assertNull(recorder.response);
        // The logout resets the stored token to an empty string.
        assertEquals("", BaseApplication.getInstance().getToken());
    }
}
