/*
 * Produces the time entity for a query as a task step and stores it in the context under
 * timeEntity, where the query text step reads it. execute resolves a semantic info object and NLU
 * params by key, preferring context variables over step inputs. It uses semantic info first,
 * parses the NLU params when parseWhen is set, and otherwise yields an empty entity. Both paths
 * build parallel start and end time lists, with a single space marking a missing bound, plus time
 * terms and a date-time slot. The slot defaults to YMDP on the semantic path and to YMDT on the
 * NLU path.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 提取时间实体.
 */
public class ExtractTimeEntity extends TaskStep<TimeEntity> implements IExtractEntity<TimeEntity> {
    public static final String OUTPUT_KEY = "timeEntity";

    private static final String TAG = "ExtractTimeEntity";

    /**
     * When false and no semantic info is found, the NLU params are ignored.
     */
    private final boolean parseWhen;

    /**
     * nlu处理的参数.
     */
    private GalleryIntentionResult.Params nluParams;

    private final String nluParamsKey;

    /**
     * semanticInfo.
     */
    private MultiSemanticInfo semanticInfo;

    private final String semanticInfoKey;

    public ExtractTimeEntity(String nluParamsKey, String semanticInfoKey, boolean parseWhen) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = semanticInfoKey;
        this.parseWhen = parseWhen;
    }

    public ExtractTimeEntity(String nluParamsKey, boolean parseWhen) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = "";
        this.parseWhen = parseWhen;
    }

    @Override
    protected TimeEntity execute(TaskContext context, TaskCancelToken token) {
        if (!TextUtils.isEmpty(nluParamsKey)) {
            this.nluParams = (GalleryIntentionResult.Params) (context.containsVar(nluParamsKey)
                ? context.getVar(nluParamsKey) : getInput(nluParamsKey));
        }
        if (!TextUtils.isEmpty(semanticInfoKey)) {
            this.semanticInfo = (MultiSemanticInfo) (context.containsVar(semanticInfoKey)
                ? context.getVar(semanticInfoKey) : getInput(semanticInfoKey));
        }

        TimeEntity result;
        // Semantic info takes precedence even when parseWhen is true.
        if (semanticInfo != null) {
            result = getEntity(semanticInfo);
        } else if (parseWhen) {
            result = parseEntity(nluParams);
        } else {
            result = new TimeEntity.Builder().build();
        }
        context.putVar(OUTPUT_KEY, result);
        return result;
    }

    public TimeEntity getEntity(MultiSemanticInfo info) {
        if (info == null || info.getWhen() == null || info.getWhen().size() <= 0) {
            return new TimeEntity.Builder().build();
        }

        List<MultiSemanticInfo.When> whenList = info.getWhen();
        // Only the first when entry supplies the time term and the slot, while every non-null
        // entry contributes times.
        String topTimeTerm = whenList.get(0).getTimeTerm();
        String dateTimeSlot = whenList.get(0).getDateTimeSlot();

        List<String> startTimeList = new java.util.ArrayList<String>();
        List<String> endTimeList = new java.util.ArrayList<String>();
        whenList.forEach(when -> {
            if (when == null) {
                return;
            }
            String startTime = when.getStartTime();
            String endTime = when.getEndTime();
            boolean isStartNull = TextUtils.isEmpty(startTime);
            boolean isEndNull = TextUtils.isEmpty(endTime);
            // Entries with both bounds empty are dropped. Otherwise a missing bound becomes a
            // single space, so both lists stay the same length and index i pairs a start with an
            // end. Example: start "s1" with no end adds "s1" and " ".
            if (isStartNull && isEndNull) {
                return;
            }
            startTimeList.add(isStartNull ? " " : startTime);
            endTimeList.add(isEndNull ? " " : endTime);
        });

        // If every entry was dropped, the result is an empty entity with no default slot.
        if (startTimeList.isEmpty()) {
            return new TimeEntity.Builder().build();
        }

        // A null top term gives an empty term list.
        List<String> timeTerms = topTimeTerm == null ? new ArrayList<>() : Arrays.asList(topTimeTerm);
        return new TimeEntity.Builder().startTime(startTimeList).endTime(endTimeList)
            .timeTerms(timeTerms)
            .dateTimeSlot(TextUtils.isEmpty(dateTimeSlot) ? "YMDP" : dateTimeSlot).build();
    }

    @Override
    public TimeEntity parseEntity(GalleryIntentionResult.Params nluParams) {
        TimeEntity timeEntity = new TimeEntity.Builder().build();
        if (nluParams == null || nluParams.dateTime == null || nluParams.dateTime.isEmpty()) {
            DSLog.it(TAG, "nlu-timeInfo is null.");
            return timeEntity;
        }
        List<GalleryIntentionResult.DateTime> dateTime = nluParams.dateTime;
        // Times are built only when user original time entries exist; with dateTime present but no
        // such entries, the empty entity created above is returned.
        if (nluParams.userOrigTime.size() > 0) {
            List<String> startTimeList = new ArrayList<String>();
            List<String> endTimeList = new ArrayList<String>();
            Set<String> dateTimeSlotSet = new HashSet<String>();

            getDateInfo(startTimeList, endTimeList, dateTimeSlotSet, dateTime);
            List<GalleryIntentionResult.UserOrigTime> userOrigTime = nluParams.userOrigTime;
            List<String> userOrigTimeList = new ArrayList<String>();
            // Null entries and entries with empty text are skipped; the remaining texts become the
            // time terms.
            for (GalleryIntentionResult.UserOrigTime time : userOrigTime) {
                if (time == null || TextUtils.isEmpty(time.time)) {
                    continue;
                }
                userOrigTimeList.add(time.time);
            }
            String dateTimeSlot = getDateTimeSlot(dateTimeSlotSet);
            // When no usable range was found, the entity carries the empty lists but no terms or
            // slot.
            if (startTimeList.isEmpty() && endTimeList.isEmpty()) {
                DSLog.dt(TAG, "time entity is empty");
                timeEntity = new TimeEntity.Builder().startTime(startTimeList)
                    .endTime(endTimeList).build();
            } else {
                timeEntity = new TimeEntity.Builder().startTime(startTimeList)
                    .endTime(endTimeList).timeTerms(userOrigTimeList)
                    .dateTimeSlot(TextUtils.isEmpty(dateTimeSlot) ? "YMDT" : dateTimeSlot).build();
            }
        }
        return timeEntity;
    }

    private void getDateInfo(List<String> startTimeList, List<String> endTimeList,
        Set<String> dateTimeSlotSet, List<GalleryIntentionResult.DateTime> dateTime) {
        for (GalleryIntentionResult.DateTime time : dateTime) {
            if (time == null) {
                continue;
            }
            // A bound joins date and time with one space: startDate d and startTime t give "d t".
            // If either part is null, the bound becomes a single space. The slot is recorded
            // before the skip check below, so entries without any bound still contribute their
            // slot.
            String startTime = time.startDate == null || time.startTime == null
                ? " " : time.startDate + " " + time.startTime;
            String endTime = time.endDate == null || time.endTime == null
                ? " " : time.endDate + " " + time.endTime;
            if (!TextUtils.isEmpty(time.dateTimeSlot)) {
                dateTimeSlotSet.add(time.dateTimeSlot);
            }

            if (" ".equals(startTime) && " ".equals(endTime)) {
                continue;
            }
            startTimeList.add(startTime);
            endTimeList.add(endTime);
        }
    }

    /**
     * With several slots, the first in HashSet iteration order is taken and an error is logged; a
     * single slot is returned as is; an empty or null set gives YMDT.
     */
    private String getDateTimeSlot(Set<String> dateTimeSlotSet) {
        String dateTimeSlot = "";
        if (dateTimeSlotSet == null || dateTimeSlotSet.isEmpty()) {
            DSLog.it(TAG, "the number of dateTimeSlot is empty");
            dateTimeSlot = "YMDT";
        } else {
            if (dateTimeSlotSet.size() > 1) {
                DSLog.et(TAG, "the number of dateTimeSlot is greater than one");
                for (String key : dateTimeSlotSet) {
                    dateTimeSlot = key;
                    break;
                }
            } else {
                for (String key : dateTimeSlotSet) {
                    dateTimeSlot = key;
                }
            }
        }
        return dateTimeSlot;
    }
}
