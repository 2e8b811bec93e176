/*
 * Represents an app entry stored in a search index as key/value data on top of CommonSchema. The
 * string constants are the field keys: each setter puts one value under its key and returns this
 * for chaining, and each getter reads the value back as a string. getAppSchema states how each key
 * is indexed and appends the shared fields from CommonItem. The static block registers
 * IndexData.D_SERIALIZER with GsonEx for AppItem.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

public class AppItem extends CommonSchema<AppItem> {
    private static final long serialVersionUID = 0;

    public static final String TABLE = "appTable";
    // packageName
    public static final String PKGNAME = "pkgname";
    public static final String PKGPATH = "pkgpath";
    public static final String SHORTCUT_ID = "shortcutId";
    public static final String APP_NAME = "app_name";
    public static final String IS_CLONE_APP = "isCloneApp";
    public static final String ITEM_TYPE = "itemType";

    public static final String SCREEN = "screen";
    public static final String CONTAINER = "container";


    static {
        GsonEx.registerTypeAdapter(AppItem.class, IndexData.D_SERIALIZER);
    }
    /**
     * A new ArrayList is built on every call, so callers such as AppServiceItem.getAppSchema can
     * add fields to the result without affecting later calls.
     */
    public static List<IndexForm> getAppSchema() {
        List<IndexForm> schema = new ArrayList<>();
        // PKGNAME, SHORTCUT_ID, IS_CLONE_APP and ITEM_TYPE use StringFieldForm with Store.YES and
        // Search.NO, while PKGPATH and TABLE use StoreFieldForm. Of the fields listed here, only
        // APP_NAME gets a text form, through CommonItem.setShortTextIndexForm with
        // "normalAnalyzer".
        schema.add(new StringFieldForm(PKGNAME,
                IndexForm.Store.YES, IndexForm.Search.NO));
        schema.add(new StoreFieldForm(PKGPATH));
        schema.add(new StringFieldForm(SHORTCUT_ID,
                IndexForm.Store.YES, IndexForm.Search.NO));
        schema.add(new StoreFieldForm(TABLE));
        schema.add(CommonItem.setShortTextIndexForm(APP_NAME, "normalAnalyzer", true, 1.0f));
        schema.add(new StringFieldForm(IS_CLONE_APP,
                IndexForm.Store.YES, IndexForm.Search.NO));
        schema.add(new StringFieldForm(ITEM_TYPE,
                IndexForm.Store.YES, IndexForm.Search.NO));
        schema.addAll(CommonItem.getCommonSchema());
        return schema;
    }

    public AppItem() {
    }

    public AppItem(IndexData data) {
        super(data);
    }

    public AppItem setCloneApp(String appId) {
        super.put(IS_CLONE_APP, appId);
        return this;
    }

    public AppItem setShortCutId(String shortCutId) {
        super.put(SHORTCUT_ID, shortCutId);
        return this;
    }

    public AppItem setAppName(String appName) {
        super.put(APP_NAME, appName);
        return this;
    }

    /**
     * Despite the parameter name, the value is stored under TABLE and is read back by getAppTable.
     */
    public AppItem setAppTable(String appName) {
        super.put(TABLE, appName);
        return this;
    }

    public AppItem setPkgName(String pkgName) {
        super.put(PKGNAME, pkgName);
        return this;
    }

    public AppItem setPkgpath(String pkgPath) {
        super.put(PKGPATH, pkgPath);
        return this;
    }

    public AppItem setItemType(String itemType) {
        super.put(ITEM_TYPE, itemType);
        return this;
    }

    public String getShortCutId() {
        return super.getAsString(SHORTCUT_ID);
    }

    public String getPkgname() {
        return super.getAsString(PKGNAME);
    }

    public String getAppTable() {
        return super.getAsString(TABLE);
    }

    public String getPkgpath() {
        return super.getAsString(PKGPATH);
    }

    public String getAppName() {
        return super.getAsString(APP_NAME);
    }

    public String getIsCloneApp() {
        return super.getAsString(IS_CLONE_APP);
    }

    public String getItemType() {
        return super.getAsString(ITEM_TYPE);
    }

    @Override
    public AppItem self() {
        return this;
    }
}
