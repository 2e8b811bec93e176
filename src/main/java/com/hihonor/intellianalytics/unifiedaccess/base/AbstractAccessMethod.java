/*
 * Base for unified-access clients that POST to a server on a pooled worker thread within a
 * caller-supplied timeout. Subclasses give a log tag, build headers from the shared AccessHeader
 * plus a bearer token, and resolve a base URL by key through AccessUrlManager. They then call the
 * protected postSync, which submits the private postSync to the thread pool. That method picks the
 * HttpUtils call by request type, wraps the body text and HTTP status into a JSON string, and
 * closes the response. The failures it catches (empty URL, timeout, interruption, I/O or JSON
 * errors, unsupported type) come back as an empty Optional, not an exception.
 */
package com.hihonor.intellianalytics.unifiedaccess.base;

import android.text.TextUtils;

import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessTokenInfoHolder;
import com.hihonor.intellianalytics.unifiedaccess.http.HttpUtils;
import com.hihonor.intellianalytics.unifiedaccess.url.AccessUrlManager;
import com.hihonor.intellianalytics.utils.ThreadPoolExecutorUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一接入抽象类
 *
 */
public abstract class AbstractAccessMethod {
    /**
     * Device and app values in this holder are read once on the first toMap, but each toMap call
     * still gets a new trace id.
     */
    protected final AccessHeader commonAccessHeaders = new AccessHeader();
    protected AccessTokenInfoHolder accessTokenInfoHolder = AccessTokenInfoHolder.getInstance();
    /**
     * Keys of the JSON wrapper built from each response, e.g. body "ok" with status 200 gives
     * {"respBody":"ok","httpCode":200}.
     */
    private static final String RESP_BODY = "respBody";
    private static final String HTTP_CODE = "httpCode";

    protected abstract String getLogTag();

    /**
     * toMap returns a new map on each call, so adding x-token changes only this request's headers;
     * token "abc" becomes "Bearer abc".
     */
    protected Map<String, String> genUnifiedHttpHeaders(String accessToken) {
        Map<String, String> accessHeaderMap = commonAccessHeaders.toMap();
        accessHeaderMap.put("x-token", "Bearer " + accessToken);
        return accessHeaderMap;
    }

    protected String getAccessUrl(String pathKey) {
        return AccessUrlManager.getInstance().getAccessUrl(pathKey);
    }

    /**
     * 添加超时设置的同步请求
     * {@link HttpUtils}
     */
    protected Optional<String> postSync(String accessUrl, String path, long timeOut, Map<String, String> headers,
        Object params) {
        // An empty base URL stops here before any thread is used; path is appended with no
        // separator added, so "base" and "/x" give "base/x".
        if (TextUtils.isEmpty(accessUrl)) {
            RunLog.e(getLogTag(), "postSync: postSync url should not be empty");
            return Optional.empty();
        }
        RunLog.i(getLogTag(), "accessUrl: " + accessUrl);
        String realUrl = accessUrl + path;
        Callable<Optional<String>> callable = () -> postSync(realUrl, headers, params);
        Future<Optional<String>> futureTask = ThreadPoolExecutorUtil.getInstance().getThreadPool().submit(callable);
        Optional<String> result;
        try {
            // The wait is bounded in milliseconds, e.g. 5000 waits five seconds; this call does
            // not cancel the submitted task when the wait ends early.
            result = futureTask.get(timeOut, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException | InterruptedException e) {
            RunLog.e(getLogTag(), ("postSync ") + e.getClass().getSimpleName(), e);
            return Optional.empty();
        }
        return result;
    }

    /**
     * Runs on the pool thread and returns the JSON wrapper, or empty when there is no response, no
     * body, or an I/O or JSON error.
     */
    private Optional<String> postSync(String accessUrl, Map<String, String> header, Object accessRequest) {
        Response response = null;
        String respValue = null;
        try {
            // Headers must be non-null; the logged id is the same value sent as the x-trace-id
            // header.
            RunLog.i(getLogTag(), "trace id: " + header.get(AccessHeader.KEY_TRACE_ID));
            // A null Response from HttpUtils and an unsupported request type both end up as null
            // here.
            response = invokePost(accessUrl, header, accessRequest).orElse(null);
            if (response == null) {
                return Optional.empty();
            }
            RunLog.d(getLogTag(), "post complete, response: " + response);
            ResponseBody httpBody = response.body();
            // With no body, respValue stays null and the result is empty even though the server
            // answered.
            if (httpBody != null) {
                JSONObject jsonObject = new JSONObject();
                // string() reads the whole body into memory and can be read only once; it is
                // stored as text, not parsed.
                jsonObject.put(RESP_BODY, httpBody.string());
                jsonObject.put(HTTP_CODE, response.code());
                respValue = jsonObject.toString();
            }
        } catch (IOException | JSONException e) {
            RunLog.e(getLogTag(), ("postSync ") + e.getClass().getSimpleName(), e);
        } finally {
            // Closing in finally returns the connection to the pool on every path, including the
            // early return for a null response.
            close(response);
        }
        return Optional.ofNullable(respValue);
    }

    /**
     * 对接入请求请求方式的封装
     */
    private Optional<Response> invokePost(String accessUrl, Map<String, String> headers, Object accessRequest)
            throws IOException {
        // Chooses the upload by runtime type; null matches no branch and falls to the warning
        // below.
        if (accessRequest instanceof String) {
            return Optional.ofNullable(HttpUtils.getInstance().post(accessUrl, headers, (String) accessRequest));
        } else if (accessRequest instanceof IntelliAccessFileRequest) {
            return Optional.ofNullable(
                    HttpUtils.getInstance().postFiles(accessUrl, headers, (IntelliAccessFileRequest) accessRequest));
        } else if (accessRequest instanceof IntelliAccessByteRequest) {
            return Optional.ofNullable(
                    HttpUtils.getInstance().postBytes(accessUrl, headers, (IntelliAccessByteRequest) accessRequest));
        } else {
            RunLog.w(getLogTag(), "unsupported request type when invokePost");
        }
        return Optional.empty();
    }

    /**
     * Close errors are logged and swallowed so they cannot replace the result already built.
     */
    private void close(Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (IOException e) {
            RunLog.e(getLogTag(), "close: close IOException", e);
        }
    }
}
