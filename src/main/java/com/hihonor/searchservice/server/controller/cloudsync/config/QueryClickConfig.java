/*
 * Parses, serializes and merges a query-click table held as nested LinkedTreeMaps, shaped as query
 * to item key to a map of "n" (Long) and "p" (Double). The default table is read line by line from
 * a bundled resource, and every line is parsed as a query line. The persisted file has the bean's
 * from value on its first line, its versionCode on the second, and then one "query:key n p\tkey n
 * p" line per query. contentConvert writes that layout and loadFromFile reads it back through the
 * same getQueryClickContent parser. mergeConfig overlays new queries on the current ones.
 */
package com.hihonor.searchservice.server.controller.cloudsync.config;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ConfigFileBean;
import com.hihonor.searchservice.basic.server.utils.ResourcesUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class QueryClickConfig extends AndroidConfigEntity<LinkedTreeMap<String, Object>> {
    private static final String TAG = "QueryClickConfig";

    /**
     * Must stay volatile so the double-checked locking in getInstance cannot publish a partly
     * built instance to another thread.
     */
    private static volatile QueryClickConfig instance;

    public QueryClickConfig() {
        super(CloudConfigEnum.QUERYCLICK.getFileName(), TAG);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static QueryClickConfig getInstance() {
        if (instance == null) {
            synchronized (QueryClickConfig.class) {
                if (instance == null) {
                    instance = new QueryClickConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Lets a subclass reuse this parsing and file format under a different file name and log tag.
     */
    protected QueryClickConfig(String fileName, String tag) {
        super(fileName, tag);
    }

    @Override
    protected LinkedTreeMap<String, Object> getDefaultConfig() {
        // The result is carried out of the timed lambda through an AtomicReference, because a
        // lambda can only capture effectively final locals.
        AtomicReference<LinkedTreeMap<String, Object>> queryClickConfig = new AtomicReference<>();
        TimeTracker.ofMillis(() -> queryClickConfig.set(readQueryClickFile(
                        File.separator + CloudConfigEnum.QUERYCLICK.getFileName())), TAG,
                "load default QueryClick");
        LinkedTreeMap<String, Object> defaultConfig = queryClickConfig.get();
        // Callers always get a map back, never null, even when nothing was stored.
        if (defaultConfig == null) {
            return new LinkedTreeMap<>();
        }

        return defaultConfig;
    }

    private LinkedTreeMap<String, Object> readQueryClickFile(String configFile) {
        List<String> queryInfo = ResourcesUtil.readLines(configFile);
        return getQueryClickContent(queryInfo);
    }

    /**
     * For example, the line "weather:appA 12 0.5\tappB 3 0.25" becomes {"weather": {"appA": {n=12,
     * p=0.5}, "appB": {n=3, p=0.25}}}. A null or empty list yields an empty map, and a later line
     * for the same query replaces the earlier one.
     */
    private LinkedTreeMap<String, Object> getQueryClickContent(List<String> queryInfo) {
        LinkedTreeMap<String, Object> queryClickConfig = new LinkedTreeMap<>();
        if (queryInfo == null || queryInfo.isEmpty()) {
            return queryClickConfig;
        }

        for (int i = 0; i < queryInfo.size(); i++) {
            if (TextUtils.isEmpty(queryInfo.get(i))) {
                continue;
            }

            // A line with no colon, or with a query or items that contain another colon, does not
            // split into exactly two parts and is dropped. "q:" also splits into one part, because
            // split removes trailing empty strings.
            String[] parts = queryInfo.get(i).split(":");
            if (parts.length != 2) {
                continue;
            }

            String query = parts[0];
            LinkedTreeMap<String, Object> appLimitedPairContent = new LinkedTreeMap<>();
            String[] items = parts[1].split("\t");
            for (String item : items) {
                if (TextUtils.isEmpty(item)) {
                    // This uses break, not continue, so the first empty or malformed item ends the
                    // line. Items already parsed before it are kept.
                    break;
                }

                String[] details = item.split(" ");
                if (details.length != 3) {
                    break;
                }

                LinkedTreeMap<String, Object> itemDetail = new LinkedTreeMap<>();
                itemDetail.put("n", Long.valueOf(details[1]));
                itemDetail.put("p", Double.valueOf(details[2]));

                appLimitedPairContent.put(details[0], itemDetail);
            }

            // A query is stored even when none of its items parsed, and then it maps to an empty
            // map.
            queryClickConfig.put(query, appLimitedPairContent);
        }

        return queryClickConfig;
    }

    @Override
    protected void writeToFile(ConfigFileBean<LinkedTreeMap<String, Object>> configFileBean,
            String configFile) {
        TimeTracker.ofMillis(() -> {
            List<String> queryLine = contentConvert(configFileBean);
            DSLog.dt(TAG, "writeToFile: queryLine=" + queryLine.size());

            // When the list is empty, the existing file is left as it is. Otherwise
            // TRUNCATE_EXISTING replaces its whole contents.
            if (!queryLine.isEmpty()) {
                try {
                    Files.write(Paths.get(configFile), queryLine, StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                } catch (IOException ex) {
                    DSLog.et(TAG, "write file fail:" + ex.getMessage());
                }
            }
        }, TAG, "writeToFile");
    }

    /**
     * This builds the inverse of the parser: the header lines from and versionCode, then one line
     * per query. The casts expect every value to be a nested LinkedTreeMap, which is the shape
     * getQueryClickContent produces.
     */
    private List<String> contentConvert(ConfigFileBean<LinkedTreeMap<String, Object>>
                                                configFileBean) {
        List<String> queryClick = new ArrayList<>();
        if (configFileBean == null || configFileBean.content == null
                || configFileBean.content.isEmpty()) {
            return queryClick;
        }

        queryClick.add(configFileBean.from);
        queryClick.add(String.valueOf(configFileBean.versionCode));

        for (Map.Entry<String, Object> item : configFileBean.content.entrySet()) {
            String key = item.getKey();
            StringBuilder queryClickItem = new StringBuilder();
            queryClickItem.append(key).append(":");

            LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>)
                    item.getValue();
            // A query with no items writes no line at all.
            if (value == null || value.isEmpty()) {
                continue;
            }

            for (Map.Entry<String, Object> itemContent : value.entrySet()) {
                String contentKey = itemContent.getKey();
                LinkedTreeMap<String, Object> itemContentDetail =
                        (LinkedTreeMap<String, Object>) itemContent.getValue();
                if (itemContentDetail == null || itemContentDetail.isEmpty()) {
                    continue;
                }

                // Each item is followed by a tab, so the finished line always ends with one extra
                // character.
                queryClickItem.append(contentKey).append(" ").append(itemContentDetail.get("n"))
                        .append(" ").append(itemContentDetail.get("p")).append("\t");
            }
            // drop the trailing separator
            String queryClickLine = queryClickItem.toString();
            // That last character is cut here. If every item was skipped, the character cut is the
            // colon, which leaves just the query, and the parser later drops that line.
            queryClick.add(queryClickLine.substring(0, queryClickLine.length() - 1));
        }
        return queryClick;
    }

    @Override
    protected ConfigFileBean<LinkedTreeMap<String, Object>> loadFromFile(String configFile) {
        long startCurrentTime = System.currentTimeMillis();
        ConfigFileBean<LinkedTreeMap<String, Object>> configFileBean = null;

        try {
            File file = new File(configFile);
            // A missing file returns null. A file with no lines also ends with null, because the
            // bean is only built when content exists.
            if (!file.exists()) {
                DSLog.et(TAG, configFile + " not exists");
                return null;
            }

            List<String> content = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (content != null && !content.isEmpty()) {
                configFileBean = new ConfigFileBean<>();
                configFileBean.from = content.get(0);
                // The first two lines are always read as the header, and only lines from index 2
                // onward are parsed as queries.
                configFileBean.versionCode = Long.parseLong(content.get(1));
                configFileBean.content = getQueryClickContent(content.subList(2, content.size()));
            }
        } catch (IOException | JsonIOException | JsonSyntaxException
                 | IllegalStateException ex) {
            DSLog.et(TAG, "loadFromFile read config error: " + ex.getMessage() + " json:");
        }

        DSLog.dt(TAG, "loadFromFile cost:" + (System.currentTimeMillis() - startCurrentTime));
        return configFileBean;
    }

    @Override
    protected LinkedTreeMap<String, Object> mergeConfig(LinkedTreeMap<String, Object> newConfig,
            LinkedTreeMap<String, Object> curConfig) {
        // The current map is copied first and the new one second, so for a shared query the new
        // per-query map replaces the old one whole. For example, cur {a:{x}, b:{y}} and new
        // {a:{z}} give {a:{z}, b:{y}}. Neither input map is changed.
        LinkedTreeMap<String, Object> mergedConfig = new LinkedTreeMap<>();
        if (curConfig != null) {
            mergedConfig.putAll(curConfig);
        }
        if (newConfig != null) {
            mergedConfig.putAll(newConfig);
        }

        return mergedConfig;
    }
}
