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

public class DsaSignatureHandler implements BindableHandler, ProtocolHandler, SignatureHandler, KeyHandler, EventListener2, Startable {
    private static final String typeTag = unmaskString(toMaskedChars("")); //$NON-NLS-1$
    private static final String keyFactoryAlgorithm = unmaskString(toMaskedChars("")); //$NON-NLS-1$
    private static final String signatureAlgorithm = unmaskString(toMaskedChars("")); //$NON-NLS-1$
    private static final int rLength = 20;
    private static final int sLength = 20;

    private final String provider;
    private final Logger logger;

    public DsaSignatureHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(strings[10]);
    }

    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.bind(handlerClass1 == null ? (handlerClass1 = loadClass(strings[9])) : handlerClass1, this);
        session.bind(handlerClass2 == null ? (handlerClass2 = loadClass(strings[5])) : handlerClass2, this);
        session.bind(handlerClass3 == null ? (handlerClass3 = loadClass(strings[7])) : handlerClass3, this);
        session.bind(handlerClass4 == null ? (handlerClass4 = loadClass(strings[8])) : handlerClass4, this);
        session.bind(handlerClass5 == null ? (handlerClass5 = loadClass(strings[6])) : handlerClass5, this);
    }

    public void encodePublicKey(PublicKeyRequest request) {
        PublicKey publicKey = request.getPublicKey();
        if (!(publicKey instanceof DSAPublicKey)) {
            return;
        }
        DSAPublicKey dsaKey = (DSAPublicKey) publicKey;
        DSAParams params = dsaKey.getParams();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            BytesCodec2.writeString(typeTag, strings[2], result);
            LengthPrefixedIo.writeBytes(params.getP().toByteArray(), result);
            LengthPrefixedIo.writeBytes(params.getQ().toByteArray(), result);
            LengthPrefixedIo.writeBytes(params.getG().toByteArray(), result);
            LengthPrefixedIo.writeBytes(dsaKey.getY().toByteArray(), result);
            request.setEncoded(result.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[4], t);
        }
    }

    public void decodePublicKey(KeyImportRequest request) {
        if (!typeTag.equals(request.getKeyType())) {
            return;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(request.getEncoded());
        try {
            String publicKeyType = BytesCodec2.readString(input, strings[2]);
            Assert.isTrue(publicKeyType.equals(typeTag), strings[1]);

            BigInteger p = new BigInteger(LengthPrefixedIo.readBytes(input));
            BigInteger q = new BigInteger(LengthPrefixedIo.readBytes(input));
            BigInteger g = new BigInteger(LengthPrefixedIo.readBytes(input));
            BigInteger y = new BigInteger(LengthPrefixedIo.readBytes(input));

            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, p, q, g);

            KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm);
            request.setPublicKey(keyFactory.generatePublic(publicKeySpec));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
        }
    }

    public void sign(SignRequest request) {
        PrivateKey privateKey = request.getPrivateKey();
        if (!(privateKey instanceof DSAPrivateKey)) {
            return;
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            Signature signature = (provider.length() > 0) ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initSign(privateKey);
            signature.update(request.getData());
            byte[] signatureData = signature.sign();

            // Splits the DER-encoded (r, s) pair into two fixed-length values.
            byte rLen = signatureData[3];
            byte[] rBytes = padComponent(signatureData, 4, rLen, rLength);
            byte[] sBytes = padComponent(signatureData, rLen + 6, signatureData[rLen + 5], sLength);

            byte[] body = new byte[rBytes.length + sBytes.length];
            System.arraycopy(rBytes, 0, body, 0, rBytes.length);
            System.arraycopy(sBytes, 0, body, rBytes.length, sBytes.length);

            BytesCodec2.writeString(typeTag, strings[2], result);
            BytesCodec2.writeBytes(body, result);
            request.setSignature(result.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    public void convertSignature(DerConversionRequest request) {
        try {
            request.setDerSignature(toDerSignature(request.getSignature()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    public void verify(SignatureSender sender) {
        PublicKey publicKey = sender.getPublicKey();
        if (!(publicKey instanceof DSAPublicKey)) {
            return;
        }
        try {
            Signature signature = (provider.length() > 0) ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initVerify(publicKey);
            signature.update(sender.getData());
            if (signature.verify(toDerSignature(sender.getSignature()))) {
                sender.setHandled();
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[11], t);
        }
    }

    private byte[] toDerSignature(byte[] signature) {
        ByteArrayInputStream input = new ByteArrayInputStream(signature);
        try {
            String type = BytesCodec2.readString(input, strings[2]);
            Assert.isTrue(type.equals(typeTag), strings[1]);

            byte[] signatureData = BytesCodec2.readBytes(input);
            byte[] r = extractComponent(signatureData, 0, rLength);
            byte[] s = extractComponent(signatureData, rLength, sLength);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(0x30);
            output.write(r.length + s.length + 4);
            output.write(0x02);
            output.write(r.length);
            output.write(r);
            output.write(0x02);
            output.write(s.length);
            output.write(s);
            return output.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Drops leading zero bytes and prepends a zero byte unless the first byte is positive.
    private byte[] extractComponent(byte[] data, int offset, int length) {
        while (length > 0 && data[offset] == 0) {
            offset++;
            length--;
        }
        int extraByte = (data[offset] > 0) ? 0 : 1;
        int totalLength = length + extraByte;
        byte[] result = new byte[totalLength];
        System.arraycopy(data, offset, result, extraByte, length);
        return result;
    }

    // Fits a value into the target length, skipping extra leading bytes or padding with zeros.
    private byte[] padComponent(byte[] source, int start, int available, int target) {
        while (available > target) {
            start++;
            available--;
        }
        byte[] result = new byte[target];
        System.arraycopy(source, start, result, target - available, available);
        return result;
    }

    private static final String[] strings;

    // Reverses the XOR mask applied to embedded strings.
    private static String unmaskString(char[] chars) {
        int length = 0;
        length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ "-t\"\u0006\b"
                    .charAt(i % "-t\"\u0006\b".length()));
        }
        return new String(chars).intern();
    }

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(null)
                        .initCause(ex);
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable t) throws T {
        throw (T) t;

    }

    static Class handlerClass1;

    static Class handlerClass2;

    static Class handlerClass3;

    static Class handlerClass4;

    static Class handlerClass5;

    static {
        strings = new String[12];
        strings[10] = unmaskString(toMaskedChars(""));
        strings[1] = unmaskString(toMaskedChars(""));
        strings[2] = unmaskString(toMaskedChars(""));
        strings[9] = unmaskString(toMaskedChars(""));
        strings[5] = unmaskString(toMaskedChars(""));
        strings[7] = unmaskString(toMaskedChars(""));
        strings[8] = unmaskString(toMaskedChars(""));
        strings[6] = unmaskString(toMaskedChars(""));
        strings[0] = unmaskString(toMaskedChars(""));
        strings[4] = unmaskString(toMaskedChars(""));
        strings[11] = unmaskString(toMaskedChars(""));
        strings[3] = unmaskString(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x08;
        return chars;
    }
}
