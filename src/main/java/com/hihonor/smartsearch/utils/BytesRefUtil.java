package com.hihonor.smartsearch.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.util.BytesRef;

/**
 * Utils for {@link BytesRef}.<br>
 *
 */
public abstract class BytesRefUtil {

    /**
     * Split text using delimiter.<br>
     * If delimiter is null, or empty, the original are returned as a singleton
     * list.
     * If text is empty, the original are returned as a singleton list.
     *
     * @param text a BytesRef
     * @param delimiter a BytesRef delimiter
     * @return list of split BytesRef
     */
    public static List<BytesRef> splitValues(BytesRef text, BytesRef delimiter) {
        // A null delimiter, an empty delimiter or an empty text gives a single-element list
        // holding the text itself, not a copy. A null text fails here.
        if (delimiter == null || delimiter.length == 0 || text.length == 0) {
            return Collections.singletonList(text);
        }
        List<BytesRef> results = new ArrayList<>();
        int valueOffset = text.offset;
        int valueEnd = text.offset + text.length;
        int offset = text.offset;
        // Scans byte by byte. On a match the delimiter is skipped whole, so matches never overlap.
        while (offset < valueEnd && offset + delimiter.length <= valueEnd) {
            if (Arrays.equals(
                    text.bytes, offset, offset + delimiter.length,
                    delimiter.bytes, delimiter.offset, delimiter.length)) {
                int length = offset - valueOffset;
                // Empty pieces are dropped. For example, "a,,b" split on "," gives ["a","b"], and
                // a leading or trailing delimiter adds no empty piece.
                if (length > 0) {
                    byte[] bytes = new byte[length];
                    System.arraycopy(text.bytes, valueOffset, bytes, 0, length);
                    // Each piece is copied into its own array, so it does not share bytes with
                    // text.
                    results.add(new BytesRef(bytes));
                }
                offset += delimiter.length;
                valueOffset = offset;
            } else {
                ++offset;
            }
        }
        // Adds the text after the last delimiter. When no delimiter is found, this is a copy of
        // the whole text.
        if (valueOffset < valueEnd) {
            int length = valueEnd - valueOffset;
            byte[] bytes = new byte[length];
            System.arraycopy(text.bytes, valueOffset, bytes, 0, length);
            results.add(new BytesRef(bytes));
        }
        return results;
    }

    /**
     * Returns whether {@code a} contains {@code b}.
     *
     * @param a string a
     * @param b string b
     * @return true if string a contains string b
     */
    public static boolean contains(BytesRef a, BytesRef b) {
        // A longer b can never be found. An empty b is found at start 0 whenever a is not empty.
        if (a.length < b.length) {
            return false;
        }
        boolean find;
        for (int start = 0; start < a.length; start++) {
            find = true;
            for (int offset = 0; offset < b.length; offset++) {
                int i = start + offset + a.offset;
                int j = b.offset + offset;
                // The bounds check stops any comparison that would run past the end of a.
                if (i >= a.offset + a.length || a.bytes[i] != b.bytes[j]) {
                    find = false;
                    break;
                }
            }
            if (find) {
                return true;
            }
        }
        return false;
    }
}
