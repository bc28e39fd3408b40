package com.elrorio.inet.mft.management.messages;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final ConfigurationValues pgpKeys;

    public KeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, ConfigurationValues pgpKeys) {
        super(session, id);

        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public ConfigurationValues getPgpKeys() {
        return pgpKeys;
    }

    public String getName() {
        return texts[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((KeystoreMsg$Handler)handler).handle(this);
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    private static String decode(char[] cipherText) {
        int length = cipherText.length;
        char[] text = cipherText;

        for(int i = 0; (length = length) > i; ++i) {
            char[] chars = text;
            int index = i;
            char c = text[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 93;
            }

            chars[index] = (char)(c ^ key);
        }

        return (new String(text)).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 93;
        }

        return chars;
    }

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    static Class keystoreMsgClass = null;
    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars(""))};
}
