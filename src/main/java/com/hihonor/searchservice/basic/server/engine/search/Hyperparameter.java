/*
 * Holds search tuning values read from the service configuration: numeric thresholds, word lists
 * and maps parsed from JSON strings, and whitelists derived from them. A single instance is built
 * lazily through getInstance. Its constructor first runs initHyperparameter to fill the plain
 * fields, then loadConfig to build the normalization map and prefix set, which are filled only
 * that once. The fine-tuning CLIP whitelist is read on demand from a JSON file found in the folder
 * that the ISecondConfirmAgent component reports. Getters return the stored collections themselves
 * rather than copies.
 */
package com.hihonor.searchservice.basic.server.engine.search;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 参数类
 */
public class Hyperparameter extends ComponentAware {

    private static final String TAG = "Hyperparameter";

    private double clipThreshold;

    private double highClipThreshold;

    private double midClipThreshold;

    private double lowClipThreshold;

    private double similarityThreshold;

    private double timeFuzzyBase;

    private int similarityImageCount;

    private int maxEntropyWeightTagSize;

    /**
     * Weight per image feature, parsed from the featureMap JSON string; the built-in default names
     * seven features such as clipScore and totalFace.
     */
    private Map<String, Double> featureMap;

    private Set<String> tagSet;

    private Set<String> clipWhiteList;

    /**
     * Filled lazily by getFtClipWhiteList; it stays null until the first call.
     */
    private Set<String> ftClipWhiteList;

    private Set<String> nluWhiteList;

    private List<String> certificateTags;

    private List<String> timeWords;

    private List<String> travelWords;

    private List<String> prefix;

    private List<String> postfix;

    private Map<String, List<String>> abstractMap;

    private Map<String, List<String>> landmarkSynonymMap;

    private String fuzzyAddressType;

    private List<String> preProcessPattern;

    private List<String> appellations; // 称呼

    /**
     * Maps each variant word from SemanticNormWord to its canonical word; filled only by
     * loadConfig during construction.
     */
    private final Map<String, String> convertMap = new HashMap<>();

    /**
     * Every prefix of every convertMap key that is longer than one character; see loadConfig.
     */
    private final Set<String> prefixSets = new HashSet<>();

    public double getClipThreshold() {
        return clipThreshold;
    }

    public double getHighClipThreshold() {
        return highClipThreshold;
    }

    public double getMidClipThreshold() {
        return midClipThreshold;
    }

    public double getLowClipThreshold() {
        return lowClipThreshold;
    }

    public double getSimilarityThreshold() {
        return similarityThreshold;
    }

    public double getTimeFuzzyBase() {
        return timeFuzzyBase;
    }

    public int getSimilarityImageCount() {
        return similarityImageCount;
    }

    public int getMaxEntropyWeightTagSize() {
        return maxEntropyWeightTagSize;
    }

    public Map<String, Double> getFeatureMap() {
        return featureMap;
    }

    public Set<String> getTagSet() {
        return tagSet;
    }

    public Set<String> getClipWhiteList() {
        return clipWhiteList;
    }

    public Set<String> getNluWhiteList() {
        return nluWhiteList;
    }

    public List<String> getCertificateTags() {
        return certificateTags;
    }

    public List<String> getTimeWords() {
        return timeWords;
    }

    public String getFuzzyAddressType() {
        return fuzzyAddressType;
    }

    public List<String> getTravelWords() {
        return travelWords;
    }

    public List<String> getPrefix() {
        return prefix;
    }

    public List<String> getPostfix() {
        return postfix;
    }

    public Map<String, List<String>> getAbstractMap() {
        return abstractMap;
    }

    public Map<String, List<String>> getLandmarkSynonymMap() {
        return landmarkSynonymMap;
    }

    public List<String> getPreProcessPattern() {
        return preProcessPattern;
    }

    public List<String> getAppellations() {
        return appellations;
    }

    /**
     * Runs once, during SingletonHolder's class initialization, so the first getInstance call pays
     * for all configuration parsing.
     */
    private Hyperparameter() {
        this.initHyperparameter();
        loadConfig();
    }

    public Map<String, String> getConvertMap() {
        return convertMap;
    }

    public Set<String> getPrefixSets() {
        return prefixSets;
    }

    public static Hyperparameter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        /**
         * The JVM initializes this holder class on first access, so the instance is created once,
         * and only when getInstance is first called.
         */
        private static final Hyperparameter INSTANCE = new Hyperparameter();
    }

    /**
     * 初始化语义模块参数
     */
    public void initHyperparameter() {
        // Each getConfigItem call passes the default for its key. Calling this method again
        // re-reads every field below, but not convertMap or prefixSets.
        ServiceConfiguration configuration = getConfig();
        this.fuzzyAddressType = configuration.getConfigItem("fuzzyAddressType", "local_locality");
        this.timeFuzzyBase = configuration.getConfigItem("timeFuzzyBase", 1d);
        this.clipThreshold = configuration.getConfigItem("clipThreshold", 0.36);
        this.maxEntropyWeightTagSize = configuration.getConfigItem("maxEntropyWeightTagSize", 3);
        this.highClipThreshold = configuration.getConfigItem("highClipThreshold", 0.40);
        this.midClipThreshold = configuration.getConfigItem("midClipThreshold", 0.34);
        this.lowClipThreshold = configuration.getConfigItem("lowClipThreshold", 0.32);
        this.similarityThreshold = configuration.getConfigItem("similarityThreshold", 0.43);
        this.similarityImageCount = configuration.getConfigItem("similarityImageCount", 10);
        // 图片各特征权重值json字符串
        String featureMapStr = configuration.getConfigItem("featureMap",
            "{\"clipScore\":1.0,\"peopleNum\":1.0,\"totalFace\":0.03,\"Address\":1.0,"
                + "\"Time\":1.0,\"tagConfidence\":0.05,\"relationShip\":0.03}");
        this.featureMap = JsonUtil.jsonToBean(featureMapStr, Map.class);
        // 搜索标签范围
        Type tagSetType = new TypeToken<Set<String>>() {
        }.getType();
        // A missing tagSet falls back to "[]" and so to an empty set.
        this.tagSet = GsonEx.getGson().fromJson(configuration.getConfigItem("tagSet", "[]"), tagSetType);

        // 语义判断白名单
        Type whiteListType = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
        // Expected shape is a tag mapped to its flags; for example
        // {"cat":{"clip":"yes","nlu":"no"}} puts cat in clipWhiteList only.
        Map<String, Map<String, String>> whiteLists = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("SemanticWhiteList", "{}"), whiteListType);
        // Gson returns null rather than an empty map for empty input, so both whitelists fall back
        // to empty sets here.
        if (whiteLists == null) {
            clipWhiteList = new LinkedHashSet<>();
            nluWhiteList = new LinkedHashSet<>();
        } else {
            clipWhiteList = whiteLists.entrySet()
                .stream()
                .filter(e -> "yes".equals(e.getValue().get("clip")))
                .map(Entry::getKey)
                .collect(Collectors.toSet());
            nluWhiteList = whiteLists.entrySet()
                .stream()
                .filter(e -> "yes".equals(e.getValue().get("nlu")))
                .map(Entry::getKey)
                .collect(Collectors.toSet());
        }
        // 时间词
        Type stringListType = new TypeToken<List<String>>() {
        }.getType();
        // The key is timeWords, while the travel words below come from the key travelWord.
        this.timeWords = GsonEx.getGson().fromJson(configuration.getConfigItem("timeWords", "[]"), stringListType);
        // 旅行词(和旅行词的可能性)
        this.travelWords = GsonEx.getGson().fromJson(configuration.getConfigItem("travelWord", "[]"),
                stringListType);
        // 查询语句预处理正则表达式
        this.preProcessPattern = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("preProcessPattern", "[]"), stringListType);
        // 前缀
        this.prefix = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("prefix", "[]"), stringListType);
        // 后缀
        this.postfix = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("postfix", "[]"), stringListType);
        // 证件标签
        this.certificateTags = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("certificateTags", "[]"), stringListType);
        // 称呼
        this.appellations = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("relationShips", "[]"), stringListType);
        // 抽象词
        Type abstractStringType = new TypeToken<HashMap<String, List<String>>>() {
        }.getType();
        // Both maps share one shape, a word mapped to its list of alternatives, and both default
        // to "{}".
        this.abstractMap = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("abstractWords", "{}"), abstractStringType);
        this.landmarkSynonymMap = GsonEx.getGson()
            .fromJson(configuration.getConfigItem("landmarkSynonym", "{}"), abstractStringType);
    }

    /**
     * 读取CLIP微调白名单
     * @return 微调白名单
     */
    public Set<String> getFtClipWhiteList() {
        // Re-reads the file whenever the cached set is empty, so a missing file or key is retried
        // on every call instead of being remembered.
        if (ftClipWhiteList == null || ftClipWhiteList.isEmpty()) {
            String filePath = getConfigFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                StringBuilder builder = new StringBuilder();
                // 从文件中读文件
                try (InputStream is = new FileInputStream(filePath);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    String line;
                    // 一次读入一行数据
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so the whole file becomes one JSON
                        // string.
                        builder.append(line);
                    }
                    if (builder.length() != 0) {
                        DSLog.it(TAG,"Load cloud rank dict success");
                    }
                } catch (UnsupportedEncodingException ex) {
                    // On a read failure the builder keeps whatever was read before the error, and
                    // parsing below still runs on it.
                    DSLog.wt(TAG,"Unsupported character encoding: %s", filePath);
                } catch (IOException ex) {
                    DSLog.wt(TAG,"File %s not found", filePath);
                }
                String json = builder.toString();
                // Only the key names under FineDictThresholdPrecision are kept; a missing or
                // JSON-null entry gives an empty set. Example:
                // {"FineDictThresholdPrecision":{"dog":0.3,"cat":0.4}} yields {dog, cat}.
                ftClipWhiteList  = Optional.ofNullable(json).map(JsonUtil::parseJson)
                    .map(jsonObject -> jsonObject.get("FineDictThresholdPrecision"))
                    .map(jsonElement -> jsonElement.isJsonNull() ? null : jsonElement.getAsJsonObject())
                    .map(it -> it.isJsonNull() ? Collections.<String>emptySet() : it.keySet())
                    .orElse(Collections.emptySet());
            } else {
                ftClipWhiteList = Collections.emptySet();
            }
        }
        return ftClipWhiteList;
    }

    private void loadConfig() {
        // SemanticNormWord maps a canonical word to its variants; an empty value leaves convertMap
        // and prefixSets empty.
        String value = getConfig().getConfigItem("SemanticNormWord", "");
        if (value.isEmpty()) {
            return;
        }
        Type abstractStringType = new TypeToken<HashMap<String, List<String>>>() {
        }.getType();
        Map<String, List<String>> stringListMap = GsonEx.getGson().fromJson(value, abstractStringType);

        // Inverts the map so that each variant points at its canonical word. A variant listed
        // under two canonical words keeps whichever one is visited last.
        for (Entry<String, List<String>> entry : stringListMap.entrySet()) {
            // 非面向用户可见的词在这里映射
            for (String vague : entry.getValue()) {
                convertMap.put(vague, entry.getKey());
            }
        }
        // For a variant "abc" this adds "a", "ab" and "abc". A one-character variant adds nothing
        // itself, though the first character of longer variants still lands in the set.
        for (String s : convertMap.keySet()) {
            if (s.length() <= 1) {
                // 1个字不做前缀
                continue;
            }
            String wordPrefix;
            int length = s.length();
            for (int i = 0; i < length; i++) {
                int j = i + 1;
                wordPrefix = s.substring(0, j);
                prefixSets.add(wordPrefix);
            }
        }
    }

    private String getConfigFilePath() {
        // Picks the first directory entry whose name contains "json" anywhere, so "x.json.bak"
        // also matches. File.list gives no order, so with several matches the choice is not fixed.
        String folder = getSecondConfirmAgent().getModelFold();
        String[] children = new File(folder).list();
        // File.list returns null when the folder is not a directory or cannot be read.
        if (children == null) {
            return "";
        }
        for (String fileName : children) {
            if (fileName.contains("json")) {
                return folder + File.separator + fileName;
            }
        }
        return "";
    }

    /**
     * Resolved on every call through getComponent, inherited from ComponentAware.
     */
    public ISecondConfirmAgent getSecondConfirmAgent() {
        return this.getComponent(ISecondConfirmAgent.class);
    }
}
