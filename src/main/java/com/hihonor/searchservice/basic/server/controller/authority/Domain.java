/*
 * Immutable holder for a capability domain: its name, owning package, description and an extension
 * string, all fixed at construction.
 */
package com.hihonor.searchservice.basic.server.controller.authority;

/**
 * 能力域信息
 */
public class Domain {
    /**
     * 能力域名称
     */
    private final String domain;

    /**
     * 拥有者包名
     */
    private final String owner;

    /**
     * 能力域描述信息
     */
    private final String description;

    /**
     * 扩展字段
     */
    private final String extend;

    /**
     * Stores the arguments as given, with no null or format checks.
     */
    public Domain(String domain, String owner, String description, String extend) {
        this.domain = domain;
        this.owner = owner;
        this.description = description;
        this.extend = extend;
    }

    public String getDomain() {
        return domain;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public String getExtend() {
        return extend;
    }
}
