/*
 * Carries a path command plus EntryFlags as a session message. readFrom expects a strict unsigned
 * int message id, then the path text, then the flags, and it sets the id only after building the
 * message. writeTo lets PathCommand write its part and then appends the flags. toString joins the
 * parent's text, a label and the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>FlaggedEntry</code> is a <code>PathCommand</code> that has additional <code>EntryFlags</code> attributes.
 *
 */
public class FlaggedEntry
  extends PathCommand
{
  private static final String strings = decodeString(deobfuscateChars(""));

  public static Message readFrom(InputStream in) throws IOException {
    long msgId = UnsignedInt.readUIntStrict(in);
    Message msg = new FlaggedEntry(
        BytesCodec2.readText(in), 
        (EntryFlags) EntryFlags.read(in)
        );

    msg.setId(msgId);
    return msg;
  }

  private final EntryFlags flags;

  public FlaggedEntry(String relativePath, EntryFlags flags) {
    super(relativePath);
    // Null flags are rejected here, so getFlags, writeTo and toString can use the field without
    // checks.
    Assert.notNull(flags);
    this.flags = flags;
  }

  public EntryFlags getFlags() {
    return flags;
  }

  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    flags.writeTo(out);
  }

  public String toString() {
    return 
    new StringBuffer()
      .append(super.toString())
      .append(strings)
      .append(flags)
      .toString();
  }
  
  
  private static char[] deobfuscateChars(String str) {
		char[] c = str.toCharArray();
		
		if ( c.length == 1 ) c[0] ^= 54;
		
		return c;		
	}
	
	/**
	 * Each char is XORed in place with a key picked by its index modulo 5, so the passed array
	 * changes; the result is interned.
	 */
	private static String decodeString(char[] c) {
		char[] out = c;
		for(int i=0, length = out.length; i<length ;i++) {
			switch ( i%5 ){
				case 0 : out[i] ^= 46; break;
				case 1 : out[i] ^= 30; break;
				case 2 : out[i] ^= 41; break;
				case 3 : out[i] ^= 121; break;
				default : out[i] ^= 54;
			}
		}
		return new String( out ).intern();		
	}
  
}
