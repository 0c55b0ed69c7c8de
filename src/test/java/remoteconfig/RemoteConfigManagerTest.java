/*
 * Runs RemoteConfigManager against a MockWebServer on loopback, whose base URL is set as
 * AppConfig's server URL before each test. The manager is a singleton shared by both tests, so
 * values from one update stay until a later update succeeds.
 */
package remoteconfig;

import static org.junit.Assert.*;

import android.content.Context;

import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;
import com.evdanix.ssx.lib_common.http.HttpCodeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import appconfig.AppConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final RemoteConfigManager config = RemoteConfigManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        AppConfig.getInstance().setServerUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void serve(String data) {
        // Each call queues one reply wrapped in the code/msg/data envelope; requests take queued
        // replies in order.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}"));
    }

    @Test
    public void serverValueIsReadThroughEveryName() throws Exception {
        serve("{\"xnType\":\"3\"}");
        // Launching the main activity sets off the fetch. The loop polls for up to about five
        // seconds until xnType is no longer empty.
        ActivityController<SSXMainActivity> launcher = Robolectric.buildActivity(SSXMainActivity.class).setup();
        for (int i = 0; i < 250 && config.getConfig(context, "xnType").isEmpty(); i++) Thread.sleep(20);
        assertEquals("3", config.getConfig(context, "xnType"));
        assertEquals("3", config.getConfigParam(context, "xnType"));
        launcher.pause().stop().destroy();
    }

    @Test
    public void failedUpdateKeepsTheValuesAndASuccessfulOneReplacesThem() {
        serve("{\"xnType\":\"3\"}");
        config.update().blockingAwait();
        // An HTTP 500 surfaces as HttpException, and a 200 reply with code 1 surfaces as
        // HttpCodeException with code "1". Neither changes the stored value.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"no config\"}"));
        config.update().test().awaitDone(5, TimeUnit.SECONDS).assertError(HttpException.class);
        config.update().test().awaitDone(5, TimeUnit.SECONDS)
                .assertError(e -> "1".equals(((HttpCodeException) e).getCode()));
        assertEquals("3", config.getConfigParam(context, "xnType"));
        serve("{\"tmall_tag\":\"true\"}");
        // A successful update replaces the whole set, so xnType, which is absent from it, now
        // reads as "".
        config.update().blockingAwait();
        assertEquals("", config.getConfigParam(context, "xnType"));
        assertEquals("true", config.getConfig(context, "tmall_tag"));
    }
}
