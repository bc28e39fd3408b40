/*
 * Carries a full set of key material as a manager message tied to a session and a numeric id:
 * certificate, public key and key pair maps plus a KeyMaterialStore. Outgoing messages get their
 * id from a GetIdRequest fired on the session, while restored ones receive it from the caller. The
 * nested Assembler writes the four parts in a fixed order, each as its own byte block, and
 * rebuilds a message from those blocks. accept hands the message to a SetKeystoreMsg.Handler.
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
import com.elrorio.KeyMaterialStore;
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
    private final KeyMaterialStore pgpKeys;

    public static SetKeystoreMsg createOutgoing(Session session, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, KeyMaterialStore pgpKeys) {
        // The id is read from the result of a GetIdRequest fired on the session, so each outgoing
        // message costs one request; restore uses the constructor directly because the id is
        // already known.
        return new SetKeystoreMsg(session, new GetIdRequest(session).fire().getId(), certificates, publicKeys, keyPairs, pgpKeys);
    }

    public SetKeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, KeyMaterialStore pgpKeys) {
        super(session, id);
        // Each of the four parts is checked with Assert.notNull before it is stored.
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

    public KeyMaterialStore getPgpKeys() {
        return pgpKeys;
    }

    public String getName() {
        // Returns the first entry of the table built in the static block, the same interned
        // instance on every call.
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Appends the message id after the second table entry; an id of 42 gives that string
        // followed by "42".
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * The cast means a handler that does not implement SetKeystoreMsg.Handler fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetKeystoreMsg.Handler) handler).handle(this);
    }
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache of the message class, set on the first getMessageClass call.
     */
    static Class keystoreMsgClass;
    static Class loadClass(String name){
		try {
			Class clazz = Class.forName(name);
			return clazz;
		} catch (ClassNotFoundException e) {
			// Rethrows a missing class as an Error with the original exception as its cause, so
			// callers need no checked-exception handling.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
    static {
        // Both entries are built once when the class loads, before getName or getParametersString
        // can run.
        encodedStrings = new String[]{
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))
        };
    }
    private static char[] toCharArrayXor(String s) {
        char chars[] = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString; longer inputs pass
        // through unchanged.
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 125);
        return chars;
    }
    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        // Works in place on the given array and interns the result, so equal decoded strings share
        // one instance.
        int k = chars.length;
        for(int i = 0; i < k; i++) {
            char c = chars[i];
            c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 125 : 126) : 12) : 3) : 49));
            chars[i] = c;
        }

        return (new String(chars)).intern();
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            // Returns the same type code on every call; the other assemblers in this package use
            // 133 and 9.
            return 15;
        }

        public Class getMessageClass()
        {
            // Loads the class named by className only while the cache is null; later calls return
            // the cached Class.
            return SetKeystoreMsg.keystoreMsgClass != null ? SetKeystoreMsg.keystoreMsgClass : (SetKeystoreMsg.keystoreMsgClass = SetKeystoreMsg.loadClass(className));
        }

        public void store(ManagerMsg msg, OutputStream stream)
            throws IOException
        {
            SetKeystoreMsg setKeystoreMsg = (SetKeystoreMsg)msg;
            // Each part is first written into this scratch buffer so it can be emitted as one byte
            // block; the reset between parts keeps a block from carrying bytes of the part before
            // it.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CertificateMapAssembler.write(setKeystoreMsg.getCertificates(), outputStream);
            BytesCodec2.writeBytes(outputStream.toByteArray(), stream);
            outputStream.reset();
            PublicKeyMapAssembler.write(setKeystoreMsg.getPublicKeys(), outputStream);
            BytesCodec2.writeBytes(outputStream.toByteArray(), stream);
            outputStream.reset();
            KeyPairMapAssembler.write(setKeystoreMsg.getKeyPairs(), outputStream);
            BytesCodec2.writeBytes(outputStream.toByteArray(), stream);
            outputStream.reset();
            KeyMaterialStore keyMaterialStore = setKeystoreMsg.getPgpKeys();
            // The key store writes itself, unlike the three maps, which go through static
            // assemblers.
            keyMaterialStore.write(outputStream);
            BytesCodec2.writeBytes(outputStream.toByteArray(), stream);
        }

        public ManagerMsg restore(Session session, long rid, InputStream stream)
            throws IOException
        {
            // Blocks are read in the order store wrote them (certificates, public keys, key pairs,
            // key store), so changing the order on either side breaks the other.
            byte bytes[] = BytesCodec2.readBytes(stream);
            byte bytes1[] = BytesCodec2.readBytes(stream);
            byte bytes2[] = BytesCodec2.readBytes(stream);
            byte bytes3[] = BytesCodec2.readBytes(stream);
            // Each block is parsed from its own in-memory stream, so one part's reader cannot
            // consume bytes that belong to the next part.
            return new SetKeystoreMsg(session, rid, CertificateMapAssembler.read(new ByteArrayInputStream(bytes)), PublicKeyMapAssembler.read(new ByteArrayInputStream(bytes1)), KeyPairMapAssembler.read(new ByteArrayInputStream(bytes2)), KeyMaterialStore.read(new ByteArrayInputStream(bytes3)));
        }
            /**
             * Resolved once when Assembler is initialised and used as the name passed to
             * loadClass.
             */
            private static final String className = decodeString(toCharArrayXor(""));
            private static char[] toCharArrayXor(String s) {
                char chars[] = s.toCharArray();
                if(chars.length == 1)
                    chars[0] = (char) (chars[0] ^ 27);
                return chars;
            }
            // Decodes an obfuscated literal by XOR with a repeating five-value key
            private static String decodeString(char chars[]) {
                int k = chars.length;
                for(int i = 0; i < k; i++) {
                    char c = chars[i];
                    c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 27 : 114) : 107) : 50) : 84));
                    chars[i] = c;
                }

                return (new String(chars)).intern();
            }
    }

    /**
     * Implemented by receivers of this message; accept dispatches to handle.
     */
    public interface Handler extends EventHandler {
        void handle(SetKeystoreMsg event);
    }
}
