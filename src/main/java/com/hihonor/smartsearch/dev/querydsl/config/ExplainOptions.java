/*
 * Maps each explain choice, read from its lowercase or uppercase JSON name, to an int bit mask
 * built from the flags in the nested Option interface. Combined constants OR single flags
 * together, so value() gives 1|2 = 3 for SCORE_AND_TERMFREQ and 1|2|4 = 7 for the three-flag
 * constant, and each bit can be tested on its own.
 */
package com.hihonor.smartsearch.dev.querydsl.config;

import com.google.gson.annotations.SerializedName;

/**
 * ExplainOptions相关枚举
 */
public enum ExplainOptions {
    /**
     * 不返回打分相关数据。（默认值）
     */
    @SerializedName(value = "none", alternate = "NONE")
    NONE(Option.DEFAULT),

    /**
     * 返回评分因子
     */
    @SerializedName(value = "score", alternate = "SCORE")
    SOCRE(Option.SCORE),

    /**
     * 返回query term的frequence
     */
    @SerializedName(value = "termfreq", alternate = "TERMFREQ")
    TERMFREQ(Option.TERMFREQ),

    /**
     * 返回query term的offset在document中的位置
     */
    @SerializedName(value = "firstoffset", alternate = "FIRSTOFFSET")
    FIRSTOFFSET(Option.FIRSTOFFEST),

    /**
     * 返回评分因子和query term的frequence
     */
    @SerializedName(value = "score_termfreq", alternate = "SCORE_AND_TERMFREQ")
    SCORE_AND_TERMFREQ(Option.SCORE | Option.TERMFREQ),

    /**
     * 返回评分因子和query term的frequence，还有query term的offset在document中的位置
     */
    @SerializedName(value = "score_termfreq_firstoffest", alternate = "SCORE_AND_TERMFREQ_AND_FIRSTOFFSET")
    SCORE_AND_TERMFREQ_AND_FIRSTOFFSET(Option.SCORE | Option.TERMFREQ | Option.FIRSTOFFEST),

    /**
     * 返回评分因子和query term的offset在document中的位置
     */
    @SerializedName(value = "score_firstoffest", alternate = "SCORE_AND_FIRSTOFFSET")
    SCORE_AND_FIRSTOFFSET(Option.SCORE | Option.FIRSTOFFEST),

    /**
     * 返回query term的frequence，还有query term的offset在document中的位置
     */
    @SerializedName(value = "termfreq_firstoffest", alternate = "TERMFREQ_AND_FIRSTOFFSET")
    TERMFREQ_AND_FIRSTOFFSET(Option.TERMFREQ | Option.FIRSTOFFEST),
    ;

    /**
     * Bit mask fixed per constant when the enum is loaded; it is what value() hands out.
     */
    private final int value;

    ExplainOptions(int value) {
        this.value = value;
    }

    /**
     * Returns the mask, e.g. 4 for FIRSTOFFSET or 2|4 = 6 for TERMFREQ_AND_FIRSTOFFSET.
     */
    public int value() {
        return this.value;
    }

    /**
     * Each flag takes its own bit (1, 2, 4), so every OR of them is distinct; DEFAULT is 0,
     * meaning no bit set.
     */
    @SuppressWarnings("checkstyle:InterfaceIsType")
    interface Option {
        /**
         * 默认值
         */
        int DEFAULT = 0X00000000;

        /**
         * score值
         */
        int SCORE = 0X00000001;

        /**
         * fre值
         */
        int TERMFREQ = 0X00000002;

        /**
         * firstoffest值
         */
        int FIRSTOFFEST = 0X00000004;
    }
}
