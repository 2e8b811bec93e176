/*
 * Exercises the access service singleton against the server started by AiCloudServer. The tests
 * cover PKI authentication, a query request, the no-network path, renewal after the server revokes
 * tokens, and asynchronous authentication with an empty or null gateway. All tests share one
 * service instance, so the network setting is restored in a finally block and tokens carry over
 * from test to test. Responses are checked both by the service's own result code and by the code
 * field inside the JSON body.
 */
package com.hihonor.intellianalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParser;
import com.hihonor.aicloud.AiCloudServer;
import com.hihonor.hosts.VoiceHosts;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessConf;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intellianalytics.utils.EnvironmentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// The kits run inside any app; a bare Application keeps the test off the search service's own start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntelligentAccessServiceTest {
    private static final String PATH = "/aicloud/searchservice/v1/query";

    /**
     * getInstance hands back the shared service, so this field refers to the same object in every
     * test instance.
     */
    private final IntelligentAccessService service = IntelligentAccessService.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceHosts.register(app);
        // Initialised once per process: later calls keep the first context and URLs.
        service.init(new IntelligentAccessConf.Builder(app).build());
    }

    @Test
    public void authThenRequestOverPki() {
        // authSync returns only after PKI authentication finishes. Success must come with a
        // non-empty access token.
        IntelligentAccessAuthResp auth = service.authSync(IntelligentAccessAuthType.PKI);
        assertEquals(AuthCodeDesc.AUTH_SUCCESS.getCode(), auth.getCode());
        assertFalse(auth.getAccessToken().isEmpty());

        // The request must succeed on three levels: the service result, HTTP 200, and the string
        // code "0" inside the JSON body.
        IntelligentAccessResponse response = service.requestSync(context(), "{\"query\":\"cats\"}");
        assertEquals(AccessCodeDesc.ACCESS_SUCCESS.getCode(), response.getCode());
        assertEquals(200, response.getHttpCode());
        assertEquals("0", code(response));
    }

    @Test
    public void noNetworkStopsAuthAndRequests() {
        // The active network is saved before it is cleared so that the finally block can put it
        // back. Without that, later tests on the shared service would also run with no network.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) EnvironmentUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) EnvironmentUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        try {
            // With no active network, authentication and requests each report their own
            // NET_DISCONNECT code.
            assertEquals(AuthCodeDesc.NET_DISCONNECT.getCode(), service.authSync(IntelligentAccessAuthType.PKI).getCode());
            assertEquals(AccessCodeDesc.NET_DISCONNECT.getCode(), service.requestSync(context(), "{}").getCode());
        } finally {
            network.setActiveNetworkInfo(connected);
        }
    }

    @Test
    public void expiredTokenFailsOnceThenIsRenewed() throws Exception {
        // A first successful request makes sure a token is held before the server revokes its
        // tokens.
        assertEquals(AccessCodeDesc.ACCESS_SUCCESS.getCode(), service.requestSync(context(), "{}").getCode());
        AiCloudServer.start().revokeTokens();

        // The revoked token is still sent once, so this request fails with ACCESS_FAILED and the
        // body carries the server's invalid-token code.
        IntelligentAccessResponse rejected = service.requestSync(context(), "{}");
        assertEquals(AccessCodeDesc.ACCESS_FAILED.getCode(), rejected.getCode());
        assertEquals(AiCloudServer.INVALID_TOKEN_CODE, code(rejected));

        // After that failure the token is renewed, so the very next request succeeds and its body
        // contains "success".
        IntelligentAccessResponse renewed = service.requestSync(context(), "{}");
        assertEquals(AccessCodeDesc.ACCESS_SUCCESS.getCode(), renewed.getCode());
        assertTrue(renewed.getResponseBody().contains("success"));
    }

    /**
     * Every request in these tests uses a PKI context pointed at the search query path.
     */
    private static IntelligentAccessContext context() {
        return new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI).setPath(PATH).build();
    }

    /**
     * Parses the body as a JSON object and returns its "code" member as a string. It throws if the
     * body is not an object or has no such member.
     */
    private static String code(IntelligentAccessResponse response) {
        return JsonParser.parseString(response.getResponseBody()).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void asyncAuthWithoutGatewayUsesTheDefaultGatewaysToken() throws Exception {
        // Both an empty string and null as the gateway must fall back to the default gateway's
        // token and still authenticate.
        for (String gateWay : new String[] {"", null}) {
            CompletableFuture<IntelligentAccessAuthResp> auth = new CompletableFuture<>();
            // auth::complete is the callback, so the future completes with the response. get waits
            // up to 15 seconds and throws TimeoutException if no callback arrives.
            service.authAsync(IntelligentAccessAuthType.PKI, auth::complete, gateWay);
            assertEquals(AuthCodeDesc.AUTH_SUCCESS.getCode(), auth.get(15, TimeUnit.SECONDS).getCode());
        }
    }
}
