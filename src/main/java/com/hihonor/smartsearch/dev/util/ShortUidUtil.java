package com.hihonor.smartsearch.dev.util;

import java.util.UUID;

/**
 * Short random ids, 8 characters from [0-9a-zA-Z], taken from a random UUID.
 */
public final class ShortUidUtil {
    private static final char[] CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ShortUidUtil() {
    }

    /**
     * Each of the 8 groups of 4 hex digits of a UUID gives one character.
     *
     * @return short id
     */
    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder builder = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            int value = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            // There are 62 characters, so each 16-bit group (0..65535) maps by modulo. For
            // example, 0x00ff = 255 gives CHARS[255 % 62 = 7] = '7'. Low indices come up slightly
            // more often.
            builder.append(CHARS[value % CHARS.length]);
        }
        return builder.toString();
    }
}
