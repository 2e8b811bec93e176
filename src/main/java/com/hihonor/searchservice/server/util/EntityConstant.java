/*
 * Constants for entity search: a user profile provider content URI, the place words for home,
 * hometown and company with their POI type codes and portrait switch names, and the appellation
 * dictionary file and synonym names.
 */
package com.hihonor.searchservice.server.util;

import android.net.Uri;

/**
 *  实体相关常量定义
 *
 */
public interface EntityConstant {
    /**
     * 实体搜索相关
     */
    Uri UP_URI = Uri.parse("content://com.hihonor.brain.provider.UserProfileProvider");
    String HOME = "家";
    String HOMETOWN = "老家";
    String COMPANY = "公司";
    String POI_TYPE_HOME = "nsazw";
    String POI_TYPE_HOMETOWN = "nsazv";
    String POI_TYPE_COMPANY = "nsazx";
    String HOME_PORTRAIT = "DynamicSwitchHome";
    String HOMETOWN_PORTRAIT = "DynamicSwitchHometown";
    String COMPANY_PORTRAIT = "DynamicSwitchCompany";
    String DICT_NAME = "appellation.json";
    String RELATIONSHIP_SYNONYM = "relationship_synonym";
    String PEOPLE_NAME_SYNONYM = "people_name_synonym";
}
