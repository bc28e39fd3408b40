/*
 * Prepares a session for keyed data packets and then answers each one. handle(RequestEvent) binds
 * this handler under a class loaded by name and registers two codecs. handle(KeyedDataPacket)
 * builds a handler from the packet data through TransformFactory and takes its FileEntry. It then
 * runs a modify-permission check for the session's account, copies any modification time from the
 * packet key, and replies with status 0. Failures become a status 3 or 4 reply, and the packet is
 * always marked handled.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import com.elrorio.inet.vfs.ModifyPermissionCheck;
import com.elrorio.inet.vfs.FileEntry;

import java.io.IOException;

/**
 * KeyedDataPacket handler. Tries to create file.
 */
public class KeyedDataFileHandler extends AccountBinding implements KeyedDataHandler, ConnectionHandler2 {
  
  private static final ProtocolCodecType[] codecs;
  static Class foo;
  private static final String className = xorDecode(toXorChars(""));

  public void handle(RequestEvent event) {
    Session session = event.getSession();
    session.bind(foo == null ? (foo = loadClass(className)) : foo, this);
    registerAll(session, codecs);
  }

  public void handle(KeyedDataPacket message) {
    Session session = message.getSession();
    try {
      // The cast assumes the factory yields a RemoteFileStream; any other handler throws
      // ClassCastException, which the catch below turns into a status 4 reply.
      RemoteFileStream stream = (RemoteFileStream)new TransformFactory(session, 
          message.getData()).create().getHandler();
      FileEntry file = stream.getFile();
      createFile(session, file);
      applyModificationTime(file, message);
      sendSuccess(session, message.getRequestId());
    } catch (Throwable e) {
      sendFailure(session, message.getRequestId(), e);
    } finally {
      // Runs after either reply, and also if sending the reply throws.
      message.setHandled();
    }
  }

  protected void createFile(Session session, FileEntry file) throws PermissionException {
    ModifyPermissionCheck command = new ModifyPermissionCheck(session, getAccount(session), file);
    command.check();
  }

  protected void applyModificationTime(FileEntry file, KeyedDataPacket message) throws IOException {
    // A null time leaves the file's modification time untouched.
    Long fileTime = message.getKey().getModificationTime();
    if (fileTime != null) {
      // The key value is in seconds and is stored in milliseconds, so 60 becomes 60000.
      file.setModificationTime(fileTime * 1000L);
    }
  }

  protected void sendSuccess(Session session, long messageId) {
    SizedCommand command = new SizedCommand(session, messageId, 0);
    command.send();
  }

  protected void sendFailure(Session session, long messageId, Throwable failure) {
    // HandleException and its subclasses map to status 3; everything else, including runtime
    // errors, maps to status 4.
    if (failure instanceof HandleException)
      new SizedCommand(session, messageId, 3).send();
    else
      new SizedCommand(session, messageId, 4).send();
  }


  static Class loadClass(String name) {
    Class hc, tc;

    try {
      hc = Class.forName(name);
      tc = hc;
    } catch (ClassNotFoundException nfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
    }

    return tc;
  }
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x73;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x7b;
          break;
        case 1:
          key = 0x37;
          break;
        case 2:
          key = 0x75;
          break;
        case 3:
          key = 0x6e;
          break;
        default:
          key = 0x73;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }

  static {
    codecs = new ProtocolCodecType[] { new CompoundMessageCodec(), new LongIntMessageCodec() };
  }
}
