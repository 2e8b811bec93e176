/*
 * Request parameters for image enhancement: an int mode, an image URI, a VisionImage and a session
 * id. Callers fill the nested Builder through chained setters and call build, which copies the
 * four values into a new parameter object. The object's own setters can still change those values
 * afterwards.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;

/**
 * 图片增强参数
 *
 */
public class ImageEnhanceParameter {
    private int enhanceMode;

    private String uri;

    private VisionImage visionImage;

    private String sessionId;

    /**
     * Reads the builder's fields at call time, so setter calls on the builder made later do not
     * reach this object.
     */
    public ImageEnhanceParameter(Builder builder) {
        this.enhanceMode = builder.enhanceMode;
        this.uri = builder.uri;
        this.visionImage = builder.visionImage;
        this.sessionId = builder.sessionId;
    }

    public int getEnhanceMode() {
        return enhanceMode;
    }

    public void setEnhanceMode(int enhanceMode) {
        this.enhanceMode = enhanceMode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public VisionImage getVisionImage() {
        return visionImage;
    }

    public void setVisionImage(VisionImage visionImage) {
        this.visionImage = visionImage;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * ImageEnhanceParameter Builder
     *
     */
    public static class Builder {
        private int enhanceMode;

        private String uri;

        private VisionImage visionImage;

        private String sessionId;

        public Builder setEnhanceMode(int enhanceMode) {
            this.enhanceMode = enhanceMode;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setVisionImage(VisionImage visionImage) {
            this.visionImage = visionImage;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * No field is checked: unset ones stay 0 or null, and one builder can build several
         * objects.
         */
        public ImageEnhanceParameter build() {
            return new ImageEnhanceParameter(this);
        }
    }
}
