package com.elrorio.inet.mft.management.messages;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class SetKeystoreMsg extends ManagerMsg {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final ConfigurationValues pgpKeys;

    public static SetKeystoreMsg createOutgoing(final Session session, final CertificateMap certificates, final PublicKeyMap publicKeys, final KeyPairMap keyPairs, final ConfigurationValues pgpKeys) {
        return new SetKeystoreMsg(session, new GetIdRequest(session).fire().getId(), certificates, publicKeys, keyPairs, pgpKeys);
    }

    public SetKeystoreMsg(final Session session, final long n, final CertificateMap certificateMap, final PublicKeyMap publicKeyMap, final KeyPairMap keyPairMap, final ConfigurationValues configurationValues) {
        super(session, n);
        Assert.notNull(certificateMap);
        this.certificates = certificateMap;

        Assert.notNull(publicKeyMap);
        this.publicKeys = publicKeyMap;

        Assert.notNull(keyPairMap);
        this.keyPairs = keyPairMap;

        Assert.notNull(configurationValues);
        this.pgpKeys = configurationValues;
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
        return messageStrings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(messageStrings[1]).append(id).toString();
    }

    protected void accept(final EventHandler handler) {
        ((SetKeystoreMsg$Handler) handler).handle(this);
    }

    private static final String[] messageStrings;
    static Class keystoreMsgClass;

    static {
        messageStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    static  Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u0011');
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmask(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ k(i % 5));
        }
        return new String(chars).intern();
    }

    private static int k(final int n) {
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 71 : ((n == 3) ? 89 : '\u0011')) : 52) : '\'';
    }
}
