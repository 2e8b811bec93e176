/*
 * Integer code boundaries for character classes; getValue returns each constant's number
 * unchanged.
 */
package com.hihonor.smartsearch.lucene.pinyin;

public enum CharacterEnum {
    OTHER_CHARACTERS(128),
    LOWERCASE_START(96),
    LOWERCASE_END(123),
    UPPERCASE_START(64),
    UPPERCASE_END(91),
    NUMBER_START(47),
    NUMBER_END(58);

    private int value;
    CharacterEnum(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }
}
