package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * 图像信息结果
 */
public class ImageInfoResult {
    // 图像信息
    private List<ImageInfo> urlList;

    /**
     * 获取图像信息
     *
     * @return 图像信息
     */
    public List<ImageInfo> getUrlList() {
        return urlList;
    }

    /**
     * 设置图像信息
     *
     * @param urlList 图像信息
     */
    public void setUrlList(List<ImageInfo> urlList) {
        this.urlList = urlList;
    }
}
