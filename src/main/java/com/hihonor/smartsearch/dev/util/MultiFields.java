/*
 * Suffix constants for sub-fields derived from one source field, plus a helper that maps a
 * sub-field name back to its source field by stripping a known suffix.
 */
package com.hihonor.smartsearch.dev.util;

/**
 * MultiFields used to constants with multi-fields index conventions.
 *
 */
public interface MultiFields {
    String STANDARD = "_standard";
    String PHONETIC = "_phonetic";
    String PHONETIC_FIRST_LETTER = "_phoneticFirstLetter";

    String SYNONYM = "_synonym";
    String VECTOR = "_vector";
    String ORIGINAL = "_original";

    String YEAR = "_year";
    String MONTH = "_month";
    String HOUR = "_hour";
    String WEEKDAY = "_weekday";
    String DAY = "_day";
    String MINUTE = "_minute";
    String SECOND = "_second";

    /**
     * Get the source field.
     *
     * @param field source field includes multi-fields suffix.
     * @return the source field.
     */
    static String getSourceField(final String field) {
        // Strips at most one suffix, and branch order matters. "title_standard_phonetic" does not
        // end with _standard, so it falls to the second branch and gives "title"; testing
        // _phonetic first would leave "title_standard". A null field throws NullPointerException
        // here.
        if (field.endsWith(STANDARD)) {
            return field.substring(0, field.length() - STANDARD.length());
        } else if (field.endsWith(STANDARD + PHONETIC)) {
            return field.substring(0, field.length() - (STANDARD + PHONETIC).length());
        } else if (field.endsWith(STANDARD + PHONETIC_FIRST_LETTER)) {
            return field.substring(0, field.length() - (STANDARD + PHONETIC_FIRST_LETTER).length());
        } else if (field.endsWith(SYNONYM)) {
            return field.substring(0, field.length() - SYNONYM.length());
        } else if (field.endsWith(PHONETIC)) {
            return field.substring(0, field.length() - PHONETIC.length());
        } else if (field.endsWith(PHONETIC_FIRST_LETTER)) {
            return field.substring(0, field.length() - PHONETIC_FIRST_LETTER.length());
        }

        // Reached when none of the checked suffixes match, including _vector, _original and the
        // date-part ones, so "created_year" comes back unchanged.
        return field;
    }
}
