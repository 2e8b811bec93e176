/*
 * Lists each cloud-delivered configuration with a numeric index, a key name, the file name it is
 * stored under and an optional change listener. Only T2SDIC, RANK and SYMBOL carry a listener;
 * every other constant returns null from getUpdateMethod. Each listener object is created once,
 * when the enum class initializes, and is shared by all callers.
 */
package com.hihonor.searchservice.server.controller.cloudsync;

import com.hihonor.searchservice.server.controller.cloudsync.listener.ICloudConfigChangeListener;
import com.hihonor.searchservice.server.controller.cloudsync.updatemethod.RankUpdate;
import com.hihonor.searchservice.server.controller.cloudsync.updatemethod.SymbolUpdate;
import com.hihonor.searchservice.server.controller.cloudsync.updatemethod.T2sDicUpdate;

/**
 * 云配文件枚举类
 */
public enum CloudConfigEnum {
    CONFIG(1, "config", "config.properties"),
    APPDIC(2, "appDic", "appDic"),
    T2SDIC(3, "t2sDic", "t2sDic.properties", new T2sDicUpdate()),
    RANK(4, "rank", "rank.json", new RankUpdate()),
    BLACK_WHITE_LIST(5, "folderBlackWhiteList", "folderBlackWhiteList.properties"),
    SYMBOL(6, "symbol", "symbol.properties", new SymbolUpdate()),
    FUZZYPINYIN(7, "fuzzyPinyin", "fuzzyPinyin.properties"),
    /**
     * File names may contain a subdirectory part, as with the synonym entries.
     */
    SOURCESCORE(8, "sourceScore", "synonym/source_score.txt"),
    SYNONYMALL(9, "synonymAll", "synonym/synonym_all.json"),
    APPKEYWORDS(10, "appKeywords", "app_keywords_prob_v1.json"),
    POLYPHONIC(11, "polyphonic", "polyphonic.properties"),
    FUZZYWHITELIST(12, "fuzzyWhiteList", "fuzzyWhiteList.properties"),
    APPSYNONYMS(13, "synonym", "appSynonyms.properties"),
    /**
     * Unlike the other names, this one is upper case with underscores.
     */
    INSTRUCTALLOWLIST(14, "INSTRUCT_ALLOW_LIST", "instructAllowList.properties"),
    ABTEST(15, "abtest", "ab_test_config.json"),
    QUERYCLICK(16, "queryClick", "queryClick.txt"),
    SIGNEDAUTHORITYLIST(17, "signedAuthorityList", "signed_authority_list.json"),
    GLOBAL_SEMANTIC_CONFIG(18, "globalSemanticConfig", "globalSemanticConfig.json");

    /**
     * Explicit numbering from 1 to 18 in declaration order, independent of ordinal(), which starts
     * at 0.
     */
    private final int index;
    private final String fileName;
    /**
     * Separate from the built-in Enum name(): APPSYNONYMS.getName() returns "synonym", while
     * APPSYNONYMS.name() returns "APPSYNONYMS".
     */
    private final String name;
    private final ICloudConfigChangeListener updateMethod;

    /**
     * Constants built with this constructor have no listener.
     */
    CloudConfigEnum(int index, String name, String fileName) {
        this.index = index;
        this.name = name;
        this.fileName = fileName;
        this.updateMethod = null;
    }

    CloudConfigEnum(int index, String name, String fileName, ICloudConfigChangeListener updateMethod) {
        this.index = index;
        this.name = name;
        this.fileName = fileName;
        this.updateMethod = updateMethod;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public ICloudConfigChangeListener getUpdateMethod() {
        return updateMethod;
    }
}
