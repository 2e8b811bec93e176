package org.apache.lucene.util.anotherLong;

import java.util.Arrays;

/**
 * Range compares of arrays; ranges are [from, to).
 */
public final class FutureArrays {
    private FutureArrays() {
    }

    /**
     * Whether the two byte ranges are equal.
     *
     * @param a array a
     * @param aFromIndex start in a
     * @param aToIndex end in a, exclusive
     * @param b array b
     * @param bFromIndex start in b
     * @param bToIndex end in b, exclusive
     * @return true when equal
     */
    public static boolean equals(byte[] a, int aFromIndex, int aToIndex, byte[] b, int bFromIndex, int bToIndex) {
        return Arrays.equals(a, aFromIndex, aToIndex, b, bFromIndex, bToIndex);
    }

    /**
     * Index of the first differing char of the two ranges, relative to the range starts, or -1
     * when they are equal; when one range is a prefix of the other, its length.
     *
     * @param a array a
     * @param aFromIndex start in a
     * @param aToIndex end in a, exclusive
     * @param b array b
     * @param bFromIndex start in b
     * @param bToIndex end in b, exclusive
     * @return mismatch index or -1
     */
    public static int mismatch(char[] a, int aFromIndex, int aToIndex, char[] b, int bFromIndex, int bToIndex) {
        return Arrays.mismatch(a, aFromIndex, aToIndex, b, bFromIndex, bToIndex);
    }
}
