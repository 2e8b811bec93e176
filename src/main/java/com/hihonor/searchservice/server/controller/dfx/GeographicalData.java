package com.hihonor.searchservice.server.controller.dfx;

/**
 * The phone's region from the data platform, parsed from its JSON answer.
 */
public class GeographicalData {
    /**
     * May be null when the answer carries no province.
     */
    private String province;

    public String getProvince() {
        return province;
    }
}
