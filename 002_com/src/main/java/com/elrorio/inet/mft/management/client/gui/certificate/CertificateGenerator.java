/*
 * Builds a self-signed X.509 version 3 certificate for a key pair with the Bouncy Castle
 * generator. The distinguished name is assembled from six values read from the settings panel
 * given at construction, and the same name serves as both issuer and subject. Validity starts now
 * and lasts for the panel's day count. The signature algorithm is picked from the public key's
 * algorithm name, and the certificate is signed with the pair's private key.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.TransferQuotaPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateGenerator implements CertificateFactory {

    private final static String keyAlgorithm;
    private static final String primarySignatureAlgorithm;
    private static final String fallbackSignatureAlgorithm;

    static {
        keyAlgorithm = decode(decodeChars(""));
        fallbackSignatureAlgorithm = decode(decodeChars(""));
        primarySignatureAlgorithm = decode(decodeChars(""));
    }
    /**
     * Source of all name fields and of the validity length; it is read again on each
     * generateCertificate call.
     */
    private TransferQuotaPanel settings;

    public CertificateGenerator(TransferQuotaPanel settings) {
        Assert.notNull(settings);
        this.settings = settings;
    }

    public Certificate generateCertificate(KeyPair keyPair) throws Exception {
        boolean flag = CertificateController.flag;

        Hashtable entries = new Hashtable();

        // Each name attribute takes one panel value: CN from getSource, O from getComment, OU from
        // getEmail, L from getRootDirectory, ST from getQuota and C from getLimit.
        entries.put(X509Principal.CN, settings.getSource());
        entries.put(X509Principal.O, settings.getComment());
        entries.put(X509Name.OU, settings.getEmail());
        entries.put(X509Principal.L, settings.getRootDirectory());
        entries.put(X509Principal.ST, settings.getQuota());
        entries.put(X509Principal.C, settings.getLimit());

        // X509Principal takes attributes in this vector's order, so the name comes out as CN, O,
        // OU, L, ST, C whatever the Hashtable's iteration order.
        Vector order = new Vector(Arrays.asList(
            new DERObjectIdentifier[]{
                X509Principal.CN, X509Principal.O, X509Name.OU,
                X509Principal.L, X509Principal.ST, X509Principal.C
            }
        ));

        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        // 32 random bits give a non-negative serial from 0 to 2^32-1; uniqueness against other
        // certificates is not checked here.
        certGen.setSerialNumber(new BigInteger(32, new Random()));
        certGen.setIssuerDN(new X509Principal(order, entries));
        // Issuer and subject are built from the same order and entries, so the certificate is
        // self-signed.
        certGen.setSubjectDN(new X509Principal(order, entries));
        certGen.setNotBefore(new Date());
        // 86400000 is the number of milliseconds in a day; the long literal keeps the product in
        // long arithmetic, so 30 days adds 2592000000 ms without int overflow.
        certGen.setNotAfter(new Date(System.currentTimeMillis() + settings.getDays() * 86400000L));
        certGen.setPublicKey(keyPair.getPublic());
        // If the key's algorithm name matches keyAlgorithm, ignoring case, the primary signature
        // algorithm is used; any other key type gets the fallback.
        certGen.setSignatureAlgorithm(
            keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithm) ?
            primarySignatureAlgorithm : fallbackSignatureAlgorithm
        );

        // Signing uses the private half of the same pair whose public half was set above.
        X509Certificate cert = certGen.generateX509Certificate(keyPair.getPrivate());
        if(flag)
        Event.flag=!Event.flag;
        return cert;
    }

	// Prepares a masked string constant for decoding.
		private static char[] decodeChars(String str) {
			char[] result = str.toCharArray();
			if (result.length == 1) {
			result[0] ^= 77;
			}
			return result;
		}

	// Decodes a masked string constant with a repeating XOR key.
		private static String decode(char[] chars) {
			int length = chars.length;
			char[] result = chars;
			// Same positional scheme as elsewhere: the key cycles every five characters and the
			// array is overwritten in place.
			for (int i = 0; length > i; i++) {

			length = length;
			char chr = chars[i];
			char[] chars2 = chars;
			int i1 = i;
			int i2;
			switch (i % 5) {
			case 0: { i2 = 99;}
			break;
			case 1: i2 = 127; break;
				case 2: i2 = 57; break;
					case 3: i2 = 35; break;
						default: i2 = 77; break;
							}
							chars2[i1] = (char) (chr ^ i2);
							}
							return new String(result).intern();
							}
}
