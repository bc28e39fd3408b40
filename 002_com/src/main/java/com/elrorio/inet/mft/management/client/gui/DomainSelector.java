/*
 * Runs a DomainsTask through BaseTaskRunner to fetch domain descriptors, under a localized title
 * looked up from a resource key. Callers run execute first and then read getDomains, which chains
 * as new DomainSelector(context).execute().getDomains().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainsTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DomainSelector extends BaseTaskRunner
{
  private static final String titleKey = decode(toChars(""));

  public DomainSelector(EventContext context)
  {
    super(context, new StringResource(context, titleKey).toString(), true, new DomainsTask(context));
  }

  public DomainDescriptor[] getDomains()
  {
    // task is the inherited field holding the DomainsTask passed in the constructor, so the cast
    // holds.
    return ((DomainsTask) task).getDomains();
  }

  /**
   * Starts the task and then calls assertSuccess, where a failed run surfaces as the declared
   * Throwable; returns this for chaining.
   */
  public DomainSelector execute() throws Throwable
  {
    start();
    assertSuccess();
    return this;
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 3;
    return chars;
  }

  /**
   * Each character is XORed with a position mask that repeats every five indexes, and the result
   * is interned.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 118; break;
        case 1: mask = 81; break;
        case 2: mask = 64; break;
        case 3: mask = 30; break;
        default: mask = 3; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
