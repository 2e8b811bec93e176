/*
 * Sends requests to a cloud service through one shared instance and hands back a code, a
 * description and a body as ResponseData. requestSync and requestAsync each build a
 * PKI-authenticated IntelligentAccessContext from the path and optional headers, then call
 * IntelligentAccessService. The async variant wraps the caller's Callback so that the library
 * response is converted before it is delivered. requestDirectSync instead posts straight through
 * HttpUtils, reads the OkHttp Response and closes it on every path. Callers reach the instance
 * through getInstance, since the constructor is private.
 */
package com.hihonor.voicekit.nlu.cloud;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessCallback;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.http.HttpUtils;
import com.hihonor.voicekit.nlu.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CloudClientUtil {
    private static final String TAG = "CloudClientUtil";

    private static volatile boolean isInit = false;

    private static final int REQUEST_GATEWAY = 1;

    private CloudClientUtil() {
    }

    /**
     * Receives the converted result of requestAsync, and can be handed null when the service
     * delivers no response.
     */
    public interface Callback {
        /**
         * callback
         *
         * @param responseData 返回数据.
         */
        void onResult(ResponseData responseData);
    }

    /**
     * 同步请求.
     *
     * @param apiPath 接口名称
     * @param header  请求头
     * @param content 请求内容
     * @param timeout 超时时间.
     * @return 数据
     */
    public ResponseData requestSync(
            String apiPath, Map<String, String> header, String content, long timeout) {
        IntelligentAccessContext.Builder builder = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI);
        builder.setPath(apiPath);
        // Headers are set only when the map is non-null and non-empty, so an empty map is never
        // passed to the builder.
        if (header != null && !header.isEmpty()) {
            builder.setHeaders(header);
        }
        // Only the synchronous path sets a timeout; requestAsync leaves it unset on its builder.
        builder.setTimeOut(timeout);
        LogUtil.debug(TAG, "[ts]start sync:%s." + content);
        IntelligentAccessResponse response = IntelligentAccessService.getInstance().requestSync(new IntelligentAccessContext(builder), content);
        LogUtil.debug(TAG, "[ts]end sync result:(" + response.getCode() + ", " + response.getDesc() + ").Body:" + response.getResponseBody());
        // The library response's code, description and body are copied into a ResponseData, an
        // inner class whose instances belong to this singleton.
        return new ResponseData(response.getCode(), response.getDesc(), response.getResponseBody());
    }

    /**
     * 异步请求.
     *
     * @param apiPath  请求的接口名称
     * @param header   请求头
     * @param content  请求内容
     * @param callback 回调函数.
     */
    public void requestAsync(String apiPath, Map<String, String> header, String content, Callback callback) {
        // Returns before any request is built or sent, because the result would have nowhere to
        // go.
        if (callback == null) {
            LogUtil.error(TAG, "Async callback is null.");
            return;
        }
        IntelligentAccessContext.Builder builder = new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI);
        builder.setPath(apiPath);
        if (header != null && !header.isEmpty()) {
            builder.setHeaders(header);
        }

        // Adapts the library callback to the caller's Callback; a null library response is passed
        // on as null rather than as a ResponseData, so Callback implementations must handle null.
        IntelliAccessCallback voiceCallback = new IntelliAccessCallback() {
            @Override
            public void onResult(IntelligentAccessResponse voiceAccessResponse) {
                if (voiceAccessResponse == null) {
                    LogUtil.error(TAG, "Async response is null.");
                    callback.onResult(null);
                    return;
                }
                ResponseData result = new ResponseData(
                        voiceAccessResponse.getCode(), voiceAccessResponse.getDesc(), voiceAccessResponse.getResponseBody());
                LogUtil.debug(TAG, "[ts]end sync result:(" + voiceAccessResponse.getCode() + ", " + voiceAccessResponse.getDesc()
                        + ").Body:" + voiceAccessResponse.getResponseBody());
                callback.onResult(result);
            }
        };
        LogUtil.debug(TAG, "[ts]start async:%s." + content);
        // Returns at once; the result reaches the caller only later, through voiceCallback.
        IntelligentAccessService.getInstance().requestAsync(new IntelligentAccessContext(builder), content, voiceCallback);
    }

    /**
     * 无设备同步请求.
     *
     * @param apiPath 请求接口名
     * @param header  请求头
     * @param content 请求内容
     * @return 返回数据
     */
    public ResponseData requestDirectSync(String apiPath, Map<String, String> header, String content) {
        // These defaults are the failure result: an IOException from post, or a null Response,
        // leaves the result as (-1, "", "").
        Response response = null;
        int code = -1;
        String message = "";
        String responseBody = "";
        LogUtil.debug(TAG, "[ts]start sync:%s." + content);
        try {
            response = HttpUtils.getInstance().post(apiPath, header, content);
            if (response != null) {
                ResponseBody body = response.body();
                code = response.code();
                message = response.message();
                if (body != null) {
                    // string() reads the whole body and can throw IOException; code and message
                    // are already set by then, so that failure returns the real code and message
                    // with an empty body.
                    responseBody = body.string();
                }
                LogUtil.debug(TAG, "[ts]end sync result:(" + response.code() + ", "
                        + response.message() + ").Body:" + responseBody);
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "postSync " + e.getMessage());
        } finally {
            // Closing in finally releases the response whether reading succeeded or failed, and
            // close skips a null response.
            close(response);
        }
        return new ResponseData(code, message, responseBody);
    }

    /**
     * Close failures are logged and swallowed so they never replace the result being returned.
     */
    private void close(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                LogUtil.error(TAG, "close: close IOException" + e);
            }
        }
    }

    /**
     * 获取单例对象.
     * @return 单例对象.
     */
    public static CloudClientUtil getInstance() {
        // The holder class creates INSTANCE on the first getInstance call, and class
        // initialization guarantees a single instance across threads.
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final CloudClientUtil INSTANCE = new CloudClientUtil();
    }

    /**
     * Mutable holder for a code, a message and a data string, with plain getters and setters.
     */
    public class ResponseBean {
        private int code;

        private String message;

        private String data;

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * Read-only result of the request methods; its constructor is package-private, so only code in
     * this package creates one.
     */
    public class ResponseData {
        private int code;

        private String desc;

        private String responseBody;

        ResponseData(int code, String desc, String responseBody) {
            this.code = code;
            this.desc = desc;
            this.responseBody = responseBody;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }
}
