package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class FetchLog extends ManagerTask {

  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetLogMsg.Assembler(),
    new LogMsg.Assembler()
  };

  private final String logName;
  private final int maxLines;
  private String log;
  static Class responseClass;
  private static final String[] STRINGS = {decode(toChars("")),
    decode(toChars(""))};

  public FetchLog(EventContext context, String logName, int maxLines) {
    super(context);
    Assert.notNull(logName);
    this.logName = logName;
    // Negative limits are refused with the first decoded message; zero passes the check.
    Assert.greaterOrEqual(maxLines, 0L, STRINGS[0]);
    this.maxLines = maxLines;
  }

  public String getLog() {
    return log;
  }

  protected void execute() throws Exception {
    // Reset before connecting so a failure leaves getLog returning null rather than an earlier
    // log.
    log = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // Sends the name and limit exactly as validated in the constructor; the reply class is loaded
    // from the second constant only while responseClass is still null.
    log = ((LogMsg)sendAndReceive(GetLogMsg.createOutgoing(session, logName, maxLines),
      responseClass == null ? (responseClass = loadClass(STRINGS[1])) : responseClass)
    ).getLog();
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // A single-character constant is masked once more before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6b;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 5 wraps back to the first key, 111.
      switch (i % 5) {
        case 0: key = 111; break;
        case 1: key = 10; break;
        case 2: key = 53; break;
        case 3: key = 44; break;
        default: key = 107; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
