/*
 * Carries storage sizes (index, files, free, model) as strings, together with a domain and image
 * information. reportToCloud serializes the whole bean to JSON and passes it to HiviewReportUtil
 * under the caller's event id, logging the id at info level.
 */
package com.hihonor.searchservice.server.controller.dfx;

import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.HiviewReportUtil;

public class IndexStorageData implements ReportData {
    private static final String TAG = "IndexStorageData";

    /**
     * Values are stored exactly as the caller gives them. No unit conversion or parsing happens in
     * this class, so callers decide the format of every storage figure.
     */
    private String indexStorage;

    private String filesStorage;

    private String freeStorage;

    private String modelStorage;

    private String domain;

    private String imagesInfo;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getImagesInfo() {
        return imagesInfo;
    }

    public void setImagesInfo(String imagesInfo) {
        this.imagesInfo = imagesInfo;
    }

    public String getIndexStorage() {
        return indexStorage;
    }

    public void setIndexStorage(String indexStorage) {
        this.indexStorage = indexStorage;
    }

    public String getFreeStorage() {
        return freeStorage;
    }

    public void setFreeStorage(String freeStorage) {
        this.freeStorage = freeStorage;
    }

    public String getModelStorage() {
        return modelStorage;
    }

    public void setModelStorage(String modelStorage) {
        this.modelStorage = modelStorage;
    }

    public String getFilesStorage() {
        return filesStorage;
    }

    /**
     * The parameter name differs from the field, but it is stored in filesStorage like the other
     * storage values.
     */
    public void setFilesStorage(String files_storage) {
        this.filesStorage = files_storage;
    }

    @Override
    public void reportToCloud(int eventId) {
        // This is a single report with no condition, unlike the operation classes in this package.
        HiviewReportUtil.report(eventId, JsonUtil.beanToJson(this));
        DSLog.it(IndexStorageData.TAG, "hiview data report:%d", eventId);
    }
}
