package com.hihonor.smartsearch.dev.querydsl.rescore;

/**
 * Rescore类型
 */
public interface RescoreType {
    /**
     * 全局重排
     */
    String GLOBAL_RESCORE = "globalRescore";

    /**
     * 个人数据重排
     */
    String PERSONAL_RESCORE = "personalRescore";

    /**
     * 图片重排
     */
    String PHOTO_RESCORE = "photoRescore";

    /**
     * 视频生成重排
     */
    String VIDEO_GENERATE_RESCORE = "videoGenerateRescore";
}
