/*
 * Models a packet that carries a list of authentication names and a partial-success flag, with
 * type code 51 handed to the Packet base. readFrom decodes the body fields in the same order that
 * writeTo encodes them after the base output: the token list first, then the boolean. toString
 * builds a text form from three fixed labels, the wrapped list and the flag.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an SSH2 "SSH_MSG_USERAUTH_FAILURE" message.
 */

public final class AuthenticationResponse extends Packet {

   private static final String[] strings = {decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

	/**
	 * Reads only the body fields and does not check a type code, so the caller must already have
	 * consumed it. The field order here must match writeTo.
	 */
	public static AuthenticationResponse readFrom(InputStream in) throws IOException {
	   Assert.notNull(in);

	   final String[] list = TokenList.readTokens(in);
		final boolean partial = BooleanWrapper.readBoolean(in);

		return new AuthenticationResponse(list, partial);
	}

	public static final int TYPE_CODE = 51;

	// data

	private final String[] authenticationList;
	private final boolean partialSuccess;

	/**
	 * The array is stored as given and getAuthenticationList returns that same array, so changes
	 * made by either the caller or the receiver are shared.
	 */
	public AuthenticationResponse(String[] authenticationList, boolean partialSuccess) {
		super(TYPE_CODE);
		Assert.notNull(authenticationList);
		this.authenticationList = authenticationList;
		this.partialSuccess = partialSuccess;
	}

  	// operation

	public String[] getAuthenticationList() {
		return authenticationList;
	}

	public boolean partialSuccess() {
		return partialSuccess;
	}

	/**
	 * The base class output comes first, then the token list and the flag, in the order readFrom
	 * reads them back.
	 */
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		TokenList.writeTokens(authenticationList, out);
		BooleanWrapper.writeBoolean(partialSuccess, out);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings[0]);
		// Labels are appended in index order 0, 2, 1, so label 2 comes before the list and label 1
		// comes before the flag.
		buf.append(strings[2]).append(new TokenList(authenticationList));
      buf.append(strings[1]).append(partialSuccess);
		return buf.toString();
	}

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      // A one-character value is XORed with 0x35 here, before decode applies its own per-index
      // key.
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x35;
      }
      return chars;
   }

   /**
    * Each character is XORed with a key chosen by its index modulo 5; for example, index 7 gives 7
    * % 5 = 2 and uses key 94. The result is interned.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 10;
               break;
            case 2:
               key = 94;
               break;
            case 3:
               key = 117;
               break;
            default:
               key = 53;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
