package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class FetchManagerConfiguration extends ManagerTask {

  /**
   * Registered on each new session in execute, before the request is sent, so both message kinds
   * can be handled on it.
   */
  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetManagerConfigurationMsg.Assembler(),
    new ManagerConfigurationMsg.Assembler()
  };

  private ManagerConfiguration configuration;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchManagerConfiguration(EventContext context) {
    super(context);
  }

  public ManagerConfiguration getConfiguration() {
    return configuration;
  }

  protected void execute() throws Exception {
    // Cleared first so that a failed connection or exchange leaves null, not the previous run's
    // configuration.
    configuration = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // Loads the reply class only while responseClass is still null, then reuses it; the reply is
    // cast and only its configuration is kept.
    configuration = ((ManagerConfigurationMsg)sendAndReceive(GetManagerConfigurationMsg.createOutgoing(session),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass)
    ).getConfiguration();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Reports a missing class as an error that keeps the original exception as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // A single-character constant is masked once more before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x37;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 61; break;
        // Index 11 gives 11 % 5 = 1, so the key is 67.
        case 1: key = 67; break;
        case 2: key = 26; break;
        case 3: key = 110; break;
        default: key = 55; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
