/*
 * Holds the parsed result of a gallery intent analysis as a tree of public fields: a Cmd carries
 * NlpResults, whose Params hold the extracted slots such as dateTime and fuzzyDateTime lists of
 * DateTime, userOrigTime, name, location and tag strings. getParams walks Cmd to NlpResults to
 * Params and returns null wherever that chain is broken, so callers need no null checks of their
 * own along the way. The top-level errorCode decides caching: NluManager stores and reuses a
 * result only when errorCode equals "0". The setters only assign, with no parsing or validation.
 */
package com.hihonor.searchservice.basic.server.engine.search.nlu;

import java.util.List;

/**
 *
 * analyzeIntention 的结果
 */
public class GalleryIntentionResult {

    /**
     * errorCode
     */
    public String    errorCode;

    /**
     * errorMsg
     */
    public String errorMsg;
    /**
     * cmd
     */
    public Cmd cmd;

    /**
     * hnMsgId
     */
    public String hnMsgId;

    /**
     * hnSessionId
     */
    public String hnSessionId;

    /**
     * deviceId
     */
    public String deviceId;

    /**
     * NluManager tests this value with "0".equals(errorCode), so only the exact string "0" makes a
     * result cacheable; a null or any other code sends every later call with the same query back
     * to the client.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only assigns the message; it plays no part in the cache decision, which looks at errorCode
     * alone.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * 获取NLU参数
     *
     * @return Params params
     */
    public Params getParams() {
        // Both links are checked because a response, for example one that failed, may carry no cmd
        // or no nlpResults; a null at either step ends here instead of raising a
        // NullPointerException.
        if (cmd != null && cmd.nlpResults != null) {
            // params itself may be null even when both links exist, so a non-null cmd does not
            // guarantee a non-null return.
            return cmd.nlpResults.params;
        }
        // Reached when cmd or cmd.nlpResults is missing; callers get the same null as for an
        // absent params.
        return null;
    }


    /**
     * 类Cmd
     */
    public static class Cmd{

        /**
         * name
         */
        public String name;

        /**
         * responseText
         */
        public String responseText;

        /**
         * originalText
         */
        public String originalText;

        /**
         * nlpResults
         */
        public NlpResults nlpResults;
    }

    /**
     * 类NlpResults
     */
    public static class NlpResults {
        /**
         * Params
         */
        public Params params;

        /**
         * 领域
         */
        public String domainCode;

        /**
         * 意图
         */
        public String intent;

        /**
         * isFinished
         */
        public boolean isFinished;

    }

    /**
     * 类Params
     */
    public static class Params {

        /**
         * origLocation
         */
        public List<UserOrigLocation> userOrigLocation;

        /**
         * dateTime
         */
        public List<DateTime> dateTime;

        /**
         * isRecently
         */
        public boolean isRecently;

        /**
         * origTime
         */
        public List<UserOrigTime> userOrigTime;

        /**
         * personName
         */
        public List<NameEntity> name;
        /**
         * fuzzyTime
         */
        public List<DateTime> fuzzyDateTime;

        /** 人物关系 */
        public String personRelOp;

        /**
         * segmentText
         */
        public String segmentText;
        /**
         * location
         */
        public List<Location> location;

        /**
         * tagList
         */
        public String tagList;

        /**
         * customTagList
         */
        public String customTagList;

        /**
         * userOrigTagList
         */
        public String userOrigTagList;

        /**
         * customOrigTagList
         */
        public String customOrigTagList;

        /**
         * url
         */
        public String url;

        /**
         * picType
         */
        public String picType;

        /**
         * searchlocation
         */
        public String searchLocation;

        /**
         * 设置dateTime
         *
         * @param dateTime dateTime
         */
        public void setDateTime(List<DateTime> dateTime) {
            // The caller's list is stored by reference, so later changes to that list show up
            // here, and passing null clears the slot.
            this.dateTime = dateTime;
        }

        /**
         * 设置fuzzyDateTime
         *
         * @param fuzzyDateTime fuzzyDateTime
         */
        public void setFuzzyDateTime(List<DateTime> fuzzyDateTime) {
            // Fuzzy ranges use the same DateTime shape as dateTime but live in a separate list;
            // replacing one list leaves the other untouched.
            this.fuzzyDateTime = fuzzyDateTime;
        }
    }


    /**
     * 类DateTime
     */
    public static class DateTime {

        /**
         * 变量startDate
         */
        public String startDate;
        /**
         * 变量startTime
         */
        public String startTime;
        /**
         * 变量endDate
         */
        public String endDate;
        /**
         * 变量endTime
         */
        public String endTime;
        /**
         * 变量dateTimeSlot
         */
        public String dateTimeSlot;

        /**
         * 设置startDate
         *
         * @param startDate startDate
         */
        public void setStartDate(String startDate) {
            // All DateTime parts are kept as raw strings with no format check, so an empty or
            // malformed value is stored as given.
            this.startDate = startDate;
        }

        /**
         * 设置startTime
         *
         * @param startTime startTime
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * 设置endDate
         *
         * @param endDate endDate
         */
        public void setEndDate(String endDate) {
            // The end fields are set apart from the start fields; nothing here checks that the end
            // comes after the start.
            this.endDate = endDate;
        }

        /**
         * 设置endTime
         *
         * @param endTime endTime
         */
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * 设置dateTimeSlot
         *
         * @param dateTimeSlot dateTimeSlot
         */
        public void setDateTimeSlot(String dateTimeSlot) {
            // dateTimeSlot is an independent string next to the start and end fields, with no link
            // to them enforced here.
            this.dateTimeSlot = dateTimeSlot;
        }
    }

    /**
     * 类UserOrigTime
     */
    public static class UserOrigTime{
        /**
         * 变量time
         */
        public String time;

        /**
         * 设置time
         *
         * @param time time
         */
        public void setTime(String time) {
            // The time text is stored as a raw string with no parsing.
            this.time = time;
        }
    }


    /**
     * 类UserOrigLocation
     */
    public static class UserOrigLocation {
        /**
         * 地点名称
         */
        public String name;
    }

    /**
     * 类Location
     */
    public static class Location {
        /**
         * confidence
         */
        public String confidence;

        /**
         * country
         */
        public String country;

        /**
         * adminArea
         */
        public String adminArea;

        /**
         * locality
         */
        public String locality;

        /**
         * subLocality
         */
        public String subLocality;

        /**
         * type
         */
        public String type;

        /**
         * featureString
         */
        public List<FeatureString> featureString;

        /**
         * other
         */
        public Other other;
    }

    /**
     * 类FeatureString
     */
    public static class FeatureString {
        /**
         * segment
         */
        public String segment;

        /**
         * featureText
         */
        public String featureText;

        /**
         * pinyin
         */
        public String pinyin;
    }

    /**
     * 类Other
     */
    public static class Other {
        /**
         * segment
         */
        public String segment;

        /**
         * featureText
         */
        public String featureText;

        /**
         * pinyin
         */
        public String pinyin;
    }
}
