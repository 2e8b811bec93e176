/*
 * Signs strings with HMAC-SHA256 and returns the digest as uppercase hex. The key comes from a
 * two-entry properties file read once, when the singleton is first built. sign gets the
 * access/secret pair from getSignContent, uses the secret's UTF-8 bytes as the key, computes the
 * MAC in digest2Byte and formats it in byte2HexStr. Every failure along the way is logged and ends
 * in an empty string rather than an exception.
 */
package com.hihonor.mcs.intelligence.visionkit.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.FileUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VisionCloudSignManager {
    private static final String TAG = "CloudSignManager";

    private static final String SIGN_ALGORITHM = "HmacSHA256";

    private static final int SIGN_MAP_SIZE = 2;

    private static final String CONFIG_NAME = "cloudConfig.properties";

    private static final Object LOCK = new Object();

    /**
     * Volatile so that the double-checked locking in getInstance safely publishes the instance,
     * together with its signMap, across threads.
     */
    private static volatile VisionCloudSignManager instance;

    /**
     * Final and set only by a constructor. After getInstance it holds whatever readProperties
     * returned, and getSignContent handles the null case.
     */
    private final Map<String, String> signMap;

    private VisionCloudSignManager() {
        this.signMap = null;
    }

    /**
     * Only the context from the first getInstance call is used to read the file; later contexts
     * are ignored.
     */
    private VisionCloudSignManager(Context context) {
        this.signMap = FileUtils.readProperties(context, CONFIG_NAME);
    }

    public static VisionCloudSignManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new VisionCloudSignManager(context);
                }
            }
        }
        return instance;
    }

    public Optional<Pair<String, String>> getSignContent() {
        if (signMap == null) {
            VisionLog.error(TAG, "signMap is empty");
            return Optional.empty();
        }
        // Which value becomes the access part and which the secret follows the map's key iteration
        // order. The first key gives access, the second gives the secret.
        List<String> keyList = signMap.keySet().stream().collect(Collectors.toList());
        // Exactly two keys are required. For example, a file with three entries, or with one, is
        // rejected here just as an empty one is.
        if (keyList.isEmpty() || keyList.size() != SIGN_MAP_SIZE) {
            VisionLog.error(TAG, "sign info is empty in cloud config");
            return Optional.empty();
        }
        String signAccessParam = signMap.get(keyList.get(0));
        String signSecParam = signMap.get(keyList.get(1));
        VisionLog.debug(TAG, "SignAccessParam and SignSecParam read from cloud config");
        // Both values must be non-empty before the pair is returned.
        if (TextUtils.isEmpty(signAccessParam) || TextUtils.isEmpty(signSecParam)) {
            VisionLog.error(TAG, "cloud sign content is invalid");
            return Optional.empty();
        }
        return Optional.of(new Pair<>(signAccessParam, signSecParam));
    }

    public String sign(String data) {
        Optional<Pair<String, String>> signContent = getSignContent();
        if (!signContent.isPresent()) {
            VisionLog.error(TAG, "obtain sign failed");
            return "";
        }
        Pair<String, String> signInfo = signContent.get();
        // Only the secret (second) is used as the HMAC key, but an empty access part still makes
        // the call return "".
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signInfo.first) || TextUtils.isEmpty(signInfo.second)) {
            VisionLog.error(TAG, "sign or data is invalid");
            return "";
        }
        return digest2HexStr(data, signInfo.second.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest2HexStr(String data, byte[] secretKey) {
        return byte2HexStr(digest2Byte(data, secretKey, SIGN_ALGORITHM));
    }

    /**
     * Returns null if the Mac cannot be created or initialised. byte2HexStr then turns that null
     * into "", so sign never throws for these cases.
     */
    private static byte[] digest2Byte(String data, byte[] secretKey, String algorithm) {
        byte[] byteBody = data.getBytes(StandardCharsets.UTF_8);
        byte[] byteResult = null;
        SecretKeySpec signKey = new SecretKeySpec(secretKey, algorithm);
        try {
            Mac mac = Mac.getInstance(signKey.getAlgorithm());
            mac.init(signKey);
            byteResult = mac.doFinal(byteBody);
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalStateException e) {
            VisionLog.error(TAG, "digest2Byte exception:" + e.toString());
        }
        return byteResult;
    }

    /**
     * Each byte is masked with 0xFF so that negative bytes print as two hex digits. For example,
     * -1 becomes 255, which gives "ff", and 0x0A gives "a", padded to "0a". A 32-byte HMAC-SHA256
     * result therefore gives 64 characters. Locale.ENGLISH keeps the uppercasing the same whatever
     * the device locale.
     */
    private static String byte2HexStr(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            String str = Integer.toHexString(b & 0xFF);
            if (str.length() == 1) {
                sb.append('0');
            }
            sb.append(str);
        }
        return sb.toString().toUpperCase(Locale.ENGLISH);
    }
}
