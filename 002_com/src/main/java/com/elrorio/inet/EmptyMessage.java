package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;
import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Empty message packet.
 *
 */

public class EmptyMessage extends Packet {

   private static final String strings = decode(toChars(""));


   /**
	 * Returns a new message; the body is empty, so nothing is read from <code>in</code>.
	 *
	 * @param in the input stream
	 * @return the message
	 */
	public static EmptyMessage readFrom(InputStream in) {
		Assert.notNull(in);
		return new EmptyMessage();
	}

   public static Packet readFrom(PacketReader reader) {
		Assert.notNull(reader);
		return new EmptyMessage();
	}

	public static final int TYPE_CODE = 21;

	/**
	  * Creates a new <code>EmptyMessage</code>
	  */
	public EmptyMessage() {
		super(TYPE_CODE);
	}

	// operation

	public String toString() {
		return strings;
	}

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x32;
      }
      return chars;
   }

   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 75;
               break;
            case 1:
               key = 127;
               break;
            case 2:
               key = 25;
               break;
            case 3:
               key = 65;
               break;
            default:
               key = 50;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
