/*
 * Lets a session route RSA public-key and signature work to one object: handle binds this instance
 * to five request and event classes, and the session then calls the matching method. Public keys
 * are written as the signature tag followed by length-prefixed exponent and modulus bytes, and
 * decodePublicKey reverses that through a KeyFactory. Signatures are the same tag followed by the
 * raw signature bytes, which stripHeader checks and removes. All failures are logged at WARNING
 * and leave the request without a result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link ProtocolHandler} implementation for encoding/decoding and
 * creating/verifying RSA digital signatures and public keys.
 * @see ProtocolHandler
 * @see BindableHandler
 * @see SignatureHandler
 * @see EventListener2
 * @see PublicKeyRequest
 * @see KeyImportRequest
 * @see SignRequest
 * @see DerConversionRequest
 * @see SignatureSender
 */
public class RsaSignatureHandler implements BindableHandler, ProtocolHandler, SignatureHandler, KeyHandler,
        EventListener2, Startable {


    /**
     * Written first in every encoded key and signature and checked on read; decodePublicKey also
     * compares it with the request's format before decoding.
     */
    private static final String signatureTag;

    private static final String keyAlgorithm;

    private static final String signatureAlgorithm;

    /**
     * An empty string selects the default JCA provider lookup, and any other value names the
     * provider to use; null is rejected by the constructor.
     */
    private final String provider;

    private final Logger logger;
    /**
     * Caches of the bound classes, filled on first use by handle so each class name is resolved
     * through Class.forName once.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;

    /**
     * By use: indexes 0, 3, 4, 5 and 6 are log messages, 1 is the second argument to every
     * BytesCodec2 string call, 2 and 7 are check messages, 8 is the logger name and 9 to 13 are
     * the class names bound in handle.
     */
    private static final String[] strings;

    public RsaSignatureHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        // The static block has already filled strings, because class initialisation finishes
        // before any constructor runs.
        logger = Logger.getLogger(strings[8]);
    }

    /**
     * Registers this protocol handler instance to handle its request
     * and event types from the associated session instance.
     * @param event event object carrying a reference to the associated
     *        session instance
     */
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        // If loadClass throws NoClassDefFoundError, the binds made before it stay in place and the
        // later ones are skipped.
        session.bind(firstBoundClass != null ? firstBoundClass : (firstBoundClass = loadClass(strings[11])), this);
        session.bind(secondBoundClass != null ? secondBoundClass : (secondBoundClass = loadClass(strings[10])), this);
        session.bind(thirdBoundClass != null ? thirdBoundClass : (thirdBoundClass = loadClass(strings[12])), this);
        session.bind(fourthBoundClass != null ? fourthBoundClass : (fourthBoundClass = loadClass(strings[13])), this);
        session.bind(fifthBoundClass != null ? fifthBoundClass : (fifthBoundClass = loadClass(strings[9])), this);
    }

    public void encodePublicKey(PublicKeyRequest req) {
        PublicKey publicKey = ((PublicKeyRequest) req).getKey();
        // Keys that are not RSA are ignored, so the request keeps no encoded value.
        if (!(publicKey instanceof RSAPublicKey))
            return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        RSAPublicKey key = (RSAPublicKey) publicKey;
        try {
            // BigInteger.toByteArray gives big-endian two's complement, adding a leading zero byte
            // when the top bit is set, so new BigInteger in decodePublicKey reads the value back
            // as positive. For example, exponent 65537 is written as bytes 01 00 01.
            BytesCodec2.writeString(signatureTag, strings[1], stream);
            LengthPrefixedIo.writeBytes(key.getPublicExponent().toByteArray(), stream);
            LengthPrefixedIo.writeBytes(key.getModulus().toByteArray(), stream);
            // Reached only when every write succeeded, so a partial encoding is never stored.
            req.setEncoded(stream.toByteArray());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    public void decodePublicKey(KeyImportRequest event) {
        // A request in any other format is left untouched.
        if (!signatureTag.equals(event.getFormat())) {
            return;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(event.getEncoded());
        try {
            String s = BytesCodec2.readString(stream, strings[1]);
            Assert.isTrue(s.equals(signatureTag), strings[2]);
            // Exponent is read before modulus to match the write order, while RSAPublicKeySpec
            // takes the modulus first.
            BigInteger expo = new BigInteger(LengthPrefixedIo.readBytes(stream));
            BigInteger modulus = new BigInteger(LengthPrefixedIo.readBytes(stream));
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, expo);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            event.setKey(keyFactory.generatePublic(spec));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    public void signRequest(SignRequest req) {
        PrivateKey key = ((SignRequest) req).getKey();
        if (!(key instanceof RSAPrivateKey))
            return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The Signature object is created on each call and is not shared between threads.
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(req.getData());
            byte[] signed = signature.sign();
            // The signature layout is the tag followed by BytesCodec2.writeBytes, which is the
            // same layout stripHeader reads back with BytesCodec2.readBytes.
            BytesCodec2.writeString(signatureTag, strings[1], stream);
            BytesCodec2.writeBytes(signed, stream);
            req.setSignature(stream.toByteArray());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    public void unwrapSignedData(DerConversionRequest event) {
        try {
            // Gives the caller the bare signature bytes that follow the tag.
            event.setDecoded(stripHeader(event.getEncoded()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
        }
    }

    public void verifySignature(SignatureSender event) {
        PublicKey key = event.getKey();
        if (!(key instanceof RSAPublicKey)) {
            return;
        }
        try {
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(event.getData());
            // Only a true result marks the event handled; a false result or any exception leaves
            // it unhandled.
            if (signature.verify(stripHeader(event.getSignature()))) {
                event.setHandled();
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
        }
    }

    // Checks the leading tag and returns the raw signature bytes that follow it.
    private byte[] stripHeader(byte[] data) throws Exception {
        // Any tag other than signatureTag raises an IOException, and the caller's catch logs it.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        String s = BytesCodec2.readString(bais, strings[1]);
        if (!s.equals(signatureTag)) {
            throw new IOException(strings[7]);
        }
        return BytesCodec2.readBytes(bais);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so
     * the callers in handle need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 68;
        }
        return chars;
    }

    private static String decodeString(char[] source) {
        int length = source.length;
        char[] source_ = source;
        for (int i = 0; i < length; i++) {
            source_[i] = (char) (source_[i] ^ ((i % 5 == 0) ? 116 : ((i % 5 == 1) ? 20 : ((i % 5 == 2) ? 91 : ((i % 5 == 3) ? 30 : 68)))));
        }
        String out = new String(source_);
        return out.intern();
    }

    static {
        // Assigns every static final field in one block, so it completes before any constructor or
        // handle call reads them.
        String[] strings_ = new String[14];
        keyAlgorithm = decodeString(decodeChars(""));
        signatureTag = decodeString(decodeChars(""));
        signatureAlgorithm = decodeString(decodeChars(""));
        strings_[0] = decodeString(decodeChars(""));
        strings_[1] = decodeString(decodeChars(""));
        strings_[2] = decodeString(decodeChars(""));
        strings_[3] = decodeString(decodeChars(""));
        strings_[4] = decodeString(decodeChars(""));
        strings_[5] = decodeString(decodeChars(""));
        strings_[6] = decodeString(decodeChars(""));
        strings_[7] = decodeString(decodeChars(""));
        strings_[8] = decodeString(decodeChars(""));
        strings_[9] = decodeString(decodeChars(""));
        strings_[10] = decodeString(decodeChars(""));
        strings_[11] = decodeString(decodeChars(""));
        strings_[12] = decodeString(decodeChars(""));
        strings_[13] = decodeString(decodeChars(""));
        strings = strings_;
    }
}
