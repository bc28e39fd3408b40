/*
 * Turns HTTP and HTTPS on a domain on or off from the command line. main parses the arguments into
 * the static CMD and either prints usage or runs the command that createCommand builds from one
 * domain name and two flag switches. process follows the same pattern as the FTP command: it reads
 * the domain descriptor, stops a running domain, sets the transport services to the result of
 * addService with a new HttpServiceDescriptor, and restarts the domain only if it had been
 * running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {
 private String domain;
 /**
  * Each flag is true only when its switch appears on the command line. With neither switch given,
  * both are false and the descriptor is built with both off.
  */
 private boolean enableHttp;
 private boolean enableHttps;
 private static final String[] messages;
 private static final PairOption DOMAIN_OPT;
 private static final SingleOption HTTP_OPT;
 private static final SingleOption HTTPS_OPT;
 private static final SingleOption HELP_OPT;
 private static final CommandLine CMD;
 
 static {
  messages = new String[] {
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
   xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HTTP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HTTPS_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  CMD = new CommandLine(new Option[] { DOMAIN_OPT, HTTP_OPT, HTTPS_OPT, HELP_OPT });
 }

 public static void main(String[] args) {
  try {
   CMD.setArguments(args);
   if (CMD.isSet(HELP_OPT)) {
    printUsage();
    // Help wins over every other option, and the process stops with status 1 before any
    // configuration is read.
    System.exit(1);
   }
   AbstractCommand command = createCommand();
   command.execute();
  } catch (Exception e) {
   // Errors are printed after a prefix, and main returns normally without a nonzero exit status.
   System.out.println(messages[9] + e.getMessage());
  }
 }

 private static void printUsage() {
  System.out.println(messages[6]);
  System.out.println();
  System.out.println(messages[4]);
  System.out.println();
  System.out.println(messages[3]);
  System.out.println(messages[7]);
  System.out.println(messages[5]);
  System.out.println(messages[2]);
 }

 private static AbstractCommand createCommand() throws Exception {
  String domain = getStringValue(CMD, DOMAIN_OPT, messages[8]);
  boolean enableHttp = CMD.isSet(HTTP_OPT);
  boolean enableHttps = CMD.isSet(HTTPS_OPT);
  return new AddServiceHttpCommand(getConfigFile(), domain, enableHttp, enableHttps);
 }

 public AddServiceHttpCommand(String fileName, String domain, boolean enableHttp, boolean enableHttps) throws ManagerException {
  super(fileName);
  this.domain = domain;
  this.enableHttp = enableHttp;
  this.enableHttps = enableHttps;
 }

 protected void process() throws Exception {
  System.out.println(messages[0]);
  DomainDescriptor domainDesc = getDomainDescriptor(domain);
  // If setTransportServices throws, a domain that was running stays stopped, because the restart
  // below is skipped.
  boolean wasRunning = isDomainRunning(domain);
  if (wasRunning)
   manager.stopDomain(domain);
  HttpServiceDescriptor httpService = new HttpServiceDescriptor(enableHttp, enableHttps);
  manager.setTransportServices(domain, addService(domainDesc.findServiceDescriptors(TRANSPORT_SERVICES), httpService), domainDesc.getConfigurations());
  if (wasRunning)
   manager.startDomain(domain);
  System.out.println(messages[1]);
 }
 /**
  * A single-character input is XORed with a fixed value here before xorDecode applies its
  * position-based key.
  */
 private static char[] toXorChars(String input) {
  char[] chars = input.toCharArray();
  if (chars.length == 1)
   chars[0] ^= 82;
  return chars;
 }

 // XORs each character with a repeating five-character key
 private static String xorDecode(char[] encoded) {
  char[] out = encoded;
  int n = out.length;
  for (int i = 0; i < n; i++) {
   out[i] = ((char) (out[i] ^ (i % 5 == 0 ? 'G' : (i % 5 == 1 ? '9' : (i % 5 == 2 ? '/' : (i % 5 == 3 ? 'c' : 'R'))))));
  }
  return new String(out).intern();
 }
}
