/*
 * Represents the SSH user-authentication banner message, type 53, which carries a message text and
 * a language tag. readFrom reads the two SSH strings in that order and builds an instance, and
 * writeTo emits them in the same order after the superclass output, so a written banner reads back
 * the same way. Bytes and text are converted with charset names taken from the static ms table,
 * which the static initializer fills before any method can run.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 *
 * An authentication welcome message that may be returned by an SSH server
 */

public final class SshMsgUserauthBanner
	extends Message
{

	public static final int TYPE = 53;
	private final String message;
	private final String languageTag;
	private static String[] ms = new String[5];

	public static SshMsgUserauthBanner readFrom(InputStream inStream)
		throws IOException
	{
		ArgChecks.checkNotNull(inStream);
		// The message text is decoded with the name in ms[0] and the tag with ms[1]; writeTo uses
		// the same pair, so the two directions agree.
		String langTag, message = new String(SshString.readByteArrayFrom(inStream), ms[0]);
		langTag = new String(SshString.readByteArrayFrom(inStream), ms[1]);
		return new SshMsgUserauthBanner(message, langTag);
	}

	/**
	 * Both values are passed to ArgChecks.checkNotNull before being stored; an empty string passes
	 * that check.
	 */
	public SshMsgUserauthBanner(String message, String langTag) {
		super(TYPE);

		ArgChecks.checkNotNull((Object)message);
		ArgChecks.checkNotNull((Object)langTag);
		this.message = message;
		this.languageTag = langTag;
	}

	public String getMessage() {
		return message;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public void writeTo(OutputStream outStream) throws IOException {
		// The superclass output is written before the two strings so that it precedes them on the
		// stream, matching the order readFrom expects after it.
		super.writeTo(outStream);
		SshString.writeByteArrayTo(message.getBytes(ms[0]), outStream);
		SshString.writeByteArrayTo(languageTag.getBytes(ms[1]), outStream);
	}

	/**
	 * Builds a readable form by placing ms[3] and ms[2] before the message text and ms[4] before
	 * the language tag.
	 */
	public String toString() {
		StringBuffer tBf = new StringBuffer();
		tBf.append(ms[3]);
		tBf.append(ms[2]).append(message);
		tBf.append(ms[4]).append(languageTag).append("");
		return tBf.toString();
	}

	static {
		// Each of the five blocks that follow transforms a character array in place and interns
		// the result into the next ms slot. Slots 0 and 1 must be filled before readFrom or
		// writeTo runs, and the static initializer guarantees that.
		char[] cArray = "".toCharArray();
		int n = cArray.length;
		char[] cValue = cArray;
		int n2 = 0;
		while ((n = n2) > n2) {
			int n3 = n2++;
			cArray[n3] = (char)(cArray[n3] ^ n2 % 5 * 19 ^ 0x69);
		}

		SshMsgUserauthBanner.ms[0] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n4 = n2++;
			cArray[n4] = (char)(cArray[n4] ^ n2 % 5 * 19 ^ 0x69);
		}

		SshMsgUserauthBanner.ms[1] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n5 = n2++;
			cArray[n5] = (char)(cArray[n5] ^ n2 % 5 * 19 ^ 0x69);
		}

		SshMsgUserauthBanner.ms[2] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n6 = n2++;
			cArray[n6] = (char)(cArray[n6] ^ n2 % 5 * 19 ^ 0x69);
		}

		SshMsgUserauthBanner.ms[3] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n7 = n2++;
			cArray[n7] = (char)(cArray[n7] ^ n2 % 5 * 19 ^ 0x69);
		}

		SshMsgUserauthBanner.ms[4] = new String(cValue).intern();
	}
}
