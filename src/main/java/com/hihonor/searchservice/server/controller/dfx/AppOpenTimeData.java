package com.hihonor.searchservice.server.controller.dfx;

/**
 * One app's open time from the data platform, parsed from its JSON answer. No caller reads an
 * entry's fields, so none are kept.
 */
public class AppOpenTimeData {
}
