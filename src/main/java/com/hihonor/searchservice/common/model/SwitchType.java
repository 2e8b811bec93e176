package com.hihonor.searchservice.common.model;

/**
 * Switches a caller may set; the type string is part of the stored preference key.
 */
public enum SwitchType {
    /**
     * Changing a type string orphans values stored under the old key.
     */
    NETWORK_SWITCH("network_switch"),
    DATA_ACCESS("data_access");

    private final String type;

    SwitchType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
