package com.elrorio.util.keys;

import com.elrorio.util.CollectionFactory;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 *  Defines convenience methods for {@link X509Certificate}.
 */
public class CertUtils {

    /**
     * Gets key size.
     *
     * @param aKey A provided key.
     */
    public static int keySize(Key aKey) {
        int keySize = 0;
        if (aKey instanceof RSAKey)
            keySize = ((RSAKey)aKey).getModulus().bitLength();
        else if (aKey instanceof DSAKey)
            keySize = ((DSAKey)aKey).getParams().getP().bitLength();
        else if (aKey instanceof ECKey)
            keySize = ((ECKey)aKey).getParams().getCurve().getField().getFieldSize();
        return keySize;
    }

    /**
     * Converts certificate objects to X509Certificate objects.
     *
     * @param args One or more certificates (currently instances of {@link X509Certificate}).
     * @return {@link X509Certificate} objects.
     */
  public static X509Certificate[] toX509Array(Certificate... args) {
        return CollectionFactory.toLinkedListChecked(args).toArray(new X509Certificate[0]);
    }

    /**
     * Extracts extension octets from the provided certificate.
     *
     * @param cert A provided certificate.
     */
    public static byte[] extractExtensionOctets(X509Certificate cert) {
        byte[] extensionValue = cert.getExtensionValue(ObjectIdentifiers.extensionOid.getId());
        if (extensionValue == null) return new byte[0];
        try {
            // the extension value is an octet string wrapping another octet string
            byte[] octets = ((ASN1OctetString) ASN1Primitive.fromByteArray(extensionValue)).getOctets();
            return ((DEROctetString) ASN1Primitive.fromByteArray(octets)).getOctets();
        } catch (Exception ig) {
            return new byte[0];
        }
    }

    /**
     * Determines whether the provided certificate is a self-signed one
     * (i.e. whether the certificate was verified using its own public key).
     *
     * @return true/false
     */
    public static boolean isSelfSigned(X509Certificate cert) {
        try {
            cert.verify(cert.getPublicKey());
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Determines whether the second certificate was issued by the first one,
     * i.e. whether the public key of the first certificate verifies the second.
     *
     * @return true/false
     */
    public static boolean isIssuedBy(X509Certificate issuerCert, X509Certificate cert)
        throws Exception
    {
        if (issuerCert.getSubjectDN().equals(cert.getIssuerDN()))
            if (!issuerCert.equals(cert))
                try {
                    cert.verify(issuerCert.getPublicKey());
                    return true;
                } catch (Exception ignore) { return false; }
        return false;
    }

    private CertUtils() { }
}
