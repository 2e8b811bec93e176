/*
 * String repetition and null-fallback helpers that behave like newer JDK or commons methods. The
 * separator variant of repeat builds on the plain string version, which uses the char version for
 * single characters.
 */
package com.hihonor.smartsearch.utils;

import java.util.Arrays;

/**
 * jdk ex
 *
 */
public final class JdkEx {
    private JdkEx() {
        // ignore
    }

    public static String repeat(char c, int count) {
        // Zero or negative counts give an empty string rather than an exception.
        if (count <= 0) {
            return "";
        }

        char[] result = new char[count];
        Arrays.fill(result, c);
        return new String(result);
    }

    public static String repeat(String s, int count) {
        // Exit early for degenerate cases
        //   - null
        //   - count ≤ 0
        //   - count is 1
        //   - empty string
        if (s == null) {
            return null;
        }
        if (count <= 0) {
            return "";
        }
        int length = s.length();
        // Count 1 or an empty string returns the input itself without copying.
        if (count == 1 || length == 0) {
            return s;
        }
        int maxCount = 8192;
        // Single characters go through the char array fill; above 8192 they reach the same code
        // through case 1 of the switch.
        if (length == 1 && count <= maxCount) {
            return repeat(s.charAt(0), count);
        }

        int size = length * count;
        return switch (length) {
            case 1 -> repeat(s.charAt(0), count);
            case 2 -> {
                char value0 = s.charAt(0);
                char value1 = s.charAt(1);
                char[] value = new char[size];
                // Fills pairs from the end: for count 3, i takes the values 4, 2 and 0, writing
                // positions 4-5, 2-3 and 0-1.
                for (int i = count * 2 - 2; i >= 0; i--, i--) {
                    value[i] = value0;
                    value[i + 1] = value1;
                }
                yield new String(value);
            }
            default -> {
                StringBuilder sb = new StringBuilder(size);
                for (int i = 0; i < count; i++) {
                    sb.append(s);
                }
                yield sb.toString();
            }
        };
    }

    public static String repeat(String str, String separator, int repeat) {
        if (str == null || separator == null) {
            return repeat(str, repeat);
        }
        // Appends the separator after every copy and then removes the one trailing separator, e.g.
        // "ab", ",", 3 gives "ab,ab,ab," and then "ab,ab,ab".
        String result = repeat(str + separator, repeat);
        return removeEnd(result, separator);
    }

    private static String removeEnd(String str, final String remove) {
        // An empty suffix or string leaves the input unchanged.
        if (isEmpty(str) || isEmpty(remove)) {
            return str;
        }

        if (str.endsWith(remove)) {
            return str.substring(0, str.length() - remove.length());
        }

        return str;
    }

    private static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Returns the first non-null argument if it exists. Otherwise, returns second argument.
     *
     * @param first first
     * @param second second
     * @param <T> t
     * @return {@code first} if it is non-null; otherwise
     *     {@code second} which may be null
     */
    public static <T> T requireNonNullElse(T first, T second) {
        return (first != null) ? first : second;
    }
}
