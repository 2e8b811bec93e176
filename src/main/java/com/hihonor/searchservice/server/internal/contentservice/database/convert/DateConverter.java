/*
 * Converts a Date to epoch milliseconds as a Long and back; a null argument to either method
 * throws NullPointerException through getTime or unboxing.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.convert;

import java.util.Date;

public final class DateConverter {
    private DateConverter() {
    }

    public static Long revert(Date value) {
        return value.getTime();
    }

    public static Date converter(Long value) {
        return new Date(value);
    }
}
