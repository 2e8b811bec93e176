package com.hihonor.smartsearch.dev.querydsl.info;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.Objects;

/**
 * 跨模语义信息 请求JSON适配类
 *
 */
public class MultiSemanticInfo implements JsonSerializable {

    /**
     * time语义信息
     */
    private List<When> when;

    /**
     * WHERE语义信息
     */
    private List<Where> where;

    /**
     * WHO语义信息
     */
    private List<Who> who;

    /**
     * WHAT语义信息
     */
    private List<What> what;

    /**
     * WHO和WHO之'且‘语义信息
     */
    private List<Who> andWho;

    /**
     * Event语义信息
     */
    private List<Event> event;

    /**
     * 原文处理 语义信息
     */
    private Text text;

    /**
     * 扩展信息
     */
    private String extension;

    /**
     * 设置andWho
     *
     * @param andWho List<Who> andWho
     */
    public void setAndWho(List<Who> andWho) {
        // Stores the given list reference without copying it. Later changes to that list show up
        // in this object and in its hashCode.
        this.andWho = andWho;
    }

    /**
     * 设置事件列表
     *
     * @param event List<Event> event
     */
    public void setEvent(List<Event> event) {
        this.event = event;
    }

    /**
     * 设置扩展信息
     *
     * @param extension String extension
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * 设置原文本语义信息
     *
     * @param text Text text
     */
    public void setText(Text text) {
        this.text = text;
    }

    /**
     * 设置事物信息
     *
     * @param what List<What> what
     */
    public void setWhat(List<What> what) {
        this.what = what;
    }

    /**
     * 设置时间
     *
     * @param when List<When> when
     */
    public void setWhen(List<When> when) {
        this.when = when;
    }

    /**
     * 设置位置信息
     *
     * @param where List<Where> where
     */
    public void setWhere(List<Where> where) {
        this.where = where;
    }

    /**
     * 设置参与者
     *
     * @param who List<Who> who
     */
    public void setWho(List<Who> who) {
        this.who = who;
    }

    /**
     * 构造函数
     */
    public MultiSemanticInfo() {
    }

    /**
     * 构造函数
     *
     * @param when WHEN语义列表
     * @param where WHERE语义列表
     * @param who WHO语义列表
     * @param what WHAT语义列表
     * @param andWho ANDWHO语义列表
     * @param event Event语义列表
     * @param text Text语义信息
     * @param extension 扩展信息
     */
    public MultiSemanticInfo(List<When> when, List<Where> where,
                             List<Who> who, List<What> what, List<Who> andWho, List<Event> event,
                             Text text, String extension) {
        // All fields store the caller's references as given. Any of them may be null.
        this.when = when;
        this.where = where;
        this.who = who;
        this.what = what;
        this.andWho = andWho;
        this.event = event;
        this.text = text;
        this.extension = extension;
    }

    /**
     * getWhen
     *
     * @return List<When>
     */
    public List<When> getWhen() {
        return when;
    }

    /**
     * getWhere
     *
     * @return List<Where>
     */
    public List<Where> getWhere() {
        return where;
    }

    /**
     * getWho
     *
     * @return List<Who>
     */
    public List<Who> getWho() {
        return who;
    }

    /**
     * getWhat
     *
     * @return List<What>
     */
    public List<What> getWhat() {
        return what;
    }

    /**
     * getAndWho
     *
     * @return List<Who>
     */
    public List<Who> getAndWho() {
        return andWho;
    }

    /**
     * getEvent
     *
     * @return List<Event>
     */
    public List<Event> getEvent() {
        return event;
    }

    /**
     * getText
     *
     * @return Text
     */
    public Text getText() {
        return text;
    }

    /**
     * getExtension
     *
     * @return String
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Each null field is replaced by Integer 0 before hashing, so a null field and an empty field
     * give different hashes. List fields hash by their elements, so two instances built from equal
     * lists get the same hash. Because the field order here differs from the declaration order, a
     * change to this order changes every hash value.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.when == null ? 0 : this.when, this.what == null ? 0 : this.what,
                this.who == null ? 0 : this.who, this.where == null ? 0 : this.where,
                this.extension == null ? 0 : this.extension, this.andWho == null ? 0 : this.andWho,
                this.event == null ? 0 : this.event, this.text == null ? 0 : this.text);
    }

    /**
     * When语义信息 请求JSON适配类
     *
     */
    public static class When {

        /**
         * 开始时间
         */
        private String startTime;

        /**
         * 结束时间
         */
        private String endTime;

        /**
         * 查询语句中时间术语部分
         */
        private String timeTerm;

        /**
         * 查询语句中时间术语对应的语义信息
         */
        private String dateTimeSlot;

        /**
         * 位置偏移量
         */
        private Integer offset;

        /**
         * 设置dateTimeSlot
         *
         * @param dateTimeSlot String dateTimeSlot
         */
        public void setDateTimeSlot(String dateTimeSlot) {
            // Stored as given, with no parsing or format check on the string.
            this.dateTimeSlot = dateTimeSlot;
        }

        /**
         * 设置结束时间
         *
         * @param endTime String endTime
         */
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * 设置偏移量
         *
         * @param offset Integer offset
         */
        public void setOffset(Integer offset) {
            // Offset is a nullable Integer. A null offset means the value is not set, and it is
            // kept distinct from 0 here.
            this.offset = offset;
        }

        /**
         * 设置开始时间
         *
         * @param startTime String startTime
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * 设置when短语
         *
         * @param timeTerm String timeTerm
         */
        public void setTimeTerm(String timeTerm) {
            this.timeTerm = timeTerm;
        }

        /**
         * 构造函数
         */
        public When() {
        }

        /**
         * 构造函数
         *
         * @param startTime 开始时间
         * @param endTime 结束时间
         * @param timeTerm 查询语句中时间术语部分
         * @param dateTimeSlot 查询语句中时间术语对应的语义信息
         * @param offset 位置偏移量
         */
        public When(String startTime, String endTime, String timeTerm, String dateTimeSlot, Integer offset) {
            // The time strings are stored as given, with no check that startTime comes before
            // endTime.
            this.startTime = startTime;
            this.endTime = endTime;
            this.timeTerm = timeTerm;
            this.dateTimeSlot = dateTimeSlot;
            this.offset = offset;
        }

        /**
         * getStartTime
         *
         * @return String
         */
        public String getStartTime() {
            return startTime;
        }

        /**
         * getEndTime
         *
         * @return String
         */
        public String getEndTime() {
            return endTime;
        }

        /**
         * getTimeTerm
         *
         * @return String
         */
        public String getTimeTerm() {
            return timeTerm;
        }

        /**
         * getDateTimeSlot
         *
         * @return String
         */
        public String getDateTimeSlot() {
            return dateTimeSlot;
        }

        /**
         * getOffset
         *
         * @return Integer
         */
        public Integer getOffset() {
            return offset;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // A null offset hashes the same as an offset of Integer 0, because null is replaced by
            // 0. So a When with offset 0 and one with offset null, and all other fields equal, get
            // the same hash.
            return Objects.hash(this.startTime == null ? 0 : this.startTime,
                    this.endTime == null ? 0 : this.endTime,
                    this.timeTerm == null ? 0 : this.timeTerm,
                    this.dateTimeSlot == null ? 0 : this.dateTimeSlot,
                    this.offset == null ? 0 : this.offset);
        }
    }

    /**
     * Where语义信息 请求JSON适配类
     *
     */
    public static class Where {

        /**
         * 国家
         */
        private String country;

        /**
         * 管理区域
         */
        private String adminArea;

        /**
         * 本地
         */
        private String locality;

        /**
         * 除POI词条之外的地点相关语义
         */
        private String subLocality;

        /**
         * 地址详细信息
         */
        private String addressTerm;

        /**
         * POI词条信息
         */
        private List<String> poi;

        /**
         * 位置偏移量
         */
        private Integer offset;

        /**
         * The function sets the addressTerm
         *
         * @param addressTerm String addressTerm
         */
        public void setAddressTerm(String addressTerm) {
            this.addressTerm = addressTerm;
        }

        /**
         * The function sets the adminArea
         *
         * @param adminArea String adminArea
         */
        public void setAdminArea(String adminArea) {
            this.adminArea = adminArea;
        }

        /**
         * The function sets the country
         *
         * @param country String country
         */
        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * The function sets the locality
         *
         * @param locality String locality
         */
        public void setLocality(String locality) {
            this.locality = locality;
        }

        /**
         * The function sets the offset
         *
         * @param offset Integer offset
         */
        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        /**
         * The function sets the poi
         *
         * @param poi List<String> poi
         */
        public void setPoi(List<String> poi) {
            // Stores the given list reference, so later changes to the caller's list change this
            // Where and its hash.
            this.poi = poi;
        }

        /**
         * The function sets the subLocality
         *
         * @param subLocality String subLocality
         */
        public void setSubLocality(String subLocality) {
            this.subLocality = subLocality;
        }

        /**
         * 构造函数
         */
        public Where() {
        }

        /**
         * 构造函数
         *
         * @param country 国家
         * @param adminArea 管理区域
         * @param locality 本地
         * @param subLocality 除POI词条之外的地点相关语义
         * @param addressTerm 地址详细信息
         * @param poi POI词条信息
         * @param offset 位置偏移量
         */
        public Where(String country, String adminArea, String locality, String subLocality, String addressTerm,
                     List<String> poi, Integer offset) {
            // Every field may be null. poi is kept by reference rather than copied.
            this.country = country;
            this.adminArea = adminArea;
            this.locality = locality;
            this.subLocality = subLocality;
            this.addressTerm = addressTerm;
            this.poi = poi;
            this.offset = offset;
        }

        /**
         * getCountry
         *
         * @return String
         */
        public String getCountry() {
            return country;
        }

        /**
         * getAdminArea
         *
         * @return String
         */
        public String getAdminArea() {
            return adminArea;
        }

        /**
         * getLocality
         *
         * @return String
         */
        public String getLocality() {
            return locality;
        }

        /**
         * getSubLocality
         *
         * @return String
         */
        public String getSubLocality() {
            return subLocality;
        }

        /**
         * getAddressTerm
         *
         * @return String
         */
        public String getAddressTerm() {
            return addressTerm;
        }

        /**
         * getPoi
         *
         * @return List<String>
         */
        public List<String> getPoi() {
            return poi;
        }

        /**
         * getOffset
         *
         * @return Integer
         */
        public Integer getOffset() {
            return offset;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Null fields are replaced by Integer 0 before hashing, so a null offset and an offset
            // of 0 give the same hash. poi is hashed by its elements.
            return Objects.hash(this.country == null ? 0 : this.country,
                    this.adminArea == null ? 0 : this.adminArea,
                    this.locality == null ? 0 : this.locality,
                    this.subLocality == null ? 0 : this.subLocality,
                    this.addressTerm == null ? 0 : this.addressTerm,
                    this.poi == null ? 0 : this.poi,
                    this.offset == null ? 0 : this.offset);
        }
    }

    /**
     * Who语义信息 请求JSON适配类
     *
     */
    public static class Who {

        /**
         * 姓名
         */
        private String peopleName;

        /**
         * 大词Id
         */
        private String tagId;

        /**
         * 关系
         */
        private String relationship;

        /**
         * 位置偏移量
         */
        private Integer offset;

        /**
         * 设置语句中的offset
         *
         * @param offset Integer offset
         */
        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        /**
         * 设置人名
         *
         * @param peopleName String peopleName
         */
        public void setPeopleName(String peopleName) {
            this.peopleName = peopleName;
        }

        /**
         * 设置who实体关系
         *
         * @param relationship String relationship
         */
        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

        /**
         * 设置who大词Id
         *
         * @param tagId String tagId
         */
        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        /**
         * 构造函数
         */
        public Who() {
        }

        /**
         * 构造函数
         *
         * @param peopleName 姓名
         * @param tagId 大词Id
         * @param relationship 关系
         * @param offset 偏移量
         */
        public Who(String peopleName, String tagId, String relationship, Integer offset) {
            // All fields are optional, and a Who may carry only a tagId or only a peopleName.
            this.peopleName = peopleName;
            this.tagId = tagId;
            this.relationship = relationship;
            this.offset = offset;
        }

        /**
         * getPeopleName
         *
         * @return String
         */
        public String getPeopleName() {
            return peopleName;
        }

        /**
         * getTagId
         *
         * @return String
         */
        public String getTagId() {
            return tagId;
        }

        /**
         * getRelationship
         *
         * @return String
         */
        public String getRelationship() {
            return relationship;
        }

        /**
         * getOffset
         *
         * @return Integer
         */
        public Integer getOffset() {
            return offset;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // A null offset and an offset of 0 hash the same, since null is replaced by Integer 0.
            return Objects.hash(this.peopleName == null ? 0 : this.peopleName,
                    this.tagId == null ? 0 : this.tagId,
                    this.relationship == null ? 0 : this.relationship,
                    this.offset == null ? 0 : this.offset);
        }
    }

    /**
     * What语义信息 请求JSON适配类
     *
     */
    public static class What {

        /**
         * term
         */
        private String term;

        /**
         * 位置偏移量
         */
        private Integer offset;

        /**
         * 设置偏移量
         *
         * @param offset Integer offset
         */
        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        /**
         * 设置what短语
         *
         * @param term 短语
         */
        public void setTerm(String term) {
            this.term = term;
        }

        /**
         * 构造函数
         */
        public What() {
        }

        /**
         * 构造函数
         *
         * @param term 字符串
         * @param offset 偏移量
         */
        public What(String term, Integer offset) {
            this.term = term;
            this.offset = offset;
        }

        /**
         * getTerm
         *
         * @return String
         */
        public String getTerm() {
            return term;
        }

        /**
         * getOffset
         *
         * @return Integer
         */
        public Integer getOffset() {
            return offset;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Same hashing as Event. A What and an Event holding the same term and offset produce
            // equal hash codes.
            return Objects.hash(this.term == null ? 0 : this.term, this.offset == null ? 0 : this.offset);
        }
    }

    /**
     * Event语义信息 请求JSON适配类
     *
     */
    public static class Event {

        /**
         * term
         */
        private String term;

        /**
         * 位置偏移量
         */
        private Integer offset;

        /**
         * 设置偏移量
         *
         * @param offset Integer offset
         */
        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        /**
         * 设置event短语
         *
         * @param term 短语
         */
        public void setTerm(String term) {
            this.term = term;
        }

        /**
         * 构造函数
         */
        public Event() {
        }

        /**
         * 构造函数
         *
         * @param term 字符串
         * @param offset 偏移量
         */
        public Event(String term, Integer offset) {
            this.term = term;
            this.offset = offset;
        }

        /**
         * getTerm
         *
         * @return String
         */
        public String getTerm() {
            return term;
        }

        /**
         * getOffset
         *
         * @return Integer
         */
        public Integer getOffset() {
            return offset;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Same hashing as What. A null term or offset counts as Integer 0.
            return Objects.hash(this.term == null ? 0 : this.term, this.offset == null ? 0 : this.offset);
        }
    }

    /**
     * Text语义信息 请求JSON适配类
     *
     */
    public static class Text {

        /**
         * 原文本
         */
        private String origText;

        /**
         * 处理后文本
         */
        private String processedText;

        /**
         * 设置原始文本
         *
         * @param origText String origText
         */
        public void setOrigText(String origText) {
            this.origText = origText;
        }

        /**
         * 设置处理后的语句
         *
         * @param processedText String processedText
         */
        public void setProcessedText(String processedText) {
            this.processedText = processedText;
        }

        /**
         * 构造函数
         */
        public Text() {
        }

        /**
         * 构造函数
         *
         * @param origText 原始文本
         * @param processedText 处理后的语句
         */
        public Text(String origText, String processedText) {
            this.origText = origText;
            this.processedText = processedText;
        }

        /**
         * getOrigText
         *
         * @return String
         */
        public String getOrigText() {
            return origText;
        }

        /**
         * getProcessedText
         *
         * @return String
         */
        public String getProcessedText() {
            return processedText;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Hashes both texts. A null text hashes as Integer 0 rather than as a null element.
            return Objects.hash(this.origText == null ? 0 : this.origText,
                    this.processedText == null ? 0 : this.processedText);
        }
    }
}
