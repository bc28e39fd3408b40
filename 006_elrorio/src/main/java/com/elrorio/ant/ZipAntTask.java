/*
 * Ant task whose setters collect archive options and whose execute method turns the set ones into
 * a flag-and-value argument array for ConfigRunner.main. Any failure from that call is rethrown as
 * a RuntimeException. A main method runs the task with only a fixed archive path.
 */
package com.elrorio.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ZipAntTask extends Task {

  private String archiveFile;
  private String includes;
  private String excludes;
  private String destination;
  private boolean recursive;
  private String password;
  private String comment;
  private boolean enabled = true;

  public void execute() {
    final Vector vector = new Vector();

    // The archive path is required and must already exist on disk before any arguments are built.
    if (archiveFile == null) {
      throw new RuntimeException(strings[8]);
    }
    else if (!new File(archiveFile).exists()) {
      throw new RuntimeException(strings[10] + archiveFile + strings[1]);
    }

    // Arguments always come in pairs, in this fixed order, and options left null are skipped. For
    // example, archive "a.zip" with includes "*.txt" gives strings[6], "a.zip", strings[2],
    // "*.txt".
    vector.add(strings[6]);
    vector.add(archiveFile);
    if (includes != null) {
      vector.add(strings[2]);
      vector.add(includes);
    }
    if (excludes != null) {
      vector.add(strings[7]);
      vector.add(excludes);
    }
    if (destination != null) {
      vector.add(strings[5]);
      vector.add(destination);
    }
    if (recursive) {
      // The recursive option has no user value, so its flag is paired with the constant
      // strings[11].
      vector.add(strings[3]);
      vector.add(strings[11]);
    }
    if (password != null) {
      vector.add(strings[4]);
      vector.add(password);
    }
    if (comment != null) {
      vector.add(strings[9]);
      vector.add(comment);
    }
    // Copies the Vector into a String array because ConfigRunner.main takes a String[].
    final String[] ret = new String[vector.size()];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = (String) vector.get(i);
    }

    try {
      ConfigRunner.main(ret);
    }
    catch (Exception ex) {
      // Only the message is carried over, so the thrown RuntimeException does not include the
      // original exception as its cause.
      throw new RuntimeException(ex.getMessage());
    }
  }

  public void setArchiveFile(String archiveFile) {
    this.archiveFile = archiveFile;
  }

  public String getArchiveFile() {
    return archiveFile;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getIncludes() {
    return includes;
  }

  public String getPassword() {
    return password;
  }

  public String getComment() {
    return comment;
  }

  public String getDestination() {
    return destination;
  }

  public boolean isRecursive() {
    return recursive;
  }
  
  public String getExcludes() {
      return excludes;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public void setIncludes(String includes) {
    this.includes = includes;
  }
  
  public void setPassword(String password) {
    this.password = password;
  }
  
  public void setComment(String comment) {
    this.comment = comment;
  }
  
  public void setDestination(String destination) {
    this.destination = destination;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }
  
  public void setExcludes(String excludes) {
      this.excludes = excludes;
  }

  /**
   * Sets only the archive path, so execute passes just the first flag pair.
   */
  public static void main(String[] args){
    ZipAntTask zipAntTask = new ZipAntTask();
    zipAntTask.setArchiveFile(strings[0]);

    zipAntTask.execute();
  }

  private static final String[] strings = new String[] {
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars("")),
      decode(decodeChars(""))
  };

  /**
   * A one-character input is XORed with 0x61 here, before decode applies its own key.
   */
  private static char[] decodeChars(String ret) {
    char[] text = ret.toCharArray();
    if (text.length == 1) {
      text[0] ^= 0x61;
    }
    return text;
  }

  /**
   * Keys cycle by index mod 5 through 8, 58, 122, 125, 97; index 4 uses the default key 97. The
   * result is interned.
   */
  private static String decode(char[] text) {
    int diff = 8;
    int len = text.length;
    for (int i = 0; i < len; i++) {
      switch (i % 5) {
        case 0:
          diff = 8;
          break;
        case 3:
          diff = 125;
          break;
        case 1:
          diff = 58;
          break;
        case 2:
          diff = 122;
          break;
        default:
          diff = 97;
      }
      text[i] ^= diff;
    }
    return new String(text).intern();
  }

}
