/*
 * Encrypts one file into another with AES in CBC mode with PKCS5 padding. The constructor only
 * stores the key text, source path and destination path. encryptFile first makes sure the
 * destination file and its parent directories exist, then streams the source through the cipher in
 * chunks. Every failure is logged and swallowed, so the caller gets no result or error back.
 */
package com.hihonor.searchservice.server.controller.dfx.betaupload;

import com.hihonor.searchservice.logger.DSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes加密工具类
 */
public class AesUtil {
    /**
     * Chunk size for reads. A full chunk of 5242879 bytes is 15 bytes over a multiple of 16, so
     * PKCS5 adds one byte and the chunk encrypts to exactly 5242880 bytes.
     */
    private static final int MAX_ENCRYPT_BLOCK = 5242879; // 5mb分片

    private String key;

    private String encodeFilePath;

    private String outFilePath;

    private static final String TAG = "AesUtil";

    public AesUtil(String key, String encodeFilePath, String outFilePath) {
        this.key = key;
        this.encodeFilePath = encodeFilePath;
        this.outFilePath = outFilePath;
    }

    /**
     * Runs on the calling thread and blocks until the whole source has been read.
     */
    public void encryptFile() {
        File outFile = new File(outFilePath);
        try {
            // A path without a parent directory, such as a bare file name, makes the method return
            // without encrypting anything.
            if (!outFile.exists()) {
                String outFileParentPath = outFile.getParent();
                if (outFileParentPath == null) {
                    DSLog.et(TAG, "parent file is null");
                    return;
                }
                File outFileParent = new File(outFileParentPath);
                outFileParent.mkdirs();
                outFile.createNewFile();
            }
        } catch (IOException e) {
            DSLog.et(TAG, "Create file error IOException");
            return;
        }
        File encodeFile = new File(encodeFilePath);
        byte[] buffer = new byte[MAX_ENCRYPT_BLOCK];
        SecretKey keySpec = getSecretKey();

        // FileOutputStream truncates any existing destination, so earlier output is replaced
        // rather than appended to.
        try (FileInputStream in = new FileInputStream(encodeFile);
             FileOutputStream out = new FileOutputStream(outFile)) {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES-CBC needs a 16-byte IV; an IV string of any other UTF-8 length makes init throw
            // InvalidAlgorithmParameterException, which is only logged.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec,
                new IvParameterSpec("searchservice123".getBytes(StandardCharsets.UTF_8)));
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                // doFinal resets the cipher to its freshly initialised state, so each chunk is
                // padded and encrypted on its own with the same IV. To decrypt, split the output
                // at 5242880-byte boundaries.
                byte[] encrypted = cipher.doFinal(buffer, 0, bytesRead);
                out.write(encrypted);
            }
        } catch (NoSuchPaddingException e) {
            DSLog.et(TAG, "Encrypt error NoSuchPaddingException");
        } catch (NoSuchAlgorithmException e) {
            DSLog.et(TAG, "Encrypt error NoSuchAlgorithmException");
        } catch (InvalidKeyException e) {
            DSLog.et(TAG, "Encrypt error InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            DSLog.et(TAG, "Encrypt error InvalidAlgorithmParameterException");
        } catch (IOException e) {
            DSLog.et(TAG, "Read or write file error");
        } catch (BadPaddingException e) {
            DSLog.et(TAG, "Encrypt error BadPaddingException");
        } catch (IllegalBlockSizeException e) {
            DSLog.et(TAG, "Encrypt error IllegalBlockSizeException");
        }
    }

    /**
     * AES accepts only 16-, 24- or 32-byte keys; a key string of any other UTF-8 length fails
     * later in cipher.init with InvalidKeyException.
     */
    private SecretKey getSecretKey() {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        return new SecretKeySpec(keyBytes, "AES");
    }
}
