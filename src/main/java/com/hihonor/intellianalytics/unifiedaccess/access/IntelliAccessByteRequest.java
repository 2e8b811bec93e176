package com.hihonor.intellianalytics.unifiedaccess.access;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 通过字节流接入请求参数对象，上传文件到云侧时使用
 */
public class IntelliAccessByteRequest {
    private String metaData;
    private List<FileBytesInfo> fileBytesInfoList;
    private List<FileBytesInfo> metaDataFileList;

    /**
     * constructor
     *
     * @param builder builder
     */
    public IntelliAccessByteRequest(Builder builder) {
        // The builder's lists are kept by reference, so later changes to them through the
        // builder's caller are seen here.
        this.metaData = builder.metaData;
        this.fileBytesInfoList = builder.fileBytesInfoList;
        this.metaDataFileList = builder.metaDataFileList;
    }

    /**
     * get metaData
     *
     * @return meta data
     */
    public String getMetaData() {
        return metaData;
    }

    /**
     * get file bytes info list
     *
     * @return file bytes info list
     */
    public List<FileBytesInfo> getFileBytesInfoList() {
        return fileBytesInfoList;
    }

    /**
     * Get an element list of type fileBytesInfo.
     *
     * @return List<FileBytesInfo> metaDataFileList
     */
    public List<FileBytesInfo> getMetaDataFileList() {
        return metaDataFileList;
    }

    /**
     * Builder
     */
    public static class Builder {
        private String metaData;
        private List<FileBytesInfo> fileBytesInfoList;
        private List<FileBytesInfo> metaDataFileList;

        /**
         * set meta data
         *
         * @param metaData meta data
         * @return builder
         */
        public Builder setMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        /**
         * set file bytes info list
         *
         * @param fileBytesInfoList file bytes info list
         * @return builder
         */
        public Builder setFileBytesInfoList(List<FileBytesInfo> fileBytesInfoList) {
            this.fileBytesInfoList = fileBytesInfoList;
            return this;
        }

        /**
         * set meta data file
         *
         * @param metaDataFileList metaDataFileList
         * @return builder
         */
        public Builder setMetaDataFileList(List<FileBytesInfo> metaDataFileList) {
            this.metaDataFileList = metaDataFileList;
            return this;
        }

        /**
         * Build IntelliAccessByteRequest.
         *
         * @return IntelliAccessByteRequest
         */
        public IntelliAccessByteRequest build() {
            return new IntelliAccessByteRequest(this);
        }
    }

    /**
     * access file bytes info
     */
    public static class FileBytesInfo {
        private String fileName;
        /**
         * Its current contents at send time are what get uploaded.
         */
        private ByteArrayOutputStream byteArrayOutputStream;

        /**
         * constructor
         *
         * @param fileName file name
         * @param byteArrayOutputStream byte array output stream
         */
        public FileBytesInfo(String fileName, ByteArrayOutputStream byteArrayOutputStream) {
            this.fileName = fileName;
            this.byteArrayOutputStream = byteArrayOutputStream;
        }

        /**
         * get file name
         *
         * @return file name
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * get byte array outputstream
         *
         * @return byte array outputstream
         */
        public ByteArrayOutputStream getByteArrayOutputStream() {
            return byteArrayOutputStream;
        }
    }
}
