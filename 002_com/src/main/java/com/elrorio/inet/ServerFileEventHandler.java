/*
 * Applies permissions and a modification time to the file behind an open transfer, then replies
 * with a status code. handle binds this handler to the session and registers its codecs. process
 * resolves the command's data to an open state and takes the file behind its transfer stream. It
 * then applies permissions and the time in that order. Every failure becomes a failure reply, and
 * the command is marked handled in all cases.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.SelectCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class ServerFileEventHandler extends AbstractFileEventHandler implements ConnectionHandler2 {
  public ServerFileEventHandler() {
  }

  public void handle(RequestEvent event) {
    Session session = event.getSession();
    session.bind(ownClass != null ? ownClass : (ownClass = loadClass(strings)), this);
    registerCodecs(session, codecs);
  }

  public void process(ByteDataCommand command) {
    Session session = command.getSession();
    try {
      FileResolver fileResolver = new FileResolver(session, command.getData());
      OpenState open = fileResolver.getState();
      // If the open stream is not a TransferStream, the cast throws ClassCastException. That
      // exception is caught below and answered with status 4.
      TransferStream out = (TransferStream) open.getStream();
      FileEntry f = out.getFile();

      applyPermissions(session, f);
      applyModificationTime(f, command);

      sendSuccess(session, command.getRequestId());
    } catch (Throwable t) {
      sendFailure(session, command.getRequestId(), t);
    } finally {
      command.setHandled();
    }
  }

  protected void applyPermissions(Session session, FileEntry f) throws PermissionException {
    new SelectCommand(session, getPermissions(session), f).execute();
  }

  protected void applyModificationTime(FileEntry f, ByteDataCommand command) throws IOException {
    Long modTime = command.getMetadata().getModifiedTime();
    // The metadata time is multiplied by 1000L, so 45 is stored as 45000. Without a time, the file
    // keeps its current one.
    if (modTime != null)
      f.setModificationTime(modTime * 1000L);
  }

  protected void sendSuccess(Session session, long id) {
    new SizedCommand(session, id, 0).send();
  }

  protected void sendFailure(Session session, long id, Throwable t) {
    // Status 3 marks a HandleException and 4 any other failure, alongside 0 for success in
    // sendSuccess.
    if (t instanceof HandleException)
      new SizedCommand(session, id, 3).send();
    else
      new SizedCommand(session, id, 4).send();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 0xa;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 114 : 10 : 68 : 89 : 67 : 62;

    return (new String(ac)).intern();
  }

  private static final MessageCodec7[] codecs = {new MessageCodec(), new LongIntMessageCodec()};
  static Class ownClass;

  private static final String strings = decodeString(decodeChars(""));
}
