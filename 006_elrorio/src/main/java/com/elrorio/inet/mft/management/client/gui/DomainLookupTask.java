/*
 * Long-running management task that fetches domain descriptors through a GetDomainsTask, with a
 * title looked up as a StringResource. Callers run execute, which starts the task and asserts it
 * succeeded, then read the result with getDomains.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DomainLookupTask extends ManagementLongTask {
  private static final String title = xorToString(xorBytes(""));

  public DomainLookupTask(EventContext context) {
    super(context, new StringResource(context, title).toString(), true, new GetDomainsTask(context));
  }

  /**
   * The cast holds because the constructor hands a GetDomainsTask to the superclass as its
   * operation.
   */
  public DomainDescriptor[] getDomains() {
    return ((GetDomainsTask)operation).getDescriptors();
  }

  /**
   * Returning this allows new DomainLookupTask(context).execute().getDomains() in one expression.
   */
  public DomainLookupTask execute() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  // Decodes an obfuscated string constant.
  private static char[] xorBytes(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 'z' ^ 'c';
    }
    return result;
  }

  private static String xorToString(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = 'g' ^ 0x00; break;
        case 1:  c = '4' ^ 0x00; break;
        case 2:  c = 'g' ^ 0x00; break;
        case 3:  c = '"' ^ 0x00; break;
        default: c = 25 ^ 0x00;
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }
}
