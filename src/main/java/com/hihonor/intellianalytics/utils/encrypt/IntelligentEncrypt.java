/*
 * Computes an HMAC-SHA256 of a UTF-8 string under a UTF-8 key and returns it as upper-case
 * hexadecimal, normally 64 characters for the 32-byte MAC.
 */
package com.hihonor.intellianalytics.utils.encrypt;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public class IntelligentEncrypt {
    private static final int BEGIN_INDEX = 1;

    private static final int END_INDEX = 3;

    private static final String LOG_TAG = "IntelligentEncrypt";

    private static final int INT_0X100 = 0X100;

    private static final int INT_0XFF = 0XFF;

    private static final String UTF_8 = "UTF-8";

    private static final String HMACSHA256 = "HmacSHA256";

    private IntelligentEncrypt() {
    }

    /**
     * 采用HmacSHA256 加密算法加密字符串
     *
     * @param input 加密数据
     * @param hmacKey 加密密钥
     * @return 加密字符串
     */
    public static String hmacSha256(String input, String hmacKey) {
        StringBuilder digest = new StringBuilder();
        try {
            Mac mac = Mac.getInstance(HMACSHA256);
            mac.init(new SecretKeySpec(hmacKey.getBytes(UTF_8), HMACSHA256));
            byte[] bytes = mac.doFinal(input.getBytes(UTF_8));
            for (byte aByte : bytes) {
                // OR-ing in 0x100 forces a three-digit hex string whose last two digits are kept,
                // which pads small bytes; e.g. 0x0A becomes 0x10A, then "10a", then "0a".
                digest.append(Integer.toHexString((aByte & INT_0XFF) | INT_0X100)
                        .substring(BEGIN_INDEX, END_INDEX));
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            // On failure the digest built so far is returned, and it is empty because the loop
            // runs only after doFinal succeeds.
            RunLog.e(LOG_TAG, "hmacSha256: " + e.getClass().getSimpleName(), e);
        }
        return digest.toString().toUpperCase(Locale.ROOT);
    }

}
