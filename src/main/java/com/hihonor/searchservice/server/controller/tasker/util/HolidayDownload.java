/*
 * Downloads holiday data for one country code, writes it under the holiday directory on inner
 * storage, and then parses it. process sends the code through perRequest, which posts it as JSON
 * to a URL read from an asset config by getConfigUrl. isValidResult checks the JSON response and
 * creates the per-country directory. saveFile then writes the content and records the version
 * through CalendarHolidayUtils.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * holiday download
 *
 */
public class HolidayDownload {
    /**
     * TAG
     */
    private static final String TAG = "HolidayDownload";
    /**
     * Captured once when the class loads. It can be null, which is why process checks it before
     * using storage.
     */
    private static final Context CONTEXT = EnvUtil.getInstance().getContext();
    private static final String HOLIDAY_DOWNLOAD_URL = "holiday_download_url.json";
    private static final String CONTENT_TYPE_KEY = "application/json";
    /**
     * Given in milliseconds (5000). The read timeout instead uses FIVE with seconds, so both
     * limits are five seconds.
     */
    private static final int CONNECT_TIME_OUT = 5 * 1000;
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String RESPONSE_KEY_FILENAME = "filename";
    private static final String RESPONSE_KEY_CONTENT = "content";
    private static final String RESPONSE_KEY_VERSION = "version";
    private static final String RESPONSE_KEY_CODE = "resultcode";
    private static final String CC = "cc";
    private static final String SLASH = "/";
    private static final String EMPTY = "";
    private static final String POST = "POST";
    private static final int ZERO = 0;
    private static final int FIVE = 5;
    /**
     * HOLIDAY_FILE_DIRECTORY
     */
    public static final String HOLIDAY_FILE_DIRECTORY = "/Calendar/holidays";

    private HolidayDownload() {
    }

    /**
     * request the holiday info from holiday center, save it and parse the saved info.
     *
     * @param mCc country code
     * @return download result
     */
    public static boolean process(String mCc) {
        Map<String, String> map = new HashMap<>();
        map.put(CC, mCc);
        String result = perRequest(map);
        // An empty response or a missing context returns false before any directory is built or
        // any parsing runs.
        if (TextUtils.isEmpty(result) || CONTEXT == null) {
            return false;
        }

        String[] path = CalendarHolidayUtils.getInnerSdcardPath(CONTEXT.getApplicationContext());
        // The path stays empty when the first storage path is null. Otherwise, for a base of
        // /storage/x and code CN it becomes /storage/x/Calendar/holidays/CN/, since map.get(CC) is
        // mCc itself.
        String filePath = EMPTY;
        if (path[ZERO] != null) {
            filePath = path[ZERO] + HOLIDAY_FILE_DIRECTORY + SLASH + map.get(CC) + SLASH;
        }
        boolean success = isValidResult(mCc, result, filePath);

        // Runs whether or not isValidResult succeeded, so parsing is attempted on whatever the
        // country directory holds.
        HolidayParseUtils.parseHolidayInfo(filePath, mCc);
        return success;
    }

    /**
     * form request
     *
     * @param map map
     * @return String
     */
    protected static String perRequest(Map<String, String> map) {
        // A new client is built on every call, with a five-second connect and read timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(FIVE, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .build();

        // The body is the single-entry map holding the country code, serialized by JsonUtil and
        // sent as application/json.
        RequestBody body = RequestBody.create(MediaType.parse(CONTENT_TYPE_KEY), JsonUtil.beanToJson(map));
        // The URL is resolved from the asset file on every call. When it resolves to empty, no
        // request is sent and an empty string is returned.
        String url = getConfigUrl(getAssertConfig());
        DSLog.it(TAG, "Url: " + url);

        if (TextUtils.isEmpty(url)) {
            return EMPTY;
        }
        Request request = new Request.Builder().addHeader(CONTENT_TYPE, CONTENT_TYPE_KEY).url(url)
                .method(POST, body).build();
        String responseBody = EMPTY;
        try {
            // Only IOException is caught here, so a null response body throws NullPointerException
            // to the caller. The HTTP status is not checked, and any body returned is passed on.
            responseBody = Objects.requireNonNull(okHttpClient.newCall(request).execute().body()).string();
        } catch (IOException e) {
            DSLog.et(TAG, "perRequest IOException " + e.getMessage());
        }
        return responseBody;
    }

    private static String getAssertConfig() {
        // Asset lines are joined with no separator, so the config JSON is rebuilt as one string.
        return FileUtil.getAssetsContentByLine(EnvUtil.getInstance().getContext().getAssets(), HOLIDAY_DOWNLOAD_URL)
                .stream().collect(Collectors.joining());
    }

    /**
     * get config url
     *
     * @param configJson config json in assert file that holds the download url
     * @return get config url
     */
    public static String getConfigUrl(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            DSLog.et(TAG, "configUrl is empty!");
            return EMPTY;
        }
        JsonObject jsonObject = JsonUtil.parseJson(configJson);
        if (jsonObject == null) {
            DSLog.wt(TAG, "parse configUrl error!");
            return EMPTY;
        }
        // Expects a config shaped like {"CN":{"url":"..."}}. The CN entry is read whatever country
        // code was requested.
        JsonObject cn = jsonObject.get("CN").getAsJsonObject();
        if (cn == null) {
            DSLog.wt(TAG, "parse object error!");
            return EMPTY;
        }
        return cn.get("url").getAsString();
    }

    /**
     * determine whether the result is valid.
     *
     * @param mCc  country code
     * @param result the http result
     * @param filePath the file path
     * @return result
     */
    protected static boolean isValidResult(String mCc, String result, String filePath) {
        if (result == null || TextUtils.isEmpty(result)) {
            DSLog.et(TAG, "result is null!");
            return false;
        }

        String fileName;
        String content;
        long version;
        int resultCode;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            resultCode = jsonObject.getInt(RESPONSE_KEY_CODE);
            // The response code is judged by CalendarHolidayUtils under a tag such as
            // HolidayDownload_CN. A false state stops processing before filename, content and
            // version are read.
            boolean state = CalendarHolidayUtils.getStateByResponseCode(TAG + "_" + mCc, resultCode);
            if (!state) {
                return false;
            }

            fileName = jsonObject.getString(RESPONSE_KEY_FILENAME);
            content = jsonObject.getString(RESPONSE_KEY_CONTENT);
            version = jsonObject.getLong(RESPONSE_KEY_VERSION);
        } catch (JSONException e) {
            DSLog.et(TAG, "JSONException:" + e.getMessage());
            return false;
        }

        // A zero version is treated as the server having no data, so nothing is written.
        if (version == 0) {
            DSLog.et(TAG, "version is zero, maybe there has no data in server.");
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            DSLog.et(TAG, "download file has no name!");
            return false;
        }

        if (TextUtils.isEmpty(content)) {
            DSLog.et(TAG, "there is no content in file!");
            return false;
        }

        File file = new File(filePath);
        // mkdirs is only tried when the directory is missing. A failure to create it ends the
        // download as unsuccessful.
        if (!file.exists() && !file.mkdirs()) {
            DSLog.et(TAG, "create new directory error, maybe storage is full.");
            return false;
        }

        return saveFile(mCc, fileName, content, version, filePath);
    }

    /**
     * save file.
     *
     * @param mCc  country code
     * @param fileName  file name
     * @param content file content
     * @param version  file version
     * @param path sdcard path for save
     * @return the saving result
     */
    private static boolean saveFile(String mCc, String fileName, String content, long version, String path) {
        // The final path combines the local directory with a file name taken from the server
        // response.
        String filePath = CalendarHolidayUtils.getFilePath(path, fileName);
        File file = new File(filePath);
        // The name is checked against the canonical directory so that a name such as ../other
        // cannot resolve to a location outside the country folder.
        if (!isInsideDirectory(file, path)) {
            DSLog.et(TAG, "download file name points outside the holiday directory!");
            return false;
        }
        FileOutputStream fos = null;

        try {
            if (!file.exists() && !file.createNewFile()) {
                DSLog.et(TAG, "create new file error, maybe storage is full.");
                return false;
            }
            // The stream overwrites any existing file from the start, replacing older holiday
            // content.
            file.setWritable(true);
            fos = new FileOutputStream(filePath);
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            // The version is stored only after the content bytes are written without an
            // IOException.
            saveFileVersion(version, mCc);
            return true;
        } catch (IOException e) {
            DSLog.et(TAG, "IOException:" + e.getMessage());
            // On a write failure, the possibly partial file is removed so a later parse does not
            // read it.
            if (file.exists() && file.delete()) {
                DSLog.it(TAG, "success delete the exception file.");
            }
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    DSLog.et(TAG, "IOException: stream closed failed!");
                }
            }
        }
    }

    private static boolean isInsideDirectory(File file, String directory) {
        try {
            String base = new File(directory).getCanonicalPath();
            // A separator is appended so that a base of /a/holidays/CN does not match a sibling
            // such as /a/holidays/CNX/file.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            DSLog.et(TAG, "IOException: resolve path failed!");
            return false;
        }
    }

    /**
     * save file version.
     *
     * @param version  file version
     * @param cc  country code
     */
    private static void saveFileVersion(long version, String cc) {
        // The version is stored under the country code as its key, so an empty code leaves no
        // record.
        if (TextUtils.isEmpty(cc)) {
            return;
        }
        CalendarHolidayUtils.setString(CONTEXT, cc, Long.toString(version));
    }
}
