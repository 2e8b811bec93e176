/*
 * Builds a photo index document as a key-value map inherited from CommonSchema: each setter stores
 * one string under its key constant and returns the same object so calls chain. getPhotoSchema
 * gives the matching field forms, using the same constants as field names.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Index document for a parsed photo: its OCR text, label and date parts. The keys are the ones
 * GlobalItem uses for the same fields.
 */
public class PhotoItem extends CommonSchema<PhotoItem> {
    private static final long serialVersionUID = 0;

    /**
     * These constants serve both as document keys in the setters and as field names in
     * getPhotoSchema, so one edit changes both.
     */
    public static final String OCR_TEXT = "ocr_text";
    public static final String TAG_ID = "tag_id";
    public static final String TAG_NAME = "tag_name";
    public static final String FILE_PATH = "file_path";
    public static final String DATETAKEN = "datetaken";
    public static final String DATE = "date";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String WEEK = "week";
    public static final String DAY = "day";

    static {
        // Runs once, when the class is first used, so GsonEx serializes any PhotoItem with
        // IndexData.D_SERIALIZER before an instance can reach it.
        GsonEx.registerTypeAdapter(PhotoItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * OCR text and label name are searched; the other photo fields are stored only. The common
     * schema is appended last.
     */
    public static List<IndexForm> getPhotoSchema() {
        List<IndexForm> schema = new ArrayList<>();
        schema.add(CommonItem.setShortTextIndexForm(OCR_TEXT, "normalAnalyzer", false, 1.0f));
        schema.add(CommonItem.setShortTextIndexForm(TAG_NAME, "normalAnalyzer", false, 1.0f));
        // These eight fields are stored with the document but are not searchable; a name added
        // here is kept and returned, never matched by a query.
        for (String field : new String[] {TAG_ID, FILE_PATH, DATETAKEN, DATE, YEAR, MONTH, WEEK, DAY}) {
            schema.add(new StringFieldForm(field, IndexForm.Store.YES, IndexForm.Search.NO));
        }
        schema.addAll(CommonItem.getCommonSchema());
        return schema;
    }

    public PhotoItem setOcrText(String ocrText) {
        // Each setter writes through the inherited put and returns self(), e.g. new
        // PhotoItem().setTagId(id).setTagName(name) fills both keys on one object.
        super.put(OCR_TEXT, ocrText);
        return self();
    }

    public PhotoItem setTagId(String tagId) {
        super.put(TAG_ID, tagId);
        return self();
    }

    public PhotoItem setTagName(String tagName) {
        super.put(TAG_NAME, tagName);
        return self();
    }

    public PhotoItem setFilePath(String filePath) {
        super.put(FILE_PATH, filePath);
        return self();
    }

    public PhotoItem setDatetaken(String datetaken) {
        super.put(DATETAKEN, datetaken);
        return self();
    }

    public String getDatetaken() {
        return super.getAsString(DATETAKEN);
    }

    public PhotoItem setDate(String date) {
        super.put(DATE, date);
        return self();
    }

    public PhotoItem setYear(String year) {
        super.put(YEAR, year);
        return self();
    }

    public PhotoItem setMonth(String month) {
        super.put(MONTH, month);
        return self();
    }

    public PhotoItem setWeek(String week) {
        super.put(WEEK, week);
        return self();
    }

    public PhotoItem setDay(String day) {
        super.put(DAY, day);
        return self();
    }

    @Override
    public PhotoItem self() {
        return this;
    }
}
