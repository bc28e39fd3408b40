/*
 * Long-running management task that fetches groups matching a pattern, under a localized title.
 * fetch starts the FetchGroups operation, checks that it succeeded and returns this instance, so a
 * caller can chain fetch().getGroups(). Any Throwable from that check reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.FetchGroups;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class GroupLoadDialog extends ManagementLongTask
{

  private static final String titleKey;
  
  static
  {
    titleKey = decode(toChars(""));
  }
  
  public GroupLoadDialog(EventContext context, String pattern)
  {
    super(context, new StringResource(context, titleKey).toString(), new FetchGroups(context, pattern));
  }
  
  public Group[] getGroups()
  {
    // The inherited operation is always the FetchGroups given to the constructor, so the cast
    // holds.
    return ((FetchGroups)operation).getGroups();
  }
  
  public GroupLoadDialog fetch()
    throws Throwable
  {
    start();
    // The groups can be read only once this check passes, because any failure is thrown before
    // fetch returns.
    assertSuccess();
    return this;
  }
  
  /**
   * XORs each character in place with one of five key characters chosen by index modulo 5, then
   * interns the result.
   */
  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? '\'' : i % 5 == 1 ? '\n' : i % 5 == 2 ? '\\' : i % 5 == 3 ? 'e' : 'D';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x44;
    return ret;
  }
}
