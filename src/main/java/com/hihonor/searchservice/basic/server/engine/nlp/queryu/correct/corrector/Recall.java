package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.corrector;

import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.CorrectAns;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.ErrorType;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.MayBeErr;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.lucene.pinyin.PinyinUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Recall
 */
public class Recall {
    /**
     * Log tag.
     */
    private static final String TAG = "Recall";

    /**
     * Volatile instance.
     */
    private static volatile Recall instance;

    /**
     * Same CharStroke MAP.
     */
    private Map<String, String> charStrokeMap;

    /**
     * Same WordStroke MAP.
     */
    private Map<String, String> wordStrokeMap;

    /**
     * Word pinyinMap.
     */
    private Map<String, String> wordPinyinMap;

    /**
     * CHARSTROKEPATH property path
     */
    private static final String CHARSTROKEPATH = "queryCorrector/sameCharStroke.properties";

    /**
     * WORDSTROKEPATH property path
     */
    private static final String WORDSTROKEPATH = "queryCorrector/sameWordStroke.properties";

    /**
     * WORDPINYINPATH property path
     */
    private static final String WORDPINYINPATH = "queryCorrector/samePinyin.properties";

    /**
     * Get Recall Instance
     *
     * @return Recall Instance
     */
    public static Recall getInstance() {
        // Lazy singleton with double-checked locking; the volatile field makes a fully built
        // instance visible to other threads before they skip the lock.
        if (instance == null) {
            synchronized (Recall.class) {
                if (instance == null) {
                    try {
                        // If loading throws IOException, instance stays null and is returned as
                        // null; the next call retries construction.
                        instance = new Recall();
                    } catch (IOException e) {
                        DSLog.et(TAG, "get Recall Instance Failed!");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Recall constructor. 1. load charStrokeFile 2. load wordStrokeFile 3. load pinyinFile
     *
     * @throws IOException exception
     */
    private Recall() throws IOException {
        DSLog.it(TAG, "Recall start init ...");
        // All three maps are filled before the instance is published, so recall never sees a
        // partly loaded dictionary.
        charStrokeMap = loadPropertiesFile(CHARSTROKEPATH);
        wordStrokeMap = loadPropertiesFile(WORDSTROKEPATH);
        wordPinyinMap = loadPropertiesFile(WORDPINYINPATH);
        DSLog.it(TAG, "Recall end init ...");
    }

    /**
     * Get properties file map
     *
     * @param path String
     * @return result
     * @throws IOException IOException
     */
    private Map<String, String> loadPropertiesFile(String path) throws IOException {
        Properties props = new Properties();
        Map<String, String> result = new HashMap<>();
        ClassLoader classLoader = getClass().getClassLoader();
        // With no class loader the map is returned empty, so every lookup in recall simply misses.
        if (classLoader == null) {
            return result;
        }
        // A missing resource yields a null stream; this surfaces as an exception from the reader,
        // not as an IOException.
        try (InputStream is = classLoader.getResourceAsStream(path);
             InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            props.load(bufferedReader);
            // Keys and values are both passed through SensitiveWordsUtil before storing, so
            // lookups in recall must use the same form of the key.
            props.keySet().forEach(key -> result.put(SensitiveWordsUtil.replaceStartWithPinyin(String.valueOf(key)),
                    SensitiveWordsUtil.replaceStartWithWrods(props.getProperty(String.valueOf(key)))));
        } catch (IOException e) {
            // A read failure is logged and swallowed; whatever entries were copied before the
            // failure are kept and returned.
            DSLog.et(TAG, "IOException in loading model: %s");
        }
        return result;
    }

    /**
     * Take the character as the input and the word as the output. 1. input char 2. same char stroke
     *
     * @param mayBeErr mayBeErr
     * @return RecallAns
     */
    public List<CorrectAns> recall(MayBeErr mayBeErr) {
        String errorWord = mayBeErr.getErrorWord();
        ErrorType errorType = mayBeErr.getErrorType();
        int beginPos = mayBeErr.getBeginPos();
        int endPos = mayBeErr.getEndPos();
        List<CorrectAns> ans = new ArrayList<>();
        // Character errors use only the stroke map; word errors try the stroke map first and fall
        // back to pinyin.
        if (errorType == ErrorType.CHARERR) {
            if (charStrokeMap.containsKey(errorWord)) {
                String errChars = charStrokeMap.get(errorWord);
                CorrectAns correctAns = new CorrectAns(errChars, beginPos, endPos, errorType);
                ans.add(correctAns);
            }
        } else if (errorType == ErrorType.WORD) {
            // Pinyin syllables are joined with no separator, so the pinyin map keys must be in
            // that concatenated form.
            String allPinyin = String.join("", PinyinUtil.getInstance().getPinyinList(errorWord));
            if (wordStrokeMap.containsKey(errorWord)) {
                String errChars = wordStrokeMap.get(errorWord);
                CorrectAns correctAns = new CorrectAns(errChars, beginPos, endPos, errorType);
                ans.add(correctAns);
            } else {
                if (wordPinyinMap.containsKey(allPinyin)) {
                    String err = wordPinyinMap.get(allPinyin);
                    // A pinyin entry may list several candidates separated by commas; each one
                    // becomes its own answer.
                    List<String> errList = Arrays.asList(err.split(","));
                    for (String errChars : errList) {
                        // Only candidates with the same length as the error word are kept, so the
                        // replacement fits the same begin and end span.
                        if (errChars.length() == errorWord.length()) {
                            CorrectAns correctAns = new CorrectAns(errChars, beginPos, endPos, errorType);
                            ans.add(correctAns);
                        }
                    }
                }
            }
        }
        return ans;
    }
}
