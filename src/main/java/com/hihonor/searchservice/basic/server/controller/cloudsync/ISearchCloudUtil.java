package com.hihonor.searchservice.basic.server.controller.cloudsync;

import com.hihonor.searchservice.basic.server.controller.cloudsync.databean.CloudResponseConfigBean;

/**
 * ISearchCloudUtil接口
 */
public interface ISearchCloudUtil {
    /**
     * Relative path of the cloud configuration query; the host is supplied elsewhere.
     */
    String SEARCH_CONFIG_CLOUD_URL = "/aicloud/data-analysis/ida-configuration-mgmt/v1/localsearch/query";

    /**
     * JSON数据转换成对象
     *
     * @param response
     * @return
     */
    CloudResponseConfigBean getCloudResponse(String response);

    /**
     * 获取云侧请求的body
     *
     * @return String
     */
    String getRequestBody();

    /**
     * 写入文件字符串
     *
     * @param writeStr
     * @param filePath
     */
    void writeToFile(String writeStr, String filePath);

    /**
     * 写入sp文件
     *
     * @param key
     * @param value
     */
    void writeToSp(String key, String value);
}
