/*
 * Serves file-information requests for a session. handle runs first: it binds this object to the
 * session under a class that is loaded by name and cached, and registers three codecs on the
 * session. After that, handleInfoRequest looks the requested path up in the session's host file
 * system and turns the entry into a FileInfo. It sends that back as a one-entry FileSetCommand
 * tagged with the request id, or sends a SizedCommand with the same id if anything fails.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.FileInfo;

public class FileInfoHandler2

        extends AbstractFileEventHandler

        implements FileInfoListener {

  /**
   * Shared by every session: the same three codec instances are registered on each session that
   * handle sees.
   */
  private final static MessageCodec7[] handlers =
          new MessageCodec7[]{new FileInfoCodec(),
                  new ArrayRecordCodec(),
                  new LongIntMessageCodec()};

  static Class cachedClass;


  private final static String bindKey =
          decryptString(decodeChars(""));

  public void handle(MessageEvent event) {

    Session session = event.getSession();

    // Must run before requests arrive, because it makes this handler the session's listener for
    // the bound class.
    session.bind((cachedClass == null) ? cachedClass = loadClass(bindKey)
            : cachedClass, this);


    addCodecs(session, handlers);

  }

  public void handleInfoRequest(InfoRequest req) {

    Session session = req.getSession();

    try {

      HostFileSystem hfs = getFileSystem(session);

      FileEntry file =
              hfs.getFile(req.getPath());

      FileInfo fi = file.asFileInfo();

      // An entry with an empty name, for example the root of the file system, is reported under
      // the VFS default name instead of "".
      fi.setName((file.getName().length() != 0) ? file.getName() :
              VfsFactory.getDefaultName());

      sendFileInfo(session, req.getRequestId(), fi);
    } catch (Throwable e) {

      sendError(session, req.getRequestId());

    } finally {

      // Runs on success and on failure alike, so the request is always marked handled.
      req.setHandled();
    }
  }

  protected void sendFileInfo(Session s, long opaque, FileInfo info) {

    // Wraps the single FileInfo in a one-element FileEntry2 array; opaque is the client's request
    // id and is echoed back.
    FileSetCommand fscImpl =
            new FileSetCommand(s, opaque, new FileEntry2[]{new FileEntry2(
                    info)});

    fscImpl.send();
  }

  protected void sendError(Session s, long opaque) {

    SizedCommand msgCmd = new SizedCommand(s, opaque, 4);
    msgCmd.send();


  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, and rethrows
   * anything else unchecked.
   */
  static Class loadClass(String stringID) {
    try {
      try {
        return Class.forName(stringID);
      } catch (ClassNotFoundException cExc) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(cExc);
      }
    } catch (Throwable cExc) {
      throw sneakyThrow(cExc);
    }


  }

  private static char[] decodeChars(String text) {
    char stringChars[] = text.toCharArray();
    if (stringChars.length == 1) stringChars[0] ^= 56;
    return stringChars;
  }

  private static String decryptString(char stringChars[]) {
    // Each char is XORed with one of five keys chosen by index modulo 5; the result is interned.
    for (int xx = 0, xxx = stringChars.length; xx < xxx; xx++)
      stringChars[xx] ^= (char) (((xx % 5 == 1) ? 82 : (xx % 5 == 2) ? 12 : (xx % 5 == 4) ? 56 : (xx % 5 == 3) ? 65 : 21));
    return new String(stringChars).intern();
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cExc) throws T {
    throw (T) cExc;
  }
}
