/*
 * Adds an FTP transport service to a domain from the command line. main parses the arguments into
 * the static CMD, prints usage on help, and otherwise runs the command that createCommand builds
 * from domain, host, port, type and an optional key. process reads the domain's descriptor, stops
 * the domain if it was running, passes the existing transport services plus the new FTP descriptor
 * to setTransportServices, and restarts the domain only when it had been running before.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {
 private final String domain;
 private final String host;
 /**
  * The port is kept as an int, narrowed from the long that the option parser returns.
  */
 private final int port;
 private final String type;
 private final String key;
 private static final String[] messages;
 private static final PairOption DOMAIN_OPT;
 private static final PairOption HOST_OPT;
 private static final PairOption PORT_OPT;
 private static final PairOption TYPE_OPT;
 private static final PairOption KEY_OPT;
 private static final SingleOption HELP_OPT;
 private static final CommandLine CMD;
 
 static {
  messages = new String[] {
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HOST_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  PORT_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  TYPE_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  KEY_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  CMD = new CommandLine(new Option[] { DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, KEY_OPT, HELP_OPT });
 }

 public static void main(String[] args) {
  try {
   CMD.setArguments(args);
   if (CMD.isSet(HELP_OPT)) {
    printUsage();
    System.exit(1);
   }
   AbstractCommand command = createCommand();
   command.execute();
  } catch (Exception e) {
   // Any failure in parsing, building or running prints here as one prefixed line, and main
   // returns without a nonzero exit status.
   System.out.println(messages[2] + e.getMessage());
  }
 }

 private static void printUsage() {
  System.out.println(messages[8]);
  System.out.println();
  System.out.println(messages[10]);
  System.out.println();
  System.out.println(messages[13]);
  System.out.println(messages[14]);
  System.out.println(messages[11]);
  System.out.println(messages[9]);
  System.out.println(messages[7]);
  System.out.println(messages[12]);
 }

 private static AbstractCommand createCommand() throws Exception {
  String domain = getStringValue(CMD, DOMAIN_OPT, messages[5]);
  String host = getStringValue(CMD, HOST_OPT, messages[3]);
  // Without the port option, the default Long of 21 is used; intValue keeps only the low 32 bits,
  // so a value outside the int range wraps instead of failing.
  int port = getLongValue(CMD, PORT_OPT, messages[6], new Long(21)).intValue();
  String type = getStringValue(CMD, TYPE_OPT, messages[4]);
  // The key is optional: when the option is absent, the empty string is stored, and it is passed
  // through getKey in process.
  String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
  return new AddServiceFtpCommand(getConfigFile(), domain, host, port, type, key);
 }

 public AddServiceFtpCommand(String fileName, String domain, String host, int port, String type, String key) throws ManagerException {
  super(fileName);
  this.domain = domain;
  this.host = host;
  this.port = port;
  this.type = type;
  this.key = key;
 }

 protected void process() throws Exception {
  System.out.println(messages[0]);
  // The descriptor is read before the domain is stopped, and the same snapshot supplies both the
  // current transport services and the configurations written back below.
  DomainDescriptor domainDesc = getDomainDescriptor(domain);
  // The earlier running state decides the restart; a domain that was stopped stays stopped after
  // the change.
  boolean wasRunning = isDomainRunning(domain);
  if (wasRunning)
   manager.stopDomain(domain);
  FtpServiceDescriptor ftpService = new FtpServiceDescriptor(host, port, type, getKey(key));
  // If this call throws, startDomain is never reached, so a domain that was running is left
  // stopped.
  manager.setTransportServices(domain, addService(domainDesc.findServiceDescriptors(TRANSPORT_SERVICES), ftpService), domainDesc.getConfigurations());
  if (wasRunning)
   manager.startDomain(domain);
  System.out.println(messages[1]);
 }
 /**
  * Only a one-character input is changed here, being XORed once before xorDecode XORs it again.
  */
 private static char[] toXorChars(String input) {
  char[] chars = input.toCharArray();
  if (chars.length == 1)
   chars[0] ^= 22;
  return chars;
 }

 // XORs each character with a repeating five-character key
 private static String xorDecode(char[] encoded) {
  // The array is written in place; the fresh array from toCharArray keeps the input String
  // unchanged.
  char[] out = encoded;
  int n = out.length;
  for (int i = 0; i < n; i++) {
   out[i] = ((char) (out[i] ^ (i % 5 == 0 ? '\030' : (i % 5 == 1 ? 'L' : (i % 5 == 2 ? '=' : (i % 5 == 3 ? '\027' : '\026'))))));
  }
  return new String(out).intern();
 }
}
