/*
 * Creates ManagerServiceClient instances and, as an InitApplicationRequest handler, loads one from
 * a configuration file when that request arrives. createClient builds a client from a
 * configuration already in memory. loadClient reads the configuration from a file and passes that
 * file on, so the client can save later changes. The constructor registers the instance on the
 * event context for a request class resolved by name. handle then calls loadClient and logs any
 * failure instead of propagating it.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.InitApplicationRequest.Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceFailure
    implements Handler {

  private static final String configFileName;
  private static final String configFileSuffix;
  private static final String defaultName;

  public static ManagerServiceClient createClient(EventContext context, ManagerConfiguration configuration)
      throws Exception {
    // No data file is passed, so configuration changes made through this client are not written to
    // any file.
    return new ManagerServiceClient(context, configFileSuffix, defaultName, configuration);
  }

  public static ManagerServiceClient loadClient(EventContext context, File file)
      throws Exception {
    // The client's path is configFileSuffix resolved in the configuration file's parent directory;
    // with no parent, File treats it as a plain relative name.
    String absolutePath = (new File(file.getParent(), configFileSuffix)).getAbsolutePath();
    DataFile configurationFile = new ManagerConfigurationFile(file.getAbsolutePath(), null);
    ManagerConfiguration configuration = (ManagerConfiguration)configurationFile.read();
    return new ManagerServiceClient(context, absolutePath, defaultName, configuration, configurationFile);
  }


  private final EventContext context;
  private final Logger logger;

  public ServiceFailure(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    this.logger = Logger.getLogger(strings[2]);
    // Binds this handler to a class that is loaded by name on first use and cached in
    // handlerClass.
    this.context.bind(handlerClass == null? (handlerClass = loadClass(strings[1])): handlerClass, this);
  }

  public void handle(InitApplicationRequest request) {
    try {
      // The returned client is not kept here; its constructor binds it to the event context.
      loadClient(this.context, new File(configFileName));
    } catch (Exception e) {
      // Any exception, including one from reading the configuration file, is logged as a warning
      // so the request handling continues.
      this.logger.log(Level.WARNING, strings[0], e);
    }

  }

  public String toString() {
    return strings[3];
  }

   // Cached class of the handled request type, loaded by name on first use.
   static Class handlerClass;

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


  private static char[] toXorChars(String s) {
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
          c2 = ',';
          break;
        case 1:
          c2 = 'I';
          break;
        case 2:
          c2 = 'r';
          break;
        case 3:
          c2 = 'u';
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
  private static final String[] strings;

  static {
    strings = new String[4];
    // These static fields are decoded here in textual order, before any method of the class can
    // use them.
    defaultName = decodeString(toXorChars(""));
    configFileSuffix = decodeString(toXorChars(""));
    configFileName = decodeString(toXorChars(""));
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
  }
}
