/*
 * A tree item and tab panel for a group of keys, showing one labelled field whose text is resolved
 * from the key passed to the constructor. Each instance gets its own id from a GetIdRequest fired
 * on its context. All instances share one icon, which the static block loads from a resource
 * looked up relative to a class found by name.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.AbstractTabPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyGroupItem extends AbstractTabPanel2 implements TreeItem, Identifiable {
  private static final Icon icon;

  /**
   * Runs after super(context, name) returns; the id is then fixed for the life of the object.
   */
  private final String itemId =
      new GetIdRequest(context).fire().getId().toString();

  public KeyGroupItem(EventContext context, String name, String key) {
    super(context, name);
    // The parameter key shadows the static field, so KeyGroupItem.key must be qualified to mean
    // the field label; the parameter is the resource key for the shown value.
    addField(KeyGroupItem.key, new StringResource(this.context, key).toString());
    finishLayout();
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String getId() {
    return itemId;
  }

  /**
   * Wraps a missing class in an unchecked NoClassDefFoundError that keeps the cause, so a failure
   * in the static block aborts class initialization.
   */
  private static Class loadClass(String s) {
    Class classRef;
    try {
      classRef = Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
    return classRef;
  }

  // First step of decoding an obfuscated string literal.
  private static char[] toKeyChars(String s) {
    char[] carr = s.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 0x3A;
    return carr;
  }

  /**
   * XORs each char with one of five values chosen by i % 5 and interns the result; for example,
   * index 6 gives 6 % 5 = 1 and uses 'V'.
   */
  private static String decrypt(char[] carr) {
    char value;
    for (int i = 0, l = carr.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          value = '&';
          break;
        case 1:
          value = 'V';
          break;
        case 2:
          value = '\023';
          break;
        case 3:
          value = '8';
          break;
        default:
          value = ':';
          break;
      }
      carr[i] = (char) (carr[i] ^ value);
    }
    return new String(carr).intern();
  }

  /**
   * Must stay above the static block, since static initializers run top to bottom and the block
   * reads strings[0] and strings[1].
   */
  private static final String[] strings = {
    decrypt(toKeyChars("")),
    decrypt(toKeyChars("")),
  };
  
  private final static String key = decrypt(toKeyChars(""));

  static {
    icon = new ImageIcon(loadClass(strings[0]).getResource(strings[1]), "");
  }
}
