package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class FetchReports extends ManagerTask {

  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetReportsMsg.Assembler(),
    new ReportsMsg.Assembler()
  };

  private final String groupName;
  private Report[] reports;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchReports(EventContext context, String groupName) {
    super(context);
    // Rejects a null group name at construction, before any connection is attempted.
    Assert.notNull(groupName);
    this.groupName = groupName;
  }

  public Report[] getReports() {
    return reports;
  }

  protected void execute() throws Exception {
    // Reset before connecting so that after a failure getReports returns null rather than an
    // earlier result.
    reports = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // The assemblers registered on the line above must be in place before this send; the reply
    // class lookup runs only on the first call.
    reports = ((ReportsMsg)sendAndReceive(GetReportsMsg.createOutgoing(session, groupName),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass)
    ).getReports();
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
      chars[0] ^= 0x11;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 23; break;
        // Index 6 gives 6 % 5 = 1, so the key is 43.
        case 1: key = 43; break;
        case 2: key = 97; break;
        case 3: key = 69; break;
        default: key = 17; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
