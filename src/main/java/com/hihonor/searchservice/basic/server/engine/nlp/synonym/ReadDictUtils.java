/*
 * Reads UTF-8 dictionary text line by line into lists, either from a file path or from a classpath
 * resource named by fileName. The resource is used when the path is null or reading the file
 * throws an IOException. The synonym loaders keep whole lines that hold a colon-separated pair.
 * The score loaders split each line on tabs into fields. Every kept line is lowercased with
 * Locale.ROOT, so matching elsewhere is case-insensitive.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * class ReadDictUtils
 *
 */
public class ReadDictUtils {
    private static final String TAG = "ReadDictUtils";

    /**
     * All members are static, so the constructor is private to prevent instances.
     */
    private ReadDictUtils() {

    }

    /**
     * loadSynonymProperties
     *
     * @return List
     */
    public static List<String> loadSynonymProperties(String path, String fileName) {
        // A null path skips the file system and reads the bundled resource instead.
        if (path == null) {
            return ReadDictUtils.loadDefaultSynonymProperties(fileName);
        }
        List<String> resultList = new ArrayList<>();
        String line;
        try (InputStream inputStream = new FileInputStream(path);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            while ((line = bufferedReader.readLine()) != null) {
                // The line is split only to test its shape: "a:b" and ":b" give two parts and are
                // kept, while "a:" and "ab" give fewer and are dropped, because split removes
                // trailing empty strings.
                String[] splitLine = line.split("[:]");
                if (splitLine.length > 1) {
                    // The whole line is stored unsplit; only its case changes.
                    resultList.add(line.toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException e) {
            // Any IOException, not only a missing file, sends the caller to the resource copy, and
            // lines already read from the file are discarded.
            DSLog.wt(TAG, "file %s not found", path);
            return ReadDictUtils.loadDefaultSynonymProperties(fileName);
        }
        return resultList;
    }

    /**
     * loadDefaultSynonymProperties
     *
     * @return List
     */
    public static List<String> loadDefaultSynonymProperties(String pathName) {
        String line;
        List<String> resultList = new ArrayList<>();
        try (InputStreamReader inputStreamReader = new InputStreamReader(ReadDictUtils.class.
                getResourceAsStream(pathName), StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
            while ((line = bufferedReader.readLine()) != null) {
                String[] splitLine = line.split("[:]");
                if (splitLine.length > 1) {
                    resultList.add(line.toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException e) {
            DSLog.et(TAG, "Load dict error");
            // On a read error, an empty list is returned instead of the lines collected so far.
            return new ArrayList<>();
        }
        return resultList;
    }


    /**
     * 读取分数权重赋值
     */
    public static List<String[]> readScore(String path, String fileName) {
        if (path == null) {
            return ReadDictUtils.readDefaultScore(fileName);
        }
        String line;
        List<String[]> resultList = new ArrayList<>();
        try (InputStream inputStream = new FileInputStream(path);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            while ((line = bufferedReader.readLine()) != null) {
                // Lowercasing happens before the split, so "Word\t5" becomes ["word", "5"]. An
                // empty line is still added here, as a one-element array holding "".
                String[] splitLine = line.toLowerCase(Locale.ROOT).split("\t");
                resultList.add(splitLine);
            }
        } catch (IOException e) {
            DSLog.wt(TAG, "file %s not found", path);
            // As with the synonym loader, any read failure falls back to the resource of the same
            // name.
            return ReadDictUtils.readDefaultScore(fileName);
        }
        return resultList;
    }

    /**
     * 读取分数权重赋值
     */
    private static List<String[]> readDefaultScore(String fileName) {
        String line;
        List<String[]> resultList = new ArrayList<>();
        try (InputStreamReader inputStreamReader = new InputStreamReader
                (ReadDictUtils.class.getResourceAsStream(fileName), StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            while ((line = bufferedReader.readLine()) != null) {
                // Only resource lines pass through SensitiveWordsUtil.replaceContainsWords, and
                // lines that come out empty are then skipped.
                line = SensitiveWordsUtil.replaceContainsWords(line);
                if (!TextUtils.isEmpty(line)) {
                    String[] splitLine = line.toLowerCase(Locale.ROOT).split("\t");
                    resultList.add(splitLine);
                }
            }
        } catch (IOException e) {
            DSLog.et(TAG, "Load dict error");
            return new ArrayList<>();
        }
        return resultList;
    }
}
