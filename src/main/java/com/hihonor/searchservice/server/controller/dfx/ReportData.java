package com.hihonor.searchservice.server.controller.dfx;

/**
 * Common entry point for every report bean. The event id picks the cloud event, and each
 * implementation decides which channels it uses.
 */
public interface ReportData {
    /**
     * Reports the data to the cloud.
     *
     * @param eventId eventId
     */
    void reportToCloud(int eventId);
}
