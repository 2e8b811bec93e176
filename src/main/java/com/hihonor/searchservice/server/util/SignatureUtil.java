/*
 * Produces a lowercase hex MD5 digest of an installed package's first APK signing certificate,
 * looked up through the Context from EnvUtil. The public method returns the empty string when the
 * package is not found or has no signers, and null if MD5 is unavailable.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureUtil {

    private static final String TAG = "SignatureUtil";

    public static String getSignatureMd5(String packageName) {
        Signature[] signatures = getSignatures(
                EnvUtil.getInstance().getContext(), packageName);
        if (signatures == null || signatures.length <= 0) {
            DSLog.et(TAG, "get signature is empty");
            return "";
        }
        return md5(signatures[0].toByteArray());
    }

    /**
     * Requests GET_SIGNING_CERTIFICATES and returns the APK content signers. A missing package is
     * logged and yields null.
     */
    private static Signature[] getSignatures(Context context,
            String packageName) {
        try {
            SigningInfo signingInfo =
                    context.getPackageManager().getPackageInfo(packageName,
                            PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            return signingInfo.getApkContentsSigners();
        } catch (PackageManager.NameNotFoundException exception) {
            DSLog.et(TAG, "get signature exception: " + exception.getMessage());
            return null;
        }
    }

    private static String md5(byte[] input) {
        try {
            byte[] byteData = MessageDigest.getInstance("MD5").digest(input);
            StringBuilder sb = new StringBuilder();
            for (byte byteDat : byteData) {
                // Masking with 0xFF maps the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as ff. A 16-byte MD5 digest gives 32 hex characters.
                sb.append(String.format("%02x", byteDat & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException exception) {
            DSLog.et(TAG, "to md5 exception: " + exception.getMessage());
            return null;
        }
    }
}
