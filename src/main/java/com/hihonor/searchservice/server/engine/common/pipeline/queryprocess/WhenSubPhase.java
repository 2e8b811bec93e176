/*
 * Turns time expressions in a query into time entities, and those entities into date range queries
 * on the show_date_taken field. getEntities runs a one-step task flow with ExtractTimeEntity,
 * using the NLU params captured at construction and the semantic info, and wraps the single result
 * in a list. createQueryByEntities turns entities that have time terms into boost-3 range clauses
 * named timeRecall. createFuzzyQueryByEntities first widens each entity through getFuzzyTimeEntity
 * and emits boost-1 clauses named timeFuzzy. Both builders return null when no entity yields a
 * clause, so callers must handle a missing query.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.engine.utils.TimeUtil;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTimeEntity;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.utils.TimesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The type argument binds the inherited sub-phase flow to TimeEntity; the public static builders
 * need no instance.
 */
public class WhenSubPhase extends CreateMultimodalSubPhase<TimeEntity> {
    private static final String TAG = "WhenSubPhase";
    /**
     * date format
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Milliseconds in one day, 24*60*60*1000 = 86,400,000; the seven-day cap on fuzzy widening is
     * built from it.
     */
    private static final long DAY_TO_MILLS = 24 * 60 * 60 * 1000;
    /**
     * Special-day words: if the joined semantic terms contain either one,
     * isNeedFuzzyTime(TimeEntity) returns true at once and skips the single-unit check.
     */
    private static final List<String> FUZZY_TIME_DAY = Arrays.asList("新年", "情人节");
    /**
     * Fuzzy words: a term that contains one of these, plus exactly one year, month or week marker
     * and no day marker, lifts the seven-day cap on widening.
     */
    private static final List<String> TIME_FUZZY_WORDS = Arrays.asList(
            "去年", "前年", "年前", "上月", "上个月", "月前", "个月前", "上周", "上星期", "上礼拜");

    /**
     * Reassigned on every getEntities call, so it holds only the latest result.
     */
    private List<TimeEntity> timeEntities;

    /**
     * Read once from the context at construction and passed as an input to every task flow this
     * instance runs.
     */
    private GalleryIntentionResult.Params nluParams;

    /**
     * construct with multimodal query context
     *
     * @param multimodalQueryContext multimodal query context
     */
    public WhenSubPhase(MultimodalQueryContext multimodalQueryContext) {
        super(multimodalQueryContext);
        this.nluParams = multimodalQueryContext.getNluParams();
    }

    /**
     * get TimeEntity from nlu parse result
     *
     * @param multiSemanticInfo multiSemantic Info
     * @return time entities for recall
     */
    @Override
    protected List<TimeEntity> getEntities(MultiSemanticInfo multiSemanticInfo) {
        timeEntities = new ArrayList<>();

        // The task has one sequential phase with one ExtractTimeEntity step. The step reads the
        // two named inputs and publishes its result as timeEntity, which execute returns.
        // needParse() is evaluated here and handed to the step.
        TimeEntity timeEntity = Task.<TimeEntity>of(taskBuilder -> taskBuilder.name("parseWhen")
                .context(new TaskContext())
                .input("nluParams", nluParams)
                .input("multiSemanticInfo", multiSemanticInfo)
                .mainStep(maintaskBuilder -> maintaskBuilder.sequence(
                        phaseBuilder ->
                                phaseBuilder.name("when")
                                        .outPutName("timeEntity")
                                        .steps(
                                                new ExtractTimeEntity("nluParams",
                                                        "multiSemanticInfo",
                                                        needParse())))))
                .execute();

        // The result is added even when it is null; createQueryByEntities skips null entries.
        timeEntities.add(timeEntity);

        return timeEntities;
    }

    @Override
    protected boolean needParse() {
        // Delegates to the query's own parseWhen flag.
        return multimodalQueryContext.query().parseWhen();
    }

    @Override
    protected List<TimeEntity> parseEntities() {
        // Runs the same task flow, with null as the semantic info input.
        return getEntities(null);
    }

    /**
     * create when query
     *
     * @param timeEntities timeEntities
     * @return time query
     */
    public static Query createQueryByEntities(List<TimeEntity> timeEntities) {
        BoolQuery.Builder builder = new BoolQuery.Builder();

        boolean matched = false;
        // Each usable entity adds one should clause with boost 3. Entities that are null or have
        // no time terms add nothing.
        for (TimeEntity timeEntity : timeEntities) {
            if (timeEntity != null && !timeEntity.getTimeTerms().isEmpty()) {
                builder.should(getRangeQuery(timeEntity, 3f));
                // 标记为时间召回
                builder.queryName("timeRecall");
                // queryName is only set inside the loop, so a name is applied only once a clause
                // exists; later entities set the same name again.
                matched = true;
            }
        }

        // Returning null rather than an empty bool query tells the caller that no time constraint
        // applies.
        return matched ? builder.build().toQuery() : null;
    }

    /**
     * createFuzzyQueryByEntity
     *
     * @param timeEntities time entity
     * @param nluParams nlu params
     * @return query
     */
    public static Query createFuzzyQueryByEntities(List<TimeEntity> timeEntities, GalleryIntentionResult.Params nluParams) {
        BoolQuery.Builder builder = new BoolQuery.Builder();

        boolean matched = false;
        // Entities are not filtered first here. getFuzzyTimeEntity returns an empty default entity
        // for null input, and the time-terms check below then drops it.
        for (TimeEntity entity : timeEntities) {
            // 按时间段泛化时间查询
            TimeEntity quReconfirmTimeEntity = getFuzzyTimeEntity(entity, nluParams);
            if (quReconfirmTimeEntity != null && !quReconfirmTimeEntity.getTimeTerms().isEmpty()) {
                // Boost 1 ranks widened matches below the boost-3 exact time clauses.
                builder.should(getRangeQuery(quReconfirmTimeEntity, 1f));
                // 标记为时间模糊召回
                builder.queryName("timeFuzzy");
                matched = true;
            }
        }

        return matched ? builder.build().toQuery() : null;
    }

    @Override
    public Query createQuery(List<TimeEntity> timeEntities) {
        return createQueryByEntities(timeEntities);
    }

    /**
     * Builds an entity from NLU date-times; it is used for special-day queries. With no
     * userOrigTime entries it returns a bare default entity. Otherwise the start and end strings
     * come from getDateInfo, the time terms from each non-empty userOrigTime.time, and the slot
     * from getDateTimeSlot.
     */
    private static TimeEntity buildTimeEntity(GalleryIntentionResult.Params params, List<GalleryIntentionResult.DateTime> dateTimes) {
        TimeEntity timeEntity = new TimeEntity.Builder().build();
        if (params.userOrigTime.size() > 0) {
            List<String> startTime = new ArrayList<>();
            List<String> endTime = new ArrayList<>();
            Set<String> dateTimeSlot = new HashSet<>();
            getDateInfo(startTime, endTime, dateTimeSlot, dateTimes);
            List<GalleryIntentionResult.UserOrigTime> userOrigTimes = params.userOrigTime;
            List<String> timeTerms = new ArrayList<>();
            for (GalleryIntentionResult.UserOrigTime userOrigTimeIntention : userOrigTimes) {
                if (userOrigTimeIntention != null
                        && !TextUtils.isEmpty(userOrigTimeIntention.time)) {
                    timeTerms.add(userOrigTimeIntention.time);
                }
            }

            String tmpDateSlot = getDateTimeSlot(dateTimeSlot);
            // With no usable ranges, the entity gets only the empty start and end lists, and no
            // time terms or slot are set.
            if (startTime.isEmpty() && endTime.isEmpty()) {
                DSLog.dt(TAG, "time entity is empty");
                timeEntity = new TimeEntity.Builder()
                        .startTime(startTime)
                        .endTime(endTime)
                        .build();
            } else {
                // YMDT is used as a fallback in case the chosen slot is empty.
                timeEntity = new TimeEntity.Builder()
                        .startTime(startTime)
                        .endTime(endTime)
                        .timeTerms(timeTerms)
                        .dateTimeSlot(TextUtils.isEmpty(tmpDateSlot) ? "YMDT" : tmpDateSlot)
                        .build();
            }
        }
        return timeEntity;
    }

    /**
     * Decides whether widening may exceed the seven-day cap. A missing start, end, slot or
     * semantic terms gives false, and special-day words give true. Otherwise the result needs both
     * a fuzzy word and a single-unit term. For example, 去年 contains only 年, has no day marker and
     * is a fuzzy word, so it gives true; 去年5月 has two units and gives false.
     */
    private static boolean isNeedFuzzyTime(TimeEntity originTimeEntity) {
        List<String> semanticsTermEntities = originTimeEntity.getSemanticsTerms();
        if (originTimeEntity.getStartTime() == null
                || originTimeEntity.getStartTime().isEmpty()
                || originTimeEntity.getEndTime() == null
                || originTimeEntity.getEndTime().isEmpty()
                || TextUtils.isEmpty(originTimeEntity.getDateTimeSlot())
                || semanticsTermEntities == null
                || semanticsTermEntities.isEmpty()) {
            return false;
        }
        // The terms are joined with no separator, so a marker that spans two adjacent terms still
        // matches.
        String termStringBuilder = String.join("", semanticsTermEntities);

        boolean isFuzzyDay = FUZZY_TIME_DAY
                .stream()
                .anyMatch(s -> termStringBuilder.contains(s));
        if (isFuzzyDay) {
            return true;
        }

        boolean isFuzzyWord = TIME_FUZZY_WORDS
                .stream()
                .anyMatch(s -> termStringBuilder.contains(s));

        return isNeedFuzzyTime(termStringBuilder) && isFuzzyWord;
    }

    /**
     * isNeedFuzzyTime
     *
     * @param str str
     * @return true or false
     */
    public static boolean isNeedFuzzyTime(String str) {
        // Counts the year, month and week groups, each at most once; the three week spellings
        // count as one group. Returns true only for exactly one group with no 日, 天 or 号. For
        // example, 上周 counts 1 and gives true, while 上周一天 is rejected because of 天.
        int dateLength = 0;
        if (str.contains("年")) {
            dateLength += 1;
        }
        if (str.contains("月")) {
            dateLength += 1;
        }
        if (str.contains("周") || str.contains("星期") || str.contains("礼拜")) {
            dateLength += 1;
        }
        boolean isContainsDay = str.contains("日") || str.contains("天") || str.contains("号");
        return dateLength == 1 && !isContainsDay;
    }

    /**
     * Adds one start string and one end string per non-null date-time, each built as date, space,
     * time. A side whose date or time is null becomes a single space. A pair is skipped only when
     * both sides are that space, so the two lists always grow together. Slots are collected even
     * from skipped pairs.
     */
    private static void getDateInfo(List<String> startTime, List<String> endTime, Set<String> dateTimeSlot,
                                    List<GalleryIntentionResult.DateTime> dateTimes) {
        String start;
        String end;
        for (GalleryIntentionResult.DateTime dateTime : dateTimes) {
            if (dateTime == null) {
                continue;
            }
            start = (dateTime.startDate != null && dateTime.startTime != null)
                    ? dateTime.startDate + " " + dateTime.startTime
                    : " ";
            end = (dateTime.endDate != null && dateTime.endTime != null)
                    ? dateTime.endDate + " " + dateTime.endTime
                    : " ";
            if (!TextUtils.isEmpty(dateTime.dateTimeSlot)) {
                dateTimeSlot.add(dateTime.dateTimeSlot);
            }
            if (" ".equals(start)
                    && " ".equals(end)) {
                continue;
            }
            startTime.add(start);
            endTime.add(end);
        }
    }

    /**
     * Reduces the collected slots to one string. No slots gives YMDT and one slot gives that slot.
     * Several slots log an error and keep the first one the HashSet iterates, whose order is not
     * defined.
     */
    private static String getDateTimeSlot(Set<String> dateTimeSlot) {
        String tmpDateSlot;
        if (dateTimeSlot == null || dateTimeSlot.isEmpty()) {
            DSLog.it(TAG, "the number of dateTimeSlot is empty");
            tmpDateSlot = "YMDT";
        } else {
            tmpDateSlot = "";
            int dateSlotSize = dateTimeSlot.size();
            if (dateSlotSize > 1) {
                DSLog.et(TAG, "the number of dateTimeSlot is greater than one");
                for (String value : dateTimeSlot) {
                    tmpDateSlot = value;
                    break;
                }
            } else {
                for (String value : dateTimeSlot) {
                    tmpDateSlot = value;
                }
            }
        }
        return tmpDateSlot;
    }

    /**
     * Missing lists or a missing slot yield an empty bool query rather than null, and
     * createQueryByEntities still adds that as a should clause.
     */
    private static Query getRangeQuery(TimeEntity timeEntity, float boost) {
        List<String> startTimeList = timeEntity.getStartTime();
        List<String> endTimeList = timeEntity.getEndTime();
        String dateTmpSlot = timeEntity.getDateTimeSlot();

        BoolQuery.Builder queryBuilder = new BoolQuery.Builder();
        if (startTimeList == null || startTimeList.isEmpty()
                || endTimeList == null || endTimeList.isEmpty()
                || TextUtils.isEmpty(dateTmpSlot)) {
            return queryBuilder.build().toQuery();
        }

        int startSize = startTimeList.size();
        int endTimeListSize = endTimeList.size();
        // Mismatched lists are cut to the shorter length, so each index still pairs a start with
        // its end.
        if (startSize != endTimeListSize) {
            DSLog.et(TAG, "Parse time occur exception: start time and end time are not of equal length");
            startSize = Math.min(startSize, endTimeListSize);
        }
        for (int index = 0; index < startSize; index++) {
            // Both ends are reformatted for the slot; the pair is skipped if either conversion
            // comes back empty.
            String startTime = TimesUtil.timeWithSlot(startTimeList.get(index), dateTmpSlot);
            String endTime = TimesUtil.timeWithSlot(endTimeList.get(index), dateTmpSlot);
            if (com.hihonor.smartsearch.dev.util.TextUtils.isEmpty(startTime)
                    || com.hihonor.smartsearch.dev.util.TextUtils.isEmpty(endTime)) {
                continue;
            }
            String dateformat = TimesUtil.slot2Format(dateTmpSlot);
            // Each pair becomes a range clause on show_date_taken, using the slot's format and the
            // caller's boost. All the clauses are added as should clauses of one bool query.
            queryBuilder.should(Query.of(queryBuilder1 -> queryBuilder1
                    .range(rangeQueryBuilder -> rangeQueryBuilder
                            .field("show_date_taken")
                            .format(dateformat)
                            .from(startTime)
                            .to(endTime)
                            .boost(boost))));
        }
        return queryBuilder.build().toQuery();
    }

    /**
     * 获取模糊时间实体
     *
     * @param originTimeEntity origin time entity
     * @param nluParams nlu params
     * @return fuzzy time entity
     */
    private static TimeEntity getFuzzyTimeEntity(TimeEntity originTimeEntity, GalleryIntentionResult.Params nluParams) {
        // Every exit that does not widen the range returns this default entity.
        TimeEntity fuzzyTimeEntity = new TimeEntity.Builder().build();
        if (originTimeEntity == null) {
            DSLog.it(TAG, "FuzzyTimeEntity is null, origin-one is null.");
            return fuzzyTimeEntity;
        }

        // Special-day terms take the NLU fuzzyDateTime ranges instead of widening. Without
        // nluParams or fuzzy date-times, the default entity is kept.
        if (isSpecialDaysFuzzyTimeQuery(originTimeEntity)) {
            // 特殊节日模糊处理
            if (nluParams != null && nluParams.fuzzyDateTime.size() > 0) {
                fuzzyTimeEntity = buildTimeEntity(nluParams, nluParams.fuzzyDateTime);
            }
            DSLog.it(TAG, "FuzzyTimeEntity, special-day entity.");
        } else {
            String dateTmpSlot = originTimeEntity.getDateTimeSlot();
            // Only an empty slot, or one containing Y, M or S, is widened. Any other slot falls
            // through to the default entity.
            if (TextUtils.isEmpty(dateTmpSlot)
                    || dateTmpSlot.contains("Y")
                    || dateTmpSlot.contains("M")
                    || dateTmpSlot.contains("S")) {
                // The widening margin is computed from the first pair only, then applied to every
                // pair.
                List<String> startTimeList = originTimeEntity.getStartTime();
                List<String> endTimeList = originTimeEntity.getEndTime();
                if (startTimeList == null || startTimeList.isEmpty()
                        || endTimeList == null || endTimeList.isEmpty()) {
                    return fuzzyTimeEntity;
                }
                // 开始时间，单位：毫秒
                long startTime = TimeUtil.getStringToDate(startTimeList.get(0), TIME_FORMAT, 0);
                // 结束时间，单位：毫秒
                long endTime = TimeUtil.getStringToDate(endTimeList.get(0), TIME_FORMAT, 0);

                // The margin is the range length times the Hyperparameter base. For example, with
                // a base of 0.5, a one-day range gives a 12-hour margin, so the start moves 12
                // hours earlier and the end 12 hours later.
                boolean needFuzzyTime = isNeedFuzzyTime(originTimeEntity);
                // 按超参数比例泛化时间段，单位：毫秒
                long diffMills = (long) ((endTime - startTime) * Hyperparameter.getInstance().getTimeFuzzyBase());
                // 非模糊时间的最大泛化值：7天
                long maxFuzzyTimeMills = 7 * DAY_TO_MILLS;
                // Unless isNeedFuzzyTime allows it, the margin is capped at 604,800,000 ms, which
                // is seven days. With a base of 1, a 30-day range therefore widens by only 7 days
                // on each side.
                if (!needFuzzyTime) {
                    diffMills = Math.min(diffMills, maxFuzzyTimeMills);
                }

                // A zero or negative margin, for example when start equals end, leaves the default
                // entity.
                if (diffMills > 0) {
                    List<String> fuzzyStartTimes = new ArrayList<>();
                    List<String> fuzzyEndTimes = new ArrayList<>();
                    // Walks the start list and reads the end list at the same index, so it relies
                    // on both lists having equal length.
                    for (int startIndex = 0; startIndex < startTimeList.size(); startIndex++) {
                        // 获取泛化的开始时间: 毫秒转化成固定时间
                        fuzzyStartTimes.add(TimeUtil.getFullDate(TimeUtil.getStringToDate(startTimeList.get(startIndex),
                                TIME_FORMAT, 0) - diffMills));

                        // 获取泛化的结束时间: 毫秒转化成固定时间
                        fuzzyEndTimes.add(TimeUtil.getFullDate(TimeUtil.getStringToDate(endTimeList.get(startIndex),
                                TIME_FORMAT, 0) + diffMills));
                    }
                    // Guards the log line below, which reads index 0 of both lists.
                    if (fuzzyStartTimes.size() < 1 || fuzzyEndTimes.size() != fuzzyStartTimes.size()) {
                        return fuzzyTimeEntity;
                    }
                    // 日志打印
                    DSLog.dt(TAG, "start:%s, end:%s(%s)", fuzzyStartTimes.get(0),
                            fuzzyEndTimes.get(0), fuzzyStartTimes.size());
                    // Time terms and slot are copied from the original, so the widened entity
                    // passes the time-terms check and is formatted the same way.
                    List<String> timeTerms = originTimeEntity.getTimeTerms();
                    fuzzyTimeEntity = new TimeEntity.Builder()
                            .startTime(fuzzyStartTimes)
                            .endTime(fuzzyEndTimes)
                            .timeTerms(timeTerms)
                            .dateTimeSlot(dateTmpSlot)
                            .build();
                }

                // Logs the margin in days as a double; it runs even when no widening happened.
                DSLog.it(TAG, "FuzzyTimeEntity, period:%s days, fuzzy-time recall.", diffMills / (24 * 60 * 60 * 1000d));
            }
        }

        return fuzzyTimeEntity;
    }

    /**
     * 是否是特殊节日,新年、情人节等
     *
     * @param timeEntity originTimeEntity
     * @return true/false
     */
    private static boolean isSpecialDaysFuzzyTimeQuery(TimeEntity timeEntity) {
        // Same special-day test as FUZZY_TIME_DAY in isNeedFuzzyTime, but it does not require
        // start or end times first. Null input gives false.
        if (timeEntity == null) {
            return false;
        }
        String termStringBuilder = String.join("", timeEntity.getSemanticsTerms());
        return !TextUtils.isEmpty(termStringBuilder)
                && (termStringBuilder.contains("情人节") || termStringBuilder.contains("新年"));
    }

    @Override
    protected String getPhaseName() {
        // The phase name is the same as the log tag.
        return TAG;
    }
}
