/*
 * Holds everything one upload needs: the context used for the android-id header, the encoded file
 * streams, the gateway path, the JSON metadata, the timeout, the business name and the session id.
 * Values are set on the nested Builder, and build hands the builder to the constructor, which
 * takes over each field. The class offers only getters, so the fields don't change afterwards. The
 * stream list is stored by reference, so the upload that closes those streams acts on the same
 * objects the caller passed in.
 */
package com.hihonor.mcs.intelligence.visionkit.tool;

import android.content.Context;

import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessByteRequest;

import java.util.List;

/**
 * uploadFileBytes接口参数封装
 */
public class UpLoadFileParams {

    /**
     * Used only to read the android id for the request headers; a null context drops that header.
     */
    private Context context;
    private List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList;

    private String url;

    private String clientContext;

    /**
     * Passed to the access context's setTimeOut; stays 0 unless the builder set it.
     */
    private long timeOut;

    private String businessName;

    private String sessionId;

    public UpLoadFileParams(Builder builder) {
        // A null builder leaves every field at its default: null references and a timeout of 0.
        if (builder != null) {
            this.context = builder.context;
            this.businessName = builder.businessName;
            this.sessionId = builder.sessionId;
            this.timeOut = builder.timeOut;
            this.url = builder.url;
            this.clientContext = builder.clientContext;
            this.fileBytesInfoList = builder.fileBytesInfoList;
        }
    }

    public List<IntelliAccessByteRequest.FileBytesInfo> getFileBytesInfoList() {
        return fileBytesInfoList;
    }

    public String getUrl() {
        return url;
    }

    public String getClientContext() {
        return clientContext;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getBusinessName() {
        return businessName;
    }

    public Context getContext() {
        return context;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 使用建造者模式构建UpLoadFileParams
     */
    public static class Builder {
        private Context context;
        private List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList;

        private String url;

        private String clientContext;

        private long timeOut;

        private String businessName;

        private String sessionId;

        /**
         * The context is the only value taken at construction; every other field is optional and
         * stays null or 0 if its setter is never called.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFileBytesInfoList(List<IntelliAccessByteRequest.FileBytesInfo> fileBytesInfoList) {
            this.fileBytesInfoList = fileBytesInfoList;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setClientContext(String clientContext) {
            this.clientContext = clientContext;
            return this;
        }

        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setBusinessName(String businessName) {
            this.businessName = businessName;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 构造UpLoadFileParams
         * @return UpLoadFileParams
         */
        public UpLoadFileParams build() {
            return new UpLoadFileParams(this);
        }
    }
}
