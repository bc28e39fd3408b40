/*
 * Fills in file details for an ExceptionMapper subclass. createState builds the attribute request,
 * matchesState tests whether a reply has the expected response class, and readAttributes copies
 * the reply's type, size, permissions and modification time into inherited fields. The inherited
 * followLinks flag picks the request class, and each optional attribute is read back only when the
 * reply's flags mark it as present.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.inet.fs.FileType;

import java.util.Date;

public class FileAttributesHandler extends ExceptionMapper {
  /**
   * Cached result of loading className; it stays null until matchesState first runs.
   */
  static Class matchedClass;
  private static final String className = decodeString(decodeChars(""));

  protected Message createState() {
    CodecContext codecContext = new CodecContext();
    codecContext.requestSize();
    codecContext.requestPermissions();
    codecContext.requestModifyTime();
    // FlaggedMessage is used when links are followed and FlaggedEntry otherwise; both carry the
    // same three requested attributes.
    return followLinks
        ? new FlaggedMessage(path, codecContext)
        : new FlaggedEntry(path, codecContext);
  }

  protected boolean matchesState(Message message) {
    // The expected response class is resolved by name on first use.
    return message.getClass().equals(
        matchedClass == null ? (matchedClass = loadClass(className)) : matchedClass);
  }

  protected void readAttributes(Message message) {
    FileAttributes type = (FileAttributes) ((AttributesResponse) message).getAttrs();
    // directory is always set, to false for any type other than a directory; size, permissions and
    // modified keep their earlier values when the reply lacks them.
    directory = new Boolean(type.getType() == FileType.DIRECTORY);
    if (type.getFlags().hasSize()) {
      size = new Long(type.getSize());
    }
    if (type.getFlags().hasPermissions()) {
      // The weights 100, 10 and 1 place owner, group and others as decimal digits; for example,
      // owner 7, group 5 and others 4 give 700 + 50 + 4 = 754.
      final int permsValue =
          type.getPermissions().getOwner().getValue() * 100
              + type.getPermissions().getGroup().getValue() * 10
              + type.getPermissions().getOthers().getValue();
      permissions = new Integer(permsValue);
    }
    if (type.getFlags().hasModifyTime()) {
      // The modification time is given in seconds.
      modified = new Date(type.getModifyTime() * 1000L);
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A missing class is reported as a NoClassDefFoundError, with the ClassNotFoundException
      // kept as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // Decodes the obfuscated string constants.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // A one-character input gets this extra XOR; other inputs are returned unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x3f;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 36;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 65;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
