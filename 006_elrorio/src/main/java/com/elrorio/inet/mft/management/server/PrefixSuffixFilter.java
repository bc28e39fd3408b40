/*
 * File-name filter that accepts a name only if it starts with the prefix and ends with the suffix;
 * the directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

class PrefixSuffixFilter
  implements FilenameFilter
{
  private final String prefix;
  private final String suffix;
  
  public PrefixSuffixFilter(String prefix, String suffix)
  {
    Assert.notNull(prefix);
    this.prefix = prefix;
    Assert.notNull(suffix);
    this.suffix = suffix;
  }
  
  /**
   * Both checks are case-sensitive. With prefix "a" and suffix ".x", "a1.x" is accepted and "b1.x"
   * is rejected.
   */
  public boolean accept(File dir, String name)
  {
    return (name.startsWith(prefix)) && (name.endsWith(suffix));
  }
}
