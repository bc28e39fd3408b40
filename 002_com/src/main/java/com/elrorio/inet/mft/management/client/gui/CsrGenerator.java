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

class CsrGenerator
        implements Destroyable, RequestHandler {

    static Class classCache;
    private static final String[] messages;
    private final EventContext eventContext;
    private static final String alternateSignatureAlgorithm;
    private static final String defaultSignatureAlgorithm;

    public CsrGenerator(EventContext context) {
        Assert.notNull(context);
        this.eventContext = context;
        eventContext.bind(
                classCache == null ? (classCache = loadClass(messages[5])) : classCache,
                this
        );
    }

    public void handle(CsrRequest csrRequest) {
        try {
            String csr = buildCsr(csrRequest.getSubject(), csrRequest.getKeyPair());
            File f = new File(csrRequest.getFilePath());
            IOTools.writeFile(f, csr, messages[0]);
            csrRequest.setHandled();
        } catch (Throwable throwable) {
            csrRequest.setError(throwable);
        }
    }

    public void destroy() {
        eventContext.unbind(
                classCache == null ? (classCache = loadClass(messages[5])) : classCache,
                this
        );
    }

    private String buildCsr(String fields, KeyPair keyPair) throws Exception {
        X500Principal principal = new X500Principal(fields);
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
                selectSignatureAlgorithm(keyPair),
                principal,
                keyPair.getPublic(),
                null,
                keyPair.getPrivate()
        );
        byte[] csrBytes = csr.getEncoded();

        StringBuffer buffer = new StringBuffer(messages[2]);
        buffer.append(Base64Format.formatData(csrBytes));
        buffer.append(messages[1]);
        buffer.append(messages[3]);
        return buffer.toString();
    }

    private String selectSignatureAlgorithm(KeyPair keyPair) {
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(messages[4]) ? alternateSignatureAlgorithm : defaultSignatureAlgorithm;
    }

    static Class loadClass(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = 'b';
                    break;
                case 1:
                    key = '\u0001';
                    break;
                case 2:
                    key = 'I';
                    break;
                case 3:
                    key = 't';
                    break;
                default:
                    key = ' ';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    static {
        defaultSignatureAlgorithm = xorDecode(toXorChars(""));
        alternateSignatureAlgorithm = xorDecode(toXorChars(""));
        messages = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }
}
