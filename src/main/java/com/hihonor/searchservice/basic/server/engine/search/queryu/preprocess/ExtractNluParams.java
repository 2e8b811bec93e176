/*
 * Turns a gallery search query into NLU parameters as a task flow step. The query is read from the
 * task context or the step input, and the step is skipped when the query is empty or a text type
 * is already stored under ParseTextType.OUTPUT_KEY. Two holiday words are swapped for other
 * holiday words before NluManager analyses the query. For those queries the returned dates are
 * copied into fuzzy date-time entries, the main dates are overwritten with a fixed range, and the
 * last original time text gets the user's word back. Non-null results are stored in the context
 * under OUTPUT_KEY.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.nlu.NluManager;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.List;

public class ExtractNluParams extends TaskStep<GalleryIntentionResult.Params> {
    public static final String OUTPUT_KEY = "nluParams";
    private static final String TAG = "ExtractNluParams";
    private final QueryParseContext queryParseContext;
    private final String inputKey;

    public ExtractNluParams(final String inputKey, final QueryParseContext queryParseContext) {
        super(TAG, OUTPUT_KEY);
        this.queryParseContext = queryParseContext;
        this.inputKey = inputKey;
    }

    @Override
    protected GalleryIntentionResult.Params execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        // A context variable under inputKey takes precedence over the step input of the same key.
        String query = taskContext.containsVar(this.inputKey)
                ? taskContext.getVar(this.inputKey)
                : this.<String>getInput(this.inputKey);

        if (TextUtils.isEmpty(query)) {
            DSLog.it(TAG, "query is null, skip extract nluParams.");
            return null;
        }

        // A non-empty type means ParseTextType already classified the query, so NLU is skipped;
        // when that variable is absent, extraction proceeds.
        String textType = taskContext.containsVar(ParseTextType.OUTPUT_KEY)
                ? taskContext.getVar(ParseTextType.OUTPUT_KEY) : "";
        if (!TextUtils.isEmpty(textType)) {
            DSLog.it(TAG, "queryType:%s, skip extract nluParams.", textType);
            return null;
        }

        boolean needFuzzyDate = false;
        // Only the first matching branch applies, and replace changes every occurrence of the
        // word.
        if (query.contains("情人节")) {
            query = query.replace("情人节", "七夕节");
            DSLog.it(TAG, "Valentine's Day, need fuzzyDate.");
            needFuzzyDate = true;
        } else if (query.contains("新年")) {
            query = query.replace("新年", "春节");
            DSLog.it(TAG, "New Year's Day, need fuzzyDate.");
            needFuzzyDate = true;
        }

        String finalQuery = query;
        boolean finalNeedFuzzy = needFuzzyDate;
        // TimeTracker.ofMillis runs the analysis, reports its elapsed time under TAG and the
        // label, and returns the lambda's result.
        return TimeTracker.ofMillis(() -> {
            GalleryIntentionResult intention =
                    NluManager.getInstance().analyzeGalleryIntention(finalQuery, this.queryParseContext);
            GalleryIntentionResult.Params params = intention == null ? null : intention.getParams();
            // Both lists must be non-empty, because the fuzzy dates are built from dateTime and
            // the reverse swap edits the last userOrigTime entry.
            if (finalNeedFuzzy && params != null && params.dateTime.size() > 0 && params.userOrigTime.size() > 0) {
                // need fuzzyDate.
                List<GalleryIntentionResult.DateTime> newDateTime = new ArrayList<>();
                // Copies are made before updateDateTime overwrites the originals, so fuzzyDateTime
                // keeps the dates NLU returned.
                for (GalleryIntentionResult.DateTime dateTime : params.dateTime) {
                    GalleryIntentionResult.DateTime changeDateTime = new GalleryIntentionResult.DateTime();
                    changeDateTime.setEndDate(dateTime.endDate);
                    changeDateTime.setEndTime(dateTime.endTime);
                    changeDateTime.setStartDate(dateTime.startDate);
                    changeDateTime.setStartTime(dateTime.startTime);
                    changeDateTime.setDateTimeSlot(dateTime.dateTimeSlot);
                    newDateTime.add(changeDateTime);
                }
                params.setFuzzyDateTime(newDateTime);
                updateDateTime(finalQuery, params);

                // update userOrigTime value for rewrite.
                String userOrigTimeValue = params.userOrigTime.get(params.userOrigTime.size() - 1).time;
                if (!TextUtils.isEmpty(userOrigTimeValue)) {
                    // Checks the swapped query and restores the word the user typed: 七夕节 goes back
                    // to 情人节, and 春节 goes back to 新年.
                    if (finalQuery.contains("七夕节")) {
                        userOrigTimeValue = userOrigTimeValue.replace("七夕节", "情人节");
                    } else if (finalQuery.contains("春节")) {
                        userOrigTimeValue = userOrigTimeValue.replace("春节", "新年");
                    }
                    params.userOrigTime.get(params.userOrigTime.size() - 1).setTime(userOrigTimeValue);
                }
            }

            if (params != null) {
                taskContext.putVar(OUTPUT_KEY, params);
            }
            return params;
        }, TAG, "Ext nluParams");
    }

    /**
     * Rewrites dates in place, but only those of exactly ten characters, as in YYYY-MM-DD; the
     * year is their first four characters, and null entries are skipped.
     */
    private static void updateDateTime(String query, GalleryIntentionResult.Params params) {
        for (GalleryIntentionResult.DateTime dateTime : params.dateTime) {
            if (dateTime == null) {
                continue;
            }
            if (dateTime.startDate != null && dateTime.startDate.length() == 10) {
                String year = dateTime.startDate.substring(0, 4);
                dateTime.setStartDate(updateStartDate(year, query));
            }
            if (dateTime.endDate != null && dateTime.endDate.length() == 10) {
                String year = dateTime.endDate.substring(0, 4);
                dateTime.setEndDate(updateEndDate(year, query));
            }
        }
    }

    /**
     * Queries with 七夕节 start on year-02-14. Otherwise the start is the last day of the previous
     * year, so year N gives (N-1)-12-31, and Integer.parseInt needs a numeric year.
     */
    private static String updateStartDate(final String year, String query) {
        if (query.contains("七夕节")) {
            return String.join("-", year, "02", "14");
        } else {
            return String.join("-", String.valueOf(Integer.parseInt(year) - 1), "12", "31");
        }
    }

    /**
     * Queries with 七夕节 end on the same day they start. Otherwise the range ends on N-01-03, so the
     * 春节 window runs from (N-1)-12-31 to N-01-03.
     */
    private static String updateEndDate(final String year, String query) {
        if (query.contains("七夕节")) {
            return String.join("-", year, "02", "14");
        } else {
            return String.join("-", year, "01", "03");
        }
    }

}
