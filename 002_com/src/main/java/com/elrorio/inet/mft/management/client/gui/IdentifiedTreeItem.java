/*
 * Tree node with a localized label, an icon shared by all instances and a per-instance id obtained
 * by firing a GetIdRequest. The icon is loaded once from a resource found relative to a class
 * loaded by name. getText, getIcon and getId expose these values through the TreeItem and
 * Identifiable interfaces.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IdentifiedTreeItem extends AbstractTreeNode implements TreeItem, Identifiable
{
  private static final String labelKey = decode(toChars(""));
  private static final String nameKey = decode(toChars(""));
  private static final String resourceName = decode(toChars(""));

  /**
   * Caches the class used to locate the icon resource; the icon initializer fills it on first use.
   */
  static Class loaderClass;

  /**
   * The icon is built during class initialization, so a failure to load the class makes this class
   * fail to initialize.
   */
  private static final Icon icon = new ImageIcon(
    (loaderClass == null ?
      (loaderClass = loadClass(decode(toChars("")))) :
      loaderClass)
    .getResource(resourceName), "");

  /**
   * Instance initializers run after the superclass constructor, so this sees the context that
   * constructor stored; each node requests its own id.
   */
  private final String id = new GetIdRequest(context).fire().getId().toString();

  public IdentifiedTreeItem(EventContext context)
  {
    super(context, labelKey);
    setLabel(labelKey, new StringResource(this.context, nameKey).toString());
    initialize();
  }

  public String getText()
  {
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  public String getId()
  {
    return id;
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so it can
   * escape a static initializer without a checked exception.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x55;
    return chars;
  }

  /**
   * XORs each character with a mask chosen by its index modulo 5 and returns the interned string.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 99; break;
        case 1: mask = 58; break;
        case 2: mask = 39; break;
        case 3: mask = 88; break;
        default: mask = 85; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
