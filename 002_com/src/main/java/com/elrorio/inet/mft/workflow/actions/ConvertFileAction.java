/*
 * Converts a text file's line endings from one chosen style to another, writes the result to a
 * destination, and can delete the source afterwards. The setters fill the fields. execute builds a
 * LineEndingConverter and applies the optional encoding. It then maps both end-of-line choices to
 * terminator strings through getLineTerminator, runs the conversion and stores a result message
 * naming the source path. Every string constant is built once, at class load, by passing a literal
 * through toChars and then decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

  /**
   * These are the three end-of-line choices. Both ChoiceFields offer them, and getLineTerminator
   * compares the input with them.
   */
  private static final String MSDOS    = decode(toChars(""));
  private static final String UNIX     = decode(toChars(""));
  private static final String MAC      = decode(toChars(""));
  private static final String DESCRIPTION = decode(toChars(""));

  /**
   * Texts looked up by index: 0 is the terminator for the MSDOS choice, 1 is the exception text
   * for an unknown choice, and 2 and 3 go before and after the source path in the result message.
   */
  private static final String[] STRINGS = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

  /**
   * Editor metadata in order: a file, a directory, a plain value, two end-of-line choices over the
   * same three options, a boolean field built with false, and the log descriptor shared through
   * AbstractAction.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), true, new FileField()),
      new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
      new PropertyDescriptor(decode(toChars("")), false),
      new PropertyDescriptor(
          decode(toChars("")),
          true,
          new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
      new PropertyDescriptor(
          decode(toChars("")),
          true,
          new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
      new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
      LOG_ACTION_DESCRIPTOR};

  private String   file;
  private String   destination;
  /**
   * Optional: when null, execute never calls setName on the converter.
   */
  private String   encoding;
  private String   sourceEol;
  private String   destinationEol;
  private boolean  deleteSource;

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public boolean getDeleteSource() {
    return deleteSource;
  }

  public void setDeleteSource(boolean deleteSource) {
    this.deleteSource = deleteSource;
  }

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    Assert.isValidString(file);
    this.file = file;
  }

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    Assert.isValidString(destination);
    this.destination = destination;
  }

  public String getSourceEol() {
    return sourceEol;
  }

  public void setSourceEol(String sourceEol) {
    Assert.isValidString(sourceEol);
    this.sourceEol = sourceEol;
  }

  public String getDestinationEol() {
    return destinationEol;
  }

  public void setDestinationEol(String destinationEol) {
    Assert.isValidString(destinationEol);
    this.destinationEol = destinationEol;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  @Override
  protected void execute() throws Exception {
    File source = new File(file);
    File destination = new File(this.destination);
    LineEndingConverter lineConverter = new LineEndingConverter();
    if (encoding != null) {
      lineConverter.setName(encoding);
    }
    // Both terminators are resolved as arguments before convertLines runs. An unknown choice
    // therefore throws IllegalArgumentException before any conversion, and the source is not
    // deleted.
    lineConverter.convertLines(
        source,
        getLineTerminator(sourceEol), destination,
        getLineTerminator(destinationEol));
    if (deleteSource) {
      // This runs only when convertLines returns normally. The boolean result of delete is
      // ignored, so a failed delete still produces the same result message.
      source.delete();
    }
    resultMessage = STRINGS[2] + source.getAbsolutePath() + STRINGS[3];
  }

  /**
   * Only the input is lower-cased and the constants are compared as stored, so matching works only
   * for constants that are already lower case. A null eol, for example a choice that was never
   * set, throws NullPointerException on the first line.
   */
  private String getLineTerminator(String eol) {
    eol = eol.toLowerCase();
    if (eol.equals(MSDOS)) {
      return STRINGS[0];
    } else if (eol.equals(MAC)) {
      return "\r";
    } else if (eol.equals(UNIX)) {
      return "\n";
    } else {
      throw new IllegalArgumentException(STRINGS[1]);
    }
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Empty and multi-character literals pass through unchanged. A one-character literal is
    // flipped here with the fifth key value, and decode then applies its index-0 key to that same
    // character.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7f;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key is chosen by position modulo 5, so positions 0, 5 and 10 share the first key and
      // position 7 uses the third. Because XOR is its own inverse, applying the same key twice
      // restores a character.
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 127;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning gives equal decoded constants one shared instance.
    return new String(chars).intern();
  }

}
