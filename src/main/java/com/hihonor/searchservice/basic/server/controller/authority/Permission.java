/*
 * Immutable record saying which calling package holds which permission string on a given domain.
 */
package com.hihonor.searchservice.basic.server.controller.authority;

/**
 * 权限信息
 */
public class Permission {
    /**
     * 能力域名称
     */
    private final String domain;

    /**
     * 授权方包名
     */
    private final String callingPkgName;

    /**
     * 权限
     */
    private final String permission;

    /**
     * Values are stored unchecked; null is kept as is.
     */
    public Permission(String domain, String callingPkgName, String permission) {
        this.domain = domain;
        this.callingPkgName = callingPkgName;
        this.permission = permission;
    }

    public String getDomain() {
        return domain;
    }

    public String getCallingPkgName() {
        return callingPkgName;
    }

    public String getPermission() {
        return permission;
    }
}
