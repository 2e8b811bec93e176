/*
 * Gives a PackageInfo a signing record, so code that reads a package's signatures finds one. Each
 * call makes a new EC key pair, self-signs an X.509 certificate whose subject and issuer are "CN="
 * plus the package name, and stores its encoded bytes as the package's only signature.
 */
package com.hihonor.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Gives a host package the signing info a device has for every installed package: a certificate made here,
 * self-signed for the package (not its maker's), as the signer of the package's contents.
 */
final class HostSigning {
    private HostSigning() {
    }

    static void sign(PackageInfo info) {
        try {
            // Every call makes a new key pair, so two calls, even for one package, give different
            // certificates.
            KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
            X500Name name = new X500Name("CN=" + info.packageName);
            // The current time serves as the serial number and the start of validity; validity
            // runs 365 * 25 = 9125 days.
            long now = System.currentTimeMillis();
            byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now),
                new Date(now + TimeUnit.DAYS.toMillis(365 * 25)), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())).getEncoded();
            info.signingInfo = new SigningInfo();
            // The signatures are set through Robolectric's SigningInfo shadow.
            shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(certificate)});
        } catch (GeneralSecurityException | OperatorCreationException | IOException e) {
            // Checked failures become unchecked, so test setup callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
