package com.elrorio.util.keys;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.Pair;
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
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.jce.provider.asymmetric.ec.ECUtil;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

public class ECPublicKeyCodec
        implements
            StreamCodec<PublicKey> {

    private static final String[] lookupStrings;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int offset = -1;
        outer:
        while (true) {
            int key = 33;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 57;
                            break;
                        case 1:
                            mask = 82;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 47;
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
                    chunkLength = '\u0002';
                    offset = -1;
                }
                key = 46;
                offset++;
                chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                stage = 0;
            }
        }
        lookupStrings = decoded;
    }

    private static final int UNCOMPRESSED_POINT_FORMAT = 4;
    private static final Map<String, String> curveAliases = CollectionFactory.mapOfEntries(
            Pair.of(lookupStrings[6], lookupStrings[11]),
            Pair.of(lookupStrings[1], lookupStrings[0]),
            Pair.of(lookupStrings[2], lookupStrings[7]));

    public static void writeKey(PublicKey publicKey, OutputStream output)
            throws IOException {

        try {
            ECPublicKey key = (ECPublicKey) publicKey;
            ECPoint point = key.getW();
            // Both coordinates are written with the curve's field size so the reader can split them evenly.
            int fieldSize = (key.getParams().getCurve().getField().getFieldSize() + 7) / 8;
            byte[] x = toFixedLength(point.getAffineX(), fieldSize);
            byte[] y = toFixedLength(point.getAffineY(), fieldSize);
            byte[] encoded = new byte[1 + x.length + y.length];
            encoded[0] = UNCOMPRESSED_POINT_FORMAT;
            System.arraycopy(x, 0, encoded, 1, x.length);
            System.arraycopy(y, 0, encoded, 1 + x.length, y.length);
            String specName = curveNameOf(key);
            StringSerializer.writeString(String.format(lookupStrings[3], specName), StandardCharsets.US_ASCII, output);
            StringSerializer.writeString(specName, StandardCharsets.US_ASCII, output);
            ByteArraySerializer.writeBytes(encoded, output);
        } catch (Throwable e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    private static byte[] toFixedLength(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int count = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - count, result, length - count, count);
        return result;
    }

    public static PublicKey readKey(InputStream input, Provider provider)
            throws IOException {
        try {
            String keyType = StringSerializer.readString(StandardCharsets.US_ASCII, input);
            checkKeyType(keyType);
            String curveName = StringSerializer.readString(StandardCharsets.US_ASCII, input);
            byte[] key = ByteArraySerializer.readBytes(input);
            int keySize = key.length - 1;
            int fieldSize = keySize / 2;
            byte[] xBytes = ArrayUtils.copy(key, 1, new byte[fieldSize]);
            byte[] yBytes = ArrayUtils.copy(key, 1 + fieldSize, new byte[fieldSize]);
            AlgorithmParameters parameters;
            if (provider != null)
                parameters = AlgorithmParameters.getInstance(lookupStrings[10], provider);
            else
                parameters = AlgorithmParameters.getInstance(lookupStrings[8]);
            parameters.init(new ECGenParameterSpec(findCurveName(curveName)));
            ECParameterSpec parameterSpec = parameters.getParameterSpec(ECParameterSpec.class);
            ECPoint ecPoint = new ECPoint(new BigInteger(1, xBytes),
                    new BigInteger(1, yBytes));
            ECPublicKeySpec keySpec = new ECPublicKeySpec(ecPoint, parameterSpec);
            KeyFactory factory;
            if (provider != null)
                factory = KeyFactory.getInstance(lookupStrings[8], provider);
            else
                factory = KeyFactory.getInstance(lookupStrings[8]);

            return factory.generatePublic(keySpec);
        } catch (Throwable e) {
            throw ThrowableUtils.toIOException(e);
        }
    }

    private static void checkKeyType(String keyType)
            throws IOException {
        if (!keyType.startsWith(lookupStrings[5]))
            throw new IOException(lookupStrings[9] + keyType);
    }

    public static ECPublicKeyCodec createDefault() {
        return new ECPublicKeyCodec(null);
    }

    public static ECPublicKeyCodec createWithDefaultProvider() {
        return new ECPublicKeyCodec(SecurityProviders.getDefaultProvider());
    }

    private static String findCurveName(String name) {
        for (Map.Entry<String, String> entry : curveAliases.entrySet()) {
            String s = entry.getValue();
            if (s.equals(name)) {
                return entry.getKey();
            }
        }
        return name;
    }

    public static String curveNameOf(ECPublicKey key) {
        org.bouncycastle.jce.spec.ECParameterSpec p = EC5Util.convertSpec(key.getParams(), false);
        String oid = findCurveOid(p);
        return curveAliases.getOrDefault(oid, oid);
    }

    private static String findCurveOid(org.bouncycastle.jce.spec.ECParameterSpec spec) {
        Enumeration<String> names = ECNamedCurveTable.getNames();
        while (names.hasMoreElements()) {
            boolean match = true;
            String name = names.nextElement();
            ECNamedCurveParameterSpec params = ECNamedCurveTable.getParameterSpec(name);
            match = match && params.getN().equals(spec.getN());
            match = match && params.getH().equals(spec.getH());
            match = match && params.getCurve().equals(spec.getCurve());
            match = match && params.getG().equals(spec.getG());
            if (match) return ECUtil.getNamedCurveOid(name).toString();
        }
        throw new IllegalArgumentException(String.format(lookupStrings[4], spec));
    }

    private final Provider provider;

    public ECPublicKeyCodec(Provider provider) {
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
