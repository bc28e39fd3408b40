/*
 * Retrieves the failover service configuration from the manager in one request and reply exchange
 * run through ManagerTask. execute opens a new session, registers the request and reply assemblers
 * on it, sends the request and keeps the configuration carried by the reply, which
 * getConfiguration then returns. The reply class is resolved by name on first use and cached in a
 * static field shared by all instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class FetchFailoverServiceConfiguration extends ManagerTask {

  /**
   * Shared by every instance; both assemblers are registered on each new session before the
   * request goes out, so the session can build the request and read the reply.
   */
  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetFailoverServiceConfigurationMsg.Assembler(),
    new FailoverServiceConfigurationMsg.Assembler()
  };

  private FailoverServiceConfiguration configuration;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchFailoverServiceConfiguration(EventContext context) {
    super(context);
  }

  public FailoverServiceConfiguration getConfiguration() {
    return configuration;
  }

  protected void execute() throws Exception {
    // Cleared first so that a failed connection or exchange leaves null rather than the result of
    // an earlier run.
    configuration = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // The reply class is passed as the second argument, loaded by name only while the static field
    // is still null and reused afterwards; the result is cast to the reply message type.
    configuration = ((FailoverServiceConfigurationMsg)sendAndReceive(GetFailoverServiceConfigurationMsg.createOutgoing(session),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass)
    ).getConfiguration();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an error that keeps the original exception as its
      // cause, so execute's callers see it without a separate catch.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // A single-character constant is masked once more before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x59;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key is chosen by position modulo 5, so index 6 uses the second key, 118.
      switch (i % 5) {
        case 0: key = 31; break;
        case 1: key = 118; break;
        case 2: key = 40; break;
        case 3: key = 97; break;
        default: key = 89; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
