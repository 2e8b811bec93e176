/*
 * Converts Chinese text to lowercase pinyin through the Pinyin library, which a lazily created
 * singleton sets up once. The constructor registers a polyphonic dictionary with the library. It
 * reads that dictionary from a file under FileUtil.getDirectory(), or from the bundled resource if
 * the file read fails, and then loads a separate single-character map from another bundled
 * resource. getPinyinList is the base conversion; getPinyinInitial builds on it, and
 * getSingleWordPinyin falls back to it when the map has no entry.
 */
package com.hihonor.smartsearch.lucene.pinyin;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.utils.FileUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Pinyin util
 *
 */
public class PinyinUtil {
    private static final String TAG = "PinyinUtil";
    private static final String FILE_NAME = "/polyphonic.properties";
    private static final String SINGLE_POLYPHONIC_FILE_NAME = "/singlePolyphonic.properties";
    /**
     * volatile makes a thread that sees a non-null instance in the unlocked check also see its
     * fully built maps and the finished library setup.
     */
    private static volatile PinyinUtil sInstance;
    private Map<String, String[]> polyphonicWordMap;

    /**
     * Pinyin.init configures the library statically, so this should run once, through getInstance.
     * The dictionary map is loaded while the anonymous dictionary object is built, before init
     * receives it.
     */
    private PinyinUtil() {
        // INIT BASE PINYIN
        Pinyin.init(Pinyin.newConfig().with(new PinyinMapDict() {
            final Map<String, String[]> polyphonicMap = loadProperties();

            @Override
            public Map<String, String[]> mapping() {
                return polyphonicMap;
            }
        }));
        polyphonicWordMap = loadPolyphonicWordMap();
    }

    /**
     * singleton
     *
     * @return PinyinUtil
     */
    public static PinyinUtil getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if (sInstance == null) {
            synchronized (PinyinUtil.class) {
                if (sInstance == null) {
                    sInstance = new PinyinUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * to convert the Chinese to pinyin, and return the List
     * @param inputString Chinese
     * @return pinyin List of input Chinese
     */
    public List<String> getPinyinList(String inputString) {
        String upperCheckInput = inputString.toUpperCase().trim();
        String pinyinString;
        // spaces are swapped for no-break spaces so they survive the split on " "
        if (upperCheckInput.contains(" ")) {
            pinyinString = Pinyin.toPinyin(
                    upperCheckInput.replaceAll(" ", "\u00a0"), " ")
                    .toLowerCase();
        } else {
            pinyinString = Pinyin.toPinyin(upperCheckInput, " ").toLowerCase();
        }
        // Example: "中 国" becomes "中", no-break space, "国", which converts with a space between
        // characters to "zhong", no-break space, "guo" and splits into those three elements. The
        // next step restores the middle element to " ". An empty conversion result splits into a
        // single empty element.
        List<String> list = new ArrayList<>(Arrays.asList(pinyinString.split(" ")));
        if (list.contains("\u00a0")) {
            list.replaceAll(e -> e.equals("\u00a0") ? " " : e);
        }
        return list;
    }

    /**
     * to convert the Chinese to pinyin, and return the full_pinyin
     * @param inputString Chinese
     * @return pinyin of input Chinese
     */
    public String getPinyin(String inputString) {
        String upperCheckInput = inputString.toUpperCase().trim();
        if (upperCheckInput.contains(" ")) {
            // The separator "" joins syllables directly, so "中国" gives "zhongguo". Swapped
            // no-break spaces stay in the result, unlike in getPinyinList, which turns them back
            // into spaces.
            return Pinyin.toPinyin(
                upperCheckInput.replaceAll(" ", "\u00a0"), "").toLowerCase();
        }
        return Pinyin.toPinyin(upperCheckInput, "").toLowerCase();
    }

    /**
     * to convert the Chinese to pinyin, and return the initial of pinyin
     * @param inputString Chinese
     * @return initial of pinyin
     */
    public String getPinyinInitial(String inputString) {
        // Takes the first character of each syllable, so zhong and guo give "zg". Empty elements
        // are dropped, while a restored space element adds a space.
        return getPinyinList(inputString).stream()
                .filter(e -> e.length() > 0)
                .map(e -> String.valueOf(e.charAt(0)))
                .collect(Collectors.joining())
                .toLowerCase();
    }

    /**
     * get single word pinyin
     * @param word chinese word
     * @return single word pinyin
     */
    public List<String> getSingleWordPinyin(String word) {
        // A hit returns a fixed-size list backed by the map's own array, which every caller
        // shares. A miss falls back to the library conversion.
        String[] pinyin = polyphonicWordMap.get(word);
        if (pinyin == null) {
            return getPinyinList(word);
        }
        return Arrays.asList(pinyin);
    }

    /**
     * Get Custom mapping
     *
     * @return Map which contains the CustomPinyin
     */
    public Map<String, String[]> loadProperties() {
        String filePath = FileUtil.getDirectory() + FILE_NAME;
        Properties properties = new Properties();
        Map<String, String[]> convertMap = new HashMap<>();
        try (FileInputStream fis = new FileInputStream(filePath);
             InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            properties.load(reader);

            // 获取所有属性名，并将其转换为HashMap
            properties.forEach((key, value) -> {
                String polyphonicKey = String.valueOf(key);
                // Each value is lowercased and split on commas, so the value "A,B" yields
                // ["a","b"]. The key is kept as written.
                convertMap.put(polyphonicKey, properties.getProperty(polyphonicKey).toLowerCase().split(","));
            });

        } catch (UnsupportedEncodingException ex) {
            DSLog.et(TAG, "Unsupported character encoding: %s", filePath);
            return loadDefaultProperties();
        } catch (IOException ex) {
            DSLog.et(TAG, "IOException in loading convertMap: %s", filePath);
            return loadDefaultProperties();
        }
        return convertMap;
    }

    /**
     * 默认的多音字配置
     * @return 默认的多音字配置
     */
    public Map<String, String[]> loadDefaultProperties() {
        Properties properties = new Properties();
        Map<String, String[]> convertMap = new HashMap<>();
        try (InputStreamReader inputReader =
                 new InputStreamReader(PinyinUtil.class.getResourceAsStream(FILE_NAME), StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputReader)) {

            properties.load(bufferedReader);
            properties.forEach((key, value) -> {
                String polyphonicKey = String.valueOf(key);
                convertMap.put(polyphonicKey, properties.getProperty(polyphonicKey).toLowerCase().split(","));
            });
        } catch (IOException e) {
            // A read failure is only logged and yields an empty map, which then becomes the
            // library's dictionary.
            DSLog.et(TAG, "load polyphonic.properties failed: %s", e.getMessage());
        }
        return convertMap;
    }

    /**
     * 单字多音字映射
     * @return Map which contains the CustomPinyin
     */
    public Map<String, String[]> loadPolyphonicWordMap() {
        Properties properties = new Properties();
        Map<String, String[]> convertMap = new HashMap<>();
        try (InputStreamReader inputReader =
                     new InputStreamReader(PinyinUtil.class.getResourceAsStream(SINGLE_POLYPHONIC_FILE_NAME),
                             StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputReader)) {

            properties.load(bufferedReader);
            properties.forEach((key, value) -> {
                String polyphonicKey = String.valueOf(key);
                convertMap.put(polyphonicKey, properties.getProperty(polyphonicKey).toLowerCase().split(","));
            });
        } catch (IOException e) {
            // On failure the map is empty, so getSingleWordPinyin falls back to getPinyinList for
            // every word.
            DSLog.et(TAG, "load singlePolyphonic.properties failed: %s", e.getMessage());
        }
        return convertMap;
    }
}
