/*
 * Converts ECDSA signatures between two forms: the SSH wire form, which is a string holding two
 * mpints r and s, and the DER SEQUENCE of two INTEGERs kept in Signature.blob. readValue parses
 * the wire form and builds the DER blob. writeValue takes the blob apart and writes the wire form
 * back, so for well-formed input the two reverse each other. The instance methods only delegate to
 * these static ones, so the class can serve as a SignatureCodec entry.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;

public class EcSignatureCodec implements SignatureCodec.EntryCodec {

    /**
     * Encoding name passed to BouncyCastle's getEncoded when the DER blob is built. The static
     * block below sets it once.
     */
    private static final String encodingName;

    // Decodes the encoding name.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 40;
                    break;
            }
            // Each character is XORed with the key combined with a mask that repeats every seven
            // positions. Applying the same XOR again gives back the input.
            chars[index] = (char) (chars[index] ^ (120 ^ mask));
        }
        encodingName = new String(chars).intern();
    }

    public static Signature readValue(String algorithm, InputStream in) throws IOException {
        // The whole signature arrives as one SSH string, and r and s are then parsed from its
        // bytes. Reading r and s therefore never runs past the signature into the outer stream.
        byte[] sig = StringCodec.readValue(in);
        ByteSliceInputStream bin = new ByteSliceInputStream(sig);
        // Signum 1 reads the bytes as an unsigned magnitude, so r and s come out non-negative even
        // when their top bit is set.
        BigInteger r = new BigInteger(1, MpintCodec.readValue(bin).toByteArray());
        BigInteger s = new BigInteger(1, MpintCodec.readValue(bin).toByteArray());

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        byte[] blob = new DERSequence(v).getEncoded(encodingName);

        return new Signature(algorithm, blob);
    }

    public static void writeValue(Signature signature, OutputStream out) throws IOException {
        // Precondition: the blob must be a DER SEQUENCE whose first two elements are integers, or
        // the casts below throw.
        ASN1Sequence dsas = (ASN1Sequence) ASN1Object.fromByteArray(signature.blob);
        BigInteger r = ((DERInteger) dsas.getObjectAt(0)).getPositiveValue();
        BigInteger s = ((DERInteger) dsas.getObjectAt(1)).getPositiveValue();

        // r and s are buffered first because the SSH string needs their total length before it can
        // be written.
        GrowableByteArrayOutputStream sig = new GrowableByteArrayOutputStream();
        MpintCodec.writeValue(r, sig);
        MpintCodec.writeValue(s, sig);

        StringCodec.writeValue(sig.toByteArray(), out);
    }

    @Override
    public Signature read(String algorithm, InputStream in) throws IOException {
        return readValue(algorithm, in);
    }

    @Override
    public void write(Signature signature, OutputStream out) throws IOException {
        writeValue(signature, out);
    }

}
