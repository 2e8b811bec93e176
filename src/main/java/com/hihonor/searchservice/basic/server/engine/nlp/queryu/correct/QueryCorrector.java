/*
 * Holds one shared query-correction engine: it loads a serialized n-gram language model from the
 * classpath, plus a fuzzy-pinyin map and a fuzzy whitelist, each read from a directory given by
 * FileUtils and otherwise from a classpath resource. queryCorrector is the main entry. Queries
 * with a space get empty results, and queries containing a Latin letter only get fuzzy pinyin
 * expansions built by splitSpell and getPinyinString. Other queries of 2 to 10 characters go
 * through queryCorrectorToStruct, where Detector finds suspect spans, Recall proposes replacements
 * and Sort ranks the rewrites with the model; then, unless whitelisted, they get fuzzy pinyin
 * expansion.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct;

import com.hihonor.searchservice.basic.server.engine.nlp.lm.NgramLanguageModel;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.corrector.Recall;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.corrector.Sort;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.detector.Detector;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.CorrectAns;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.CorrectorAns;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.FinalCorrectAns;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.MayBeErr;
import com.hihonor.searchservice.basic.server.engine.utils.FileUtils;
import com.hihonor.searchservice.basic.server.utils.SensitiveWordsUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.AnalyzerMode;
import com.hihonor.smartsearch.lucene.analyzer.StandardPinyinAnalyzer;
import com.hihonor.smartsearch.lucene.pinyin.PinyinUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * 查询纠错：检测可能的错误词、召回候选并按语言模型打分排序，同时生成模糊拼音扩展
 */

public class QueryCorrector {
    private static final String TAG = "QueryCorrector";
    /**
     * Classpath resource paths, used for the model and as fallbacks when the external properties
     * files cannot be read.
     */
    private static final String MODEL_PATH = "queryCorrector/NgramModelV1_1_2.bin";
    private static final String FUZZYPINYINPATH = "queryCorrector/fuzzyPinyin.properties";
    private static final String WHITELISTPATH = "queryCorrector/fuzzyWhiteList.properties";
    /**
     * Bare file names, looked up first under FileUtils.getDirectory().
     */
    private static final String FUZZY_FILE_NAME = "fuzzyPinyin.properties";
    private static final String FUZZY_WHITE_FILE_NAME = "fuzzyWhiteList.properties";

    /**
     * query长度与拼音长度的限制
     */
    private static final int MIN_LENGTH = 1;
    /**
     * Only queries of 2 to 10 characters inclusive are corrected, since a length of 1 or less, or
     * above 10, is rejected.
     */
    private static final int MAX_LENGTH = 10;
    /**
     * The joined pinyin of a letter-containing query must be 3 to 20 characters inclusive to be
     * expanded.
     */
    private static final int PINYIN_MIN_LENGTH = 2;
    private static final int PINYIN_MAX_LENGTH = 20;

    /**
     * 拼音模糊匹配，模糊键值对
     */
    private Map<String, String> fuzzyPinyinMap;

    /**
     * 无需模糊的词集合
     */
    private HashSet<String> fuzzyWhiteList;

    /**
     * 单例，纠错模型只加载一次
     */
    private static volatile QueryCorrector instance;

    /**
     * Set only by loadModelFromPath and passed to Detector and Sort; it stays null when the
     * resource does not deserialize to an NgramLanguageModel.
     */
    private NgramLanguageModel<String> ngramModel;

    private QueryCorrector() throws IOException {
        DSLog.it(TAG, "QueryCorrector start init ...");
        // The model is loaded before the two properties files; the map and the whitelist are then
        // independent of each other.
        this.loadModelFromPath(MODEL_PATH);

        this.fuzzyPinyinMap = loadPropertiesFile(
            FileUtils.getDirectory() + File.separator + FUZZY_FILE_NAME,
            FUZZYPINYINPATH);
        this.fuzzyWhiteList = loadFuzzyWhiteList(
            FileUtils.getDirectory() + File.separator + FUZZY_WHITE_FILE_NAME,
            WHITELISTPATH);
        DSLog.it(TAG, "QueryCorrector end init ...");

    }

    /**
     * 从模型文件中加载模型
     *
     * @param path 模型文件路径
     */
    public void loadModelFromPath(String path) throws IOException {

        DSLog.it(TAG, "Reading LM Binary " + path);
        ClassLoader classLoader = this.getClass().getClassLoader();
        // Without a class loader the method returns at once, leaving ngramModel as it was.
        if (classLoader == null) {
            return;
        }
        try (InputStream inputStream = classLoader.getResourceAsStream(path);
            ObjectInputStream objectInputStream =
                new ObjectInputStream(new BufferedInputStream(inputStream))) {
            Object object = objectInputStream.readObject();
            inputStream.close();
            this.ngramModel = null;
            if (object instanceof NgramLanguageModel) {
                this.ngramModel = (NgramLanguageModel<String>) object;
                DSLog.it(TAG, "load model success");
            }
        } catch (IOException | ClassNotFoundException e) {
            DSLog.et(TAG, "IOException in loading model: %s", e.getMessage());
        }
    }

    /**
     * Each key is a pinyin syllable and its value a comma-separated list of alternative syllables,
     * as split in getPinyinString. A null path or a read failure falls back to the classpath
     * default.
     */
    private Map<String, String> loadPropertiesFile(String path, String defaultFuzzyPinyinPath)
        throws IOException {
        if (path == null) {
            return loadDefaultPropertiesFile(defaultFuzzyPinyinPath);
        }
        Properties properties = new Properties();
        Map<String, String> convertMap = new HashMap<>();
        try (FileInputStream fileInputStream = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isr)) {
            properties.load(reader);
            properties.keySet().forEach((key) -> convertMap.put(String.valueOf(key),
                properties.getProperty(String.valueOf(key))));
            return convertMap;
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", path);
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading convertMap: %s", path);
        }
        return loadDefaultPropertiesFile(defaultFuzzyPinyinPath);
    }

    /**
     * Only the keys become whitelist entries and values are ignored; a null path or a read failure
     * falls back to the classpath resource.
     */
    private HashSet<String> loadFuzzyWhiteList(String path, String defaultFuzzyWhitePath)
        throws IOException {
        if (path == null) {
            return loadFuzzyWhiteDefaultPropertiesFile(defaultFuzzyWhitePath);
        }
        Properties properties = new Properties();
        HashSet<String> whiteList = new HashSet<>();
        try (FileInputStream fileInputStream = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(isr)) {
            properties.load(reader);
            properties.keySet().forEach((key) -> whiteList.add(String.valueOf(key)));
            return whiteList;
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", path);
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading convertMap: %s", path);
        }
        return loadFuzzyWhiteDefaultPropertiesFile(defaultFuzzyWhitePath);
    }

    /**
     * 加载无需模糊处理的词库
     *
     * @param defaultFuzzyWhitePath 无需模糊处理的词库
     * @return set集合
     * @throws IOException IO异常
     */
    private HashSet<String> loadFuzzyWhiteDefaultPropertiesFile(String defaultFuzzyWhitePath)
        throws IOException {
        Properties properties = new Properties();
        HashSet<String> whiteList = new HashSet<>();
        ClassLoader classLoader = this.getClass().getClassLoader();
        if (classLoader == null) {
            return whiteList;
        }
        try (InputStream inputStream = classLoader.getResourceAsStream(defaultFuzzyWhitePath);
            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr)) {
            properties.load(reader);
            // Default-resource keys pass through SensitiveWordsUtil.replaceContainsWords before
            // being stored, while keys from the external file are stored as read.
            properties.keySet().forEach(key -> whiteList.add(
                SensitiveWordsUtil.replaceContainsWords(String.valueOf(key))));
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading whiteList");
        }
        return whiteList;
    }

    /**
     * Returns an empty map when there is no class loader or the read fails, in which case
     * getPinyinString finds no fuzzy entries and yields nothing.
     */
    private Map<String, String> loadDefaultPropertiesFile(String defaultFuzzyPinyinPath)
        throws IOException {
        Properties properties = new Properties();
        Map<String, String> convertMap = new HashMap<>();
        ClassLoader classLoader = this.getClass().getClassLoader();
        if (classLoader == null) {
            return convertMap;
        }
        try (InputStream inputStream = classLoader.getResourceAsStream(defaultFuzzyPinyinPath);
            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr)) {
            properties.load(reader);
            properties.keySet().forEach(key -> convertMap.put(String.valueOf(key),
                properties.getProperty(String.valueOf(key))));
            return convertMap;
        } catch (IOException e) {
            DSLog.et(TAG, "IOException in loading model: %s");
        }
        return convertMap;
    }

    /**
     * Double-checked locking on a volatile field builds the instance once. If construction throws
     * IOException, null is returned and the next call tries again.
     */
    public static QueryCorrector getInstance() {
        if (instance == null) {
            synchronized (QueryCorrector.class) {
                if (instance == null) {
                    try {
                        instance = new QueryCorrector();
                    } catch (IOException e) {
                        DSLog.et(TAG, "get Instance Failed!");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 返回纠错对象
     *
     * @param query 用户query
     * @return 纠错结果封装类
     * @throws IOException IO异常
     */
    public CorrectorAns queryCorrectorToStruct(String query) throws IOException {
        // Repeats the length gate because this method is public; rejected queries come back
        // unchanged with the correction flag false.
        int len = query.length();
        if (len <= MIN_LENGTH || len > MAX_LENGTH) {
            return new CorrectorAns(query, query, false);
        }

        // The analyzer has homonym, synonym, phonetic, first-letter and pretreatment expansion all
        // disabled, so the detector sees plain segmentation.
        Analyzer normalAnalyzer = ConfigSetup.getAnalyzerFactory().getAnalyzer("normalAnalyzer",
            AnalyzerMode.SEARCH, IndexForm.IndexSupport.support(IndexForm.Homonym.NO,
                IndexForm.Synonym.NO, IndexForm.Phonetic.NO,
                IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.NO));
        long detectStartTime = System.currentTimeMillis();

        // 首先识别出可能的错误词
        ArrayList<MayBeErr> detectResultList = Detector.getInstance()
            .detectErr(query, ngramModel, normalAnalyzer);
        DSLog.it(TAG, " detect cost is " + (System.currentTimeMillis() - detectStartTime));

        // With no suspect span there is nothing to recall, so the query is returned unchanged.
        if (detectResultList.size() == 0) {
            return new CorrectorAns(query, query, false);
        }

        long recallTime = System.currentTimeMillis();
        Recall recall = Recall.getInstance();
        List<CorrectorAns> correctorAnsList = new ArrayList<>();

        int size = detectResultList.size();
        // Every detected span may give several candidates, and each yields one full rewritten
        // query by replacing characters [begin, end) with the hint. For example, "abcd" with begin
        // 1, end 3 and hint "XY" gives "aXYd".
        for (int i = 0; i < size; i++) {
            List<CorrectAns> correctAnsList = recall.recall(detectResultList.get(i));
            for (int j = 0; j < correctAnsList.size(); j++) {
                CorrectAns correctAns = correctAnsList.get(j);
                int beginPosition = correctAns.getBeginPos();
                int endPosition = correctAns.getEndPos();
                String hint = correctAns.getCorrectWord();
                String rewriteQuery = new StringBuilder(query).replace(beginPosition, endPosition,
                    hint).toString();
                correctorAnsList.add(
                    new CorrectorAns(query, rewriteQuery, beginPosition, endPosition, true));
            }
        }
        DSLog.it(TAG, " recall cost time is " + (System.currentTimeMillis() - recallTime));

        // Recall can return no candidates for every span; this guards the get(0) below against an
        // empty list.
        if (correctorAnsList.size() == 0) {
            return new CorrectorAns(query, query, false);
        }

        // All rewrites across all spans are ranked together by the language model, and only the
        // top one is returned.
        return Sort.getInstance().sortByScore(correctorAnsList, ngramModel).get(0);
    }

    /**
     * 返回纠错结果
     *
     * @param query 用户query
     * @return 纠正结果
     */
    public FinalCorrectAns queryCorrector(String query) throws IOException {
        // 纠错后变为正确的query
        final ArrayList<String> correctedQueries = new ArrayList<>();

        // 用户query的模糊拼音扩展
        final ArrayList<String> fuzzyPinyins = new ArrayList<>();

        // A query with a space returns both lists empty, with no correction and no expansion.
        if (query.contains(" ")) {
            return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
        }
        PinyinUtil pinyinUtil = PinyinUtil.getInstance();

        // 包含字母的query只做模糊拼音扩展，不进行纠错
        if (isContainsPinYin(query)) {
            // Joins the syllables into one letter string, e.g. ["zhong","guo"] becomes "zhongguo"
            // (length 8, within 3 to 20). It is then re-segmented by splitSpell, because letters
            // typed in the query are not split into syllables.
            String allPinyin = String.join("", pinyinUtil.getPinyinList(query));

            if (allPinyin.length() <= PINYIN_MIN_LENGTH || allPinyin.length() > PINYIN_MAX_LENGTH) {
                return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
            }
            ArrayList<String> splitAns = splitSpell(allPinyin);
            DSLog.dt(TAG, "get fuzzy pinyin size: " + splitAns.size());
            fuzzyPinyins.addAll(getPinyinString(query, splitAns));
            return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
        }

        int len = query.length();
        if (len <= MIN_LENGTH || len > MAX_LENGTH) {
            return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
        }
        // The result is added even when nothing was corrected, because queryCorrectorToStruct then
        // returns the query itself.
        CorrectorAns correctorAns = queryCorrectorToStruct(query);
        String answerString = correctorAns.getCorrectQuery();
        correctedQueries.add(answerString);

        // 用户的query在白名单范围内则不进行模糊
        if (fuzzyWhiteList.contains(query)) {
            return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
        }
        List<String> pinyinAns = pinyinUtil.getPinyinList(query);
        fuzzyPinyins.addAll(getPinyinString(query, pinyinAns));
        return new FinalCorrectAns(query, fuzzyPinyins, correctedQueries);
    }

    /**
     * Greedily cuts a letter string into pinyin syllables from the left. Each character can start
     * a non-empty match at index 0, so the loop always advances. Trace "zhongguo": 'z','h' and
     * then "ong" from the alternation give "zhong"; 'g','u','o' give "guo", so the result is
     * ["zhong","guo"]. The alternation order makes "ang" win over "a", so "xian" stays one
     * syllable.
     */
    public ArrayList<String> splitSpell(String s) {
        ArrayList<String> ans = new ArrayList<>();
        Pattern pattern = Pattern.compile(
            "[^aoeiuv]?h?[iuv]?(ai|ei|ao|ou|er|ang?|eng?|ong|a|o|e|i|u|ng|n)?");
        int count = s.length();
        while (count > 0) {
            Matcher matcher = pattern.matcher(s);
            // Because the pattern can match at the start of the remaining string, the match begins
            // at 0 and substring(matchLength) drops exactly the consumed prefix.
            matcher.find();
            ans.add(matcher.group());
            int matchLength = matcher.end() - matcher.start();
            s = s.substring(matchLength);
            count -= matchLength;
        }
        return ans;
    }

    /**
     * For each syllable with a fuzzy entry, each alternative replaces that one syllable while the
     * rest stay, so every result differs in a single position. With ["zhong","guo"] and
     * zhong→"zong" the result is "zongguo". A list of zero or one syllable returns empty.
     */
    public ArrayList<String> getPinyinString(String query, List<String> PinyinList)
        throws IOException {
        ArrayList<String> ans = new ArrayList<>();
        if (PinyinList.size() <= 1) {
            return ans;
        }
        StandardPinyinAnalyzer standardPinyinAnalyzer = new StandardPinyinAnalyzer();
        for (int i = 0; i < PinyinList.size(); i++) {
            String curPinyin = PinyinList.get(i);
            if (!fuzzyPinyinMap.containsKey(curPinyin)) {
                continue;
            }
            List<String> fuzzyPinyinList = Arrays.asList(fuzzyPinyinMap.get(curPinyin).split(","));
            for (String s : fuzzyPinyinList) {
                StringBuilder pinyinBuilder = new StringBuilder();
                pinyinBuilder.append(String.join("", PinyinList.subList(0, i))).append(s)
                    .append(String.join("", PinyinList.subList(i + 1, PinyinList.size())));
                String pinyin = pinyinBuilder.toString();
                TokenStream tokenStream = standardPinyinAnalyzer.tokenStream("pinyin", pinyin);
                List<String> tokens = getTokenList(tokenStream);
                tokenStream.close();

                // 当query中包含拼音时，模糊拼音就不按字数纠正
                if (!isContainsPinYin(query) && (query.length() > tokens.size())) {
                    continue;
                }
                ans.add(pinyin);
            }
        }
        standardPinyinAnalyzer.close();
        return ans;
    }

    /**
     * reset must come before incrementToken under the Lucene TokenStream contract; the caller
     * closes the stream afterwards.
     */
    public List<String> getTokenList(TokenStream tokenStream) throws IOException {
        CharTermAttribute charTermAttribute = tokenStream.addAttribute(CharTermAttribute.class);
        tokenStream.reset();
        List<String> ans = new ArrayList<>();
        while (tokenStream.incrementToken()) {
            ans.add(charTermAttribute.toString());
        }
        return ans;
    }

    /**
     * True when any ASCII letter appears; null or empty gives false. String.matches needs the
     * whole string, hence the leading and trailing ".*".
     */
    public boolean isContainsPinYin(String query) {
        if (query == null || query.length() == 0) {
            return false;
        }
        return query.matches(".*[a-zA-Z].*");
    }
}
