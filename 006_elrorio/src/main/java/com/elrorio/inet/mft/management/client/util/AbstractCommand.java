/*
 * Serves as the base for command-line management commands. The constructor sets SSL defaults and
 * creates a ManagerSubsystem for the given URL. execute connects, runs the subclass's process, and
 * always disconnects. Static helpers take each value from a command-line option when it is set and
 * otherwise prompt on the console. Lookup helpers scan the manager's domains, accounts or groups
 * for an exact name match and throw a nested exception with a composed message when nothing
 * matches. Two Class arrays list the transport and restriction descriptor types that subclasses
 * can work with.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {

  protected static final String DEFAULT_CLIENT_CONFIG_FILE = xorDecode(toXorChars(""));

  private static final String[] messages = new String[]{
      xorDecode(toXorChars(""))
      ,
      xorDecode(toXorChars(""))
      ,
      xorDecode(toXorChars(""))
      ,
      xorDecode(toXorChars(""))
      ,
      xorDecode(toXorChars(""))
      ,
      xorDecode(toXorChars(""))
      ,
  };

  protected static final CinReader CONSOLE = new CinReader();

  protected static final Class[] TRANSPORT_SERVICES = new Class[]{
      FtpServiceDescriptor.class,
      SftpServiceDescriptor.class,
      HttpServiceDescriptor.class,
      WebDavServiceDescriptor.class,
  };

  protected static String getStringValue(CommandLine line, Option option, String prompt) throws IOException {
    // The option's value wins, and the console prompt is used only when the option is absent.
    return line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(prompt);
  }

  protected static boolean getBooleanValue(CommandLine line, Option option, String prompt, String expected)
      throws IOException {
    // A set option means true without reading its value. Otherwise the answer is compared
    // case-insensitively, so with expected "y" the answer "Y" gives true.
    return line.isSet(option) || CONSOLE.prompt(prompt).equalsIgnoreCase(expected);
  }

  protected static Long getLongValue(CommandLine line,
                                     Option option,
                                     String prompt,
                                     Long defaultValue) throws IOException {
    String value = line.isSet(option) ? line.getOptionValue(option) : CONSOLE.prompt(prompt);
    try {
      // Text that is not a number, an empty string, or null (parseLong throws
      // NumberFormatException on null) yields defaultValue. For example, "42" gives 42 and "abc"
      // gives defaultValue.
      return new Long(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  protected static String getConfigFile() throws IOException {
    // The default path is resolved against the working directory.
    File file = new File(DEFAULT_CLIENT_CONFIG_FILE);
    if (file.exists()) {
      return file.getAbsolutePath();
    }
    // The entered path is made absolute but is not checked for existence.
    return new File(CONSOLE.prompt(messages[3])).getAbsolutePath();
  }

  protected final static Class[] RESTRICTIONS_SERVICES = new Class[]{
      AccountAuthorizationServiceDescriptor.class,
      IPAuthorizationServiceDescriptor.class,
      MaxConcurrentConnectionsServiceDescriptor.class,
      MaxDownloadsServiceDescriptor.class,
      MaxFileDownloadSizeServiceDescriptor.class,
      MaxFileUploadSizeServiceDescriptor.class,
      MaxIPConnectionsServiceDescriptor.class,
      MaxSessionDownloadsServiceDescriptor.class,
      MaxSessionUploadsServiceDescriptor.class,
      MaxTransfersServiceDescriptor.class,
      MaxUploadsServiceDescriptor.class
  };


  protected ManagerSubsystem manager;

  protected AbstractCommand(String url) throws ManagerException {

    // SSL defaults are set before the ManagerSubsystem is built.
    SSLContextTools.initDefaults(messages[5]);

    manager = new ManagerSubsystem(url);
  }

  /**
   * disconnect runs in the finally block, so it is called even when connect or process throws.
   */
  public void execute() throws Exception {

    try {
      manager.connect();


      process();

    } finally {
      manager.disconnect();
    }

  }

  protected abstract void process() throws Exception;

  protected String getKey(String alias) throws ManagerException {
    // Returns the alias unchanged when StringTools.isValidString accepts it. Otherwise returns the
    // first private key alias, or null when there are none.
    if (StringTools.isValidString(alias)) {
      return alias;
    } else {
      String[] aliases = manager.getPrivateKeys().getAliases();
      return aliases.length > 0 ? aliases[0] : null;
    }

  }

  protected boolean isDomainRunning(String domain) throws Exception {
    Statistics statistics = manager.getStatistics(domain);
    // Running means started and not stopped: a start date with a null stop date gives true, and a
    // set stop date gives false.
    return statistics.getStartDate() != null && statistics.getStopDate() == null;
  }

  public static int breakFlag;

  protected DomainDescriptor getDomainDescriptor(String domainName) throws Exception {
    int flag = breakFlag;
    DomainDescriptor[] domains = manager.getAllDomains();
    for (int i = 0; i < domains.length; i++) {

      DomainDescriptor domainDescriptor = domains[i];
      // Names are compared with case-sensitive equals, and the first match wins.
      if (domainDescriptor.getName().equals(domainName)) {
        return domainDescriptor;
      }

      if (flag != 0) {
        break;
      }
    }
    // The message is messages[2], the name, then messages[1].
    throw new NoSuchDomainException(
        messages[2] +
            domainName +
            messages[1]
    );

  }


  /**
   * These exceptions are inner classes, so each instance needs an enclosing AbstractCommand.
   */
  public final class NoSuchDomainException extends Exception {


    public NoSuchDomainException(String message) {
      super(message);
    }

  }

  public final class NoSuchAccountException extends Exception {


    public NoSuchAccountException(String message) {
      super(message);
    }

  }

  public final class NoSuchGroupException extends Exception {


    public NoSuchGroupException(String message) {
      super(message);
    }

  }


  protected TransportServiceDescriptor[] addService(ServiceDescriptor[] descriptors,
                                                    TransportServiceDescriptor descriptor) throws ManagerException {
    // Copies the input into a list, so the caller's array is not changed, and the result is one
    // element longer. Every element of descriptors must be a TransportServiceDescriptor, or the
    // typed toArray throws ArrayStoreException.
    List list = new ArrayList(Arrays.asList(descriptors));
    list.add(descriptor);
    return (TransportServiceDescriptor[]) list.toArray(new TransportServiceDescriptor[list.size()]);

  }


  protected Account getAccount(String domain, String login) throws Exception  {
    Account[] accounts = manager.getAccounts(domain);
    int flag = breakFlag;
    for (int i = 0; i < accounts.length; i++) {
      Account acc = accounts[i];
      // Matches the login exactly. When nothing matches, the message uses messages[4] before the
      // login and messages[1] after it.
      if (acc.getLogin().equals(login)) {
        return acc;
      }

      if (flag != 0) {
        break;
      }
    }
    throw new NoSuchAccountException(
        messages[4] +
            login +
            messages[1]
    );
  }

    protected Group getGroup(String domain, String groupName) throws Exception  {
      Group[] groups = manager.getGroups(domain);
      int flag = breakFlag;
      for (int i = 0; i < groups.length; i++) {
        Group grp = groups[i];
        // Matches the group name exactly. When nothing matches, the message uses messages[0]
        // before the name and messages[1] after it.
        if (grp.getName().equals(groupName)) {
          return grp;
        }

        if (flag != 0) {
          break;
        }
      }
      throw new NoSuchGroupException(
          messages[0] +
              groupName +
              messages[1]
      );
    }

  private static char[] toXorChars(String s) {
    // Only a one-character input is pre-XORed, here with '>', before xorDecode runs.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= '>';
    }

    return chars;
  }

  // XORs each character with a repeating five-value key
  private static String xorDecode(char[] chars) {
    // The key repeats every five positions; for example, index 8 gives 8 % 5 = 3, which uses 102.
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] = (char) (chars[i] ^
              switch (i % 5) {
                case 0 -> 50;
                case 1 -> 125;
                case 2 -> 84;
                case 3 -> 102;
                default -> 62;
              }
      );
    }
    return new String(chars).intern();
  }

}
