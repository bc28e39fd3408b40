/*
 * Tree node for the client's domains: it shows a fixed label and icon and, on a popup request,
 * opens a menu of actions that all work on the same ClientContext. The label, description and icon
 * are resolved once during static initialisation. The icon is loaded as a resource through the
 * class loader of a class found by name, and that class is cached in classCache. The constructor
 * registers one item made from the node's text and a localised description, then calls update().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class DomainTreeItem extends BaseTreeItem implements PopupMenuOwner, TreeItem {

  //region Fields
  private static final String description;

  private static final String iconPath;

  private static final Icon icon;

  private final ClientContext client;

  //endregion
  static Class classCache;

  /**
   * Static initialisers run in textual order, so name is set before the static block and before
   * any constructor passes it to super.
   */
  private static final String name = decrypt(toKeyChars(""));

  //region Constructors

  static {
    description = decrypt(toKeyChars(""));
    iconPath = decrypt(toKeyChars(""));
    // classCache is reused if it is already set; otherwise the class is looked up by name and
    // stored, so later lookups skip Class.forName.
    icon = new ImageIcon((classCache == null ? (classCache = loadClass(decrypt(toKeyChars("")))) : classCache)
              .getClassLoader()
              .getResource(iconPath), "");
  }

  public DomainTreeItem(EventContext context, ClientContext client) {
    super(context, name);
    Assert.notNull(client);

    this.client = client;
    // The node's own toString() serves as the item key, and the description is localised through
    // StringResource with this node's context.
    addItem(toString(), new StringResource(this.context, description).toString());
    update();
  }

  //endregion

  //region PopupMenuOwner Methods

  public void showMenu(Component component, int x, int y) {
    boolean flag = MainFrame.singleStep;
    JPopupMenu popupMenu = new JPopupMenu();
    // Each entry gets a plain-weight font derived from its default font. The separator splits the
    // new-domain entry from the open and refresh entries.
    JMenuItem menuItem = new JMenuItem(new NewDomainAction(context, client));
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    popupMenu.add(menuItem);
    popupMenu.addSeparator();
    menuItem = new JMenuItem(new OpenClientAction(context, client));
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    popupMenu.add(menuItem);
    menuItem = new JMenuItem(new OpenManagerAction(context, client));
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    popupMenu.add(menuItem);
    menuItem = new JMenuItem(new RefreshAction(context, client));
    menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
    popupMenu.add(menuItem);
    popupMenu.show(component, x, y);
    if (flag) {
      Event.flag = !Event.flag;
    }
  }

  //endregion

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exception) {
      // ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the original
      // as its cause, so a static initialiser can call this without a try block.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] toKeyChars(String data) {
    char[] chars = data.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 44;
    }
    return chars;
  }

  private static String decrypt(char[] data) {
    int i = 0;
    // Each char is XORed in place with a key chosen by index modulo 5, so the key cycles every
    // five characters.
    for (int length = data.length; length > i; i++) {
      data[i] ^= i % 5 == 0 ? 26 :
            i % 5 == 1 ? 90 :
       i % 5 == 2 ? 69 :
        i % 5 == 3 ? 16 :
              44;
    }
    return new String(data).intern();
  }

}
