/*
 * Reads and writes elliptic-curve public keys in the SSH form: a US-ASCII curve identifier, then a
 * string holding the point as tag 4 followed by X and Y at equal width. Reading maps the
 * identifier to an OID through NamedEllipticCurveDomainParameters, gets the curve's
 * ECParameterSpec from AlgorithmParameters and builds the key with a KeyFactory. Writing asks the
 * same helper for the key's identifier. The provider value, a name, a Provider or neither, picks
 * which getInstance overload each lookup uses.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.NamedEllipticCurveDomainParameters;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class EcPublicKeyCodec implements StreamCodec<PublicKey> {

    /**
     * First byte of an uncompressed point encoding; blobs starting with any other byte are
     * rejected.
     */
    private static final int uncompressedPointTag = 4;

    /**
     * Either a provider name or a Provider object, as given to codecFor; read hands it on to
     * readValue.
     */
    private final Object provider;
    private static final String[] labels;

    static {
        // decodes the string table
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '0';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            int charCount = chars.length;
            int seed = 103;
            for (int index = 0; index < charCount; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 33;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 15;
                        break;
                    default:
                        key = 109;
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

    public static EcPublicKeyCodec codecFor(String providerName) {
        return new EcPublicKeyCodec(providerName);
    }

    public static EcPublicKeyCodec codecFor(Provider provider) {
        return new EcPublicKeyCodec(provider);
    }

    private EcPublicKeyCodec(Object provider) {
        this.provider = provider;
    }

    /**
     * Static, so a caller that already knows the curve can read just the point string; no curve
     * identifier is read here.
     */
    public static PublicKey readValue(String curve, Object provider, InputStream inputStream) throws IOException {
        byte[] blob = StringCodec.readValue(inputStream);
        checkPointFormat(blob);

        try {
            // Both coordinates share the bytes after the tag; a 65-byte blob gives a 32-byte X at
            // index 1 and a 32-byte Y at index 33.
            int coordinateLength = (blob.length - 1) / 2;
            byte[] x = ArrayUtils.copy(blob, 1, new byte[coordinateLength]);
            byte[] y = ArrayUtils.copy(blob, 1 + coordinateLength, new byte[coordinateLength]);
            
            AlgorithmParameters parameters;
            if (provider instanceof String) {
                parameters = AlgorithmParameters.getInstance(labels[2], (String) provider);
            } else if (provider instanceof Provider) {
                parameters = AlgorithmParameters.getInstance(labels[1], (Provider) provider);
            } else {
                parameters = AlgorithmParameters.getInstance(labels[1]);
            }
            // The named-curve OID selects the domain parameters, which are then read back as the
            // ECParameterSpec the key spec needs.
            parameters.init(new ECGenParameterSpec(NamedEllipticCurveDomainParameters.oidFor(curve)));
            ECParameterSpec ecParameterSpec = parameters.getParameterSpec(ECParameterSpec.class);

            // Signum 1 reads each coordinate as unsigned, so a first byte with its top bit set
            // does not make it negative.
            ECPoint ecPoint = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));

            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);

            KeyFactory keyFactory;
            if (provider instanceof String) {
                keyFactory = KeyFactory.getInstance(labels[1], (String) provider);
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

    public static void writeValue(PublicKey publicKey, OutputStream outputStream) throws IOException {
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;

        // Width is the field size rounded up to whole bytes; a 521-bit field gives (521 + 7) / 8 =
        // 66, so the blob is 1 + 2 * 66 = 133 bytes.
        int coordinateLength = (ecPublicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        ECPoint ecPoint = ecPublicKey.getW();
        // toByteArray may add a 0x00 sign byte, which is removed here before the value is
        // right-aligned.
        byte[] x = stripLeadingZeros(ecPoint.getAffineX().toByteArray());
        byte[] y = stripLeadingZeros(ecPoint.getAffineY().toByteArray());
        byte[] blob = new byte[1 + coordinateLength * 2];

        blob[0] = uncompressedPointTag;
        // Copying to the end of each coordinate's slot leaves zero bytes in front of shorter
        // values; for example, a 65-byte X in a 66-byte slot starts at blob index 2.
        System.arraycopy(x, 0, blob, 1 + coordinateLength - x.length, x.length);
        System.arraycopy(y, 0, blob, 1 + coordinateLength + coordinateLength - y.length, y.length);
        StringCodec.writeValue(blob, outputStream);
    }

    private static void checkPointFormat(byte[] blob) throws IOException {
        // Only the uncompressed form is accepted; anything else fails with an IOException carrying
        // labels[0].
        if (blob[0] != uncompressedPointTag) {
            throw new IOException(labels[0]);
        }
    }

    private static byte[] stripLeadingZeros(byte[] bytes) {
        int i = 0;
        while (bytes[i] == 0) {
            i++;
        }
        // Returns the input array itself when it has no leading zero, otherwise a shorter copy.
        if (i == 0) {
            return bytes;
        }
        return ArrayUtils.copy(bytes, i, new byte[bytes.length - i]);
    }

    @Override
    public PublicKey read(InputStream inputStream) throws IOException {
        // The curve identifier comes first on the wire and fixes the domain parameters for the
        // point that follows.
        String curveIdentifier = StringCodec.readUsAsciiValue(inputStream);
        return EcPublicKeyCodec.readValue(curveIdentifier, provider, inputStream);
    }

    @Override
    public void write(PublicKey publicKey, OutputStream outputStream) throws IOException {
        String curveIdentifier = NamedEllipticCurveDomainParameters.identifierFor(publicKey);
        StringCodec.writeUsAsciiValue(curveIdentifier, outputStream);
        EcPublicKeyCodec.writeValue(publicKey, outputStream);
    }
    
}
