/*
 * Loads classpath resources as UTF-8 text, a list of lines, Properties or Gson-parsed objects.
 * Each readObject overload gets its text from readString and hands it to the shared Gson from
 * GsonEx. So every loader logs and returns null when the resource is missing or unreadable, and
 * the JSON loaders also return null on malformed JSON.
 */
package com.hihonor.searchservice.basic.server.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.PropertiesEx;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ResourcesUtil {
    private static final String TAG = "ResourcesUtil";

    public static String readString(String file) {
        // A name without a leading slash resolves relative to this class's package; a name with a
        // leading slash resolves from the classpath root.
        InputStream in = ResourcesUtil.class.getResourceAsStream(file);
        if (in == null) {
            DSLog.et(TAG, "File %s not found", file);
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line terminators are dropped and lines are joined directly, so a resource
                // holding "a", a newline and "b" yields "ab"; an empty resource yields an empty
                // string, not null.
                sb.append(line);
            }
            if (sb.length() != 0) {
                DSLog.it(TAG, "Load local config success");
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", file);
            return null;
        } catch (IOException e) {
            DSLog.et(TAG, "File %s not found", file);
            return null;
        } finally {
            try {
                // The reader closed by try-with-resources has already closed this stream; any
                // IOException from this second close is ignored.
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static List<String> readLines(String file) {
        InputStream in = ResourcesUtil.class.getResourceAsStream(file);
        if (in == null) {
            DSLog.et(TAG, "File %s not found", file);
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<String> result = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            if (!result.isEmpty()) {
                DSLog.it(TAG, "Load local config success");
            }
            // Unlike readString, line boundaries are kept as one element per line; an empty
            // resource gives an empty list, not null.
            return result;
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", file);
            return null;
        } catch (IOException e) {
            DSLog.et(TAG, "File %s not found", file);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static Properties readProperties(String file) {
        return PropertiesEx.fromResource(file);
    }

    public static <T> T readObject(String path) {
        String text = readString(path);
        if (text == null) {
            return null;
        }
        try {
            return GsonEx.getGson().fromJson(text, new TypeToken<T>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "read object from resources error:" + e.getMessage());
            return null;
        }
    }

    public static <T> T readObject(String path, Class<T> clazz) {
        String text = readString(path);
        if (text == null) {
            return null;
        }
        try {
            // Gson returns null for empty text, so an empty resource also yields null here; only
            // JsonSyntaxException is turned into null, and any other exception from parsing
            // propagates to the caller.
            return GsonEx.getGson().fromJson(text, clazz);
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "read object from resources error:" + e.getMessage());
            return null;
        }
    }

    public static <T> T readObject(String path, Type type) {
        String text = readString(path);
        if (text == null) {
            return null;
        }
        try {
            // Takes a full reflective Type, such as one from a TypeToken built at the call site,
            // for generic targets like lists that a Class alone cannot describe.
            return GsonEx.getGson().fromJson(text, type);
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "read object from resources error:" + e.getMessage());
            return null;
        }
    }
}
