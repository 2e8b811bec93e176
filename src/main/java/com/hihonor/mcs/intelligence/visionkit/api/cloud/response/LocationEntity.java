package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * A location entity of the cloud answer; the address level tells a fuzzy or invalid address.
 */
public class LocationEntity {
    /**
     * All fields start null, so getName and getAddress may return null.
     */
    private String name;
    private String type;
    private String address;
    /**
     * The level is kept as raw text, and this class does not interpret it.
     */
    private String addressLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressLevel(String addressLevel) {
        this.addressLevel = addressLevel;
    }
}
