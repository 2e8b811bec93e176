/*
 * Pairs an app package name with the MD5 of its signing signature and gives the pair value
 * equality, so it can serve as a set element or map key.
 */
package com.hihonor.searchservice.server.controller.cloudsync.bean;

import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.Objects;

/**
 * 应用包名签名信息
 *
 */
public class AppSignedInfo {
    /** 应用包名 */
    public String pkgName;

    /** 签名值的md5 */
    public String sign;

    public AppSignedInfo(String pkgName, String sign) {
        this.pkgName = pkgName;
        this.sign = sign;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An empty sign or pkgName on this side makes every comparison false except with the same
        // reference; hashCode still hashes the raw fields.
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(pkgName) || o == null) {
            return false;
        }
        AppSignedInfo appSignedInfo = (AppSignedInfo) o;
        return TextUtils.equals(sign, appSignedInfo.sign) && TextUtils.equals(pkgName, appSignedInfo.pkgName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkgName, sign);
    }
}
