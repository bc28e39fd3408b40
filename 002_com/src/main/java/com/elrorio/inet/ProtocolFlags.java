/*
 * Packs six protocol booleans into an int bit mask, one bit each from 0x01 to 0x20, and sends it
 * as an UnsignedInt. Objects come either from the stream through readFrom or from a FetchMode and
 * AccessMode pair through fromSettings. They leave through writeTo, or are split back into a
 * request and settings by toRequest and toSettings. setSecurity enforces that verified and
 * authenticated need secure, so a decoded mask that breaks this rule throws
 * IllegalArgumentException.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.AccessMode;
import com.elrorio.inet.fs.FetchMode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolFlags {
	
	/**
	 * Bit mapping: FLAG_1 compressed, FLAG_2 encrypted, FLAG_3 signed, FLAG_4 secure, FLAG_5
	 * verified, FLAG_6 authenticated. toBits and readFrom rely on the same mapping.
	 */
	protected static final int FLAG_1 = 0x00000001;
	protected static final int FLAG_2 = 0x00000002;
	protected static final int FLAG_3 = 0x00000004;
	protected static final int FLAG_4 = 0x00000008;
	protected static final int FLAG_5 = 0x00000010;
	protected static final int FLAG_6 = 0x00000020;
	
	protected boolean compressed = false;
	
	protected boolean encrypted = false;
	
	protected boolean signed = false;
	
	protected boolean secure = false;
	
	protected boolean verified = false;
	
	protected boolean authenticated = false;

	/**
	 * Reads the flags, stored as a bit mask, from the stream.
	 *
	 * @param in input stream
	 *
	 * @return decoded protocol flags
	 *
	 * @throws IOException on I/O error
	 */
	public static ProtocolFlags readFrom(InputStream in) throws IOException {
		boolean flag = Value.flag;
		ProtocolFlags result = new ProtocolFlags();
		// For example, bits 0x19 are 0x10, 0x08 and 0x01, so the flags are verified, secure and
		// compressed. Bits 0x10 alone mean verified without secure, and setSecurity then throws.
		int bits = UnsignedInt.readInt(in);
		result.setCompressed((bits & FLAG_1) != 0);
		result.setEncrypted((bits & FLAG_2) != 0);
		result.setSigned((bits & FLAG_3) != 0);
		// The three security bits are passed together so that setSecurity checks them against the
		// new secure value in a single call.
		result.setSecurity((bits & FLAG_4) != 0, (bits & FLAG_5) != 0, (bits & FLAG_6) != 0);
		if (flag) {
			Event.flag = !Event.flag;
		}
		return result;
	}

	/**
	 * Writes the flags built from the given fetch mode and access mode
	 * into the output stream.
	 *
	 * @param request fetch mode
	 * @param settings access mode
	 * @param out output stream
	 *
	 * @throws IOException on I/O error
	 */
	public static void writeTo(FetchMode request, AccessMode settings, OutputStream out)
			throws IOException {
		ProtocolFlags flags = fromSettings(request, settings);
		flags.writeTo(out);
	}

	/**
	 * secure is set whenever any of authenticated, verified or secure is requested, so the
	 * setSecurity call here can never throw. For example, a request that is only verified gives
	 * secure and verified true and authenticated false, which toBits turns into 0x18.
	 */
	protected static ProtocolFlags fromSettings(FetchMode request, AccessMode settings) {
		Assert.notNull(request);
		Assert.notNull(settings);

		boolean secure = request.isAuthenticated() || request.isVerified() || request.isSecure();
		boolean verified = request.isVerified();
		boolean authenticated = request.isAuthenticated();

		ProtocolFlags flags = new ProtocolFlags();
		flags.setSecurity(secure, verified, authenticated);
		flags.setCompressed(settings.isCompressed());
		flags.setEncrypted(settings.isEncrypted());
		flags.setSigned(settings.isSigned());
		return flags;
	}
	
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
	
	public boolean getCompressed() {
		return compressed;
	}
	
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
		
	}
	
	public boolean getEncrypted() {
		return encrypted;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	public boolean getSigned() {
		return signed;
	}
	
	/**
	 * Sets the security flags; verified and authenticated may only be set
	 * together with secure.
	 */
	public void setSecurity(boolean secure, boolean verified, boolean authenticated) {
		// secure is stored before the checks. A rejected call therefore keeps the new secure
		// value, while verified and authenticated keep their old values.
		this.secure = secure;
		if (verified && !this.secure) {
			throw new IllegalArgumentException(strings[1]);
		}
		
		this.verified = verified;
		if (authenticated && !this.secure) {
			throw new IllegalArgumentException(strings[0]);
		}
		
		this.authenticated = authenticated;
	}
	
	public boolean getSecure() {
		return secure;
	}
	
	public boolean getVerified() {
		return verified;
	}

	public boolean getAuthenticated() {
		return authenticated;
	}

	public void writeTo(OutputStream out) throws IOException {

		// A null stream is rejected before any bits are computed.
		Assert.notNull(out);

		int bits = toBits();
		UnsignedInt uint = new UnsignedInt(bits);
		uint.writeTo(out);
	}

	// packs the flags into a bit mask
	protected int toBits() {
		// For example, compressed and signed alone give 0x01 | 0x04 = 0x05.
		int result = 0;
		if (getCompressed()) {
			result |= FLAG_1;
		}
		if (getEncrypted()) {
			result |= FLAG_2;
		}
		if (getSigned()) {
			result |= FLAG_3;
		}
		if (getSecure()) {
			result |= FLAG_4;
		}
		if (getVerified()) {
			result |= FLAG_5;
		}
		if (getAuthenticated()) {
			result |= FLAG_6;
		}
		return result;
	}
	
	/**
	 * Copies signed and the three security flags; compressed and encrypted go only to AccessMode
	 * through toSettings, while signed appears in both.
	 */
	public FetchMode toRequest() {
		FetchMode request = new FetchMode();
		
		request.setSigned(getSigned());
		request.setSecure(getSecure());
		request.setVerified(getVerified());
		request.setAuthenticated(getAuthenticated());
		
		return request;
	}

	/**
	 * Carries the three transport flags; the security flags appear only in toRequest.
	 */
	public AccessMode toSettings() {
		AccessMode restrictions = new AccessMode();

		restrictions.setCompressed(compressed);
		restrictions.setEncrypted(encrypted);
		restrictions.setSigned(signed);

		return restrictions;
	}
	
	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x00000014;
		xorMasks[1] = 0x00000055;
		xorMasks[2] = 0x00000066;
		xorMasks[3] = 0x00000079;
		xorMasks[4] = 0x00000066;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x66); 
			}
			return result;
	}	
}
