package com.hihonor.searchservice.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True when str starts with prefix, ignoring case; false when either is null.
     */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        // Locale.ROOT keeps case mapping the same on every device. Under a Turkish locale, "I"
        // would lowercase to a dotless i.
        return str.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    /**
     * Encrypts text with AES/CBC under the UTF-8 bytes of key (16, 24 or 32 bytes) and iv (16
     * bytes), and gives it as Base64. Gives "" when the text cannot be encrypted, so plain text
     * never leaks into the log.
     */
    public static String encrypt(String key, String iv, String text) {
        // An empty text still encrypts: PKCS5 padding adds a full 16-byte block, which gives 24
        // Base64 characters.
        if (isEmpty(key) || isEmpty(iv) || text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key length counts bytes, not characters. A 16-character ASCII key gives AES-128;
            // non-ASCII characters take several bytes each.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
