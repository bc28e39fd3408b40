/*
 * Wraps a byte array and converts it to and from text with Base64Format, so binary data can pass
 * through string-based XML encoding. The nested Delegate lets XMLEncoder persist an instance as
 * one expression that rebuilds it from its toString text. XMLSerializer registers that delegate
 * when it loads. The Delegate resolves its supported class by name on first use and caches it in
 * the shared static field cl.
 */
package com.elrorio.util.serialization.xml;


import com.elrorio.util.event.Event;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

  /**
   * Held by reference and never null, because every constructor ends in the byte-array constructor
   * and its null check.
   */
  private byte[] data;
  /**
   * Cache for the class that the Delegate resolves; it is filled on the first getSupportedClass
   * call and reused after that.
   */
  static Class cl;
  public static boolean enabled;

  /**
   * The caller's array is stored as is, so later changes the caller makes to it show through
   * toByteArray.
   */
  public ByteArrayShell(byte[] data) {
    Assert.notNull(data);
    this.data = data;
  }

  /**
   * The text is parsed by Base64Format.parseData, and the result must still pass the null check of
   * the main constructor.
   */
  public ByteArrayShell(String s) {
    this(Base64Format.parseData(s));
  }

  /**
   * Starts with a zero-length array, so toByteArray returns an empty array rather than null.
   */
  public ByteArrayShell() {
    this(new byte[0]);
  }

  /**
   * Returns the stored array itself, so writing into it changes this shell's content.
   */
  public byte[] toByteArray() {
    return data;
  }

  /**
   * Gives the text form that the String constructor reads back, which is what the Delegate writes
   * out.
   */
  public String toString() {
    return Base64Format.formatData(data);
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as its
   * cause, so getSupportedClass declares no checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError e2 = new NoClassDefFoundError();
      throw (NoClassDefFoundError) e2.initCause(e);
    }
  }

    public static class Delegate extends DefaultPersistenceDelegate implements DelegateEntry {

    		private static final String[] strings = {decode(encode("")), decode(encode(""))};

    		/**
    		 * On the first call the class named by strings[0] is loaded and stored in
    		 * ByteArrayShell.cl, and later calls return the cached value.
    		 */
    		public Class getSupportedClass() {
    			return ByteArrayShell.cl == null
    					? (ByteArrayShell.cl = ByteArrayShell.classForName(strings[0]))
    					: ByteArrayShell.cl;
    		}

    		public PersistenceDelegate getDelegate() {
    			return this;
    		}

    		/**
    		 * The expression targets the instance's runtime class and passes the instance's
    		 * toString text as its single argument, so on reading, the method named by strings[1]
    		 * is invoked with that text.
    		 */
    		protected Expression instantiate(Object oldInstance, Encoder out) {
    			boolean b = ByteArrayShell.enabled;
    			Expression exp = new Expression(oldInstance, oldInstance.getClass(), strings[1],
    					new Object[]{oldInstance.toString()});
    			Event.flag = b ? !Event.flag : Event.flag;
    			return exp;
    		}

    		private static char[] encode(String s) {
    			char[] chars = s.toCharArray();
    			if (chars.length == 1) {
    				chars[0] ^= '\006';
    			}
    			return chars;
    		}

    		// XORs the characters with a repeating five-value key
    		private static String decode(char[] chars) {
    			char[] chars_ = chars;
    			int length = chars_.length;
    			for (int i = 0; i < length; i++) {
    				chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 100 : i % 5 == 1 ? 68 : i % 5 == 2 ? 21 :
    						i % 5 == 3 ? 63 : 6));
    			}
    			return new String(chars_).intern();
    		}
    	}
}
