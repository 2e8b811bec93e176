/*
 * Loads the list of rank entries (CloudRankItem) once when the singleton is built and again on
 * each refresh() call, and picks the source by the "is_rank_cloud" config item. A value of 0 reads
 * the bundled rank/rank.json classpath resource; any other value reads the cloud-synced file in
 * FileUtils' directory and parses it with GsonEx. If the cloud text is missing or unparsable, or
 * the parsed list is empty, it falls back to the bundled resource. Callers read the current list
 * through getCloudScoreUtilList, and refresh swaps in a new list reference rather than editing the
 * old one.
 */
package com.hihonor.searchservice.server.controller.cloudsync;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankUtil extends ComponentAware {
    private static final String TAG = "RankUtil";

    /**
     * Config item that selects the rank source: LOCAL_CONFIG (0) means the bundled resource,
     * anything else means the cloud file first.
     */
    private static final String CLOUD_KEY = "is_rank_cloud";

    private static final int LOCAL_CONFIG = 0;

    /**
     * Classpath resource path; with "/" as the separator it resolves from the classpath root, not
     * from this class's package.
     */
    private static final String DEFAULT_RANK_FILE_PATH =
            File.separator + "rank" + File.separator + "rank.json";

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a reference to a RankUtil whose list is not yet assigned.
     */
    private static volatile RankUtil sInstance;

    /**
     * Replaced as a whole by refresh(); getCloudScoreUtilList hands out this same list instance,
     * not a copy.
     */
    private List<CloudRankItem> cloudScoreUtilList;

    private RankUtil() {
        cloudScoreUtilList = getRankConfig();
    }

    /** Get the singleton object */
    public static RankUtil getInstance() {
        // The first check avoids locking once the instance exists; the second check inside the
        // lock stops two racing threads from each building one.
        if (sInstance == null) {
            synchronized (RankUtil.class) {
                if (sInstance == null) {
                    sInstance = new RankUtil();
                }
            }
        }
        return sInstance;
    }

    private List<CloudRankItem> getRankConfig() {
        List<CloudRankItem> rankItemList;
        // LOCAL_CONFIG is passed as the fallback argument to getConfigItem.
        int configSource = getConfig().getConfigItem(CLOUD_KEY, LOCAL_CONFIG);
        if (configSource == LOCAL_CONFIG) {
            rankItemList = getRankLocalConfig();
        } else {
            rankItemList = getRankCloudConfig();
        }
        return rankItemList;
    }

    private List<CloudRankItem> getRankLocalConfig() {
        List<CloudRankItem> cloudRankItems = Collections.emptyList();
        String config = readDefaultRankConfig();
        // An empty resource gives a fresh mutable list, but a parse failure below leaves the
        // immutable Collections.emptyList().
        if (TextUtils.isEmpty(config)) {
            return new ArrayList<>();
        }
        try {
            // The TypeToken carries the generic List<CloudRankItem> type, which a plain class
            // literal would lose.
            cloudRankItems =
                    GsonEx.getGson()
                            .fromJson(config, new TypeToken<List<CloudRankItem>>() {}.getType());
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "Default rank config fromJson error!");
        }
        return cloudRankItems;
    }

    private List<CloudRankItem> getRankCloudConfig() {
        List<CloudRankItem> cloudRankItems = Collections.emptyList();
        String config = readCloudRankDict();
        if (!TextUtils.isEmpty(config)) {
            try {
                cloudRankItems =
                        GsonEx.getGson()
                                .fromJson(config, new TypeToken<List<CloudRankItem>>() {}.getType());
            } catch (JsonSyntaxException e) {
                DSLog.et(TAG, "Cloud rank config fromJson error!");
            }
        }
        // This one check covers three cases: an unreadable file, text that fails to parse, and a
        // valid but empty JSON array. All three fall back to the bundled config.
        if (ObjectUtil.isEmpty(cloudRankItems)) {
            cloudRankItems = getRankLocalConfig();
            DSLog.et(TAG, "cloudRankItems is empty");
        }
        return cloudRankItems;
    }

    private String readCloudRankDict() {
        String path =
                FileUtils.getDirectory().getPath()
                        + File.separator
                        + CloudConfigEnum.RANK.getFileName();
        StringBuilder stringBuilder = new StringBuilder();
        // Lines are joined with no separator, which is harmless for JSON structure. If a read
        // fails partway, the text gathered so far is returned.
        try (InputStream inputStream = new FileInputStream(path);
                BufferedReader bufferedReader =
                        new BufferedReader(
                                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            if (stringBuilder.length() != 0) {
                DSLog.it(TAG, "Load cloud rank dict success");
            }
        } catch (UnsupportedEncodingException e) {
            DSLog.wt(TAG, "Unsupported character encoding: %s", path);
        } catch (IOException e) {
            DSLog.wt(TAG, "File %s not found", path);
        }
        return stringBuilder.toString();
    }

    /** Read the local file. */
    private String readDefaultRankConfig() {
        InputStream inputStream = this.getClass().getResourceAsStream(DEFAULT_RANK_FILE_PATH);
        // A missing resource returns null rather than an empty string, and getRankLocalConfig's
        // emptiness check handles that.
        if (inputStream == null) {
            DSLog.et(TAG, "File does not exist: %s", DEFAULT_RANK_FILE_PATH);
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Closing the reader also closes the resource stream it wraps.
        try (BufferedReader reader =
                new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Unlike the cloud path, each bundled line goes through
                // SensitiveWordsUtil.replaceContainsPinyinTwo before it is appended.
                stringBuilder.append(SensitiveWordsUtil.replaceContainsPinyinTwo(line));
            }
            if (stringBuilder.length() != 0) {
                DSLog.it(TAG, "Load default rank config success");
            }
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", DEFAULT_RANK_FILE_PATH);
        } catch (IOException e) {
            DSLog.et(TAG, "File %s not found", DEFAULT_RANK_FILE_PATH);
        }
        return stringBuilder.toString();
    }

    /** Reload the rank config. */
    public void refresh() {
        // This re-reads the config item as well, so a changed "is_rank_cloud" value can switch the
        // source at runtime.
        cloudScoreUtilList = getRankConfig();
    }

    public List<CloudRankItem> getCloudScoreUtilList() {
        return cloudScoreUtilList;
    }
}
