/*
 * Declares the string id of each search result floor; every id is unique, the ids are not in
 * declaration order, and they are held as strings, the same type as floor_id in stored behavior
 * rows.
 */
package com.hihonor.searchservice.server.controller.dfx.constants;

/**
 * 楼层id
 */
public interface FloorId {
    String APP_LOCATE = "17";
    String APP_RECOVER = "16";
    String APP_SERVICE = "13";
    String APP_SUGGEST = "2";
    String APP_SUGGEST_NOW = "0";
    String CALENDAR = "6";
    String CONTACTS = "5";
    String EMAIL = "9";
    String FILE_MANAGE = "8";
    String GALLERY = "18";
    String MMS = "4";
    String NOTEPAD = "3";
    String SETTINGS = "7";
}
