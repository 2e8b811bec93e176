package com.hihonor.smartsearch.dev.index;

/**
 * index field type
 *
 */
public interface IndexFieldType {
    /**
     * index type.
     */
    int INDEXED = 1;
    /**
     * When the value of the text field type is true, the text is tokenized. When the value of other field types is true, the text is not tokenized.
     */
    int TOKENIZED = 1 << 1;
    /**
     * phonetic type
     */
    int PHONETIC = 1 << 2;
    /**
     * homonym type.
     */
    int HOMONYM = 1 << 3;
    /**
     * synonym type.
     */
    int SYNONYM = 1 << 4;
    /**
     * need  text correct.
     */
    int CORRECTED = 1 << 5;
    /**
     * need  text pretreatment.
     */
    int PRETREATMENT = 1 << 6;
    /**
     * stored index type.
     */
    int STORED = 1 << 7;
    /**
     * sort index type, only for number.
     */
    int SORT = 1 << 8;
    /**
     * file type.
     */
    int FILE = 1 << 9;
    /**
     * Set this field to long type(Long)
     */
    int LONG = 1 << 10;
    /**
     * Set this field to double precision type(Double)
     */
    int DOUBLE = 1 << 12;
    /**
     * Set this field to floating point type(Float)
     */
    int FLOAT = 1 << 11;
    /**
     * Firstletter inverted index field: The first letter of each word in the text is used to establish an inverted index.
     */
    int PHONETIC_FIRST_LETTER = 1 << 13;
    /**
     * Set this field as date filed type. Data is UTC time, value is UTC in a millisecond.
     * work in memory check.
     */
    int DATE = 1 << 14;
    /**
     * Original: The original word in the text is used to build the index.
     */
    int ORIGINAL = 1 << 15;
    /**
     * Case-insensitive original text: The original text is used to build the index.
     * If there is uppercase content, the text will be converted to lowercase.
     */
    int ORIGINAL_CASE_INSENSITIVE = 1 << 16;
    /**
     * Vector Type.
     */
    int KNN_VECTOR = 1 << 17;

    /**
     * Nested field flag.
     */
    int NESTED = 1 << 18;
}
