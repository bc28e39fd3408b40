/*
 * Answers targeted commands for a session with a fixed-size reply. handle runs first: it binds
 * this object to the session under a class that is loaded by name and cached, and registers two
 * codecs. After that, each TargetedCommand is answered with a SizedCommand of size 8 that carries
 * the command's request id, and the command is then marked handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ResourceTable;

public class ReplyHandler2
        extends AbstractFileEventHandler implements ResourceTable, ConnectionHandler2, TargetedCommandHandler {

  /**
   * These codec instances are shared across every session that handle sees.
   */
  private final static ProtocolCodecType[] handlers =
          new ProtocolCodecType[]{new DataPacketCodec(),
                  new LongIntMessageCodec()};

  static Class cachedClass;


  private final static String bindKey =
          decryptString(decodeChars(""));

  public void handle(RequestEvent event) {
    Session session = event.getSession();

    // Makes this handler the session's listener for the bound class; it has to happen before
    // commands arrive.
    session.bind((cachedClass == null) ? cachedClass = loadClass(bindKey)
            : cachedClass, this);

    addCodecs(session, handlers);

  }

  public void handle(TargetedCommand command) {

    // The reply is sent before the command is marked handled; if sending throws, the command stays
    // unhandled.
    sendReply(command.getSession(), command.getRequestId());
    command.setHandled();
  }

  protected void sendReply(Session s, long opaque) {
    SizedCommand msgCmd = new SizedCommand(s, opaque, 8);
    msgCmd.send();
  }

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError with the cause, and rethrows other
   * throwables unchecked.
   */
  static Class loadClass(String s) {
    try {
      try {
        return Class.forName(s);
      } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) (new
                NoClassDefFoundError()).initCause(e);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }


  }

  private static char[] decodeChars(String string) {
    char bin[] = string.toCharArray();
    if (bin.length == 1) bin[0] ^= 10;
    return bin;
  }

  private static String decryptString(char bin[]) {
    // XORs each char with one of five keys chosen by index modulo 5, then interns.
    for (int zf = 0, zFf = bin.length; zf < zFf; zf++)
      bin[zf] ^= (char) (((zf % 5 == 1) ? 117 : (zf % 5 == 2) ? 36 : (zf % 5 == 4) ? 10 : (zf % 5 == 3) ? 40 : 107));
    return new String(bin).intern();
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
    throw (T) e;
  }

}
