/*
 * Tree node for one server, built around an AccountProvider client. The constructor sets the
 * node's texts from toString and a string resource, then calls refresh. The tree shows getText and
 * one icon shared by every instance. On request, showMenu builds a popup with a create-domain
 * action, a separator, and then connection, console and start-server actions. All four are bound
 * to this node's client and shown in plain font.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.AccountProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class ServerTreeItem extends AbstractTreeNode implements PopupMenuOwner, TreeItem {

    /**
     * The client every action in the popup is constructed with; the constructor rejects null.
     */
    private final AccountProvider client;

    private static final String typeName = decryptString(toKeyChars(""));
    private static final String nameKey;
    private static final String iconKey;

    /**
     * Built once in the static block and returned by getIcon for every node.
     */
    private static final Icon icon;

    /**
     * Caches the class loaded by loadClass; the static block loads it only while this is still
     * null.
     */
    static Class iconClass;

    static {
        nameKey = decryptString(toKeyChars(""));
        iconKey = decryptString(toKeyChars(""));
        // iconKey must already be assigned on the line above, because it names the resource looked
        // up through the loaded class's class loader.
        icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(decryptString(toKeyChars(""))))
                : iconClass).getClassLoader().getResource(iconKey), "");
    }

    /**
     * The texts are set before refresh is called.
     */
    public ServerTreeItem(EventContext context, AccountProvider client) {
        super(context, typeName);

        Assert.notNull(client);

        this.client = client;

        setTexts(toString(), new StringResource(this.context, nameKey).toString());
        refresh();
    }

    /**
     * Builds a fresh menu and fresh actions on every call, so each action gets the current context
     * and client. Each item's font is derived as Font.PLAIN from its default font.
     */
    public void showMenu(Component component, int x, int y) {
        int flowMode = MainFrame.stopOnFirst;
        JPopupMenu menu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(new CreateDomainAction(context, client));
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menu.addSeparator();

        JMenuItem menuItem_1 = new JMenuItem(new ConnectionAction(context, client));
        menuItem_1.setFont(menuItem_1.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem_1);

        JMenuItem menuItem_2 = new JMenuItem(new OpenConsoleAction(context, client));
        menuItem_2.setFont(menuItem_2.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem_2);

        JMenuItem menuItem_3 = new JMenuItem(new StartServerAction(context, client));
        menuItem_3.setFont(menuItem_3.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem_3);


        menu.show(component, x, y);
        if (flowMode != 0) {
            Event.flowFlag = !Event.flowFlag;
        }
    }

    @Override public String getText() {
        return toString();
    }
    @Override public Icon getIcon() {
        return icon;
    }

    /**
     * A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError. That error and
     * any other Throwable leave through rethrow, so callers need no throws clause.
     */
    static Class loadClass(String string) {
        try {
            try {
                return Class.forName(string);
            }
            catch(ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch(Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * A one-character array has its char XORed with 60; other lengths are returned unchanged.
     */
    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            int index = 0;
            first[index] = (char) (first[index] ^ 60);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5 from 92, 19, 19, 69 and
     * 60, so indexes 1 and 2 share a key. For example, index 7 uses 19. The result is interned.
     */
    private static String decryptString(char[] chars) {
        char key;
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; ++i) {
            char[] target = buffer;
            int index = i;
            int value = target[index];
            switch (i % 5) {
                case 0: {
                    key = 92;
                    break;
                }
                case 1: {
                    key = 19;
                    break;
                }
                case 2: {
                    key = 19;
                    break;
                }
                case 3: {
                    key = 69;
                    break;
                }
                default: {
                    key = 60;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
