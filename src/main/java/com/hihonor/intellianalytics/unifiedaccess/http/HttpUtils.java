/*
 * Process-wide singleton wrapping one OkHttpClient. The client uses the secure SSL socket factory,
 * trust manager and strict hostname verifier, 60-second timeouts, retry on connection failure, a
 * pool of five idle connections kept five seconds, and a NetworkMeterEventListener. JSON or text
 * bodies, multipart file uploads and multipart byte uploads all end in post(url, headers,
 * RequestBody); get variants send plain GETs. If SSL setup fails the client stays null and every
 * request method returns null without calling out, so callers must handle a null Response and
 * close any Response they receive.
 */
package com.hihonor.intellianalytics.unifiedaccess.http;

import android.text.TextUtils;

import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;
import com.hihonor.secure.android.common.ssl.SecureX509TrustManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpUtils 网络访问封装类
 *
 */
public class HttpUtils {
    /**
     * DEFAULT_TIME_OUT feeds connectTimeout and DEFAULT_CONNECTION_TIME_OUT feeds readTimeout
     * below; all three timeouts are 60 000 ms.
     */
    private static final long DEFAULT_TIME_OUT = 60 * 1000;

    private static final long DEFAULT_CONNECTION_TIME_OUT = 60 * 1000;

    private static final long DEFAULT_WRITE_TIME_OUT = 60 * 1000;

    /**
     * Keep-alive in seconds for idle pooled connections; the next constant caps how many idle
     * connections are kept.
     */
    private static final int ALIVE_TIME = 5;

    private static final int MAX_CONNECTION_POOL_NUM = 5;

    private static final String TAG = "HttpUtils";

    /**
     * Static but assigned by the constructor; it stays null when SSL setup fails, which each
     * request method checks.
     */
    private static OkHttpClient sOkHttpClient;

    private static volatile HttpUtils instance = null;

    /**
     * Runs once through getInstance; exceptions from SSL setup are logged rather than thrown,
     * leaving the client unset.
     */
    private HttpUtils() {
        SecureSSLSocketFactory secureSSLSocketFactory = null;
        SecureX509TrustManager mSecureX509TrustManager = null;
        try {
            RunLog.i(TAG, "getAppContext is " + EnvironmentUtil.getAppContext());
            secureSSLSocketFactory = SecureSSLSocketFactory.getInstance(EnvironmentUtil.getAppContext());
            mSecureX509TrustManager = new SecureX509TrustManager(EnvironmentUtil.getAppContext());
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException
                | IllegalAccessException | KeyManagementException e) {
            RunLog.e(TAG, ("SecureSSL init: ") + e.getClass().getSimpleName(), e);
        }
        // Both parts must have been built; if either failed, no client is created.
        if (secureSSLSocketFactory != null && mSecureX509TrustManager != null) {
            RunLog.i(TAG, "start init OkHttpClient");
            sOkHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(secureSSLSocketFactory, mSecureX509TrustManager)
                    .hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                    .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)
                    .connectionPool(new ConnectionPool(MAX_CONNECTION_POOL_NUM, ALIVE_TIME, TimeUnit.SECONDS))
                    .eventListener(new NetworkMeterEventListener())
                    .build();
        }
    }

    public Response post(String url, Map<String, String> headers, String json) throws IOException {
        // Headers must be non-null; the lookup uses the exact key "content-type", and when it is
        // missing or empty the body is sent as application/json;charset=utf-8.
        String mediaType = headers.get("content-type");
        RequestBody body = RequestBody.create(
                mediaType == null || mediaType.isEmpty() ? MediaType.parse("application/json;charset=utf-8")
                        : MediaType.parse(mediaType), json);
        RunLog.d(TAG, "post : url is: " + url + " header keys: " + headers.keySet());
        RunLog.d(TAG, "content type is: " + body.contentType().toString());
        return post(url, headers, body);
    }

    public Response post(String url, Map<String, String> headers, RequestBody requestBody) throws IOException {
        Response response = null;
        if (sOkHttpClient == null) {
            RunLog.e(TAG, "sOkHttpClient is null when post");
            return response;
        }
        Request.Builder builder = new Request.Builder().url(url);
        // Headers must be non-null; a header OkHttp rejects with IllegalArgumentException is
        // logged and skipped, and the rest are still sent.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            try {
                builder.addHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                RunLog.e(TAG, "post IllegalArgumentException occurs", e);
            }

        }
        Request request = builder.post(requestBody).build();
        // execute blocks the calling thread until the response arrives or a timeout fires; the
        // caller owns and must close the Response.
        return sOkHttpClient.newCall(request).execute();
    }

    public Response get(String url) throws IOException {
        Response response = null;
        if (sOkHttpClient == null) {
            RunLog.e(TAG, "sOkHttpClient is null when get");
            return response;
        }
        Request request = new Request.Builder().url(url).get().build();
        return sOkHttpClient.newCall(request).execute();
    }

    /**
     * Headers may be null or empty here, and entries with a null key or value are skipped
     * silently, unlike in post.
     */
    public Response get(String url, Map<String, String> headers) throws IOException {
        Response response = null;
        if (sOkHttpClient == null) {
            RunLog.e(TAG, "sOkHttpClient is null  when get with header");
            return response;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = builder.get().build();
        return sOkHttpClient.newCall(request).execute();
    }

    /**
     * post 文件上传，post multi spart form is uploading multiple files and forms
     * and post can push complex data to server
     *
     * @param url 请求地址
     * @param headers 请求头
     * @param paramsFile 文件集合
     * @return 请求结果
     */
    public Response postFiles(String url, Map<String, String> headers,
            IntelliAccessFileRequest paramsFile) {
        // paramsFile must be non-null; each non-null file becomes a "dataFile" part named after
        // the file, and null entries are skipped.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        List<File> files = paramsFile.getFiles();
        // A null or empty list returns null without any network call.
        if (files == null || files.isEmpty()) {
            RunLog.e(TAG, "upload files failed when files empty");
            return null;
        }
        files.forEach(file -> {
            if (file != null) {
                builder.addFormDataPart("dataFile", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file));
            }
        });
        return postMultipartBodyWith(url, headers, paramsFile.getMetaData(), builder);
    }

    /**
     * post byte文件字节流上传，post multi spart form in bytes(stream) is uploading multiple bytes and forms
     * and post can push complex data to server
     *
     * @param url 请求地址
     * @param headers 请求头
     * @param request 请求参数
     * @return 请求结果
     */
    public Response postBytes(String url, Map<String, String> headers,
            IntelliAccessByteRequest request) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        List<IntelliAccessByteRequest.FileBytesInfo> fileBytesList = request.getFileBytesInfoList();
        // Data parts are required and a false result aborts; metadata parts are optional, so their
        // result below is ignored.
        if (!addMultipartFileBy(builder, fileBytesList, "dataFile")) {
            RunLog.e(TAG, "upload files failed when fileBytesList empty");
            return null;
        }
        List<IntelliAccessByteRequest.FileBytesInfo> metaDataFileList = request.getMetaDataFileList();
        addMultipartFileBy(builder, metaDataFileList, "metaData");
        return postMultipartBodyWith(url, headers, request.getMetaData(), builder);
    }

    /**
     * Returns false only for a null or empty list; it returns true otherwise, even when every
     * entry is skipped for a null stream or empty file name.
     */
    private boolean addMultipartFileBy(MultipartBody.Builder builder,
            List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList, String dataKey) {
        if (fileBytesInfoList == null || fileBytesInfoList.isEmpty()) {
            RunLog.w(TAG, "addMultipartFileBy and fileBytesInfoList empty");
            return false;
        }
        fileBytesInfoList.forEach(fileBytesInfo -> {
            if (fileBytesInfo != null) {
                ByteArrayOutputStream byteArrayOutputStream = fileBytesInfo.getByteArrayOutputStream();
                if (byteArrayOutputStream != null && !TextUtils.isEmpty(fileBytesInfo.getFileName())) {
                    builder.addFormDataPart(dataKey, fileBytesInfo.getFileName(),
                            RequestBody.create(MediaType.parse("multipart/form-data"),
                                    byteArrayOutputStream.toByteArray()));
                }
            }
        });
        return true;
    }

    private Response postMultipartBodyWith(String url, Map<String, String> headers, String metaData,
            MultipartBody.Builder builder) {
        // The clientContext text part is added only for non-empty metadata and comes after the
        // file parts.
        if (!TextUtils.isEmpty(metaData)) {
            builder.addFormDataPart("clientContext", metaData);
        }
        // OkHttp's build throws IllegalStateException when the builder holds no parts, e.g. all
        // files null and no metadata.
        MultipartBody multipartBody = builder.build();
        RunLog.d(TAG, "post : url is: " + url + " header keys: " + (headers == null ? null : headers.keySet()));
        RunLog.d(TAG, "content type is: " + multipartBody.contentType().toString());
        Response response = null;
        try {
            // IOException is logged and turned into null, so postFiles and postBytes never throw
            // it, unlike post.
            response = post(url, headers, multipartBody);
        } catch (IOException e) {
            RunLog.e(TAG, ("postMultipartBody ") + "IOException:" + e.toString());
        }
        return response;
    }

    /**
     * Double-checked locking on the volatile instance; the first call also builds the
     * OkHttpClient.
     */
    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }
}
