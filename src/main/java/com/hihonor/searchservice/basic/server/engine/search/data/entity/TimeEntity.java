/*
 * Holds the time part of a query: start and end time strings, their epoch stamps, a slot string,
 * time terms, semantic terms derived from them and a validity flag. Instances come from Builder.
 * Its timeTerms call also derives semanticsTerms, and build passes the builder to the private
 * constructor. The constructor replaces null lists with empty ones, turns the time strings into
 * stamps through dateToStamp and decides isInvalid. dateToStamp reads dateTimeSlot, so the
 * constructor sets that field before converting either list, and the public setters later
 * overwrite fields without recomputing stamps or validity.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.entity;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.utils.TimeUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.utils.JdkEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 时间实体，保存查询中的时间表达及对应的时间戳
 */
public class TimeEntity {
    private static final String TAG = "TimeEntity";
    /**
     * Pattern used both to read the year in dateToStamp and to turn every time string into a
     * stamp, so time strings are expected in this form, e.g. 2023-05-01 08:00:00.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private List<String> startTime;
    private List<String> endTime;
    /**
     * Can hold more entries than startTime because dateToStamp may add earlier-year copies of a
     * single time; stays null when the builder had no start time.
     */
    private List<Long> startTimeStamp;
    private List<Long> endTimeStamp;
    /**
     * Only checked for the letters Y, S and M, which decide in dateToStamp whether a single time
     * is copied into earlier years; an empty slot also marks the entity invalid.
     */
    private String dateTimeSlot;
    private List<String> timeTerms;
    private List<String> semanticsTerms;
    private boolean isInvalid;


    public void setDateTimeSlot(String dateTimeSlot) {
        this.dateTimeSlot = dateTimeSlot;
    }

    public void setEndTime(List<String> endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeStamp(List<Long> endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setInvalid(boolean invalid) {
        isInvalid = invalid;
    }

    public void setSemanticsTerms(List<String> semanticsTerms) {
        this.semanticsTerms = semanticsTerms;
    }

    public void setStartTime(List<String> startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStamp(List<Long> startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTimeTerms(List<String> timeTerms) {
        this.timeTerms = timeTerms;
    }

    public List<String> getStartTime() {
        return startTime;
    }

    public List<String> getEndTime() {
        return endTime;
    }

    public List<Long> getStartTimeStamp() {
        return startTimeStamp;
    }

    public List<Long> getEndTimeStamp() {
        return endTimeStamp;
    }

    public String getDateTimeSlot() {
        return dateTimeSlot;
    }

    public List<String> getSemanticsTerms() {
        return semanticsTerms;
    }

    public boolean isInvalid() {
        return isInvalid;
    }

    /**
    * 判断是否存在时间限制词
    * @return true:存在时间限制词
    */
    public boolean isTimeRestricted() {
        return timeTerms != null && !timeTerms.isEmpty();
    }

    private TimeEntity(Builder builder) {
        dateTimeSlot = builder.dateTimeSlot;
        //对起始时间和结束时间进行校验
        if (builder.startTime == null) {
            // A null list marks the entity invalid and leaves its stamp list null, while an empty
            // list keeps it valid here and gets an empty stamp list.
            startTime = Collections.emptyList();
            isInvalid = true;
        } else {
            startTime = builder.startTime;
            startTimeStamp = startTime.isEmpty() ? Collections.emptyList() : dateToStamp(startTime);
        }

        if (builder.endTime == null) {
            endTime = Collections.emptyList();
            isInvalid = true;
        } else {
            endTime = builder.endTime;
            endTimeStamp = endTime.isEmpty() ? Collections.emptyList() : dateToStamp(endTime);
        }
        //对时间限定词列表和语义时间词列表规范化
        timeTerms = JdkEx.requireNonNullElse(builder.timeTerms, Collections.emptyList());
        // The check after these lines leaves the entity invalid when either time list was null,
        // the slot is empty, or there are no time terms, so times and a slot without time terms
        // still end invalid.
        semanticsTerms = JdkEx.requireNonNullElse(builder.semanticsTerms, Collections.emptyList());

        //最终判定query是否含有合法时间查询表达
        isInvalid |= TextUtils.isEmpty(dateTimeSlot)
            |(timeTerms == null) | (timeTerms != null && timeTerms.isEmpty());
    }

    // 用于日志打印
    @Override
    public String toString() {
        // Shows only the first start and end time plus the start list size, e.g.
        // {startTime:2023-05-01 00:00:00 , endTime:2023-05-31 23:59:59(size:1), ...}.
        String ret = "";
        if (startTime != null && !startTime.isEmpty()) {
            ret += "{startTime:" + startTime.get(0) + " , endTime:"
                + (endTime != null && !endTime.isEmpty() ? endTime.get(0) : null) + "(size:" + startTime.size() + ")";
        } else {
            ret += "{startTime:null , endTime:null";
        }
        ret += ", dateTimeSlot:" + dateTimeSlot + ", time:" + timeTerms.toString() + "}";
        return ret;
    }

    /**
     * timeTerms的get方法
     *
     * @return 返回时间表达列表
     */
    public List<String> getTimeTerms() {
        //注意：无特殊要求情况下，不要修改返回结果
        return timeTerms == null ? Collections.emptyList() : timeTerms;
    }

    /**
     * startTime，endTime由时间字符串转时间戳
     *
     * @param timeList 时间字符串列表
     * @return 时间戳列表
     */
    private List<Long> dateToStamp(List<String> timeList) {
        // 时间槽不含年份（“Y”）但含“S”或“M”时，将单个时间向前逐年扩展
        List<String> expandedTimes = new ArrayList<>(timeList);
        // Expansion needs a non-empty slot without Y that contains S or M, so a slot such as MD
        // qualifies while YMD does not.
        if (!TextUtils.isEmpty(dateTimeSlot) && !dateTimeSlot.contains("Y")
                && (dateTimeSlot.contains("S") || dateTimeSlot.contains("M"))) {
            // Only a one-element list is expanded; for longer lists the empty string fails to
            // parse, and the catch restores the copy and logs the error.
            String singleTime = timeList.size() == 1 ? expandedTimes.get(0) : "";
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
                Date date = dateFormat.parse(singleTime);
                if (date != null) {
                    // Date.getYear counts from 1900, so adding 1900 gives the calendar year; the
                    // loop then adds 19 copies, e.g. 2023-05-01 00:00:00 is followed by 2022-05-01
                    // 00:00:00 down to 2004-05-01 00:00:00, 20 entries in all.
                    int year = date.getYear() + 1900;
                    for (int i = 1; i < 20; i++) {
                        expandedTimes.add(singleTime.replace(String.valueOf(year), String.valueOf(year - i)));
                    }
                }
            } catch (ParseException e) {
                // Falls back to the original strings so a failed parse still yields one stamp per
                // input time.
                expandedTimes = new ArrayList<>(timeList);
                DSLog.et(TAG, "parse year error");
            }
        }
        List<Long> stamps = new ArrayList<>();
        for (String time: expandedTimes) {
            // One stamp per string in list order, so the first stamp belongs to the original time
            // and any others to the earlier years.
            stamps.add(TimeUtil.getStringToDate(time, TIME_FORMAT, 0L));
        }
        return stamps;
    }

    /**
     * TimeEntity构造器
     */
    public static class Builder extends ObjectBuilderBase<Builder>
            implements ObjectBuilder<TimeEntity> {
        private List<String> startTime;
        private List<String> endTime;
        private String dateTimeSlot;
        private List<String> timeTerms;
        private List<String> semanticsTerms;

        /**
         * startTime的set方法
         *
         * @param startTime 指定startTime的值
         * @return 返回Builder本身
         */
        public Builder startTime(List<String> startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * endTime的set方法
         *
         * @param endTime 指定endTime的值
         * @return 返回Builder本身
         */
        public Builder endTime(List<String> endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * timeTerms的set方法
         *
         * @param timeTerms 指定timeTerms的值
         * @return 返回Builder本身
         */
        public Builder timeTerms(List<String> timeTerms) {
            // A null argument is only logged and leaves any earlier timeTerms and semanticsTerms
            // in place.
            if (timeTerms == null) {
                DSLog.wt(TAG, "timeTerm is null.");
            } else {
                this.timeTerms = timeTerms;
                this.semanticsTerms = new ArrayList<>();
                List<String> timeWords = new ArrayList<>(Hyperparameter.getInstance().getTimeWords());
                // For each term, only the first time word in configured order that it contains is
                // removed, with all its occurrences, e.g. the word last turns last week into "
                // week"; empty terms and terms with no such word are copied unchanged, keeping one
                // entry per term.
                for (String term : this.timeTerms) {
                    for (String word : timeWords) {
                        if (!TextUtils.isEmpty(term) && term.contains(word)) {
                            term = term.replace(word, "");
                            break;
                        }
                    }
                    semanticsTerms.add(term);
                }
            }
            return this;
        }

        /**
         * dateTimeSlot的set方法
         *
         * @param dateTimeSlot 指定dateTimeSlot的值
         * @return 返回Builder本身
         */
        public Builder dateTimeSlot(String dateTimeSlot) {
            this.dateTimeSlot = dateTimeSlot;
            return this;
        }

        /**
         * 调用后不允许继续使用当前Builder
         *
         * @return 返回TimeEntity
         */
        @Override
        public TimeEntity build() {
            checkSingleUse();
            // The constructor reads the builder's fields directly, so every setter must be called
            // before build.
            return new TimeEntity(this);
        }

        /**
         * 返回Builder本身
         *
         * @return 返回Builder本身
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
