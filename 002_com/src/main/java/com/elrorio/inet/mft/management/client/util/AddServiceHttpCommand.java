/*
 * Command-line tool that adds an HTTP transport service, with HTTP and HTTPS each switched on or
 * off, to a domain. main parses the arguments, and createCommand reads the domain and two boolean
 * flags. process returns early when the domain already has an HttpServiceDescriptor. Otherwise it
 * builds the new service list through addService and writes it with setTransportServices, stopping
 * and restarting the domain around the write when it is running. main ends with System.exit: 0
 * after success, 1 after help or a caught exception.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This class will add an HTTP service with HTTP and HTTPS enabled or disabled
 */
public class AddServiceHttpCommand extends AbstractCommand
{
  private static final PairOption DOMAIN_OPTION = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  /**
   * Unlike the domain option, both HTTP options are built with the one-string PairOption
   * constructor.
   */
  private static final PairOption HTTP_OPTION = new PairOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption HTTPS_OPTION = new PairOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final SingleOption HELP_OPTION = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);


  private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION});


  /** domain name. */
  private String domain;
  /** indicates if HTTP service must be enabled or disabled. */
  private boolean enableHttp;
  /** indicates if HTTPS service must be enabled or disabled. */
  private boolean enableHttps;


  public static void main(String[] args)
  {
    try
    {
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPTION))
      {
        printUsage();
      }
      else
      {
        AbstractCommand command = createCommand();
        command.execute();
        // Exiting with 0 here means the exit(1) at the end of main is reached only by the help and
        // error paths.
        System.exit(0);
      }
    }
    catch (IllegalArgumentException e)
    {
      // IllegalArgumentException must be caught before Exception, since Java rejects a subclass
      // catch after its superclass; it shows usage instead of a message.
      printUsage();
    }
    catch (Exception e)
    {
      System.out.println(encodedStrings[10] + e.getMessage());
    }
    System.exit(1);
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[1]);
    System.out.println();
    System.out.println(encodedStrings[4]);
    System.out.println();
    System.out.println(encodedStrings[2]);
    System.out.println(encodedStrings[0]);
    System.out.println(encodedStrings[5]);
    System.out.println(encodedStrings[3]);
  }


  private static AbstractCommand createCommand() throws Exception
  {
    String domain = getStringValue(CMD, DOMAIN_OPTION, encodedStrings[8]);
    // Both flags go through getBooleanRequiredValue and share the same second message string.
    boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION, encodedStrings[7], encodedStrings[9]);
    boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION, encodedStrings[6], encodedStrings[9]);

    return new AddServiceHttpCommand(getConfigFile(), domain, enableHttp, enableHttps);
  }

  /**
   * Constructor
   *
   * @param configFile  path to configuration file
   * @param domain      domain name
   * @param enableHttp  indicates if HTTP service must be enabled or disabled
   * @param enableHttps indicates if HTTPS service must be enabled or disabled
   * @throws ManagerException if any error
   */
  public AddServiceHttpCommand(String configFile, String domain, boolean enableHttp, boolean enableHttps) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
    this.enableHttp = enableHttp;
    this.enableHttps = enableHttps;
  }

  /**
   * Performs command.
   *
   * @throws Exception any error
   */
  protected void process() throws Exception
  {
    DomainDescriptor domainDescriptor = getDomainDescriptor(domain);

    // If an HTTP service already exists, a message is printed and nothing is written, so a second
    // run leaves the first service and its flags as they were.
    if (isServiceExists(domainDescriptor, HttpServiceDescriptor.class))
    {
      System.out.println(encodedStrings[13]);
      return;
    }

    System.out.println(encodedStrings[12]);
    // The existing transport services and the new descriptor are combined by addService before the
    // domain is touched.
    TransportServiceDescriptor[] newServices =
      addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
        new HttpServiceDescriptor(enableHttp, enableHttps));

    // Configurations are read from the same descriptor, so they are written back unchanged
    // alongside the new service list.
    Configuration[] configs = domainDescriptor.getConfigurations();

    // The domain is stopped only while its services are replaced; if setTransportServices throws,
    // startDomain is skipped and the domain stays stopped.
    if (isDomainRunning(domain))
    {
      manager.stopDomain(domain);
      manager.setTransportServices(domain, newServices, configs);
      manager.startDomain(domain);
    }
    else
    {
      manager.setTransportServices(domain, newServices, configs);
    }
    System.out.println(encodedStrings[14]);
  }

  private static final String[] encodedStrings = new String[]{
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars(""))};

  /**
   * A one-character input is XORed with 75 here and then with 74 in decodeString; longer inputs
   * pass through unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] cc = s.toCharArray();
    if (cc.length == 1)
    {
      cc[0] ^= 75;
    }
    return cc;
  }

  // XORs each character with a key that repeats every five positions
  private static String decodeString(char[] cc) {
    // The key for position i is picked by i % 5 (74, 72, 115, 15, else 75); index 8 gives 8 % 5 =
    // 3 and key 15, and intern makes equal results share one object.
    for (int i = 0, len = cc.length; i < len; i++)
    {
      int m1 = 75;
      switch (i % 5) {
        case 0: m1 = 74; break;
        case 1: m1 = 72; break;
        case 2: m1 = 115; break;
        case 3: m1 = 15; break;
      }
      cc[i] ^= m1;
    }
    return new String(cc).intern();
  }
}
