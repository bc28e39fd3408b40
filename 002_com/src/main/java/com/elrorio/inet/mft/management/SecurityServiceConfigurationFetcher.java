/*
 * Fetches the security service configuration from the management server: execute opens a session
 * through inherited ManagerRequestTask methods, registers the request and reply assemblers, sends
 * the request and stores the configuration from the reply, which getConfiguration2 returns
 * afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class SecurityServiceConfigurationFetcher
    extends ManagerRequestTask {

  private static final ManagerMsgAssembler[] assemblers;


  static {
    assemblers = new ManagerMsgAssembler[]{new GetSecurityServiceConfigurationMsg.Assembler(),
        new SecurityServiceConfigurationMsg.Assembler()};
  }


  private SecurityServiceConfiguration configuration;

  public SecurityServiceConfigurationFetcher(EventContext context) {
    super(context);
  }

  public SecurityServiceConfiguration getConfiguration2() {
    return this.configuration;
  }

  protected void execute() throws Exception {
    // Cleared first so a failure in a later step leaves null instead of an earlier run's result.
    this.configuration = null;
    Session session = this.openConnection();
    this.registerAssemblers(session, assemblers);
    // The reply class is loaded by name on the first call, cached in the static field and reused
    // after that.
    SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg)this.sendRequestAs(
        GetSecurityServiceConfigurationMsg.createOutgoing(session),
        securityConfigurationMsgClass == null? (securityConfigurationMsgClass = loadClass(messageClassName)): securityConfigurationMsgClass);
    this.configuration = msg.getConfiguration();
  }

   // Cached class of the expected reply message, loaded by name on first use.
   static Class securityConfigurationMsgClass;

   static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Wraps the lookup failure in NoClassDefFoundError and throws it unchecked through rethrow.
      throw rethrow(new NoClassDefFoundError().initCause(e));
    }
  }


  private static char[] toCharsForDecoding(String s) {
    char[] src = s.toCharArray();
    int length = src.length;
    if (length == 1) {
      // Only one-character input gets this extra XOR before decodeString; longer input passes
      // through unchanged.
      src[0] = (char) (src[0] ^ '|');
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
      // The key character is picked by index modulo 5; index 7 gives 7 % 5 = 2, the third case.
      switch (n % 5) {
        case 0:
          c2 = 'h';
          break;
        case 1:
          c2 = 'j';
          break;
        case 2:
          c2 = '`';
          break;
        case 3:
          c2 = '4';
          break;
        default:
          c2 = '|';
      }

      charArray[n2] = (char) (c ^ c2);

      ++n;
    }

    return new String(charArray).intern();
  }
  /**
   * Throws any throwable without a checked declaration; the RuntimeException return type lets
   * callers write throw rethrow(...) so the compiler treats that branch as ending there.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable rethrown) throws T {
    throw (T) rethrown;
  }

  private static final String messageClassName = decodeString(toCharsForDecoding(""));

}
