/*
 * Maps each source package shown in search results to a numeric floor id and back. Each lookup is
 * a linear scan over values() in declaration order. The first constant that matches is returned,
 * and there is a fallback value when nothing matches.
 */
package com.hihonor.searchservice.server.controller.dfx;

import java.util.HashSet;
import java.util.Set;

// 检索楼层信息枚举类
public enum SearchFloor {
    NOTE("com.hihonor.notepad", 3),
    MMS("com.hihonor.mms", 4),
    CONTACT("com.hihonor.contacts", 5),
    CALENDAR("com.hihonor.calendar", 6),
    SETTINGS("com.android.settings", 7),
    FILE("com.hihonor.searchservice.file", 8),
    EMAIL("com.hihonor.email", 9),
    APP("com.hihonor.searchservice.appservice", 13),
    RECOVER_APP("com.hihonor.android.recovery_apps", 16),
    /**
     * LAUNCHER1 and LAUNCHER2 share a package name. getName returns that package for both ids 17
     * and 2, while name2Id returns 17, because LAUNCHER1 is declared first.
     */
    LAUNCHER1("com.hihonor.android.launcher", 17),
    LAUNCHER2("com.hihonor.android.launcher", 2),
    GALLERY("com.hihonor.photos", 18);

    private int fieldId;
    private String fieldName;

    SearchFloor(String fieldName, int fieldId) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
    }

    public static String getName(int fieldId) {
        for (SearchFloor floor : SearchFloor.values()) {
            if (floor.fieldId == fieldId) {
                return floor.fieldName;
            }
        }
        // An unknown id gives an empty string, not null.
        return "";
    }

    public int getFieldId() {
        return fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public static int name2Id(String name) {
        for (SearchFloor floor : SearchFloor.values()) {
            // A null name throws a NullPointerException here, and an unknown name falls through to
            // 0.
            if (name.equals(floor.fieldName)) {
                return floor.fieldId;
            }
        }
        return 0;
    }

    /**
     * The set has 11 entries for 12 constants, because the shared launcher package appears only
     * once.
     */
    public static Set<String> getFieldNameList() {
        Set<String> fieldList = new HashSet<>();
        for (SearchFloor floor : SearchFloor.values()) {
            fieldList.add(floor.fieldName);
        }
        return fieldList;
    }
}
