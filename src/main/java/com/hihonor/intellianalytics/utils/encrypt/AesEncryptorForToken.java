/*
 * Encrypts and decrypts strings with an AES-256 GCM key held in the Android keystore under a fixed
 * alias, and creates the key on first use. encrypt emits the URL-safe Base64 IV directly followed
 * by the URL-safe Base64 ciphertext with its tag. decrypt splits that string at character 16 to
 * recover both parts. Both methods return an empty Optional for empty input, an unavailable key or
 * the crypto errors they catch.
 */
package com.hihonor.intellianalytics.utils.encrypt;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 *  加解密工具
 *
 */
public class AesEncryptorForToken {
    private static final String ALGORITHM = "AES/GCM/NoPadding";

    private static final String LOG_TAG = "AesEncryptorForToken";

    private static final String ALIAS_OF_SECRET_KEY = "alias_intelli_access_token";

    private static final String KEY_STORE = "AndroidKeyStore";

    private static final int NUM_128 = 128;

    private static final int NUM_256 = 256;

    /**
     * Length of the Base64 IV prefix: the split assumes a 12-byte IV, which Base64 encodes to
     * exactly 16 characters with no padding.
     */
    private static final int NUM_16 = 16;

    private static final int NUM_0 = 0;
    // 使用base64加密，配合取子串，得到vi和密文
    public Optional<String> encrypt(String plainText) {
       // The key is fetched, and created if absent, before the input check, so even empty input
       // can trigger key generation.
       SecretKey secretKey = getSecretKeyFromKeyStore();
       if (TextUtils.isEmpty(plainText) || secretKey == null) {
           return Optional.empty();
       }
       try {
           Cipher encryptCipher = Cipher.getInstance(ALGORITHM);
           // No IV is passed here: the keystore picks a fresh random one, which getIV reads back
           // so decrypt can reuse it.
           encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
           byte[] iv = encryptCipher.getIV();
           byte[] encryptData = encryptCipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
           String cipherTxt = Base64.encodeToString(encryptData, Base64.URL_SAFE | Base64.NO_WRAP);
           if (iv == null || iv.length == NUM_0) {
               // 加密的iv不存在, 加密失败.
               return Optional.empty();
           }
           // Example layout: a 5-byte plaintext plus the 16-byte tag gives 21 bytes, which encode
           // to 28 characters; after the 16-character IV the result is 44 characters long.
           return Optional.of(Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_WRAP) + cipherTxt);
       } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
           | BadPaddingException e) {
           RunLog.e(LOG_TAG, "Error occurred while decrypt due to " + e.getClass().getSimpleName());
           return Optional.empty();
       }

    }

    // 使用base64解密，取子串，前16字符串是vi，后面是密文，
    public Optional<String> decrypt(String encryptText) {
        SecretKey secretKey = getSecretKeyFromKeyStore();
        if (TextUtils.isEmpty(encryptText) || secretKey == null) {
            return Optional.empty();
        }
        try {
            Cipher decryptCipher = Cipher.getInstance(ALGORITHM);
            // Fixed split at 16 characters: input shorter than that throws
            // StringIndexOutOfBoundsException, which is caught below and yields empty.
            String iv = encryptText.substring(NUM_0, NUM_16);
            String cipherText = encryptText.substring(NUM_16);
            // The URL_SAFE flag must match the one used in encrypt; standard Base64 characters
            // such as '+' or '/' fail to decode and raise IllegalArgumentException, which is
            // caught below.
            byte[] ivDecode = Base64.decode(iv, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] cipherDecode = Base64.decode(cipherText, Base64.URL_SAFE | Base64.NO_WRAP);

            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(NUM_128, ivDecode));
            // GCM checks the tag here; a wrong key, altered text or mismatched IV throws
            // AEADBadTagException, a subclass of BadPaddingException, and the method returns
            // empty.
            byte[] decryptData = decryptCipher.doFinal(cipherDecode);
            return Optional.of(new String(decryptData, StandardCharsets.UTF_8));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
            | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException
            | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            RunLog.e(LOG_TAG, "Error occurred while decrypt due to " + e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    private SecretKey getSecretKeyFromKeyStore() {
        SecretKey secretKey = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(ALIAS_OF_SECRET_KEY)) {
                initKey();
            }
            // The entry is read after any generation, so a key created in this same call is picked
            // up.
            KeyStore.Entry entry = keyStore.getEntry(ALIAS_OF_SECRET_KEY, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                secretKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
        } catch (GeneralSecurityException | IOException e) {
            RunLog.e(LOG_TAG, "Error occurred while getting secretkey from keyStore");
        } catch (Exception e) {
            // Any other exception, such as a runtime failure during key generation, is logged and
            // leaves the key null.
            RunLog.e(LOG_TAG, "Exception occurred while getting secretkey from keyStore");
        }
        return secretKey;
    }

    private void initKey() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
        InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key is limited to GCM with no padding, matching ALGORITHM; the keystore would reject
        // a cipher using another mode with this key.
        keyGenerator.init(new KeyGenParameterSpec.Builder(ALIAS_OF_SECRET_KEY, KeyProperties.PURPOSE_ENCRYPT
            | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_GCM).setKeySize(NUM_256)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
        keyGenerator.generateKey();
    }
}
