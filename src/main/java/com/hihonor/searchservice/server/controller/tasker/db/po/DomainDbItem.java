package com.hihonor.searchservice.server.controller.tasker.db.po;

import java.util.Objects;

/**
 * record table structure
 */
public class DomainDbItem {
    public String domain;
    public String owner;
    public String description;
    public String extend;

    /**
     * constructor
     *
     * @param domain the name of domain
     * @param owner the name of owner
     * @param description the description of domain
     * @param extend the extend string
     */
    public DomainDbItem(final String domain, final String owner, final String description, final String extend) {
        Objects.requireNonNull(domain, "domain is marked non-null but is null");
        this.domain = domain;
        this.owner = owner;
        this.description = description;
        this.extend = extend;
    }
}
