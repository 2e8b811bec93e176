/*
 * Carries a type label fixed at construction and read through getType; the no-argument constructor
 * sets it to "default".
 */
package com.hihonor.searchservice.server.controller.dfx.status;

public class SearchStatus {
    private String type;

    public SearchStatus() {
        this.type = "default";
    }

    public SearchStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

}
