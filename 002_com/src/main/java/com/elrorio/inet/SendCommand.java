/*
 * A transfer task that, when run, sends one AuthPacket and then reads and checks the reply. The
 * packet is built from the connection's user name, the remote name, METHOD_NAME and an empty body.
 * The copy constructor backs clone.
 */
package com.elrorio.inet;

public class SendCommand extends AbstractTransferTask {

  public SendCommand() {
  }

  public SendCommand(SendCommand sendcommand) {
    super(sendcommand);
  }

  public Object clone() {
    return new SendCommand(this);
  }

  protected void execute() throws Exception {
    // The send must come before readResponse. Any exception from the send or the check propagates
    // out of execute.
    Packet packet = createMessage();
    channel.send(packet);
    checkResponse(readResponse());
  }

  private Packet createMessage() {
    // The body is an empty array, not null.
    return new AuthPacket(connection.getUserName(), remoteName, METHOD_NAME, new byte[0]);
  }

  public static final String METHOD_NAME;

  private static char[] toCharArrayXor(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ (char) 'n');
    }
    return chars;
  }

  private static String xorToString(char[] s) {
    for (int i = 0, xorLength = s.length; i < xorLength; i++) {
      s[i] = (char) (s[i] ^ "\033O\031in".charAt(i % 5));
    }
    return new String(s).intern();
  }

  static {
    METHOD_NAME = xorToString(toCharArrayXor(""));
  }
}
