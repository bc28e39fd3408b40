/*
 * Answers certificate request events by writing a PKCS#10 request to a file. The constructor binds
 * the instance to its context for an event class resolved by name, and destroy unbinds it for the
 * same class, so the two calls must be paired. handleEvent builds a signed request with Bouncy
 * Castle, Base64-encodes it between fixed text pieces from the strings table, and writes it. It
 * reports any error through failWith instead of throwing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class CertificateRequestHandler implements Destroyable, ServiceEventHandler7 {

    private final EventContext context;

    public CertificateRequestHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        // The class is looked up once and cached in eventClass. destroy resolves the same entry,
        // so it unbinds exactly what was bound here.
        context.bind(eventClass != null ? eventClass : (eventClass = loadClass(strings[0])), this);
    }

    public void handleEvent(CertificateRequestEvent event) {
        try {
            final File outputFile = new File(event.getOutputPath());
            final String csr = buildCsr(event.getCsrName(), event.getKeyPair());
            IOTools.writeFile(outputFile, csr, strings[4]);
            event.setHandled();
        } catch (final Throwable throwable) {
            event.failWith(throwable);
        }
    }

    public void destroy() {
        context.unbind(eventClass != null ? eventClass : (eventClass = loadClass(strings[0])), this);
    }

    private String buildCsr(String name, KeyPair keyPair) throws Exception {
        final X500Principal principal = new X500Principal(name);
        // The request is signed with the private key while it is built; the null argument adds no
        // request attributes.
        final PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
                signatureAlgorithmFor(keyPair), principal, keyPair.getPublic(), null, keyPair.getPrivate());
        final byte[] csrBody = csr.getEncoded();
        // The text is built as strings[1], then the Base64 body, then strings[2] and strings[3].
        final StringBuffer buffer = new StringBuffer(strings[1])
                .append(Base64Format.formatData(csrBody)).append(strings[2]);
        buffer.append(strings[3]);
        return buffer.toString();
    }

    // Picks the signature algorithm according to the public key's algorithm.
    private String signatureAlgorithmFor(KeyPair keyPair) {
        // The comparison ignores case; any key whose algorithm differs from strings[5] gets the
        // fallback algorithm.
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(strings[5])
                ? primarySignatureAlgorithm : fallbackSignatureAlgorithm;
    }

    private static final String fallbackSignatureAlgorithm;
    private static final String primarySignatureAlgorithm;
    static Class eventClass;
    private static final String[] strings;

    static {
        fallbackSignatureAlgorithm = fromXorChars(toXorChars(""));
        primarySignatureAlgorithm = fromXorChars(toXorChars(""));

        strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
        };
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            // Turns a missing class into an unchecked error and keeps the ClassNotFoundException
            // as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String str) {                      // make a char array to xor
        final char[] cs = str.toCharArray();
        // Only one-character strings get this extra xor with 13 before fromXorChars applies its
        // own key at index 0.
        if (cs.length == 1)      // no pattern: change the character a bit
            cs[0] ^= 13;
        return cs;
    }

    private static String fromXorChars(char[] carray) {                 // restore from xor
        int i;
        int len;

        char xor = 0;
        for (i = 0, len = carray.length; i < len; i++) {
            // The key cycles with the index: index 7 gives 7 % 5 = 2, so that character is xored
            // with 4. The array is changed in place and the result is interned.
            switch (i % 5) {
                case 0:
                    xor = 81;
                    break;
                case 1:
                    xor = 56;
                    break;
                case 2:
                    xor = 4;
                    break;
                case 3:
                    xor = 108;
                    break;
                default:
                    xor = 13;
                    break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }
}
