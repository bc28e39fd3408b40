/*
 * Fetches the web configuration from the management server in one request task: execute opens a
 * session through inherited ManagerRequestTask methods, registers the request and reply
 * assemblers, sends the request and copies four values from the reply into fields. The getters
 * expose those fields once execute has run, and configuration and login resources are reset to
 * null at the start of each run. The reply class is resolved by name once and cached in a static
 * field.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public final class WebConfigurationFetcher
    extends ManagerRequestTask {

  private static final ManagerMsgAssembler[] assemblers;


  static {
    assemblers = new ManagerMsgAssembler[]{new GetWebConfigurationMsg.Assembler(), new WebConfigurationMsg.Assembler()};
  }


  private WebConfiguration configuration;
  private String[] defaultCiphers;
  private TaggedProperties[] loginResources;
  private byte[] logo;

  public WebConfigurationFetcher(EventContext context) {
    super(context);
  }

  public WebConfiguration getConfiguration() {
    return this.configuration;
  }

  public String[] getDefaultCiphers() {
    return this.defaultCiphers;
  }

  public TaggedProperties[] getLoginResources() {
    return this.loginResources;
  }

  public byte[] getLogo() {
    return this.logo;
  }

  protected void execute() throws Exception {
    boolean previous = stopAfterFirst;
    this.configuration = null;
    this.loginResources = null;
    Session session = this.openConnection();
    this.registerAssemblers(session, assemblers);
    // Casts the reply to WebConfigurationMsg; the class argument is loaded by name on first use
    // and then reused.
    WebConfigurationMsg msg = (WebConfigurationMsg)this.sendRequestAs(
        GetWebConfigurationMsg.createOutgoing(session),
        webConfigurationMsgClass == null? (webConfigurationMsgClass = loadClass(messageClassName)): webConfigurationMsgClass);
    // The fields are filled only after a reply arrives, so an exception above leaves configuration
    // and login resources null.
    this.configuration = msg.getConfiguration();
    this.defaultCiphers = msg.getDefaultCiphers();
    this.loginResources = msg.getLoginResources();
    this.logo = msg.getLogo();
    if (Event.flag) {
      stopAfterFirst = previous == false;
    }

  }

   // Cached class of the expected reply message, loaded by name on first use.
   static Class webConfigurationMsgClass;

   static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class surfaces as an unchecked NoClassDefFoundError that carries the original
      // exception as its cause.
      throw rethrow(new NoClassDefFoundError().initCause(e));
    }
  }


  private static char[] toCharsForDecoding(String s) {
    char[] src = s.toCharArray();
    int length = src.length;
    if (length == 1) {
      src[0] = (char) (src[0] ^ 67);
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
      // Index modulo 5 picks the key character, so the key repeats every five characters and
      // indexes 1 and 6 use the same one. XOR with the same key character reverses itself.
      switch (n % 5) {
        case 0:
          c2 = '|';
          break;
        case 1:
          c2 = '*';
          break;
        case 2:
          c2 = 'h';
          break;
        case 3:
          c2 = '\u007F';
          break;
        default:
          c2 = 'C';
      }

      charArray[n2] = (char) (c ^ c2);

      ++n;
    }

    return new String(charArray).intern();
  }
  /**
   * Throws the argument unchecked; T is inferred, so no checked exception has to be declared.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable rethrown) throws T {
    throw (T) rethrown;
  }
  private static final String messageClassName = decodeString(toCharsForDecoding(""));

}
