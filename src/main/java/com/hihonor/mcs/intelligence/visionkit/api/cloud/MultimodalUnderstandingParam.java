package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.graphics.Bitmap;

/**
 * 多模态理解参数
 */
public class MultimodalUnderstandingParam {
    // 超时时间
    private int timeOut;
    // 图片
    private Bitmap image;
    // 图片url
    private String imageUrl;
    // 文本
    private String text;
    // 上报requestId
    private String requestId;
    // 文本来源
    private String from;
    // 请求模式
    private RequestMode requestMode;
    // 多模态来源
    private DataSource dataSource;
    // 请求类型
    private RequestType requestType;
    // 地址请求最大个数
    private int requestAddressMaxCnt;
    // 是否是多模拖拽
    private boolean multimodalFlag;

    /**
     * 获取最大地址查询数量
     * @return 最大地址查询数量
     */
    public int getRequestAddressMaxCnt() {
        return requestAddressMaxCnt;
    }

    /**
     * 获取请求类型
     * @return 请求类型
     */
    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * 是否多模态
     * @return 是否多模态
     */
    public boolean isMultimodalFlag() {
        return multimodalFlag;
    }

    /**
     * 获取文本来源
     * @return 文本来源
     */
    public String getFrom() {
        return from;
    }

    /**
     * 获取图片URL
     * @return 图片URL
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 获取数据来源
     * @return 数据来源
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * 获取请求模式
     * @return 请求模式
     */
    public RequestMode getRequestMode() {
        return requestMode;
    }

    /**
     * 获取上报requestId
     * @return 上报requestId
     */
    public String getRequestId() {
        return requestId;
    }


    /**
     * 获取超时时间
     * @return 超时时间
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * 获取图片
     * @return 图片
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * 获取文本
     * @return 文本
     */
    public String getText() {
        return text;
    }

    /**
     * Values are copied once at build time, so later builder calls do not affect an already built
     * param. The Bitmap reference itself is shared, not duplicated.
     */
    private MultimodalUnderstandingParam(Builder builder) {
        this.timeOut = builder.timeOut;
        this.image = builder.image;
        this.text = builder.text;
        this.requestId = builder.requestId;
        this.requestMode = builder.requestMode;
        this.dataSource = builder.dataSource;
        this.imageUrl = builder.imageUrl;
        this.from = builder.from;
        this.requestType = builder.requestType;
        this.multimodalFlag = builder.multimodalFlag;
        this.requestAddressMaxCnt = builder.requestAddressMaxCnt;
    }

    /**
     * 多模态理解参数构建器
     */
    public static class Builder {
        // 超时时间
        private int timeOut;
        // 图片
        private Bitmap image;
        // 图片url
        private String imageUrl;
        // 文本
        private String text;
        // 上报requestId
        private String requestId;
        // 文本来源
        private String from;
        // 数据来源
        private DataSource dataSource;
        // 请求模式
        private RequestMode requestMode;
        // 请求类型
        private RequestType requestType;
        // 是否多模态拖拽
        private boolean multimodalFlag;
        // 最大地址查询数量
        private int requestAddressMaxCnt;

        /**
         * 设置超时时间
         * @param timeOut 超时时间
         * @return 多模态理解参数构建器
         */
        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * 设置输入图片
         * @param bitmap 图片
         * @param inputDataSource 数据来源
         * @param inputFrom 文本来源
         * @return 多模态理解参数构建器
         */
        public Builder setImage(Bitmap bitmap, DataSource inputDataSource, String inputFrom) {
            // Both image setters and setText overwrite dataSource, so the last of these calls
            // decides it. Both image setters also overwrite from.
            this.image = bitmap;
            this.dataSource = inputDataSource;
            this.from = inputFrom;
            return this;
        }

        /**
         * 设置输入图片
         * @param imageUrl 图片URL
         * @param inputDataSource 图片来源
         * @param inputFrom 文本来源
         * @return 多模态理解参数构建器
         */
        public Builder setImage(String imageUrl, DataSource inputDataSource, String inputFrom) {
            // This fills imageUrl, not image. A Bitmap set earlier stays in place, so both may be
            // present in one param.
            this.imageUrl = imageUrl;
            this.dataSource = inputDataSource;
            this.from = inputFrom;
            return this;
        }


        /**
         * 设置输入文本
         * @param text 文本
         * @param inputDataSource 数据来源
         * @return 多模态理解参数构建器
         */
        public Builder setText(String text, DataSource inputDataSource) {
            // Only dataSource is changed here; from keeps whatever an image setter left.
            this.text = text;
            this.dataSource = inputDataSource;
            return this;
        }

        /**
         * 设置上报requestId
         * @param requestId 上报requestId
         * @return 多模态理解参数构建器
         */
        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * 设置请求模式
         * @param inputRequestMode 请求模式
         * @return 多模态理解参数构建器
         */
        public Builder setRequestMode(RequestMode inputRequestMode) {
            this.requestMode = inputRequestMode;
            return this;
        }

        /**
         * 设置请求类型
         * @param requestType 请求类型
         * @return 多模态理解参数构建器
         */
        public Builder setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        /**
         * 设置是否多模态拖拽
         * @param multimodalFlag 是否多模态拖拽
         * @return 多模态理解参数构建器
         */
        public Builder setMultimodalFlag(boolean multimodalFlag) {
            this.multimodalFlag = multimodalFlag;
            return this;
        }

        /**
         * 设置最大地址查询数量
         * @param cnt 最大地址查询数量
         * @return 多模态理解参数构建器
         */
        public Builder setRequestAddressMaxCnt(int cnt) {
            this.requestAddressMaxCnt = cnt;
            return this;
        }


        /**
         * 构建多模态理解参数
         * @return 多模态理解参数
         */
        public MultimodalUnderstandingParam build() {
            return new MultimodalUnderstandingParam(this);
        }
    }

    /**
     * 请求模式
     */
    public enum RequestMode {
        /**
         * 默认模式
         */
        DEFAULT(0),
        /**
         * 更多进入
         */
        MORE_INFO(1);

        private final int value;

        RequestMode(int value) {
            this.value = value;
        }

        /**
         * 获取枚举值
         * @return 枚举值
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 数据来源
     */
    public enum DataSource {
        /**
         * 截屏
         */
        SCREEN_SHOOT(0),
        /**
         * 从view提取
         */
        EXTRACT_FROM_VIEW(1),
        /**
         * 拖拽剪贴板
         */
        DRAG_CLIP_DATA(2);

        private final int value;

        DataSource(int value) {
            this.value = value;
        }

        /**
         * 获取枚举值
         * @return 枚举值
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 请求类型
     */
    public enum RequestType {
        /**
         * 地址请求
         */
        ADDRESS(0);

        private final int value;

        RequestType(int value) {
            this.value = value;
        }

        /**
         * 获取枚举值
         * @return 枚举值
         */
        public int getValue() {
            return value;
        }
    }
}
