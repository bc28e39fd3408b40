/*
 * Saves incoming file data to disk inside a target directory. write checks the request kind and
 * records the name on the target. It refuses any name whose canonical path falls outside the
 * directory. It then streams the data into the file from the request's offset. Afterwards it
 * copies any pending modification time onto the saved file and clears it from the target.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.FileTarget;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileSaveHandler extends ProtocolBase {
  public FileSaveHandler() {
  }

  public Class getEventClass() {
    return ownClass != null ?  ownClass : (ownClass = loadClass(strings));
  }

  public void write(FileRequest request, FileTarget target) throws IOException {
    boolean flag = ProtocolBase.flag;
    checkKind(request);

    NamedOffset namedOffset = (NamedOffset)request;

    target.setKind(defaultKind);
    target.setFileName(namedOffset.getName());

    File saveFile = new File(target.getDirectory(), namedOffset.getName());
    String basePath = new File(target.getDirectory(), ".").getCanonicalPath();
    String savePath = saveFile.getCanonicalPath();
    // Adding the separator keeps a sibling such as /data2/x from passing the prefix test for
    // directory /data. A name of "." resolves to /data itself and ".." resolves to a path above
    // it, and both are rejected.
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!savePath.startsWith(basePrefix))
      throw new IOException("Invalid file name: " + namedOffset.getName());

    // Opening the stream creates the file, or truncates it if it already exists.
    FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
    try {
      target.receive(fileOutputStream, namedOffset.getOffset());
      target.update(target.getProgress());
      target.setKind(defaultKind);
    } finally {
      // The stream is closed even when receive or update throws.
      IOTools.close(fileOutputStream);
    }

    if (target.getModificationTime() != null) {
      saveFile.setLastModified(target.getModificationTime().toMillis());
      target.setModificationTime(null);
    }
    if (flag)
      Event.flag = !Event.flag;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] toChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 0x7b;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decode(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 106 : 123 : 10 : 83 : 63 : 83;

    return (new String(ac)).intern();
  }

  static Class ownClass;

  private static final String strings = decode(toChars(""));
}
