package com.elrorio.util.keys;

import com.elrorio.util.ThrowableUtils;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.ByteArraySerializer;
import com.elrorio.util.codec.StringSerializer;
import com.elrorio.util.security.SecurityProviders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RSAPublicKeyCodec
        implements
            StreamCodec<PublicKey> {

    private static final String[] lookupStrings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer:
        while (true) {
            int key = 30;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 114;
                            break;
                        case 3:
                            mask = 124;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 18;
                            break;
                        default:
                            mask = 49;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((offset += chunkLength) >= dataLength) {
                        break outer;
                    }
                    chunkLength = data.charAt(offset);
                } else {
                    decoded[count++] = value;
                    if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0003';
                    offset = -1;
                }
                key = 101;
                offset++;
                chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                stage = 0;
            }
        }
        lookupStrings = decoded;
    }

    public static void writeKey(PublicKey publicKey, OutputStream output)
            throws IOException {
        try {
            RSAPublicKey key = (RSAPublicKey) publicKey;
            StringSerializer.writeString(lookupStrings[1], StandardCharsets.US_ASCII, output);
            ByteArraySerializer.writeBytes(key.getPublicExponent().toByteArray(), output);
            ByteArraySerializer.writeBytes(key.getModulus().toByteArray(), output);
        } catch (Throwable e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    public static PublicKey readKey(InputStream input, Provider provider)
            throws IOException {
        try {
            String keyType = StringSerializer.readString(StandardCharsets.US_ASCII, input);
            checkKeyType(keyType);
            BigInteger exponent = new BigInteger(ByteArraySerializer.readBytes(input));
            BigInteger modulus = new BigInteger(ByteArraySerializer.readBytes(input));
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory;
            if (provider != null)
                factory = KeyFactory.getInstance(lookupStrings[3], provider);
            else
                factory = KeyFactory.getInstance(lookupStrings[4]);
            return factory.generatePublic(keySpec);
        } catch (Throwable e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    private static void checkKeyType(String keyType)
            throws IOException {
        if (!keyType.equals(lookupStrings[0]))
            throw new IOException(lookupStrings[2] + keyType);
    }

    public static RSAPublicKeyCodec createDefault() {
        return new RSAPublicKeyCodec(null);
    }

    public static RSAPublicKeyCodec createWithDefaultProvider() {
        return new RSAPublicKeyCodec(SecurityProviders.getDefaultProvider());
    }

    private final Provider provider;

    public RSAPublicKeyCodec(Provider provider) {
        this.provider = provider;
    }

    @Override
    public void write(PublicKey object, OutputStream output)
            throws IOException {
        writeKey(object, output);
    }

    @Override
    public PublicKey read(InputStream input)
            throws IOException {
        return readKey(input, provider);
    }
}
