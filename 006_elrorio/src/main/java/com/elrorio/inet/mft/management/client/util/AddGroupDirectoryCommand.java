/*
 * Adds a directory mapping to a group from the command line. main loads the arguments into the
 * shared static parser CMD, shows usage if help is asked for, and otherwise lets createCommand
 * read four string options into a new instance whose inherited execute is then called. process
 * loads the named group, swaps in a resource list from addPath and passes the group back to the
 * manager through addGroup. Every printed text comes from the messages array, which is built in
 * the static block before main runs.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand {
 private final String domain;
 private final String group;
 private final String virtualPath;
 private final String realPath;
 /**
  * Texts are picked by array index, so changing the order of entries changes which text each
  * println shows.
  */
 private static final String[] messages;
 private static final PairOption DOMAIN_OPT;
 private static final PairOption GROUP_OPT;
 private static final PairOption REALPATH_OPT;
 private static final PairOption VIRTUAL_PATH_OPT;
 private static final SingleOption HELP_OPT;
 private static final CommandLine CMD;
 
 static {
  messages = new String[] {
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
   xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  DOMAIN_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  GROUP_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  REALPATH_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  VIRTUAL_PATH_OPT = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  HELP_OPT = new SingleOption(xorDecode(toXorChars("")), false, Integer.MAX_VALUE);
  // CMD is static and shared, so setArguments in main must run before createCommand asks it for
  // option values.
  CMD = new CommandLine(new Option[] { DOMAIN_OPT, GROUP_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT });
 }

 public static void main(String[] args) {
  try {
   CMD.setArguments(args);
   // Help is checked before any option is read, so usage still prints when the other options are
   // missing; the process then stops with status 1.
   if (CMD.isSet(HELP_OPT)) {
    printUsage();
    System.exit(1);
   }
   AbstractCommand command = createCommand();
   command.execute();
  } catch (Exception e) {
   // Parse errors, missing values, construction failures and errors from execute all end here as
   // one prefixed line; main then returns normally, without a nonzero exit status.
   System.out.println(messages[6] + e.getMessage());
  }
 }

 private static void printUsage() {
  // Lines print in a fixed index order that differs from their order in the array.
  System.out.println(messages[7]);
  System.out.println();
  System.out.println(messages[9]);
  System.out.println();
  System.out.println(messages[8]);
  System.out.println(messages[10]);
  System.out.println(messages[12]);
  System.out.println(messages[11]);
  System.out.println(messages[13]);
 }

 private static AbstractCommand createCommand() throws Exception {
  String domain = getStringValue(CMD, DOMAIN_OPT, messages[15]);
  String group = getStringValue(CMD, GROUP_OPT, messages[17]);
  String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[16]);
  String realPath = getStringValue(CMD, REALPATH_OPT, messages[14]);
  // getConfigFile supplies the file name that the superclass constructor receives before the four
  // values are stored.
  return new AddGroupDirectoryCommand(getConfigFile(), domain, group, virtualPath, realPath);
 }

 public AddGroupDirectoryCommand(String fileName, String domain, String group, String virtualPath, String realPath) throws ManagerException {
  super(fileName);
  this.domain = domain;
  this.group = group;
  this.virtualPath = virtualPath;
  this.realPath = realPath;
 }

 protected void process() throws Exception {
  try {
   System.out.println(messages[4]);
   // A missing group raises NoSuchGroupException, which the catch below turns into a printed
   // message instead of letting it reach main.
   Group group = getGroup(domain, this.group);
   // The resources must be replaced before addGroup so that the group passed to the manager
   // already holds the new mapping.
   group.setResources(addPath(group.getResources()));
   manager.addGroup(domain, group);
   System.out.println(messages[3] + realPath + messages[0] + this.group + messages[2]);
  } catch (NoSuchGroupException ex) {
   System.out.println(messages[5] + this.group + messages[1]);
  }
 }

 // Replaces any resource at the virtual path with a local directory mapping
 private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {
  int i = breakFlag;
  // Arrays.asList returns a fixed-size list whose iterator cannot remove, so the copy into an
  // ArrayList is what lets iter.remove work.
  List descriptors = new ArrayList(Arrays.asList(resources));
  for (Iterator iter = descriptors.iterator(); iter.hasNext();) {
   VirtualFileDescriptor descriptor = (VirtualFileDescriptor) iter.next();
   // Matching uses exact String.equals, so with resources at /a and /b and virtualPath /b, only /b
   // is dropped; a path such as /b/ would stay.
   if (virtualPath.equals(descriptor.getPath())) {
    iter.remove();
   }
   if (i != 0)
    break;
  }
  // The new mapping is always appended last. For /a and /b with virtualPath /b, the result is /a
  // followed by the new /b entry.
  descriptors.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
  return (VirtualFileDescriptor[]) descriptors.toArray(new VirtualFileDescriptor[descriptors.size()]);
 }
 /**
  * A one-character input has its character XORed here and again by xorDecode at position 0; longer
  * or empty inputs pass through unchanged.
  */
 private static char[] toXorChars(String input) {
  char[] chars = input.toCharArray();
  if (chars.length == 1)
   chars[0] ^= 126;
  return chars;
 }

 // XORs each character with a repeating five-character key
 private static String xorDecode(char[] encoded) {
  // The array is changed in place, which is harmless because toXorChars hands in a fresh array
  // from toCharArray.
  char[] out = encoded;
  int n = out.length;
  for (int i = 0; i < n; i++) {
   out[i] = ((char) (out[i] ^ (i % 5 == 0 ? '8' : (i % 5 == 1 ? '\r' : (i % 5 == 2 ? '\032' : (i % 5 == 3 ? '2' : '~'))))));
  }
  return new String(out).intern();
 }
}
