package com.hihonor.intellianalytics.unifiedaccess.access;

import java.io.File;
import java.util.List;

/**
 * access request file
 */
public class IntelliAccessFileRequest {
    private String metaData;
    private List<File> files;

    /**
     * constructor
     *
     * @param builder builder
     */
    public IntelliAccessFileRequest(Builder builder) {
        // Fields are copied from the builder as they are; no null or empty check on either.
        this.metaData = builder.metaData;
        this.files = builder.files;
    }

    /**
     * get meta data
     *
     * @return meta data
     */
    public String getMetaData() {
        return metaData;
    }

    /**
     * get list file
     *
     * @return list file
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * access request file builder
     */
    public static class Builder {
        private String metaData;
        private List<File> files;

        /**
         * set meta data
         *
         * @param metaData metadata
         * @return builder
         */
        public Builder setMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        /**
         * set files
         *
         * @param files files
         * @return builder
         */
        public Builder setFiles(List<File> files) {
            this.files = files;
            return this;
        }

        public IntelliAccessFileRequest build() {
            return new IntelliAccessFileRequest(this);
        }
    }
}
