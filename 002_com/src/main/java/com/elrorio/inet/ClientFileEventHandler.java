/*
 * Applies permissions and a modification time to a file named by an incoming packet, then answers
 * with a status code. handle attaches this handler to the event's session and registers the two
 * codecs it needs. process looks the file up in the session's file system by the packet's path and
 * applies both settings in order. Any failure becomes a status reply instead of an exception, and
 * the packet is marked handled either way.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.SelectCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class ClientFileEventHandler extends AbstractFileEventHandler implements ConnectionHandler2 {
  public ClientFileEventHandler() {
  }

  public void handle(RequestEvent event) {
    Session session = event.getSession();
    // The class used as the binding key is loaded by name on first use and cached in ownClass, so
    // later calls reuse it.
    session.bind(ownClass != null ? ownClass : (ownClass = loadClass(strings)), this);
    registerCodecs(session, codecs);
  }

  public void process(DataPacket2 packet) {
    Session session = packet.getSession();
    try {
      FileEntry file = getFileSystem(session).getFile(packet.getPath());

      applyPermissions(session, file);
      applyModificationTime(file, packet);

      sendSuccess(session, packet.getRequestId());
    } catch (Throwable t) {
      sendFailure(session, packet.getRequestId(), t);
    } finally {
      packet.setHandled();
    }
  }

  protected void applyPermissions(Session session, FileEntry f) throws PermissionException {
    new SelectCommand(session, getPermissions(session), f).execute();
  }

  protected void applyModificationTime(FileEntry f, DataPacket2 packet) throws IOException {
    Long modTime = packet.getDestination().getModifiedTime();
    // The packet time is scaled by 1000 before it is set, so 90 becomes 90000. A null time leaves
    // the file untouched.
    if (modTime != null)
      f.setModificationTime(modTime * 1000L);
  }

  protected void sendSuccess(Session session, long id) {
    new SizedCommand(session, id, 0).send();
  }

  protected void sendFailure(Session session, long id, Throwable t) {
    // HandleException maps to status 3 and any other failure to 4, while sendSuccess uses 0.
    if (t instanceof HandleException)
      new SizedCommand(session, id, 3).send();
    else
      new SizedCommand(session, id, 4).send();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      // The checked ClassNotFoundException is wrapped as the cause of an unchecked
      // NoClassDefFoundError, so callers in field initializers and expressions need no throws
      // clause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 8;
    return ac;
  }

  // Reverses the per-position XOR applied to the string constants
  private static String decodeString(char ac[]) {
    for (int i = 0; i < ac.length; i++)
      ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? (i % 5) != 4 ? 41 : 8 : 12 : 87 : 34 : 33;

    return (new String(ac)).intern();
  }

  private static final ProtocolCodecType[] codecs = {new PayloadCodec2(), new LongIntMessageCodec()};
  static Class ownClass;

  private static final String strings = decodeString(decodeChars(""));
}
