/*
 * Keeps an EC signing key pair in the HwKeystore under a per-process alias, and exposes both its
 * attestation certificate chain and signatures made with it. generateCertChain reuses the stored
 * chain when it has at least CERT_COUNT certificates and the first certificate has not expired;
 * otherwise it deletes the entry and generates a new pair. generateNewCertChain always
 * regenerates. Chains are returned as one string of PEM-style blocks separated by semicolons. sign
 * needs the key to exist already, so a chain must have been generated first.
 */
package com.hihonor.intellianalytics.utils.encrypt;

import android.app.Application;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.hihonor.android.security.keystore.HwUniversalKeyStoreProvider;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 证书管理
 *
 */
public class CertChainStore {
    private static final String LOG_TAG = "CertChainStore";

    private static final String ALIAS;
    static {
        // The process name makes the alias differ per process, so each process keeps and signs
        // with its own key.
        ALIAS = "alias_intelli_" + Application.getProcessName();
    }

    /**
     * Certificates are issued for this many years from creation, and isCertValid later checks
     * their expiry.
     */
    private static final int CERT_VALID_YEAR = 10;
    private static final String TYPE_OF_KEY_STORE = "HwKeystore";
    private static final int CERT_COUNT = 4;
    private static final String CHALLENGE = "challenge_intellianalytics";

    private static final String ALGORITHM_NAME = "SHA256withECDSA";

    private static final String CERT_BEGIN_TAG = "-----BEGIN CERTIFICATE-----";
    /**
     * The trailing semicolon separates blocks; convertCertsToString drops the one after the last
     * block.
     */
    private static final String CERT_END_TAG = "-----END CERTIFICATE-----;";
    /**
     * Matches runs of whitespace, and is used to strip the line breaks that Base64.DEFAULT inserts
     * into long output.
     */
    private static final Pattern PATTERN_FOR_REPLACE_ALL_BLANK_SPACE = Pattern.compile("\\s*|\t|\r|\n");
    private static final int INVALID_CERTCHAIN = -1;

    private CertChainStore() {
    }

    /**
     * 信任链验签
     *
     * @param data 数据
     * @return 签名信息
     */
    public static Optional<String> sign(byte[] data) {
        long start = System.currentTimeMillis();
        // The provider must be installed before KeyStore.getInstance can find the HwKeystore type.
        HwUniversalKeyStoreProvider.install();
        try {
            KeyStore storeCertificate = KeyStore.getInstance(TYPE_OF_KEY_STORE);
            storeCertificate.load(null);
            // The key is null when none has been generated under this alias yet; generateCertChain
            // or generateNewCertChain must run first.
            Key privateKey = storeCertificate.getKey(ALIAS, null);
            if (privateKey == null) {
                RunLog.e(LOG_TAG, "signData: privateKey is null, Signature failed");
                return Optional.empty();
            }
            Signature signature = Signature.getInstance(ALGORITHM_NAME, new HwUniversalKeyStoreProvider());
            signature.initSign((PrivateKey) privateKey);
            signature.update(data);
            byte[] signatures = signature.sign();
            RunLog.d(LOG_TAG, "sign duration: " + (System.currentTimeMillis() - start));
            // Base64.DEFAULT leaves line breaks in the returned signature, unlike the
            // whitespace-stripped certificates.
            return Optional.of(Base64.encodeToString(signatures, Base64.DEFAULT));
        } catch (KeyStoreException | IOException | CertificateException
                | NoSuchAlgorithmException | UnrecoverableKeyException
                | InvalidKeyException | SignatureException | ProviderException e) {
            RunLog.e(LOG_TAG, "sign: " + e.getClass().getSimpleName(), e);
            return Optional.empty();
        }
    }

    /**
     * 获取证书链，如果已经存在，返回证书链信息；如果不存在，新建证书链信息
     *
     * @return 证书链字符串
     */
    public static synchronized Optional<String> generateCertChain() {
        long start = System.currentTimeMillis();
        HwUniversalKeyStoreProvider.install();
        try {
            KeyStore storeCertificate = KeyStore.getInstance(TYPE_OF_KEY_STORE);
            storeCertificate.load(null);
            Certificate[] certChains = storeCertificate.getCertificateChain(ALIAS);
            Optional<String> certChain = Optional.empty();
            // Reuse needs both checks to pass: a long enough chain and a first certificate whose
            // expiry has not passed. Failing either regenerates the key and replaces the stored
            // one.
            if (isCertChainsValid(certChains) && isCertValid(storeCertificate)) {
                certChain = convertCertsToString(certChains);
            } else {
                certChain = generateNewCertChainInner(storeCertificate);
            }
            if (certChain.isPresent()) {
                RunLog.d(LOG_TAG, "generateCertChain success, duration: " + (System.currentTimeMillis() - start));
                return certChain;
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException
                | IOException | ProviderException | InvalidAlgorithmParameterException e) {
            RunLog.e(LOG_TAG, "getCertChainOrCreate: " + e.getClass().getSimpleName(), e);
        }
        return Optional.empty();
    }

    private static boolean isCertChainsValid(Certificate[] certChains) {
        RunLog.i(LOG_TAG, "certChain length:"
                + (certChains == null ? INVALID_CERTCHAIN : certChains.length));
        // Shorter chains count as unusable and cause regeneration; a null chain is logged as -1.
        if (certChains == null || certChains.length < CERT_COUNT) {
            return false;
        }
        return true;
    }

    private static boolean isCertValid(KeyStore storeCertificate) throws KeyStoreException {
        // getCertificate returns the first certificate of the alias's chain, the one bound to the
        // key.
        Certificate cert = storeCertificate.getCertificate(ALIAS);
        if (cert == null || !(cert instanceof X509Certificate)) {
            RunLog.e(LOG_TAG, "can't get correct storeCertificate!");
            return false;
        }
        X509Certificate storeCertificate2 = (X509Certificate) cert;
        Date startDate = storeCertificate2.getNotBefore();
        Date expireDate = storeCertificate2.getNotAfter();
        if (startDate == null || expireDate == null) {
            RunLog.e(LOG_TAG, "can't get correct startDate or expireDate!");
            return false;
        }

        long startTime = startDate.getTime();
        long expireTime = expireDate.getTime();
        long curTime = System.currentTimeMillis();
        RunLog.i(LOG_TAG, "curTime:" + curTime + ", startTime:" + startTime
                + ", expireTime:" + expireTime);
        // Only expiry is compared, and the boundary is inclusive, so a certificate expiring at
        // this exact millisecond still counts as valid.
        if (curTime <= expireTime) {
            return true;
        }
        return false;
    }

    private static Optional<String> convertCertsToString(Certificate[] certChains)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        StringBuilder allCerts = new StringBuilder();
        // Each DER certificate becomes the BEGIN tag, then its Base64 with all whitespace removed,
        // then the END tag ending in a semicolon.
        for (Certificate entry : certChains) {
            byte[] buffer = entry.getEncoded();
            String base64Str = Base64.encodeToString(buffer, Base64.DEFAULT);
            allCerts.append(CERT_BEGIN_TAG)
                    .append(PATTERN_FOR_REPLACE_ALL_BLANK_SPACE.matcher(base64Str).replaceAll(""))
                    .append(CERT_END_TAG);
        }
        // Removes the final semicolon; e.g. two blocks give "-----BEGIN CERTIFICATE-----A-----END
        // CERTIFICATE-----;-----BEGIN CERTIFICATE-----B-----END CERTIFICATE-----". Callers pass
        // only chains of at least CERT_COUNT entries, so the builder is never empty here.
        String chain = allCerts.substring(0, allCerts.length() - 1);
        RunLog.d(LOG_TAG, "******all chain*****: " + chain);

        return Optional.of(chain);
    }

    /**
     * 强制生成新的证书
     *
     * @return 证书链字符串
     */
    public static synchronized Optional<String> generateNewCertChain() {
        // Shares the class lock with generateCertChain, so the two cannot delete and rebuild the
        // same entry at once.
        HwUniversalKeyStoreProvider.install();
        try {
            KeyStore storeCertificate = KeyStore.getInstance(TYPE_OF_KEY_STORE);
            storeCertificate.load(null);
            Optional<String> certChain = generateNewCertChainInner(storeCertificate);
            if (certChain.isPresent()) {
                RunLog.d(LOG_TAG, "generateCertChain success");
                return certChain;
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException
                | IOException | ProviderException | InvalidAlgorithmParameterException e) {
            RunLog.e(LOG_TAG, "getCertChainOrCreate: " + e.getClass().getSimpleName(), e);
        }
        return Optional.empty();
    }

    private static Optional<String> generateNewCertChainInner(KeyStore storeCertificate)
            throws CertificateException, KeyStoreException, NoSuchAlgorithmException,
            IOException, InvalidAlgorithmParameterException {
        // The old entry is deleted first so the new pair can be generated under the same alias; if
        // generation then fails, no key remains and sign returns empty.
        storeCertificate.deleteEntry(ALIAS);
        RunLog.i(LOG_TAG, "storeCertificate deleted.");
        if (!createCertChain()) {
            RunLog.e(LOG_TAG, "createCertChain failed!");
            return Optional.empty();
        }
        // The chain is read again from the keystore and must pass the same length and expiry
        // checks as a stored one.
        Certificate[] certChains = storeCertificate.getCertificateChain(ALIAS);
        if (!isCertChainsValid(certChains)) {
            RunLog.e(LOG_TAG, "certificate chain length less than 4");
            return Optional.empty();
        }
        if (!isCertValid(storeCertificate)) {
            RunLog.e(LOG_TAG, "cert was expired");
            return Optional.empty();
        }
        return convertCertsToString(certChains);
    }

    private static boolean createCertChain() throws NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, ProviderException {
        long start = System.currentTimeMillis();
        GregorianCalendar nowDate = new GregorianCalendar();
        GregorianCalendar expireDate = new GregorianCalendar();
        // Validity runs from now to the same moment CERT_VALID_YEAR years later, e.g. ten years.
        expireDate.add(Calendar.YEAR, CERT_VALID_YEAR);
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC,
                new HwUniversalKeyStoreProvider());
        // Setting an attestation challenge makes the keystore attach an attestation chain to the
        // new key, which may sign and verify with SHA-256 digests.
        keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setAttestationChallenge(CHALLENGE.getBytes())
                        .setCertificateNotBefore(nowDate.getTime())
                        .setCertificateNotAfter(expireDate.getTime())
                        .build());
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        RunLog.d(LOG_TAG, "createCertChain duration: " + (System.currentTimeMillis() - start));
        // generateKeyPair reports failure by throwing, and the exception reaches the callers'
        // catch blocks.
        return keyPair != null;
    }
}
