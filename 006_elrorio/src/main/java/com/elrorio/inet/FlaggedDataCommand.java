/*
 * Command holding a byte payload, an int of flag bits and a FileAttributes2 target. It is built
 * either from raw bytes with an explicit id, or from a string that is encoded and given the next
 * id for the session. The flag accessors test single bits, but FLAG_16 and FLAG_32 count only when
 * FLAG_8 is set, and FLAG_4 only when FLAG_2 is set. accept hands the command to a
 * FlaggedDataHandler. getParametersString renders the id, decoded text, flags in binary and the
 * target.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FlaggedDataCommand
  extends AbstractCommand {

   //~ Static Declarations ********************************************************************************************************************************************

   public static final int FLAG_1  = 0x1;
   public static final int FLAG_2  = 0x2;
   public static final int FLAG_4  = 0x4;
   public static final int FLAG_8  = 0x8;
   public static final int FLAG_16 = 0x10;
   public static final int FLAG_32 = 0x20;

   //~ Instance Fields ************************************************************************************************************************************************

   private final byte[]          data;
   /**
    * Any int is accepted. Bits above FLAG_32 are kept and show up in getParametersString, but no
    * accessor reads them.
    */
   private final int             flags;
   private final FileAttributes2 target;

   private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")
   )};

   //~ Constructors ***************************************************************************************************************************************************

   public FlaggedDataCommand(Session associatedSession, long id, byte[] data, int flags, FileAttributes2 target) {
      super(associatedSession, id);
      // data and target must both be non-null; flags is not checked.
      Assert.notNull(data);
      this.data = data;
      this.flags = flags;
      Assert.notNull(target);
      this.target = target;
   }

   public FlaggedDataCommand(Session associatedSession, String data, int flags, FileAttributes2 target) {
      // The id comes from nextId for the session. The text is encoded with strings[1], the same
      // argument getDataString decodes with, so the string can be read back from data in the same
      // form.
      this(associatedSession, nextId(associatedSession), StringTools.encode(data, strings[1]), flags, target);
   }

   public byte[] getData() {
      return data;
   }

   public String getDataString() {
      return StringTools.decode(data, strings[1]);
   }

   public int getFlags() {
      return flags;
   }

   public FileAttributes2 getTarget() {
      return target;
   }

   public boolean isFlag8() {
      return (flags & FLAG_8) != 0;
   }

   public boolean isFlag16() {
      // A dependent bit: flags 0x10 alone gives false, while 0x18 (FLAG_8 plus FLAG_16) gives
      // true. isFlag32 follows the same rule.
      return isFlag8() && (flags & FLAG_16) != 0;
   }

   public boolean isFlag32() {
      return isFlag8() && (flags & FLAG_32) != 0;
   }

   public boolean isFlag1() {
      return (flags & FLAG_1) != 0;
   }

   public boolean isFlag2() {
      return (flags & FLAG_2) != 0;
   }

   public boolean isFlag4() {
      // flags 0x4 alone gives false, and 0x6 (FLAG_2 plus FLAG_4) gives true.
      return isFlag2() && (flags & FLAG_4) != 0;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      StringBuffer buf = new StringBuffer();
      buf.append(strings[4]);
      buf.append(id);
      buf.append(strings[5]);
      buf.append(getDataString());
      buf.append(strings[2]);
      // Integer.toBinaryString drops leading zeros: flags 0x12 prints "10010", and 0 prints "0".
      buf.append(Integer.toBinaryString(flags));
      buf.append(strings[3]);
      // The target is appended through its toString.
      buf.append(target);
      buf.append("");
      return buf.toString();
   }

   /**
    * The handler must implement FlaggedDataHandler; any other handler causes a ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((FlaggedDataHandler)handler).handle(this);
   }

   private static char[] toXorChars(String s) {
	      char[] chars = s.toCharArray();
	      if(chars.length == 1) {
	         chars[0] = (char)(chars[0] ^ 96);
	      }

	      return chars;
	   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString(char[] data) {
	      char[] chars = data;

	      // Five-entry cyclic XOR over the index modulo 5 with this class's key values; the result
	      // is interned.
	      for(int i = 0; i < chars.length; i++) {
	         char keyChar;
	         switch(i % 5) {
	         case 0:
	            keyChar = 93;
	            break;
	         case 1:
	            keyChar = 34;
	            break;
	         case 2:
	            keyChar = 49;
	            break;
	         case 3:
	            keyChar = 116;
	            break;
	         default:
	            keyChar = 96;
	         }

	         chars[i] = (char)(chars[i] ^ keyChar);
	      }

	      return (new String(chars)).intern();
	   }

}
