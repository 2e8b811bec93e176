/*
 * Builds the GlobalSwitch for a query from cloud-synced semantic config and a launcher-derived app
 * title list kept in SharedPreferences. An init request takes a fixed path: it refreshes the
 * stored app title set from the launcher index and returns a switch with contacts, semantic and
 * contact sort on. Other requests check the query against config black lists and the stored app
 * set to decide whether semantic search is on and whether results need converting. Missing config
 * or a runtime error yields a switch with semantic disabled.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.preprocess;

import android.content.SharedPreferences;

import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.GlobalSemanticConfig;
import com.hihonor.searchservice.server.controller.cloudsync.globalemantic.GlobalConfigEntity;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Global semantic configuration query preprocessing.
 *
 */
public class GlobalSemanticPreprocess {

    /**
     * Output key.
     */
    public static final String OUTPUT_KEY = "GlobalPreprocess";

    private static final String TAG = "GlobalSemanticPreprocess";

    /**
     * SharedPreferences file that holds the stored app title set and its last update time.
     */
    private static final String GLOBAL_SP = "global_semantic";

    private static final String APP_SORT_BLACKS = "apps_blacks";

    private static final String APP_UPDATE_TIME = "apps_last_update_time";

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * Request name, compared case-insensitively, that marks an init search.
     */
    private static final String INIT = "init";

    private GlobalSemanticPreprocess() {
    }

    /**
     * Get global semantic switch status.
     *
     * @param originalQuery Original query text.
     * @param queryParseContext Preprocess context.
     * @return Global semantic switch status.
     */
    public static GlobalSwitch extractSwitchStatus(String originalQuery, QueryParseContext queryParseContext) {
        try {
            // Each link in the chain is null-checked so a partial context falls through to the
            // normal path instead of failing.
            if (queryParseContext != null
                    && queryParseContext.getSearchExecutionContext() != null
                    && queryParseContext.getSearchExecutionContext().getSearchRequest() != null
                    && INIT.equalsIgnoreCase(
                    queryParseContext.getSearchExecutionContext().getSearchRequest().name())) {
                DSLog.it(TAG, "init search request");
                // Refreshes the stored app title set before building the init switch; needChange
                // is left at the builder's default.
                updateAppBlackList();
                return new GlobalSwitch.Builder().contactsEnabled(true)
                        .semanticEnabled(true)
                        .isInitSearch(true)
                        .contactSortEnabled(true)
                        .userId(UserUtils.getCurrentUserId())
                        .build();
            }
            GlobalConfigEntity globalConfig = GlobalSemanticConfig.getInstance().getLastConfig();
            if (globalConfig == null) {
                DSLog.it(TAG, "no config found");
                // Without config, only semantic is set explicitly; other fields keep the builder's
                // defaults.
                return new GlobalSwitch.Builder().semanticEnabled(false).build();
            }
            // Black lists are matched on the whole original query text, not on tokens.
            boolean isInSettingBlack = globalConfig.getSettingsSemanticBlackList().contains(originalQuery);
            boolean isAlphaOnly = SearchUtil.isContainsAlphabetOnly(originalQuery);
            boolean isInAppsBlack = globalConfig.getAppsSemanticBlackList().contains(originalQuery);
            boolean isSemanticEnabled;
            // Example: query "abc" is alphabet-only, so with the phoneticize switch off semantic
            // is disabled even when no black list contains it.
            if (isInSettingBlack || isInAppsBlack || (isAlphaOnly && !globalConfig.isPhoneticizeSwitch())) {
                DSLog.it(TAG, "global semantic disabled");
                isSemanticEnabled = false;
            } else {
                DSLog.it(TAG, "global semantic enabled");
                isSemanticEnabled = true;
            }
            boolean isContactsEnabled = globalConfig.isContactsSwitch();

            // Reads the set last written by updateAppBlackList; an empty set is used if none was
            // stored yet.
            boolean isInAppSortBlack = getAppSortBlackList().contains(originalQuery);
            boolean isInSettingSortBlack = globalConfig.getSettingsSortBlackList().contains(originalQuery);
            boolean isNeedChange = false;
            // Example: an alphabet-only query with the phoneticize sort switch on sets needChange
            // even when neither sort black list contains it.
            if (isInAppSortBlack || isInSettingSortBlack
                    || (globalConfig.isPhoneticizeSortSwitch() && isAlphaOnly)) {
                DSLog.it(TAG, "is need convert results");
                isNeedChange = true;
            }
            DSLog.it(TAG, "isInAppsBlack: %s, isAlphaOnly: %s, isInSettingBlack: %s, "
                            + "isContactsEnabled: %s, isInAppSortBlack: %s, isInSettingSortBlack: %s.",
                    isInAppsBlack, isAlphaOnly, isInSettingBlack, isContactsEnabled,
                    isInAppSortBlack, isInSettingSortBlack);
            return new GlobalSwitch.Builder().contactsEnabled(isContactsEnabled)
                    .semanticEnabled(isSemanticEnabled)
                    .needChange(isNeedChange)
                    .contactSortEnabled(globalConfig.isContactsSortSwitch())
                    .isInitSearch(false)
                    .userId(UserUtils.getCurrentUserId())
                    .build();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; the fallback disables semantic like the no-config
            // case.
            DSLog.it(TAG, "global_semantic_preprocess exception: ", e.getMessage());
            return new GlobalSwitch.Builder().semanticEnabled(false).build();
        }
    }

    /**
     * Lists every launcher document's title, keeps non-empty titles missing from the config's app
     * sort white list, and stores that set with the current time as its update time.
     */
    private static void updateAppBlackList() {
        SharedPreferences preferences = EnvUtil.getInstance().getContext().getSharedPreferences(GLOBAL_SP, 4);
        long lastUpdateTime = preferences.getLong(APP_UPDATE_TIME, 0);
        if (System.currentTimeMillis() - lastUpdateTime > ONE_DAY
                || System.currentTimeMillis() - lastUpdateTime < ONE_DAY) {
            try (Smartsearch smartsearch = new Smartsearch()) {
                // match_all with size Integer.MAX_VALUE fetches all launcher documents, loading
                // only the title field.
                SearchResponse searchResponse = smartsearch.search(SearchRequest.of(
                        request -> request.query(query -> query.matchAll())
                                .storedFields("title")
                                .index("com.hihonor.android.launcher")
                                .size(Integer.MAX_VALUE)), String.valueOf(UserUtils.getCurrentUserId()));
                // The set is built fresh each run, so titles no longer in the launcher index drop
                // out of the stored set.
                Set<String> blacks = new HashSet<>();
                GlobalConfigEntity globalConfig = GlobalSemanticConfig.getInstance().getLastConfig();
                if (searchResponse != null && searchResponse.successful() && !searchResponse.hits().isEmpty()) {
                    for (HitDoc doc: searchResponse.hits()) {
                        String title = doc.doc().getAsString("title");
                        if (!TextUtils.isEmpty(title)
                                && !globalConfig.getAppsSortWhiteList().contains(title)) {
                            blacks.add(title);
                        }
                    }
                }
                DSLog.it(TAG, "apps black size: " + blacks.size());
                // The set and timestamp are written together through apply, which persists
                // asynchronously.
                preferences.edit().putStringSet(APP_SORT_BLACKS, blacks)
                        .putLong(APP_UPDATE_TIME, System.currentTimeMillis()).apply();
            } catch (Exception e) {
                DSLog.wt(TAG, "updateAppBlackList exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the stored title set, or a new empty set when nothing has been stored.
     */
    private static Set<String> getAppSortBlackList() {
        SharedPreferences preferences = EnvUtil.getInstance().getContext().getSharedPreferences(GLOBAL_SP, 4);
        return preferences.getStringSet(APP_SORT_BLACKS, new HashSet<>());
    }
}
