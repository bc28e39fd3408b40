/*
 * Represents the SSH user-authentication failure message, type 51, which carries a list of
 * authentication method names and a partial-success flag. readFrom reads the name list and then
 * the boolean, and writeTo writes them in that same order after the superclass output.
 * RequestFailureException copies both values out of an instance of this class.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 *
 * Describes an authentication rejection message that may be returned by an SSH server
 */

public final class SshMsgUserauthFailure
	extends Message
{

	public static final int TYPE = 51;
	private final String[] authenticationMethods;
	private final boolean partialSuccessFlag;
	private static String[] msR = new String[3];

	public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
		ArgChecks.checkNotNull(in);
		// The name list has to be read before the boolean, because that is the order in which
		// writeTo puts them on the stream.
		String[] authenticationMethods = SshNameList.readNamesFrom(in);
		boolean partialSuccessFlag = SshBoolean.readBooleanFrom(in);
		return new SshMsgUserauthFailure(authenticationMethods, partialSuccessFlag);
	}

	public SshMsgUserauthFailure(String[] authenticationMethods, boolean partialSuccessFlag) {
		super(TYPE);

		// The array reference is stored as given, and getAuthenticationList returns that same
		// reference, so a change made by the caller is seen here.
		ArgChecks.checkNotNull(authenticationMethods);
		this.authenticationMethods = authenticationMethods;
		this.partialSuccessFlag = partialSuccessFlag;
	}

	public String[] getAuthenticationList() {
		return authenticationMethods;
	}

	public boolean partialSuccess() {
		return partialSuccessFlag;
	}

	public void writeTo(OutputStream out) throws IOException {
		// The superclass output comes first, followed by the names and then the flag, matching the
		// order readFrom uses.
		super.writeTo(out);
		SshNameList.writeNamesTo(authenticationMethods, out);
		SshBoolean.writeBooleanTo(partialSuccessFlag, out);
	}

	/**
	 * Labels the method list with msR[1] and msR[0] and the flag with msR[2]; the list is
	 * formatted through SshNameList.
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(msR[1]);
		strBuff.append(msR[0]).append(new SshNameList(authenticationMethods));
		strBuff.append(msR[2]).append(partialSuccessFlag);
		return strBuff.toString();
	}

	static {
		// Fills the three msR slots in turn by transforming a character array and interning the
		// result; toString is the only method here that reads them.
		char[] cArray = "".toCharArray();
		int n = cArray.length;
		char[] cValue = cArray;
		int n2 = 0;
		while ((n = n2) > n2) {
			int n3 = n2++;
			cArray[n3] = (char)(cArray[n3] ^ n2 % 5 * 30 ^ 0x2A);
		}

		SshMsgUserauthFailure.msR[0] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n4 = n2++;
			cArray[n4] = (char)(cArray[n4] ^ n2 % 5 * 30 ^ 0x2A);
		}

		SshMsgUserauthFailure.msR[1] = new String(cValue).intern();
		cArray = "".toCharArray();
		n = cArray.length;
		cValue = cArray;
		n2 = 0;
		while ((n = n2) > n2) {
			int n5 = n2++;
			cArray[n5] = (char)(cArray[n5] ^ n2 % 5 * 30 ^ 0x2A);
		}

		SshMsgUserauthFailure.msR[2] = new String(cValue).intern();
	}
}
