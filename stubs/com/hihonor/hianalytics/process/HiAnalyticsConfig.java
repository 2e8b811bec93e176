// Stand-in for the HiAnalytics SDK: an instance's upload settings.
package com.hihonor.hianalytics.process;

public final class HiAnalyticsConfig {
    final String collectUrl;

    final String udid;

    final int autoReportThreshold;

    private HiAnalyticsConfig(Builder builder) {
        collectUrl = builder.collectUrl;
        udid = builder.udid;
        autoReportThreshold = builder.autoReportThreshold;
    }

    public static final class Builder {
        private String collectUrl;

        private String udid;

        private int autoReportThreshold;

        public Builder setCollectURL(String url) {
            collectUrl = url;
            return this;
        }

        public Builder setUdid(String id) {
            udid = id;
            return this;
        }

        /**
         * Stored events of one type that start a report by themselves; 0 for never.
         */
        public Builder setAutoReportThreshold(int threshold) {
            autoReportThreshold = threshold;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
