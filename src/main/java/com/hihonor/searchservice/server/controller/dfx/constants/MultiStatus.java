/*
 * Collects the string keys written into a multi-status report: the report key itself, field keys
 * for the items reported under it, and three result codes, EXCEPTION "-1", SUC "0" and FAIL "1".
 */
package com.hihonor.searchservice.server.controller.dfx.constants;

/**
 * 多状态字段汇总
 */
public interface MultiStatus {
    String REPORT_MULTI_STATUS = "multiStatus";

    String NLU_ENTITY = "nluEntity";

    String NLU_PORTRAIT = "portrait";

    String NLU_WORD_POS = "wordPos";

    String CLIP_TEXT_TO_VECTOR = "textVec";

    String MODEL_VERSION_INFO = "modelVersionInfo";

    String CLIP_SUPPORT = "isClipSupport";

    String BINARY_CATEGORY_VERSION = "binaryCategoryVersion";

    String UP_HOME = "home";

    String UP_COMPANY = "company";

    String UP_HOMETOWN = "hometown";

    /**
     * The result codes are strings, so compare them with equals rather than as numbers.
     */
    String EXCEPTION = "-1";

    String SUC = "0";

    String FAIL = "1";
}
