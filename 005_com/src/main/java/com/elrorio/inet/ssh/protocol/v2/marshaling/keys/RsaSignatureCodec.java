/*
 * Reads and writes an RSA signature as one SSH string: read wraps the bytes in an RsaSignature,
 * and write emits its blob. Any other Signature fails the cast with ClassCastException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.RsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RsaSignatureCodec implements StreamCodec<Signature> {

	@Override
	public Signature read(InputStream in) throws IOException {
		byte[] sig = StringCodec.readValue(in);
		return new RsaSignature(sig);
	}

	@Override
	public void write(Signature s, OutputStream out) throws IOException {
		RsaSignature signature = (RsaSignature)s;
		StringCodec.writeValue(signature.blob, out);
	}
}
