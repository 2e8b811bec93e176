/*
 * Request for a service-right query naming one feature, sent as a Bundle with a single key_feature
 * string. toBundle writes the feature and fromBundle reads it back. ServiceFeature lists two
 * feature names.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageenhance;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Optional;

/**
 * 权益查询请求参数实体
 *
 */
public class ServiceRightQueryParam {
    private static final String KEY_FEATURE = "key_feature";

    private String feature;

    public ServiceRightQueryParam(String feature) {
        this.feature = feature;
    }

    /**
     * 构建ServiceRightQueryParam
     *
     * @param bundle 请求Bundle
     * @return 请求Optional
     */
    public static Optional<ServiceRightQueryParam> fromBundle(Bundle bundle) {
        if (bundle == null) {
            return Optional.empty();
        }
        String feature = bundle.getString(KEY_FEATURE);
        // A null Bundle or a null or empty feature yields an empty Optional, so a present Optional
        // from fromBundle carries a non-empty feature.
        if (TextUtils.isEmpty(feature)) {
            return Optional.empty();
        }
        return Optional.of(new ServiceRightQueryParam(feature));
    }

    /**
     * 获取功能名
     *
     * @return 功能名
     */
    public String getFeature() {
        return feature;
    }

    /**
     * 设置功能名
     *
     * @param feature 功能名
     */
    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * 转换为Bundle
     *
     * @return bunlde实例
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // A null feature is still put, so fromBundle on this Bundle returns empty.
        bundle.putString(KEY_FEATURE, feature);
        return bundle;
    }

    /**
     * 功能列表
     *
     */
    public interface ServiceFeature {
        /**
         * 普通图像增强
         */
        String FEATURE_NORMAL_ENHANCE = "normal_enhance";
        /**
         * 电话增强
         */
        String FEATURE_TELEPHONE_ENHANCE = "telephone_enhance";
    }
}
