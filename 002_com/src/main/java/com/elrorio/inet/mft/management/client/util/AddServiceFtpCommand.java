/*
 * Command-line tool that adds an FTP transport service to a domain. main loads the arguments into
 * CMD. createCommand turns them into host, port, type and an optional key. process stops the
 * domain if it is running and passes the current transport services plus a new
 * FtpServiceDescriptor through addService. It writes the result with setTransportServices, keeping
 * the existing configurations, and restarts the domain only when it had been running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This class will add FTP service
 */


public class AddServiceFtpCommand extends AbstractCommand
{
  private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption HOST_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption PORT_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption TYPE_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption KEY_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);


  /**
   * Shared static parser; setArguments in main must run before createCommand reads any option.
   */
  private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, KEY_OPT, HELP_OPT});

  private final String domain;
  private final String host;
  private final int port;
  private final String type;
  private final String key;


  public static void main(String[] args)
  {
    try
    {
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPT))
      {
        printUsage();
        // Help prints usage and ends with status 1 before any command is built.
        System.exit(1);
      }
      AbstractCommand command = createCommand();
      command.execute();
    }
    catch (Exception e)
    {
      // Failures are reported as a prefixed message; main then returns normally.
      System.out.println(encodedStrings[0] + e.getMessage());
    }
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[10]);
    System.out.println();
    System.out.println(encodedStrings[11]);
    System.out.println();
    System.out.println(encodedStrings[14]);
    System.out.println(encodedStrings[7]);
    System.out.println(encodedStrings[13]);
    System.out.println(encodedStrings[9]);
    System.out.println(encodedStrings[12]);
    System.out.println(encodedStrings[8]);
  }


  private static AbstractCommand createCommand() throws Exception
  {
    String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[4]);
    String host = getStringValue(CMD, HOST_OPT, encodedStrings[1]);
    // 21 is passed to getLongValue as its Long argument; the result is narrowed with intValue, so
    // a value outside int range keeps only its low 32 bits.
    int port = getLongValue(CMD, PORT_OPT, encodedStrings[3], new Long(21)).intValue();
    String type = getStringValue(CMD, TYPE_OPT, encodedStrings[2]);
    // The key is optional: when the option is absent an empty string is stored, and process still
    // passes it through getKey.
    String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";

    return new AddServiceFtpCommand(getConfigFile(), domain, host, port, type, key);
  }

  public AddServiceFtpCommand(String configFile, String domain, String host, int port, String type, String key) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
    this.host = host;
    this.port = port;
    this.type = type;
    this.key = key;
  }

  protected void process() throws Exception
  {
    System.out.println(encodedStrings[5]);
    DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
    // Running state is read once before stopping, so the same flag decides the restart; if
    // setTransportServices throws, startDomain is not reached and the domain stays stopped.
    boolean isDomainRunning = isDomainRunning(domain);
    if (isDomainRunning)
    {
      manager.stopDomain(domain);
    }
    // The new FTP descriptor is built from the stored fields, with the key converted by getKey.
    TransportServiceDescriptor[] newServices =
      addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
        new FtpServiceDescriptor(host, port, type, getKey(key)));
    // The configurations are taken from the descriptor read before the stop, so they are written
    // back as they were.
    manager.setTransportServices(domain, newServices, domainDescriptor.getConfigurations());
    if (isDomainRunning)
    {
      manager.startDomain(domain);
    }
    System.out.println(encodedStrings[6]);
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
   * A one-character input is XORed with 94 here and then with 10 in decodeString; longer inputs
   * pass through unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] cc = s.toCharArray();
    if (cc.length == 1)
    {
      cc[0] ^= 94;
    }
    return cc;
  }

  // XORs each character with a key that repeats every five positions
  private static String decodeString(char[] cc) {
    // The key for position i is picked by i % 5 (10, 100, 44, 51, else 94); index 4 falls to the
    // default 94, and intern makes equal results share one object.
    for (int i = 0, len = cc.length; i < len; i++)
    {
      int m1 = 94;
      switch (i % 5) {
        case 0: m1 = 10; break;
        case 1: m1 = 100; break;
        case 2: m1 = 44; break;
        case 3: m1 = 51; break;
      }
      cc[i] ^= m1;
    }
    return new String(cc).intern();
  }

}
