/*
 * Sends natural-language queries to a cloud query understanding service over HTTP and caches
 * recent answers in memory. One lazily created instance sets up an access service used for token
 * authentication, an OkHttp client and the endpoint URL, which is read from an asset JSON file and
 * chosen by a configured environment. queryUnderstand checks the cache keyed by original query
 * text, then calls request, which gets an HTTP request from buildCloudRequest, executes it
 * synchronously and parses the body into a result. buildCloudRequest fetches an access token and
 * the device UDID and attaches both, with a beta flag and trace id, as headers; it returns null
 * whenever a required piece is missing.
 */
package com.hihonor.searchservice.server.engine.common.ability.nlu;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessConf;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResponse;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.utils.LruCache;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 自然语言云端理解能力客户端
 *
 */
public class QueryUnderstandClient extends ComponentAware {

    private static final String TAG = "QueryUnderstandClient";

    private static final String POST = "POST";

    /**
     * Static fields assigned by the private constructor; they are set once, when the single
     * instance is created.
     */
    private static OkHttpClient client;

    private static String url;

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String APPLICATION_JSON = "application/json";

    private static final String X_TRACE_ID = "x-trace-id";

    private static final String X_UDID = "x-udid";

    private static final String X_BETA_FLAG = "x-beta-flag";

    private static final String X_TOKEN = "x-token";

    private static final String GET_UDID_METHOD = "getUDID";

    private static final String BUILD_EX = "com.hihonor.android.os.Build";

    private static final String BEARER = "Bearer ";

    public static final String EVN_KEY = "environment";

    /**
     * Shared result cache created with size 5, keyed by the original query text; only non-null
     * results are stored.
     */
    protected static final LruCache<String, QueryUnderstandResult> NLU_CACHE = new LruCache<>(5);

    /**
     * Volatile so that the double-checked lookup in getInstance sees a fully constructed instance.
     */
    private static volatile QueryUnderstandClient instance = null;

    private static final String URL_JSON = "queryUnderstandUrl.json";

    private QueryUnderstandClient() {
        // Initializes the access service before any token request, using request gateway 2 and
        // auth V2.
        IntelligentAccessService.getInstance().init(
                new IntelligentAccessConf.Builder(EnvUtil.getInstance().getContext())
                .setRequestGateWay(2)
                .setIsAuthV2(true)
                .build());
        this.client = new OkHttpClient().newBuilder().build();
        // The URL is resolved once here; an empty value makes every later buildCloudRequest return
        // null.
        this.url = getUrl();
    }

    /**
     * 获取单例
     *
     * @return QueryUnderstandClient
     */
    public static QueryUnderstandClient getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the check inside the lock keeps two threads from both constructing it.
        if (instance == null) {
            synchronized (QueryUnderstandClient.class) {
                if (instance == null) {
                    instance = new QueryUnderstandClient();
                }
            }
        }
        return instance;
    }

    /**
     * 自然语言理解接口
     *
     * @param request 请求类
     * @return 自然语言理解结果
     */
    public QueryUnderstandResult queryUnderstand(QueryRequest request) {
        QueryUnderstandResult queryUnderstandResult = null;
        // A null request or empty query text returns null without touching the cache or the
        // network.
        if (request == null || TextUtils.isEmpty(request.getOriginalQuery())) {
            DSLog.it(TAG, "query understand request is null!");
            return null;
        }

        try {
            queryUnderstandResult = NLU_CACHE.get(request.getOriginalQuery());
            if (queryUnderstandResult != null) {
                DSLog.it(TAG, "get cache nlu-res!");
                // A cache hit returns the same object that stays in the cache, after overwriting
                // its request id with the current one, so two requests with equal text share one
                // result object.
                queryUnderstandResult.setRequestId(request.getRequestId());
                return queryUnderstandResult;
            }

            // Network failures come back as null and are not cached, so the same query is retried
            // on its next call.
            queryUnderstandResult = request(request);
            if (queryUnderstandResult != null) {
                DSLog.it(TAG, "save cache nlu-res!");
                NLU_CACHE.put(request.getOriginalQuery(), queryUnderstandResult);
            }
        } catch (RuntimeException exc) {
            DSLog.et(TAG, "queryUnderstand error: %s", exc.getMessage());
        }
        return queryUnderstandResult;
    }

    private QueryUnderstandResult request(QueryRequest queryRequest) {
        final Request request = buildCloudRequest(queryRequest);
        QueryUnderstandResponse understandResponse;
        if (request == null) {
            DSLog.et(TAG, "nlu client request is null");
            return null;
        }

        long startTime = System.currentTimeMillis();
        // execute blocks the calling thread, and try-with-resources closes the response on every
        // path.
        try (Response response = client.newCall(request).execute()) {
            // Non-2xx status or a missing body yields null, logged with the elapsed time, status
            // code and message.
            if (!response.isSuccessful() || response.body() == null) {
                DSLog.it(
                        TAG,
                        "query understand response empty cost: "
                                + (System.currentTimeMillis() - startTime)
                                + ", res: "
                                + response.code()
                                + ", msg:"
                                + response.message());
                return null;
            }
            DSLog.it(TAG, "response success!, cost " + (System.currentTimeMillis() - startTime));
            understandResponse =
                    JsonUtil.jsonToBean(response.body().string(), QueryUnderstandResponse.class);
            // Only the inner result of the parsed response is returned; an unparseable body gives
            // null.
            return understandResponse != null ? understandResponse.getResult() : null;
        } catch (IOException | RuntimeException e) {
            DSLog.et(TAG, "understand ex: " + e.getMessage());
        }
        return null;
    }

    /**
     * build cloud request.
     * @param queryRequest request
     * @return request
     */
    public Request buildCloudRequest(QueryRequest queryRequest) {
        if (TextUtils.isEmpty(url) || queryRequest == null) {
            DSLog.it(TAG, "nlu cloud url is null");
            return null;
        }

        DSLog.it(TAG, "request id: " + queryRequest.getRequestId());
        try {
            long start = System.currentTimeMillis();
            // The token is fetched synchronously for every request, with PKI auth against
            // "dataPlatformGateway".
            final IntelligentAccessAuthResp authResp = IntelligentAccessService.getInstance()
                    .authSync(IntelligentAccessAuthType.PKI, "dataPlatformGateway", true);
            DSLog.it(TAG, "get token end, cost: " + (System.currentTimeMillis() - start));

            // A nonzero auth code or an empty token aborts the build, so no request is sent
            // without a token.
            if (authResp.getCode() != 0
                    || TextUtils.isEmpty(authResp.getAccessToken())) {
                DSLog.et(TAG, "authSync fail: " + authResp.getCode());
                return null;
            }

            String requestJson = queryRequest.toJson();
            final RequestBody requestBody =
                    RequestBody.create(MediaType.parse(APPLICATION_JSON), requestJson);
            final Request.Builder requestBuilder = new Request.Builder();
            int devFlag = 0;

            // 判断用户模式，如果beta版，x-beta-flag为1；否则为0
            if ("0".equalsIgnoreCase(SystemUtils.getUserTypePerformance())) {
                DSLog.dt(TAG, "user flag is 1");
                devFlag = 1;
            }

            String udid = getUdid();
            // Without a UDID the request is not built, since the x-udid header is required.
            if (TextUtils.isEmpty(udid)) {
                DSLog.it(TAG, "udid is empty");
                return null;
            }

            requestBuilder
                    .url(url)
                    .method(POST, requestBody)
                    .addHeader(X_TRACE_ID, queryRequest.getRequestId())
                    .addHeader(X_UDID, udid)
                    .addHeader(X_BETA_FLAG, String.valueOf(devFlag))
                    .addHeader(X_TOKEN, BEARER + authResp.getAccessToken())
                    .addHeader(CONTENT_TYPE, APPLICATION_JSON);
            return requestBuilder.build();
        } catch (RuntimeException e) {
            DSLog.it(TAG, "buildCloudRequest error: %s", e.getMessage());
            return null;
        }
    }

    private String getUrl() {
        AssetManager assetManager = EnvUtil.getInstance().getContext().getAssets();
        // Asset lines are joined with no separator, so the JSON must not rely on line breaks.
        String urlJson = String.join("", FileUtil.getAssetsContentByLine(assetManager, URL_JSON));
        if (TextUtils.isEmpty(urlJson)) {
            DSLog.et(TAG, "configUrl is empty!");
            return "";
        }

        URL url = JsonUtil.jsonToBean(urlJson, URL.class);
        if (url == null) {
            DSLog.et(TAG, "url is null!");
            return "";
        }

        // The environment comes from the component config, defaulting to "production"; "mirror"
        // and "test" pick those URLs and any other value falls back to production.
        String evn = getConfig().getConfigItem(EVN_KEY, "production");
        DSLog.it(TAG, "evn: " + evn);
        switch (evn) {
            case "mirror":
                return url.getMirror();
            case "test":
                return url.getTest();
            default:
                return url.getProduction();
        }
    }

    /**
     * 获取udid
     *
     * @return udid
     */
    public static String getUdid() {
        String udid = "";
        try {
            @SuppressLint("PrivateApi")
            Class<?> classType = Class.forName(BUILD_EX);
            Method udidMethod = classType.getDeclaredMethod(GET_UDID_METHOD);
            // The method is invoked with the Class object as receiver and no arguments; only a
            // String result is used, anything else leaves the empty default.
            Object udidValue = udidMethod.invoke(classType);
            if (udidValue instanceof String) {
                udid = (String) udidValue;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | SecurityException e) {
            // Reflection failures are logged and the empty string is returned, which
            // buildCloudRequest treats as a missing UDID.
            DSLog.et(TAG, "method getUdid, get uid failed " + e);
        }
        return udid;
    }

    @SuppressWarnings("unused")
    private static class URL {
        private String test;

        private String production;

        private String mirror;

        public String getTest() {
            return test;
        }

        public String getProduction() {
            return production;
        }

        public String getMirror() {
            return mirror;
        }
    }
}
