package com.hihonor.searchservice.server.controller.cloudsync;

import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Properties;

/**
 * Static helpers that read configuration files from the directory returned by
 * FileUtils.getDirectory(), or from a caller-supplied path.
 */
public class LoadCloudSyncPropUtil {
    private static final String TAG = "LoadCloudSyncPropUtil";

    private LoadCloudSyncPropUtil() {
    }

    /**
     * Load the configuration value of the configuration specified file
     *
     * @param configName configuration file name
     * @param propKey attribute name
     * @param defaultVal default return value
     * @return String
     */
    public static String loadConfigPropVal(String configName, String propKey, String defaultVal) {
        // A missing or unreadable file yields an empty Properties object, so defaultVal is
        // returned in that case as well.
        Properties properties = loadConfigProperties(configName);
        return properties.getProperty(propKey, defaultVal);
    }

    /**
     * Load the configuration file of the specified file name.
     *
     * @param configName configuration file name
     * @return Properties
     */
    public static Properties loadConfigProperties(String configName) {
        // configName is appended to the directory path as it is, so a name containing separators
        // resolves to a subdirectory.
        String filePath = FileUtils.getDirectory().getPath() + File.separator + configName;
        Properties properties = new Properties();
        try (InputStream inputStream = new FileInputStream(filePath);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            // Reading through a UTF-8 reader rather than the raw stream lets non-Latin values load
            // as written instead of as ISO-8859-1.
            properties.load(reader);
        } catch (IOException e) {
            DSLog.wt(TAG, "file %s not found", filePath);
            // This returns a fresh empty instance, not the possibly partly filled one, so a read
            // failure midway never exposes partial data.
            return new Properties();
        }
        return properties;
    }

    /**
     * Read the file and put the data into the JsonArray.
     *
     * @param filePath File Path
     * @return JsonArray
     */
    public static JsonArray getJsonArrayFromFile(String filePath) {
        JsonArray jsonArray = null;
        try (InputStream inputStream = new FileInputStream(filePath);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            // The result is null when the file cannot be opened or the content is not a JSON
            // array, and empty only when parsing yields nothing.
            jsonArray = Optional.ofNullable(bufferedReader).map(LoadCloudSyncPropUtil::parseReader)
                    .orElse(new JsonArray());
        } catch (IOException e) {
            DSLog.wt(TAG, "file %s not found", filePath);
        }
        return jsonArray;
    }

    private static JsonArray parseReader(Reader bufferedReader) {
        JsonArray blackListConf;
        try {
            // getAsJsonArray throws IllegalStateException when the top-level element is an object
            // or primitive, which is caught below.
            blackListConf = JsonParser.parseReader(bufferedReader).getAsJsonArray();
        } catch (IllegalStateException | JsonParseException e) {
            DSLog.wt(TAG, "parseReader err %s.", e.getMessage());
            blackListConf = null;
        }
        return blackListConf;
    }
}
