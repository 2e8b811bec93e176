// Stand-in for the device framework's HwUniversalKeyStoreProvider: a JCA provider with the in-memory KeyStore
// "HwKeystore", an EC KeyPairGenerator that takes a KeyGenParameterSpec and stores the key under its alias with a
// four-certificate chain (leaf, two intermediates, root) built with BouncyCastle, and SHA256withECDSA on the JDK.
package com.hihonor.android.security.keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class HwUniversalKeyStoreProvider extends Provider {
    private static final String NAME = "HwUniversalKeyStoreProvider";

    private static final String SIGN_ALGORITHM = "SHA256withECDSA";

    private static final int INTERMEDIATE_COUNT = 2;

    /**
     * Keys are held only in this process's memory and vanish when it ends, unlike a device
     * keystore, which keeps them across restarts.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    public HwUniversalKeyStoreProvider() {
        super(NAME, "1.0", "device keystore");
        add("KeyStore", "HwKeystore", Store::new);
        add("KeyPairGenerator", "EC", Generator::new);
        add("Signature", SIGN_ALGORITHM, Signer::new);
    }

    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new HwUniversalKeyStoreProvider());
        }
    }

    private void add(String type, String algorithm, Callable<Object> factory) {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                try {
                    return factory.call();
                } catch (Exception e) {
                    throw new NoSuchAlgorithmException(algorithm, e);
                }
            }
        });
    }

    private static final class Entry {
        private final PrivateKey key;
        private final Certificate[] chain;
        private final Date created = new Date();

        Entry(PrivateKey key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    private static KeyPair newEcKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static X509Certificate issue(X500Name issuer, PrivateKey issuerKey, X500Name subject, PublicKey key,
            Date notBefore, Date notAfter) throws GeneralSecurityException, OperatorCreationException {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
                BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, notAfter, subject, key);
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder(SIGN_ALGORITHM).build(issuerKey)));
    }

    private static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("a KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                // Only the alias and the certificate dates are read from the spec; its purposes,
                // digests, key size and attestation challenge are ignored, and the key is always
                // on secp256r1, whereas a device keystore applies such settings to the key.
                Date notBefore = spec.getCertificateNotBefore();
                Date notAfter = spec.getCertificateNotAfter();
                Certificate[] chain = new Certificate[INTERMEDIATE_COUNT + 2];
                KeyPair issuerKeys = newEcKeyPair();
                // Each call makes a new root and new intermediates rather than chaining to a
                // device attestation root, so keys from two calls share no root.
                X500Name issuer = new X500Name("CN=Keystore Root");
                chain[chain.length - 1] = issue(issuer, issuerKeys.getPrivate(), issuer, issuerKeys.getPublic(),
                        notBefore, notAfter);
                for (int i = INTERMEDIATE_COUNT; i > 0; i--) {
                    KeyPair keys = newEcKeyPair();
                    X500Name subject = new X500Name("CN=Keystore Intermediate " + i);
                    chain[i] = issue(issuer, issuerKeys.getPrivate(), subject, keys.getPublic(), notBefore, notAfter);
                    issuer = subject;
                    issuerKeys = keys;
                }
                KeyPair pair = newEcKeyPair();
                chain[0] = issue(issuer, issuerKeys.getPrivate(), new X500Name("CN=" + spec.getKeystoreAlias()),
                        pair.getPublic(), notBefore, notAfter);
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), chain));
                return pair;
            } catch (GeneralSecurityException | OperatorCreationException e) {
                throw new ProviderException("key generation failed", e);
            }
        }
    }

    private static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            // This hands back an ordinary software private key whose bytes can be encoded, whereas
            // a device keystore's private key stays inside the keystore.
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("only private keys with a certificate chain are stored");
            }
            ENTRIES.put(alias, new Entry((PrivateKey) key, chain.clone()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().chain[0].equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device keystore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("the device keystore is not loaded from a stream");
            }
        }
    }

    private static final class Signer extends SignatureSpi {
        private final Signature delegate;

        Signer() throws NoSuchAlgorithmException {
            delegate = Signature.getInstance(SIGN_ALGORITHM);
        }

        @Override
        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            delegate.initVerify(publicKey);
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            delegate.initSign(privateKey);
        }

        @Override
        protected void engineUpdate(byte b) throws SignatureException {
            delegate.update(b);
        }

        @Override
        protected void engineUpdate(byte[] bytes, int off, int len) throws SignatureException {
            delegate.update(bytes, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            return delegate.sign();
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            return delegate.verify(sigBytes);
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException("no parameters");
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new InvalidParameterException("no parameters");
        }
    }
}
