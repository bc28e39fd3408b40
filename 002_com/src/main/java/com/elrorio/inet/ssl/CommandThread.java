/*
 * Runs one command on its own thread: run sends the fixed prefix joined to the command over the
 * session workflow, then waits for its reply. Any exception from either step is not thrown but
 * handed, with both workflows and the command text, to the listener given at construction.
 */
package com.elrorio.inet.ssl;

public class CommandThread extends Thread {

  private CommandErrorListener owner;
  private Workflow errorHandler;
  private Workflow session;
  private String command;
  private static final String prefix = decodeXor(
    toXorChars(""));

  public CommandThread(CommandErrorListener authenticator, Workflow conn,
                       Workflow sessConn, String cmd) {
    owner = authenticator;
    errorHandler = conn;
    session = sessConn;
    command = cmd;
  }

  /**
   * The thread ends after the reply or the failure callback, so the caller learns of a failure
   * only through the listener.
   */
  public void run() {
    try {
      session.sendCommand(new StringBuffer().
                  append(prefix).
                  append(command).
                  toString());
      session.awaitReply();
    } catch (Exception e) {
      owner.commandFailed(errorHandler, session, command, e);
    }
  }

private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x1A;
}
return chars;
}

private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x57 :
((i % 5) == 1) ? 0x1C :
((i % 5) == 2) ? 0x75 :
((i % 5) == 3) ? 0x28 : 0x1A;
}
return new String(chars).intern();
}

}
