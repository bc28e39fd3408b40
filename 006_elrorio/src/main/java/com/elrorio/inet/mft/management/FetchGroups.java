package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class FetchGroups extends ManagerTask {

  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetGroupsMsg.Assembler(),
    new GroupsMsg.Assembler()
  };

  private final String groupName;
  private Group[] groups;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchGroups(EventContext context, String groupName) {
    super(context);
    // A null name is rejected here, at construction, instead of later when execute builds the
    // request.
    Assert.notNull(groupName);
    this.groupName = groupName;
  }

  public Group[] getGroups() {
    return groups;
  }

  protected void execute() throws Exception {
    // Reset before connecting so a failure leaves getGroups returning null, not groups from a
    // previous run.
    groups = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // Registration on the line above must happen before this send; the reply class lookup runs
    // only on the first call, because its result is stored back into responseClass.
    groups = ((GroupsMsg)sendAndReceive(GetGroupsMsg.createOutgoing(session, groupName),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass)
    ).getGroups();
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
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // For index 12, 12 % 5 is 2, so the key is 58.
      switch (i % 5) {
        case 0: key = 47; break;
        case 1: key = 72; break;
        case 2: key = 58; break;
        case 3: key = 54; break;
        default: key = 109; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
