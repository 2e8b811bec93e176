package com.hihonor.searchservice.server.controller.tasker.util;

import android.os.Process;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.SearchResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers shared by the index tasks: the service's own client identity, task status from an
 * engine response, and the CLIP model versions stored in an index.
 */
public class IndexTaskUtils {
    private static final String TAG = "IndexTaskUtils";

    private static final String MODEL_VERSION = "model_version";

    private static final String SEGMENTS = "segments";

    private IndexTaskUtils() {
    }

    /**
     * Identity under which the service writes an app's index: the package, the user and this
     * process, with permission granted.
     */
    public static ClientInfo getClientInfo(String pkgName, int userId) {
        ClientInfo clientInfo = new ClientInfo(Process.myPid(), pkgName, pkgName, userId);
        clientInfo.setPermission(true);
        return clientInfo;
    }

    /**
     * A successful response finishes the task; anything else fails it.
     */
    public static IndexTaskStatus responseResults(Response response) {
        // A null response counts as a failure.
        if (response != null && response.successful()) {
            return IndexTaskStatus.SUCCEED;
        }
        DSLog.et(TAG, "index task failed: %s", response == null ? "null response" : response.message());
        return IndexTaskStatus.FAILED;
    }

    /**
     * Deletes every document of the package's index.
     */
    public static void deleteIndexByQuery(String pkgName, ClientInfo clientInfo, SearchServiceCore core) {
        // matchAll empties the whole index that belongs to the package. The index itself stays.
        Response response = core.deleteByQuery(clientInfo, PkgNameUtils.getIndexNameByPkgName(pkgName),
                Query.of(q -> q.matchAll()));
        DSLog.it(TAG, "delete all of %s: %s", pkgName, response.successful());
    }

    /**
     * Every document of an index, read straight from the engine, for comparing with a package's
     * migration data.
     */
    public static SearchResponse searchAll(String pkgName, String indexName, String userId) {
        DSLog.it(TAG, "search all of %s for %s", indexName, pkgName);
        // Each call opens its own Smartsearch, and try-with-resources closes it before returning.
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Integer.MAX_VALUE asks for every hit in one response instead of a default page.
            return smartsearch.search(SearchRequest.of(b -> b.index(indexName).query(q -> q.matchAll())
                    .size(Integer.MAX_VALUE)), userId);
        }
    }

    /**
     * The values of a field in the indexes, for example the model versions in "model_version".
     */
    public static Set<String> getClipModelVersionFromIndex(String[] domains, String userId, String field) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            Set<String> values = smartsearch.searchTerms(
                    SearchRequest.of(b -> b.index(Arrays.asList(domains))), userId,
                    Collections.singletonList(field)).get(field);
            // A field with no stored values comes back as null and is turned into an empty set.
            // Errors also give an empty set, so callers cannot tell "none" from "unreadable".
            return values == null ? new HashSet<>() : values;
        } catch (RuntimeException e) {
            DSLog.et(TAG, "get model versions error: %s", e.getMessage());
            return new HashSet<>();
        }
    }

    /**
     * The highest CLIP base model version in the indexes, 0 when none is stored and -1 when the
     * indexes cannot be read.
     */
    public static int getMaxClipBaseModelVersionFromIndex(String[] domains, String userId) {
        // max starts at 0, so negative versions never raise it and an empty index gives 0.
        int max = 0;
        try (Smartsearch smartsearch = new Smartsearch()) {
            Set<String> versions = smartsearch.searchTerms(
                    SearchRequest.of(b -> b.index(Arrays.asList(domains))), userId,
                    Collections.singletonList(MODEL_VERSION)).get(MODEL_VERSION);
            if (versions != null) {
                for (String version : versions) {
                    // A non-numeric version throws NumberFormatException, which is a
                    // RuntimeException, so the method returns -1 as it does for a read error.
                    max = Math.max(max, Integer.parseInt(version));
                }
            }
        } catch (RuntimeException e) {
            DSLog.et(TAG, "get max model version error: %s", e.getMessage());
            return -1;
        }
        return max;
    }

    /**
     * Number of photos whose field holds the version.
     */
    public static long getEveryVersionNumber(String version, String[] domains, String userId, String field) {
        return count(domains, userId, Query.of(q -> q.term(t -> t.field(field).value(version))));
    }

    /**
     * Number of videos with a segment whose field holds the version.
     */
    public static long getEveryVersionNumberFromVideo(String version, String[] domains, String userId,
            String field) {
        // segments is nested, so the term has to run inside a nested query with the full path. For
        // example, field "model_version" is matched as "segments.model_version".
        return count(domains, userId, Query.of(q -> q.nested(n -> n.field(SEGMENTS)
                .query(nq -> nq.term(t -> t.field(SEGMENTS + "." + field).value(version))))));
    }

    private static long count(String[] domains, String userId, Query query) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            SearchResponse response = smartsearch.search(
                    SearchRequest.of(b -> b.index(Arrays.asList(domains)).query(query).size(0)), userId);
            // A failed response and an exception both give 0, the same as a real count of zero.
            return response.successful() ? response.total() : 0L;
        } catch (RuntimeException e) {
            DSLog.et(TAG, "count error: %s", e.getMessage());
            return 0L;
        }
    }
}
