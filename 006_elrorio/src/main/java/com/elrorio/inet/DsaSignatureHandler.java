/*
 * Handles DSA keys and signatures for a session by responding to five event types. handle binds
 * this object on the session for each event class, loading each class once by name.
 * encodePublicKey writes the key type followed by p, q, g and y, and decodePublicKey reads them
 * back in that order to build a public key. signData turns the DER signature from the JCA into a
 * fixed 40-byte r||s block prefixed by the key type, and toDerSignature rebuilds the DER form for
 * verifying and for UnwrapEvent. Every failure is logged at WARNING and the event is left without
 * a result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DsaSignatureHandler implements ConnectionHandler2, PublicKeyEncodeEvent.Handler, PublicKeyDecodeEvent.Handler,
        SignEvent.Handler, UnwrapEvent.Handler, VerifyEvent.Handler {

    private static final String keyType;
    private static final String keyFactoryAlgorithm;
    private static final String signatureAlgorithm;

    /**
     * Width of each of r and s in the raw signature form, which gives 40 bytes in total.
     */
    private static final int rHalfSize = 20;
    private static final int sHalfSize = 20;

    /**
     * An empty name selects the default provider lookup in signData and verifySignature.
     */
    private final String providerName;
    private final Logger logger;


    public DsaSignatureHandler(String providerName) {
        super();
        Assert.notNull(providerName);

        this.providerName = providerName;

        // The logger name comes from the decoded string table, which the static block fills before
        // any constructor runs.
        logger = Logger.getLogger(strings[5]);
    }


    // Registers this handler for each of the five key and signature event types.
    public void handle(RequestEvent event2) {
        Session messageBinding = event2.getSession();


        // Each event class is loaded once and cached in a static field. Without synchronization,
        // two threads may both load it, and each then stores the Class that forName returns.
        if (cachedClassFirst == null) {
            cachedClassFirst = loadClass(strings[6]);
        }
        messageBinding.bind(cachedClassFirst,
                this);

        if (cachedClassSecond == null) {
            cachedClassSecond = loadClass(strings[8]);
        }
        messageBinding.bind(cachedClassSecond,
                this);

        if (cachedClassThird == null) {
            cachedClassThird = loadClass(strings[9]);
        }
        messageBinding.bind(cachedClassThird,
                this);

        if (cachedClassFourth == null) {
            cachedClassFourth = loadClass(strings[7]);
        }
        messageBinding.bind(cachedClassFourth,
                this);

        if (cachedClassFifth == null) {
            cachedClassFifth = loadClass(strings[10]);
        }
        messageBinding.bind(cachedClassFifth,
                this);
    }

    public void encodePublicKey(PublicKeyEncodeEvent event) {
        PublicKey key = event.getKey();
        // Keys that are not DSA keys leave the event untouched.
        if (!(key instanceof DSAPublicKey)) {
            return;
        }

        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams params = dsaKey.getParams();
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            // The key type string comes first, then the four integers, each passed to
            // BytesCodec2.write.
            BytesCodec2.writeString(keyType, strings[0], result);
            // toByteArray gives minimal two's-complement bytes with a leading zero when the high
            // bit is set, so new BigInteger in decodePublicKey reads them back as positive.
            BytesCodec2.write(params.getP().toByteArray(), result);
            BytesCodec2.write(params.getQ().toByteArray(), result);
            BytesCodec2.write(params.getG().toByteArray(), result);
            BytesCodec2.write(dsaKey.getY().toByteArray(), result);

            event.setEncoded(result.toByteArray());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[1], e);
        }
    }

    public void decodePublicKey(PublicKeyDecodeEvent event) {
        // Only events tagged with this handler's key type are decoded.
        if (!keyType.equals(event.getKeyType())) {
            return;
        }


        ByteArrayInputStream decoded = new ByteArrayInputStream(event.getData());

        try {
            // The type string embedded in the data must also match. A mismatch fails Assert.isTrue
            // and is logged by the catch below.
            boolean publicKey = BytesCodec2.readString(decoded, strings[0])
                    .equals(keyType);
            Assert.isTrue(publicKey, strings[3]);

            // Reads in the order encodePublicKey wrote them: p, q, g, y. DSAPublicKeySpec takes y
            // first.
            BigInteger p = new BigInteger(BytesCodec2.read(decoded));
            BigInteger q = new BigInteger(BytesCodec2.read(decoded));
            BigInteger g = new BigInteger(BytesCodec2.read(decoded));
            BigInteger y = new BigInteger(BytesCodec2.read(decoded));

            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);

            PublicKey k = keyFactory.generatePublic(keySpec);
            event.setPublicKey(k);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    public void signData(SignEvent event) {
        PrivateKey key = event.getKey();
        if (!(key instanceof DSAPrivateKey)) {
            return;
        }


        byte[] data;
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        try {
            Signature dsaSignature =
                    (providerName.length() > 0) ? Signature.getInstance(signatureAlgorithm, providerName) : Signature.getInstance(signatureAlgorithm);
            dsaSignature.initSign(key);
            dsaSignature.update(event.getData());
            byte[] signature = dsaSignature.sign();

            // Extracts r and s from the DER sequence and pads each to a fixed width.
            byte rLen = signature[3];
            // DER layout is 0x30 len 0x02 rLen r 0x02 sLen s, so r starts at 4, sLen is at rLen +
            // 5 and s starts at rLen + 6. For example, rLen = 21 (a sign byte plus 20) makes
            // padToLength drop one leading byte, and sLen is then read at index 26.
            byte[] rBytes = padToLength(signature, 4, rLen, rHalfSize);
            byte[] sBytes = padToLength(signature, 6 + rLen,
                    signature[rLen + 5], sHalfSize);

            // Concatenates the two 20-byte halves, r first, into the 40-byte raw form.
            data = new byte[rBytes.length + sBytes.length];
            System.arraycopy(rBytes, 0, data, 0, rBytes.length);
            System.arraycopy(sBytes, 0, data, rBytes.length, sBytes.length);


            // Output is the key type string followed by the raw block through writeBytes, the same
            // layout that toDerSignature reads.
            BytesCodec2.writeString(keyType, strings[0], result);
            BytesCodec2.writeBytes(data, result);


            event.setSignature(result.toByteArray());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[11], e);
        }
    }

    /**
     * Despite its name, this converts the key-type-prefixed raw form into DER. A failure inside
     * toDerSignature is logged and no result is set.
     */
    public void encodeSignature(UnwrapEvent event) {
        try {
            byte[] derSignature = toDerSignature(event.getData());
            event.setResult(derSignature);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[11], e);
        }
    }

    public void verifySignature(VerifyEvent event) {
        PublicKey key = event.getPublicKey();
        if (!(key instanceof DSAPublicKey)) {
            return;
        }


        try {

            Signature dsaSignature =
                    (providerName.length() > 0) ? Signature.getInstance(signatureAlgorithm, providerName) : Signature.getInstance(signatureAlgorithm);
            dsaSignature.initVerify(key);
            dsaSignature.update(event.getData());
            // The event is marked handled only when the signature verifies. A false result is
            // neither logged nor marked.
            if (dsaSignature.verify(toDerSignature(event.getSignature()))) {
                event.setHandled();
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    // Rebuilds a DER SEQUENCE of two INTEGERs from the fixed-width r and s halves.
    private byte[] toDerSignature(byte[] data) {
        // Parses the layout that signData produced: the key type string, then the 40-byte r||s
        // block.
        ByteArrayInputStream decoded = new ByteArrayInputStream(data);

        try {
            boolean publicKey = BytesCodec2.readString(decoded, strings[0])
                    .equals(keyType);
            Assert.isTrue(publicKey, strings[3]);

            byte[] signature = BytesCodec2.readBytes(decoded);

            // r comes from bytes 0 to 19 and s from bytes 20 to 39 of the block.
            byte[] rBytes = trimLeadingZeros(signature, 0, rHalfSize);
            byte[] sBytes = trimLeadingZeros(signature, rHalfSize, sHalfSize);


            ByteArrayOutputStream result = new ByteArrayOutputStream();

            // SEQUENCE tag 0x30, and its length adds a 2-byte INTEGER header for each part. For
            // example, r of 20 bytes and s of 21 bytes give 2 + 20 + 2 + 21 = 45. Each part is at
            // most 21 bytes, so the short one-byte length form is enough.
            result.write(0x30);
            result.write(2 + rBytes.length + 2 + sBytes.length);

            // INTEGER tag, then a one-byte length, then the minimal two's-complement bytes of r.
            result.write(0x02);
            result.write(rBytes.length);
            result.write(rBytes);

            result.write(0x02);
            result.write(sBytes.length);
            result.write(sBytes);

            return result.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Skips leading zero bytes and prepends one zero byte when the first remaining byte is not positive.
    private byte[] trimLeadingZeros(byte[] data, int offset, int length) {
        // For example, a half beginning 0x00 0x00 0x7F becomes an 18-byte array beginning 0x7F. A
        // half beginning 0x80 gets a zero byte prepended, so DER reads it as positive.
        while ((length > 0) && (data[offset] == 0)) {
            ++offset;
            --length;
        }

        // A zero byte can only be seen here after the loop has consumed the whole length, and in
        // that case one extra leading byte is allocated.
        byte[] result = new byte[(data[offset] > 0) ? length : length + 1];
        int destOffset = (data[offset] > 0) ? 0 : 1;

        System.arraycopy(data, offset, result, destOffset, length);

        return result;
    }

    // Drops leading bytes beyond requiredLength and right-aligns the rest in a requiredLength array.
    private byte[] padToLength(byte[] data, int offset, int length,
                               int requiredLength) {
        // For example, a 21-byte r with a leading sign byte drops that byte. A 19-byte r is copied
        // to index 1, which leaves result[0] zero.
        while (length > requiredLength) {
            ++offset;
            --length;
        }

        byte[] result = new byte[requiredLength];
        System.arraycopy(data, offset, result, requiredLength - length,
                length);

        return result;
    }

    /**
     * Logger name, log messages, class names and the type-check message used above, decoded once
     * in the static block below.
     */
    private static final String[] strings;

    static Class cachedClassFirst;
    static Class cachedClassSecond;
    static Class cachedClassThird;
    static Class cachedClassFourth;
    static Class cachedClassFifth;

    static {
        // Runs before the string-table block, since static blocks run in textual order. Both
        // finish before any instance method can run.
        keyType = xorDecode(toXorChars(""));
        keyFactoryAlgorithm = xorDecode(toXorChars(""));
        signatureAlgorithm = xorDecode(toXorChars(""));
    }

    static {
        strings = new String[12];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
    }

    static Class loadClass(String className) {
        try {
            Class theClass = Class.forName(className);
            return theClass;
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets an extra XOR with 43 before the positional pass in xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i == 0 | i == 0 ?
                    (i % 5 == 0 ? 37 :
                            (i % 5 <= 1 ? 113 :
                                    (i % 5 <= 2 ? 73 :
                                            (i % 5 <= 3 ? 28 : 43)))) : ((i == 0 || i % 5 == 0) ? 37 : (i % 5 <= 1 ? 113 : (i % 5 <= 2 ? 73 : (i % 5 <= 3 ? 28 : 43)))));
        }
        return new String(chars).intern();
    }
}
