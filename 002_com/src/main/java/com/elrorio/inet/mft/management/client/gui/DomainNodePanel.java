/*
 * A service panel for one domain: it shows a DomainDetailPanel in a tab, a two-button bar and a
 * popup menu, both driven by the same RunTaskAction and CommandAction. The domain description is
 * kept in a field and copied from and to the detail panel by refreshDescription and
 * applyDescription. One shared icon is loaded in the static initializer through a class resolved
 * by name and cached in classCache. The static openCount and the shared Event.flag are read and
 * updated by the constructor and showMenu.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainNodePanel extends AbstractServicePanel {

    private static final Icon icon;
    private String description;
    private final DomainDetailPanel detailPanel;
    private final Action primaryAction;
    private final Action secondaryAction;
    /**
     * Holds the class used to locate the icon resource; the static initializer fills it when it is
     * still null.
     */
    static Class classCache;
    public static int openCount;
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    static {
        // If the name cannot be resolved, loadClass throws NoClassDefFoundError and initialization
        // of this class fails.
        icon = new ImageIcon((classCache == null
                ? (classCache = loadClass(xorDecode(toXorChars(""))))
                : classCache).getResource(xorDecode(toXorChars(""))), "");
    }

    public DomainNodePanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        // openCount is read once here; a nonzero value toggles Event.flag once the panel is built.
        int count = openCount;

        description = domain.getDescription();
        detailPanel = new DomainDetailPanel(this.context, domain);
        primaryAction = new RunTaskAction(this.context, this);
        secondaryAction = new CommandAction(this.context, this);

        // The tab title is the detail panel's own toString.
        tabbedPane.addTab(detailPanel.toString(), detailPanel);
        add(createButtonPanel(), labels[0]);
        detailPanel.setDescription(description);
        if (count != 0) {
            Event.flag = !Event.flag;
        }
    }

    public String getDetailName() {
        // Reads the live text from the detail panel, not the stored description field.
        return detailPanel.getDescription();
    }

    public void refreshDescription() {
        // Captures the detail panel's current text; applyDescription later writes that saved value
        // back, so calling them in this order restores the captured text.
        description = detailPanel.getDescription();
    }

    public void applyDescription() {
        detailPanel.setDescription(description);
    }

    public void showMenu(Component component, int x, int y) {
        int count = openCount;
        JPopupMenu menu = new JPopupMenu();

        JMenuItem runItem = new JMenuItem(primaryAction);
        // Each menu item derives a plain-style font from its default font.
        runItem.setFont(runItem.getFont().deriveFont(Font.PLAIN));
        menu.add(runItem);
        JMenuItem commandItem = new JMenuItem(secondaryAction);
        commandItem.setFont(commandItem.getFont().deriveFont(Font.PLAIN));
        menu.add(commandItem);

        menu.show(component, x, y);
        // openCount grows by one per shown menu only while Event.flag is set.
        if (Event.flag) {
            count++;
            openCount = count;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return labels[1];
    }

    private JPanel createButtonPanel() {
        // The buttons share the actions used by the popup menu, so a change to an action's enabled
        // state shows in both places.
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(primaryAction),
                new JButton(secondaryAction)
        }, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the original
     * as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError)error.initCause(e);
        }
    }

    /**
     * A single char is XORed with 49 here before the index-based keys in xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 49;
        }
        return buf;
    }

    private static String xorDecode(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 49;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
