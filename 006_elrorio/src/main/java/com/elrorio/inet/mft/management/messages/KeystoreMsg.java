/*
 * Carries four key stores in one manager message with type code 14: a certificate map, a public
 * key map, a key pair map and a ConfigurationValues of PGP keys. The nested Assembler's store
 * method serializes each part into a byte buffer that it reuses, and writes each buffer as its own
 * block through BytesCodec2.writeBytes, in a fixed order. Its restore method reads four blocks in
 * that same order and parses each one from its own ByteArrayInputStream. So a parser only ever
 * sees its own block's bytes. All four parts must be non-null when the message is built.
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
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg {
    /**
     * The four store fields are kept as passed and never copied; the getters return these same
     * objects.
     */
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final ConfigurationValues pgpKeys;

    public KeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, ConfigurationValues pgpKeys) {
        super(session, id);

        // Each part is checked with Assert.notNull before it is kept, so store can call its write
        // methods without null tests.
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
        // The parameter text is only texts[1] plus the id; no key material appears in it.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((KeystoreMsg.Handler)handler).handle(this);
    }

    /**
     * Resolves a class by name; a ClassNotFoundException is rethrown, unchecked, as the cause of a
     * NoClassDefFoundError.
     */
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
    /**
     * Rewrites the array in place, XORing each char with a key chosen by index mod 5 (index 12
     * takes the case-2 key), and then interns the result.
     */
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

    /**
     * Only a one-char string gets the extra XOR with decode's default key; other lengths are
     * returned as their plain char array.
     */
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
    /**
     * Filled by Assembler.getMessageClass on its first call and reused after that.
     */
    static Class keystoreMsgClass = null;
    /**
     * Index 0 feeds getName and index 1 prefixes getParametersString.
     */
    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
       private static final String lookupName = decode(toChars(""));

       public int getMessageType() {
          return 14;
       }

       public Class getMessageClass() {
          // Resolves lookupName once and caches the resolved class in
          // KeystoreMsg.keystoreMsgClass.
          return KeystoreMsg.keystoreMsgClass == null?(KeystoreMsg.keystoreMsgClass = KeystoreMsg.loadClass(lookupName)):KeystoreMsg.keystoreMsgClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          KeystoreMsg keystoreMsg = (KeystoreMsg)msg;
          // One buffer holds each part in turn; its contents are copied out with toByteArray
          // before being written as a block.
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          CertificateMapAssembler.write(keystoreMsg.getCertificates(), buffer);
          BytesCodec2.writeBytes(buffer.toByteArray(), stream);
          // Emptying the buffer here keeps the certificate bytes from being repeated ahead of the
          // public keys in the next block; the same applies after each later part.
          buffer.reset();
          PublicKeyMapAssembler.write(keystoreMsg.getPublicKeys(), buffer);
          BytesCodec2.writeBytes(buffer.toByteArray(), stream);
          buffer.reset();
          KeyPairMapAssembler.write(keystoreMsg.getKeyPairs(), buffer);
          BytesCodec2.writeBytes(buffer.toByteArray(), stream);
          buffer.reset();
          // PGP keys are serialized by ConfigurationValues' own write method rather than by a map
          // assembler.
          keystoreMsg.getPgpKeys().write(buffer);
          BytesCodec2.writeBytes(buffer.toByteArray(), stream);
       }

       public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // The reads must follow the order store writes in: certificates, public keys, key pairs,
          // PGP keys. Swapping any two would hand one part's bytes to another part's parser.
          byte[] certificateBytes = BytesCodec2.readBytes(stream);
          byte[] publicKeyBytes = BytesCodec2.readBytes(stream);
          byte[] keyPairBytes = BytesCodec2.readBytes(stream);
          byte[] pgpKeyBytes = BytesCodec2.readBytes(stream);
          // Each part is parsed from a stream over its own block, so a parser that stops early or
          // reads too far cannot shift the next part.
          return new KeystoreMsg(session, id, CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes)), PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)), KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)), ConfigurationValues.read(new ByteArrayInputStream(pgpKeyBytes)));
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
                key = 114;
                break;
             case 1:
                key = 109;
                break;
             case 2:
                key = 84;
                break;
             case 3:
                key = 77;
                break;
             default:
                key = 57;
             }

             chars[index] = (char)(c ^ key);
          }

          return (new String(text)).intern();
       }

       private static char[] toChars(String s) {
          char[] chars = s.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 57;
          }

          return chars;
       }
    }

    public interface Handler extends EventHandler {
       void handle(KeystoreMsg msg);
    }
}
