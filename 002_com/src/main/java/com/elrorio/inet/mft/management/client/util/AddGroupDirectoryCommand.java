/*
 * Command-line tool that maps a virtual path in a group's resource list to a local directory. main
 * loads the arguments into the shared static parser CMD. createCommand reads four string values
 * from it and builds an instance, which main then runs through the inherited execute. process
 * loads the group and rebuilds its descriptor array through addPath. It stores the array back on
 * the group and passes the group to manager.addGroup. The option names and printed messages all
 * come from decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Adds a virtual-to-local directory mapping to a group, replacing any existing mapping with the same virtual path.
 */
public class AddGroupDirectoryCommand extends AbstractCommand
{
  private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption GROUP_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption REALPATH_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

  private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

  /**
   * One static parser shared by every option field, so main must call setArguments before any
   * isSet or value lookup.
   */
  private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, GROUP_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});

  private final String domain;
  private final String group;
  private final String virtualPath;
  private final String realPath;


  public static void main(String[] args)
  {
    try
    {
      CMD.setArguments(args);
      // Help is checked before createCommand, so the value lookups never run when only help is
      // asked for; the process ends with status 1.
      if (CMD.isSet(HELP_OPT))
      {
        printUsage();
        System.exit(1);
      }
      AbstractCommand command = createCommand();
      command.execute();
    }
    catch (Exception e)
    {
      // Any exception from parsing, construction or process ends here as a prefixed message, and
      // main returns without calling System.exit.
      System.out.println(encodedStrings[17] + e.getMessage());
    }
  }

  /**
   * Lines are printed in a fixed index order that differs from their order in encodedStrings.
   */
  private static void printUsage()
  {
    System.out.println(encodedStrings[14]);
    System.out.println();
    System.out.println(encodedStrings[16]);
    System.out.println();
    System.out.println(encodedStrings[11]);
    System.out.println(encodedStrings[12]);
    System.out.println(encodedStrings[10]);
    System.out.println(encodedStrings[15]);
    System.out.println(encodedStrings[13]);
  }


  /**
   * Each getStringValue call gets its own message string for that option; the configuration path
   * comes from getConfigFile.
   */
  private static AbstractCommand createCommand() throws Exception
  {
    String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[0]);
    String group = getStringValue(CMD, GROUP_OPT, encodedStrings[2]);
    String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, encodedStrings[1]);
    String realPath = getStringValue(CMD, REALPATH_OPT, encodedStrings[3]);
    return new AddGroupDirectoryCommand(getConfigFile(), domain, group, virtualPath, realPath);
  }

  public AddGroupDirectoryCommand(String configFile, String domain, String group, String virtualPath, String realPath) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
    this.group = group;
    this.virtualPath = virtualPath;
    this.realPath = realPath;
  }

  protected void process() throws Exception
  {
    try
    {
      System.out.println(encodedStrings[9]);
      // A missing group raises NoSuchGroupException, which the catch below turns into a printed
      // message instead of letting it reach main.
      Group group = getGroup(domain, this.group);
      VirtualFileDescriptor[] vfs = group.getResources();
      VirtualFileDescriptor[] newVFS = addPath(vfs);
      group.setResources(newVFS);
      // The group object was changed in place by setResources, so addGroup is the step that hands
      // the new resource list to the manager.
      manager.addGroup(domain, group);

      System.out.println(encodedStrings[6] + realPath + encodedStrings[7] + this.group + encodedStrings[8]);
    }
    catch (NoSuchGroupException e)
    {
      System.out.println(encodedStrings[4] + this.group + encodedStrings[5]);
    }
  }

  private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors)
  {
    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to let
    // iterator.remove and add work.
    List files = new ArrayList(Arrays.asList(descriptors));
    for (Iterator iterator = files.iterator(); iterator.hasNext();)
    {
      VirtualFileDescriptor descriptor = (VirtualFileDescriptor)iterator.next();
      // Every entry with an equal path is dropped, duplicates included: paths [/a, /b, /a] with
      // virtualPath /a leave [/b], then the new /a is appended.
      if (virtualPath.equals(descriptor.getPath()))
      {
        iterator.remove();
      }
    }

    // The new mapping always goes last, with a fresh AccessPermissions and the flag true.
    files.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));

    return (VirtualFileDescriptor[])files
      .toArray(new VirtualFileDescriptor[files.size()]);
  }

  /**
   * Initialized after the option fields in textual order; it is read only inside methods, which
   * run once class initialization has finished.
   */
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
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars(""))};

  /**
   * toCharArray returns a new array, so decodeString can change it in place; a one-character input
   * is XORed with 61 here and then with 43 in decodeString.
   */
  private static char[] toChars(String s)
  {
    char[] cc = s.toCharArray();
    if (cc.length == 1)
    {
      cc[0] ^= 61;
    }
    return cc;
  }

  // XORs each character with a key that repeats every five positions
  private static String decodeString(char[] cc) {
    // The key for position i is picked by i % 5 (43, 39, 112, 107, else 61); index 7 gives 7 % 5 =
    // 2 and key 112, and intern makes equal results share one String object.
    for (int i = 0, len = cc.length; i < len; i++)
    {
      int m1 = 61;
      switch (i % 5) {
        case 0: m1 = 43; break;
        case 1: m1 = 39; break;
        case 2: m1 = 112; break;
        case 3: m1 = 107; break;
      }
      cc[i] ^= m1;
    }
    return new String(cc).intern();
  }

}
