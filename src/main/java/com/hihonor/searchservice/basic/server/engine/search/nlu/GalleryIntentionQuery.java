package com.hihonor.searchservice.basic.server.engine.search.nlu;

/**
 * Request sent as JSON to the gallery NLU: the query text and the time it was asked, against
 * which relative times such as "yesterday" are resolved.
 */
public class GalleryIntentionQuery {
    /**
     * query
     */
    public String query;

    /**
     * timestamp in milliseconds
     */
    public long timestamp;

    /**
     * Pass the moment the query was asked, in epoch milliseconds; relative times in query are
     * resolved against it.
     */
    public GalleryIntentionQuery(String query, long timestamp) {
        this.query = query;
        this.timestamp = timestamp;
    }
}
