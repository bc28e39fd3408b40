/*
 * Writes and reads an AccessPermissions value as nine booleans in a fixed order, using
 * BooleanSerializer, for the binary serialization framework. The stream carries no field names, so
 * serialize and deserialize must keep the same order and the same count. getSupportedClass looks
 * up the handled class by name on its first call and caches it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessPermissionsSerializer implements BinarySerializerEntry {

  /**
   * Filled lazily by getSupportedClass. The field is not synchronized, so two threads making the
   * first call at once may each call loadClass and store the result.
   */
  static Class supportedClass;
  private static final String className = decodeString(encodeChars(""));

  public Class getSupportedClass() {
    return supportedClass == null? (supportedClass = loadClass(className)) : supportedClass;
  }

  /**
   * The order of the writes here is the wire format. Inserting, removing or reordering a flag
   * without the same change in deserialize makes every later flag land in the wrong setter.
   */
  public void serialize(Object object, OutputStream os) throws IOException {
    AccessPermissions perms = (AccessPermissions) object;
    BooleanSerializer.serialize(perms.isFileUploadingAllowed(), os);
    BooleanSerializer.serialize(perms.isFileDownloadingAllowed(), os);
    BooleanSerializer.serialize(perms.isFileAppendingAllowed(), os);
    BooleanSerializer.serialize(perms.isFileDeletionAllowed(), os);
    BooleanSerializer.serialize(perms.isFileListingAllowed(), os);
    BooleanSerializer.serialize(perms.isDirectoryMakingAllowed(), os);
    BooleanSerializer.serialize(perms.isDirectoryDeletionAllowed(), os);
    BooleanSerializer.serialize(perms.isDirectoriesListingAllowed(), os);
    BooleanSerializer.serialize(perms.isSubdirectoriesBrowsingAllowed(), os);
  }

  /**
   * Starts from a new AccessPermissions and overwrites all nine flags. They are read in exactly
   * the order serialize wrote them.
   */
  public Object deserialize(InputStream is) throws IOException {
    AccessPermissions retValue = new AccessPermissions();
    retValue.setFileUploadingAllowed(BooleanSerializer.deserialize(is));
    retValue.setFileDownloadingAllowed(BooleanSerializer.deserialize(is));
    retValue.setFileAppendingAllowed(BooleanSerializer.deserialize(is));
    retValue.setFileDeletionAllowed(BooleanSerializer.deserialize(is));
    retValue.setFileListingAllowed(BooleanSerializer.deserialize(is));
    retValue.setDirectoryMakingAllowed(BooleanSerializer.deserialize(is));
    retValue.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(is));
    retValue.setDirectoriesListingAllowed(BooleanSerializer.deserialize(is));
    retValue.setSubdirectoriesBrowsingAllowed(BooleanSerializer.deserialize(is));
    return retValue;
  }

  /**
   * A ClassNotFoundException becomes a NoClassDefFoundError that keeps the original as its cause.
   * The outer catch then passes that error, or any other Throwable, through rethrow unchanged.
   */
  static Class loadClass(String className){
    try {
      try{
        return Class.forName(className);
      } catch(ClassNotFoundException e) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        error.initCause(e);
        throw error;
      }
    } catch(Throwable e){
      throw rethrow(e);
    }
  }

  private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '\u0017';
    }
    return charArray;
  }

  // Reverses the XOR applied to the stored string constants.
  private static String decodeString(final char[] array) {
    final int length = array.length;
    for (int i = 0; i < length; i++) {
      int key;
      // The key cycles through five characters by position. For example, index 7 gives 7 % 5 = 2,
      // so the key is '+'.
      switch (i % 5) {
        case 0:
          key = '7';
          break;
        case 1:
          key = 's';
          break;
        case 2:
          key = '+';
          break;
        case 3:
          key = 'f';
          break;
        default:
          key = '\u0017';
          break;
      }
      array[i] ^= (char) key;
    }
    // Interning makes equal results share one String instance.
    return new String(array).intern();
  }

  /**
   * The cast to T is erased, so e is thrown as-is, checked or not, without a throws clause. The
   * RuntimeException return type lets callers write "throw rethrow(e)"; the method never returns
   * normally.
   */
  private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
    throw (T)e;
  }

}
