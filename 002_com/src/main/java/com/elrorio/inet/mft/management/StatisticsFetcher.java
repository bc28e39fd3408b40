package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StatisticsFetcher
    extends ManagerRequestTask {

  private static final ManagerMsgAssembler[] assemblers;

  private final String name;
  private Statistics statistics;


  static {
    assemblers = new ManagerMsgAssembler[]{new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler()};
  }

  public StatisticsFetcher(EventContext context, String name) {
    super(context);
    Assert.notNull(name);
    this.name = name;
  }

  public Statistics getStatistics2() {
    return this.statistics;
  }

  protected void execute() throws Exception {
    this.statistics = null;
    Session session = this.openConnection();
    this.registerAssemblers(session, assemblers);
    this.statistics = ((StatisticsMsg)this.sendRequestAs(GetStatisticsMsg.createOutgoing(session, this.name), statisticsMsgClass == null ? (statisticsMsgClass = loadClass(messageClassName)) : statisticsMsgClass)).getStatistics();
  }

   // Cached class of the expected reply message, loaded by name on first use.
   static Class statisticsMsgClass;

   static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw rethrow(new NoClassDefFoundError().initCause(e));
    }
  }


  private static char[] toCharsForDecoding(String s) {
    char[] src = s.toCharArray();
    int length = src.length;
    if (length == 1) {
      src[0] = (char) (src[0] ^ 38);
    }

    return src;
  }

  // Reverses the XOR mask applied to stored strings, using a five-character key.
  private static String decodeString(char[] charArray) {
    int length = charArray.length;

    int n = 0;
    while (length > n) {
      int n2 = n;

      char c = charArray[n2];

      char c2;
      switch (n % 5) {
        case 0:
          c2 = '"';
          break;
        case 1:
          c2 = 'X';
          break;
        case 2:
          c2 = ')';
          break;
        case 3:
          c2 = '\u0007';
          break;
        default:
          c2 = '&';
      }

      charArray[n2] = (char) (c ^ c2);

      ++n;
    }

    return new String(charArray).intern();
  }
  private static <T extends Throwable> RuntimeException rethrow(Throwable rethrown) throws T {
    throw (T) rethrown;
  }


  private static final String messageClassName = decodeString(toCharsForDecoding(""));

}
