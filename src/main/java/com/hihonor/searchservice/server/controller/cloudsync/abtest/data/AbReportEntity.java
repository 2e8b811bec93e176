/*
 * Keeps three string fields, each reached only through its own getter and setter. Each starts as
 * an empty string, so a report built without the setters carries empty values, not null.
 */
package com.hihonor.searchservice.server.controller.cloudsync.abtest.data;

/**
 * The AB-test fields of a report; empty strings when no experiment applies.
 */
public class AbReportEntity {
    /**
     * None of the setters checks its argument, so a caller can still store null in any field.
     */
    private String acCloud = "";
    private String policyId = "";
    private String groupId = "";

    public String getAcCloud() {
        return acCloud;
    }

    public void setAcCloud(String acCloud) {
        this.acCloud = acCloud;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
