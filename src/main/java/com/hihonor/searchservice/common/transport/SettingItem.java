/*
 * Describes a searchable settings entry with two fields, path and summary, which are stored by key
 * in the inherited schema map and read back as strings. getEventSchema lists the index layout for
 * these entries: the two setting fields first, followed by the shared common fields. The static
 * block registers the IndexData serializer with GsonEx when the class loads, so Gson output for a
 * SettingItem goes through that serializer.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * setting index
 *
 */
public final class SettingItem extends CommonSchema<SettingItem> {
    /**
     * settingPath
     */
    public static final String SETTING_PATH = "settingPath";

    /**
     * settingSummary
     */
    public static final String SETTING_SUMMARY = "settingSummary";

    private static final long serialVersionUID = 0L;

    static {
        GsonEx.registerTypeAdapter(SettingItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * get event index mapping
     *
     * @return List
     */
    public static List<IndexForm> getEventSchema() {
        List<IndexForm> indexForms = new ArrayList<>();
        // Both setting fields use the same analyzer and a boost of 1e-9, so they weigh very little
        // against fields with larger boosts.
        indexForms.add(CommonItem.setLongTextIndexForm(SETTING_PATH, "normalAnalyzer", 1e-09F));
        indexForms.add(setSummaryTextIndexForm(SETTING_SUMMARY, "normalAnalyzer",
                IndexForm.Sort.NO, 1e-09F));
        // Common fields are appended after the setting-specific ones, giving the order path,
        // summary, then the common schema.
        indexForms.addAll(CommonItem.getCommonSchema());
        return indexForms;
    }

    /**
     * Builds a stored, searchable text field with homonym, synonym, phonetic and pretreatment
     * support but no phonetic first-letter matching. Its query clause is a case-sensitive contains
     * on the same field, using the given boost.
     */
    private static TextFieldForm setSummaryTextIndexForm(String name, String analyzer, IndexForm.Sort sort,
                                                         float boost) {
        return new TextFieldForm(name, IndexForm.Store.YES, IndexForm.Search.YES, sort, analyzer,
                IndexForm.IndexSupport.support(IndexForm.Homonym.YES, IndexForm.Synonym.YES, IndexForm.Phonetic.YES,
                        IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                fn -> fn.contains(fb -> fb.boost(boost).field(name).isCaseInsensitive(false).pretreatment(true)));
    }

    /**
     * 构造方法
     */
    public SettingItem() {
    }

    /**
     * 依据IndexData构造
     *
     * @param indexData IndexData
     */
    public SettingItem(IndexData indexData) {
        super(indexData);
    }

    @Override
    public SettingItem self() {
        return this;
    }

    /**
     * setSettingPath
     *
     * @param settingPath settingPath
     * @return SettingItem
     */
    public SettingItem setSettingPath(String settingPath) {
        // The value is stored under SETTING_PATH, the same key the schema indexes, so the value
        // and the mapping must both keep using this constant.
        super.put(SETTING_PATH, settingPath);
        return this;
    }

    /**
     * setSettingSummary
     *
     * @param settingSummary settingSummary
     * @return SettingItem
     */
    public SettingItem setSettingSummary(String settingSummary) {
        super.put(SETTING_SUMMARY, settingSummary);
        return this;
    }

    /**
     * getSettingPath
     *
     * @return String
     */
    public String getSettingPath() {
        return super.getAsString(SETTING_PATH);
    }

    /**
     * getSettingSummary
     *
     * @return String
     */
    public String getSettingSummary() {
        return super.getAsString(SETTING_SUMMARY);
    }
}
