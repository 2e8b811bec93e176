/*
 * Loads the four gateway URLs into the singleton's inherited fields, trying three sources in
 * order: a system property, a JSON file in the app's files directory, and then the file named
 * FILE_NAME_OF_URL_CONFIG read through FileManager and resolved by device region in UrlConfig. The
 * first source that yields data wins, and the later ones are skipped. initAccessUrl is
 * synchronized and returns early once accessUrl is set, so concurrent first lookups load only
 * once. EnvironmentUtil must already hold the app context before the first lookup.
 */
package com.hihonor.intellianalytics.unifiedaccess.url;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;
import com.hihonor.intellianalytics.utils.tools.FileManager;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取网关地址配置
 *
 */
public class AccessUrlManager extends AbstractUrlManager {
    private static final String LOG_TAG = "AccessUrlManager";
    private static final String FILE_NAME_OF_URL_CONFIG = "intelli_cloud_url_conf.json";
    private static final String PROP_ACCESS_URL_KEY = "intelli_cloud_access_url";
    private static final String URLCONFIG_TXT = "urlConfig.txt";
    private static final String TAIL_OPEN_AI = "_openAI";
    private static final String TAIL_VOICE = "_voice";
    private static final String TAIL_DATA_PLATFORM = "_dp";
    private String dataPlatformAccessUrl = "";

    /**
     * 单例模式，外界不可new
     */
    private AccessUrlManager() {
    }

    /**
     * 单例初始化
     *
     * @return AccessUrlManager单例
     */
    public static AccessUrlManager getInstance() {
        // The holder class is initialized on first access, so the class loader creates the
        // instance lazily and exactly once.
        return AccessUrlManagerHolder.instance;
    }

    @Override
    protected synchronized void initAccessUrl() {
        // Another caller may have finished loading while this one waited on the lock; a non-empty
        // accessUrl means the work is done.
        if (!TextUtils.isEmpty(accessUrl)) {
            return;
        }
        accessUrl = SystemPropertiesUtils.getProp(PROP_ACCESS_URL_KEY, "");
        if (!TextUtils.isEmpty(accessUrl)) {
            // A set property overrides every gateway: all four URLs become the same value and no
            // file is read.
            openAccessUrl = accessUrl;
            dataPlatformAccessUrl = accessUrl;
            voiceUrl = accessUrl;
            RunLog.i(LOG_TAG, "get url from system prop: " + accessUrl);
            return;
        }

        FileManager fileManager = new FileManager(EnvironmentUtil.getAppContext());
        try {
            // getCanonicalPath can throw IOException, which the catch below logs, leaving the URLs
            // empty so the next lookup tries again.
            String absolutePath = EnvironmentUtil.getAppContext().getFilesDir()
                    .getCanonicalPath()
                    + File.separator + URLCONFIG_TXT;
            Optional<String> optionalUrl = fileManager.readUrlConfigFile(absolutePath);
            if (optionalUrl.isPresent()) {
                JSONObject object = new JSONObject(optionalUrl.get());
                // getString throws JSONException for a missing key, so a file lacking, say,
                // voiceGateway ends loading after the earlier fields were assigned and skips the
                // fallback file.
                dataPlatformAccessUrl = object.getString("dataPlatformGateway");
                accessUrl = object.getString("businessGateway");
                openAccessUrl = object.getString("openAiGateway");
                voiceUrl = object.getString("voiceGateway");
                RunLog.d(LOG_TAG, "success readUrlConfigFile");
                return;
            }
            // Reached only when the files-directory config is absent; FileManager hands the opened
            // stream to handle, which fills the fields through parseUrlConfig.
            fileManager.read(FILE_NAME_OF_URL_CONFIG, inputStream -> handle(inputStream));
        } catch (IOException | JSONException e) {
            RunLog.e(LOG_TAG,
                    "fileManager to load intelli_cloud_url_conf.json IOException | JSONException ", e);
        }
    }

    @Override
    protected String getDataPlatformUrl() {
        return dataPlatformAccessUrl;
    }

    /**
     * 读取配置文件内容并解析url配置
     *
     * @param inputStream inputStream
     */
    private void handle(InputStream inputStream) throws IOException {
        StringBuilder contentBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
            }
        } catch (IOException e) {
            // A read error keeps whatever was read so far, and that partial text is still handed
            // to the parser, which logs its own failure.
            RunLog.e(LOG_TAG, "readFile IOException:", e);
        }
        String urlConfigJson = contentBuilder.toString();
        parseUrlConfig(urlConfigJson);
    }

    private void parseUrlConfig(String jsonStr) {
        UrlConfig urlConfig = null;
        try {
            urlConfig = GsonUtils.createInstanceByDefault().fromJson(jsonStr, UrlConfig.class);
        } catch (JsonSyntaxException exception) {
            RunLog.e(LOG_TAG, "init url config bean JsonSyntaxException", exception);
        }
        if (urlConfig == null) {
            RunLog.e(LOG_TAG, "urlConfig is null after parse json");
            return;
        }
        // Each gateway key is the group id plus a suffix: empty for business, then _openAI, _voice
        // and _dp; an unmatched key yields an empty string.
        accessUrl = urlConfig.getUrlByLocale("");
        openAccessUrl = urlConfig.getUrlByLocale(TAIL_OPEN_AI);
        voiceUrl = urlConfig.getUrlByLocale(TAIL_VOICE);
        dataPlatformAccessUrl = urlConfig.getUrlByLocale(TAIL_DATA_PLATFORM);
    }

    /**
     * 内部类，单例实现
     */
    private static class AccessUrlManagerHolder {
        private static AccessUrlManager instance = new AccessUrlManager();

        private AccessUrlManagerHolder() {
        }
    }
}
