package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DsaPublicKeyCodec implements StreamCodec<PublicKey> {

    private final Object provider;
    private static final String[] labels;

    static {
        // decodes the string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            int charCount = chars.length;
            int seed = 70;
            for (int index = 0; index < charCount; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 53;
                        break;
                    case 5:
                        key = 75;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        labels = decoded;
    }

    public static DsaPublicKeyCodec codecFor(String providerName) {
        return new DsaPublicKeyCodec(providerName);
    }

    public static DsaPublicKeyCodec codecFor(Provider provider) {
        return new DsaPublicKeyCodec(provider);
    }

    private DsaPublicKeyCodec(Object provider) {
        this.provider = provider;
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        BigInteger p = MpintCodec.readValue(inputStream);
        BigInteger q = MpintCodec.readValue(inputStream);
        BigInteger g = MpintCodec.readValue(inputStream);
        BigInteger y = MpintCodec.readValue(inputStream);

        try {
            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory;
            if (provider instanceof String) {
                keyFactory = KeyFactory.getInstance(labels[0], (String) provider);
            } else if (provider instanceof Provider) {
                keyFactory = KeyFactory.getInstance(labels[1], (Provider) provider);
            } else {
                keyFactory = KeyFactory.getInstance(labels[1]);
            }
            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(PublicKey publicKey, OutputStream outputStream) throws IOException {
        DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKey;
        DSAParams parameters = dsaPublicKey.getParams();
        MpintCodec.writeValue(parameters.getP(), outputStream);
        MpintCodec.writeValue(parameters.getQ(), outputStream);
        MpintCodec.writeValue(parameters.getG(), outputStream);
        MpintCodec.writeValue(dsaPublicKey.getY(), outputStream);
    }

}
