package com.hihonor.searchservice.server.internal.contentservice.photo.util;

/**
 * 常量
 *
 */
public class Constant {
    // 暂无旋转角信息，固定为0
    public static final int ORIENTATION = 0;
    // CV分析失败
    public static final String ANALYSIS_FAIL = "ENGINE";
    // CV分析成功
    public static final String ANALYSIS_SUCCESS = "SUCCESS";
    // Label模型分析完成
    public static final String LABEL_SUCCESS = "LABEL_SUCCESS";
    /**
     * Marks OCR analysis completion, paired with LABEL_SUCCESS for the label model.
     */
    public static final String OCR_SUCCESS = "OCR_SUCCESS";
    // 表示没有 CV 分析
    public static final int CV_UN_ANALYZE = 0;
    // 表示 CV 已经或者正在分析
    public static final int CV_HAS_ANALYZE = 1;
}
