package com.hihonor.searchservice.server.controller.cloudsync.abtest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP calls to the AB-test platform.
 */
public class OkHttpUtil {
    /**
     * RequestBody.create encodes the body in the charset named here, so every body is sent as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client shared by all calls, so connections are pooled. A connect or read that takes more
     * than 5 seconds fails with an IOException.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    private OkHttpUtil() {
    }

    /**
     * Posts a JSON body with the given headers.
     *
     * @return the reply body
     * @throws IOException on a failed call or a reply that is not 2xx
     */
    public static String post(String url, String body, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        headers.forEach(builder::addHeader);
        // try-with-resources closes the response on every path, which hands its connection back to
        // the pool.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // A non-2xx reply throws even when it has a body, so an error page is never returned
            // as data.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("http code " + response.code());
            }
            // string() reads the whole body into memory and can itself throw IOException.
            return responseBody.string();
        }
    }
}
