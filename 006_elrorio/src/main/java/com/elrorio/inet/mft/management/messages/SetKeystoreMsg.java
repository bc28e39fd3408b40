/*
 * Carries four keystore parts as management message type 15: a certificate map, a public key map,
 * a key pair map and PGP configuration values. Outgoing instances get their id from a
 * GetIdRequest, and incoming ones come from the nested Assembler. store serialises each part into
 * one reused in-memory buffer and writes it to the stream as a separate byte block. restore reads
 * all four blocks first and then parses each from its own ByteArrayInputStream, so both sides must
 * keep the order certificates, public keys, key pairs, PGP values. Handlers are reached through
 * accept and the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /**
     * Each of the four parts goes through Assert.notNull before it is assigned; store later calls
     * methods on every one of them, including getPgpKeys().write.
     */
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
        // The second table entry is followed directly by the id, so id 7 gives that entry's text
        // and then "7".
        return new StringBuffer().append(messageStrings[1]).append(id).toString();
    }

    /**
     * Any handler that does not implement SetKeystoreMsg.Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(final EventHandler handler) {
        ((SetKeystoreMsg.Handler) handler).handle(this);
    }

    private static final String[] messageStrings;
    static Class keystoreMsgClass;

    static {
        messageStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause, so getMessageClass need not declare a checked exception.
     */
    static  Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-char input is XORed here, with 17; combined with k(0)=39 in unmask, that char
     * ends up XORed with 17^39=54.
     */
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

    /**
     * Returns 39, 52, 71 and 89 for 0 to 3 and 17 otherwise; since callers pass i % 5, the value
     * 17 is used only at index 4 of each group of five.
     */
    private static int k(final int n) {
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 71 : ((n == 3) ? 89 : '\u0011')) : 52) : '\'';
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 15;
        }

        public Class getMessageClass() {
            // The Class is resolved once from className and cached in the outer class's static
            // field, and later calls return the cached object.
            return (SetKeystoreMsg.keystoreMsgClass != null) ? SetKeystoreMsg.keystoreMsgClass : (SetKeystoreMsg.keystoreMsgClass = SetKeystoreMsg.classForName(Assembler.className));
        }

        public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
            final SetKeystoreMsg setKeystoreMsg = (SetKeystoreMsg) managerMsg;
            // One in-memory buffer is reused for all four parts, so each part is written
            // completely before its bytes are framed by BytesCodec2.writeBytes.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CertificateMapAssembler.write(setKeystoreMsg.getCertificates(), byteArrayOutputStream);
            BytesCodec2.writeBytes(byteArrayOutputStream.toByteArray(), outputStream);
            // Without this reset the next block would also contain the certificate bytes, because
            // toByteArray returns everything written since the last reset.
            byteArrayOutputStream.reset();
            PublicKeyMapAssembler.write(setKeystoreMsg.getPublicKeys(), byteArrayOutputStream);
            BytesCodec2.writeBytes(byteArrayOutputStream.toByteArray(), outputStream);
            byteArrayOutputStream.reset();
            KeyPairMapAssembler.write(setKeystoreMsg.getKeyPairs(), byteArrayOutputStream);
            BytesCodec2.writeBytes(byteArrayOutputStream.toByteArray(), outputStream);
            byteArrayOutputStream.reset();
            // The PGP values serialise themselves through ConfigurationValues.write, and restore
            // reads them back with ConfigurationValues.read.
            setKeystoreMsg.getPgpKeys().write(byteArrayOutputStream);
            BytesCodec2.writeBytes(byteArrayOutputStream.toByteArray(), outputStream);
        }

        public ManagerMsg restore(final Session session, final long n, final InputStream inputStream) throws IOException {
            // All four blocks are read before any is parsed, and each part reader then works on
            // its own in-memory copy, so it cannot consume bytes that belong to the next block.
            final byte[] bytes = BytesCodec2.readBytes(inputStream);
            final byte[] bytes2 = BytesCodec2.readBytes(inputStream);
            final byte[] bytes3 = BytesCodec2.readBytes(inputStream);
            final byte[] bytes4 = BytesCodec2.readBytes(inputStream);
            // Parts are handed to the constructor in the same order store wrote them.
            return new SetKeystoreMsg(session, n, CertificateMapAssembler.read(new ByteArrayInputStream(bytes)), PublicKeyMapAssembler.read(new ByteArrayInputStream(bytes2)), KeyPairMapAssembler.read(new ByteArrayInputStream(bytes3)), ConfigurationValues.read(new ByteArrayInputStream(bytes4)));
        }

        private static final String className;

        static {
            className = unmask(prepareChars(""));
        }

        /**
         * The Assembler has its own key: a one-char input is XORed with 19, and after k(0)=60 in
         * unmask that char ends up XORed with 19^60=47.
         */
        private static char[] prepareChars(final String s) {
            final char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ '\u0013');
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
            // Returns 60, 29, 121 and 111 for 0 to 3 and 19 otherwise, which is reached only at
            // index 4 because callers pass i % 5.
            return (n != 0) ? ((n != 1) ? ((n == 2) ? 121 : ((n == 3) ? 111 : '\u0013')) : 29) : '<';
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetKeystoreMsg message);
    }
}
