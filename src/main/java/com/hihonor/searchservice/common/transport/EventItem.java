/*
 * Describes a dated event for the search index: start and end dates as Long values, a location,
 * and a source identifier. These are written and read through the inherited put and getAs* calls
 * and described for indexing by getEventSchema. Setters return this for chaining, and the static
 * block registers the IndexData serializer with GsonEx.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.LongFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * EventItem
 *
 */
public final class EventItem extends CommonSchema<EventItem> {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once at class initialization, registering IndexData.D_SERIALIZER with GsonEx for
        // EventItem.
        GsonEx.registerTypeAdapter(EventItem.class, IndexData.D_SERIALIZER);
    }

    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String IDENTIFIER_TYPE = "identifierType";

    /**
     * constructor
     */
    public EventItem() {
        super();
    }

    /**
     * constructor
     *
     * @param indexData IndexData
     */
    public EventItem(IndexData indexData) {
        super(indexData);
    }

    /**
     * setDateIndexForm
     *
     * @param fieldName field name
     * @return searchable LongFieldForm
     */
    public static LongFieldForm setDateIndexForm(String fieldName) {
        // Builds a LongFieldForm marked Search.YES with no sort option, unlike the
        // CommonItem.setDateIndexForm calls in getEventSchema, which pass Search.NO and Sort.YES.
        return new LongFieldForm(fieldName, IndexForm.Search.YES);
    }

    /**
     * setStartDate
     *
     * @param startDate long
     * @return EventItem
     */
    public EventItem setStartDate(Long startDate) {
        super.put(START_DATE,startDate);
        return this;
    }

    /**
     * setEndDate
     * @param endDate long
     * @return EventItem
     */
    public EventItem setEndDate(Long endDate) {
        super.put(END_DATE,endDate);
        return this;
    }

    /**
     * setLocation
     * 
     * @param location string
     * 
     * @return EventItem
     * 
     */
    public EventItem setLocation(String location) {
        // Location is stored under the literal key "road", which getLocation and getEventSchema
        // also use, so the three must change together.
        super.put("road",location);
        return this;
    }

    /**
     * setIdentifierType
     * @param identifierType String
     * @return EventItem
     */
    public EventItem setIdentifierType(String identifierType) {
        super.put(IDENTIFIER_TYPE,identifierType);
        return this;
    }

    /**
     * getStartDate
     * @return Long
     */
    public Long getStartDate() {
        return super.getAsLong(START_DATE);
    }

    /**
     * getEndDate
     * @return Long
     */
    public Long getEndDate() {
        return super.getAsLong(END_DATE);
    }

    /**
     * getLocation
     * @return String
     */
    public String getLocation() {
        return super.getAsString("road");
    }

    /**
     * getIdentifierType
     * @return String
     */
    public String getIdentifierType() {
        return super.getAsString(IDENTIFIER_TYPE);
    }

    /**
     * getEventSchema
     * @return List<IndexForm>
     */
    public static List<IndexForm> getEventSchema() {
        List<IndexForm> eventSchema = new ArrayList<>();
        // Start and end dates are sortable but not searchable, so they order events rather than
        // match query text.
        eventSchema.add(CommonItem.setDateIndexForm(START_DATE, IndexForm.Search.NO, IndexForm.Sort.YES));
        eventSchema.add(CommonItem.setDateIndexForm(END_DATE, IndexForm.Search.NO, IndexForm.Sort.YES));
        // The location key "road" is indexed as long text with normalAnalyzer and a float argument
        // of 5.0F.
        eventSchema.add(CommonItem.setLongTextIndexForm("road", "normalAnalyzer", 5.0F));
        eventSchema.add(new StringFieldForm(IDENTIFIER_TYPE, IndexForm.Store.YES, IndexForm.Search.NO));
        // Common forms are appended after the event forms in a list created fresh on each call.
        eventSchema.addAll(CommonItem.getCommonSchema());
        return eventSchema;
    }
    /**
     * Returns this instance as EventItem, the type argument given to CommonSchema.
     */
    @Override
    public EventItem self() {
        return this;
    }
}
