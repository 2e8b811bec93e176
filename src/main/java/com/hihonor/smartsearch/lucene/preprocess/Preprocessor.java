package com.hihonor.smartsearch.lucene.preprocess;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.utils.JdkEx;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Normalizes text with a symbol dictionary and a traditional-to-simplified dictionary,
 * converts full-width characters to half-width characters and converts the text to lowercase.
 *
 */
public class Preprocessor {
    private static final String T2S_DICT = "t2s.properties";
    private static final String TAG = "Preprocessor";
    private static final String SYMBOL_DICT = "symbol.properties";
    private static final String DEFAULT_PATH = "/PreprocessDict/";
    private static volatile Preprocessor instance = null;
    private final Properties convertMap;
    private final Set<String> prefixSets;

    private Preprocessor(String symbolDict, String t2sDict) {
        convertMap = new Properties();
        prefixSets = new HashSet<>();
        loadDictionary(symbolDict, t2sDict);
    }

    /**
     * Reads the configuration file specified by symbolPath and t2sPath. If symbolPath or t2sPath is null,
     *  the default dictionary files are loaded.
     *
     * @param symbolPath String
     * @param t2sPath String
     */
    public void loadDictionary(String symbolPath, String t2sPath) {
        // The symbol dictionary is loaded first and the t2s dictionary second into the same map,
        // so a key present in both ends up with the t2s value.
        readPropertiesFile(symbolPath, DEFAULT_PATH + SYMBOL_DICT);
        readPropertiesFile(t2sPath, DEFAULT_PATH + T2S_DICT);

        // Updates the prefixSets table based on the prefixes in convertMap.
        for (String key : convertMap.stringPropertyNames()) {
            // Single-character keys add no prefixes, so a lone character is resolved as soon as it
            // is read. For "abc", the prefixes added are "a", "ab" and "abc", so the full key also
            // counts as a prefix.
            if (key.length() > 1) {
                int len = 0;
                while (len < key.length()) {
                    len++;
                    String prefixKey = key.substring(0, len);
                    prefixSets.add(prefixKey);
                }
            }
        }
    }

    /**
     * Reading properties file: e.g. xx.properties.
     *
     * @param filePath The path of properties file to be read.
     * @param defaultPath The path of default properties file, read while filePath is null or cannot be loaded.
     */
    private void readPropertiesFile(String filePath, String defaultPath) {
        // A null path reads only the bundled resource. A path that cannot be read also falls back
        // to the resource, and in that case the error is logged first.
        if (filePath == null) {
            readDefaultPropertiesFile(defaultPath);
            return;
        }
        try (
            FileInputStream inputStream = new FileInputStream(filePath);
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);) {
            convertMap.load(bufferedReader);
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", filePath);
            readDefaultPropertiesFile(defaultPath);
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading convertMap: %s", filePath);
            readDefaultPropertiesFile(defaultPath);
        }
    }

    /**
     * Read the default dictionary file: e.g. xxx.properties.
     *
     * @param defaultPath String
     */
    private void readDefaultPropertiesFile(String defaultPath) {
        DSLog.it(TAG, "Read default dict file: %s", defaultPath);
        // Leading-slash paths resolve from the classpath root. A missing resource leaves the map
        // without these entries instead of throwing.
        InputStream defaultInputStream = this.getClass().getResourceAsStream(defaultPath);
        if (defaultInputStream == null) {
            DSLog.et(TAG, "File does not exist: %s", defaultPath);
            return;
        }
        try (
            InputStreamReader reader = new InputStreamReader(defaultInputStream, "UTF-8");
            BufferedReader defaultReader = new BufferedReader(reader);) {
            convertMap.load(defaultReader);
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", defaultPath);
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading convertMap: %s", defaultPath);
        }
    }

    /**
     * Gets the instance of the Preprocessor class.
     *
     * @param symbolDict The path of the first file.
     * @param t2sDict The path of the second file.
     * @return The instance of the Preprocessor class.
     */
    public static Preprocessor getInstance(String symbolDict, String t2sDict) {
        // This is double-checked locking on a volatile field. Only the first caller's paths take
        // effect, and later arguments are ignored once the instance exists.
        if (instance == null) {
            synchronized (Preprocessor.class) {
                if (instance == null) {
                    instance = new Preprocessor(symbolDict, t2sDict);
                }
            }
        }
        return instance;
    }

    /**
     * Gets the instance of the Preprocessor class.
     *
     * @return The instance of the Preprocessor class.
     */
    public static Preprocessor getInstance() {
        if (instance == null) {
            synchronized (Preprocessor.class) {
                if (instance == null) {
                    // Uses the default dictionary.
                    instance = new Preprocessor(null, null);
                }
            }
        }
        return instance;
    }


    /**
     * Converts the full-width character return value to a string.
     *
     * @param query Keyword in full-width format.
     * @return String Keyword in half-width format.
     */
    private String toDBC(String query) {
        char[] chars = query.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Full-width Chinese space conversion.
            if (chars[i] == 12288) {
                chars[i] = (char) 32;
            }

            // Conversion to English characters
            if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    /**
     * Preprocesses the input text and outputs the preprocessed text. \n
     *  (including to unified simplified character set, uppercase-to-lowercase conversion, etc.). By default, consecutive spaces are combined into one.
     * @param query Input String
     * @return Preprocessed String
     */
    public String getPreprocess(String query) {
        return getPreprocess(query, true);
    }

    /**
     * Preprocesses the input text and outputs the preprocessed text. \n
     *  (including to unified simplified character set, uppercase-to-lowercase conversion, etc.).
     * @param query Input String
     * @param isCombine Indicates whether consecutive spaces are combined into one.
     * @return Preprocessed String
     */
    public String getPreprocess(String query, boolean isCombine) {
        // Converts full-width characters to half-width characters.
        query = toDBC(query);

        // Change to lower case
        query = query.toLowerCase(Locale.ROOT);

        StringBuilder result = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        // Forward traverses the input character string.
        for (int i = 0; i < query.length(); i++) {
            // The matcher grows temp one character at a time while it is still a prefix of some
            // key. This gives longest-match-first replacement.
            temp.append(query.charAt(i));

            // Once temp is no longer a prefix of any dictionary key, it is resolved.
            if (!prefixSets.contains(temp.toString())) {
                // Direct match replacement
                if (convertMap.containsKey(temp.toString())) {
                    // The lookup succeeded, so temp is a complete key. Temp was not in prefixSets,
                    // so no longer key extends it.
                    result.append(convertMap.get(temp.toString()));
                    temp.setLength(0);
                } else if (temp.length() == 1) {
                    // Keep characters of unknown type directly.
                    result.append(temp);
                    temp.setLength(0);
                } else {
                    // Prefix matches are not directly excluded, and sub-strings are rematched.
                    CharSequence sub = temp.subSequence(0, temp.length() - 1);
                    temp.delete(0, temp.length() - 1);
                    rematch(result, new StringBuilder(sub));
                }

            }
        }

        // Rematches temp identifiers at the end of the input string.
        rematch(result, temp);

        // Merge consecutive spaces into one.
        if (isCombine) {
            mergeSymbol(result);
        }
        // Returns the preprocessed statement.
        return result.toString();
    }

    /**
     * Tries to match the whole of temp as a key. Otherwise it peels characters off the end one by
     * one, mapping each through the dictionary or keeping it. Each peeled character is inserted
     * before the ones already emitted, which preserves the original order. An empty temp appends
     * nothing.
     */
    private void rematch(StringBuilder result, StringBuilder temp) {
        int inserLen = 0;
        // Backward traverse to the end.
        while (temp.length() > 0) {
            // Full key match succeeds.
            if (convertMap.containsKey(temp.toString())) {
                String value = (String) convertMap.get(temp.toString());
                // A key mapped to a space is replaced by as many spaces as the key has characters.
                if (" ".equals(value)) {
                    // A space value is repeated once per key character, so the text length stays
                    // the same. Other values replace the key as they are.
                    result.insert(result.length() - inserLen, JdkEx.repeat(value, temp.length()));
                } else {
                    result.insert(result.length() - inserLen, value);
                }
                temp.setLength(0);
            } else {
                // Last character of temp.
                String subStr = Character.toString(temp.charAt(temp.length() - 1));
                // Get result based on subStr.
                result.insert(result.length() - inserLen, convertMap.getOrDefault(subStr, subStr));
                // Delete subStr from temp.
                temp.delete(temp.length() - 1, temp.length());
                // Counts how many characters of this call sit at the tail of result, so the next
                // insertion goes in front of them.
                inserLen += 1;
            }
        }
    }

    /**
     * Merges consecutive spaces into one.
     *
     * @param result The preprocessed statement.
     */
    private void mergeSymbol(StringBuilder result) {
        // The Flag indicates whether the previous character is a space.
        boolean isReserve = false;
        int index = 0;
        while (index < result.length()) {
            // Deleting in place shifts later characters left, so index steps back to re-examine the
            // same index.
            if (result.charAt(index) == ' ') {
                // double space
                if (isReserve) {
                    result.deleteCharAt(index);
                    index -= 1;
                }
                isReserve = true;
            } else {
                isReserve = false;
            }
            index += 1;
        }
    }
}
