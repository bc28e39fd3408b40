/*
 * A tab for one domain, built from a DomainDescriptor: it adds a DomainModel page to the inherited
 * tabs and a row of edit and delete buttons, and showMenu offers the same two actions as a popup.
 * The description typed into the model can be kept or rolled back through a saved copy. A static
 * icon is loaded once, through a class looked up by name and that class's getResource. The statics
 * menuCount and Event.flag are shared by every instance.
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
import javax.swing.SwingConstants;

public final class DomainTab extends ReportsPanelBase {

    private static final Icon icon;
    /**
     * The last saved description: saveDescription copies it from the panel, and restoreDescription
     * writes it back, dropping any edits made in between.
     */
    private String description;
    private final DomainModel panel;
    private final Action editAction;
    private final Action deleteAction;
    private static final String[] labels = {decrypt(toKeyChars("")), decrypt(toKeyChars(""))};

    public DomainTab(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        description = descriptor.getDescription();
        panel = new DomainModel(this.context, descriptor);
        // The same two Action objects back both the buttons and the popup items, so their enabled
        // state and text stay in step everywhere.
        editAction = new ConnectAction2(this.context, this);
        deleteAction = new ControllerAction(this.context, this);
        tabs.addTab(panel.toString(), panel);
        // labels[0] is passed as the layout constraint for the button row.
        add(createButtons(), labels[0]);
        panel.setDescription(description);
        // The constructor flips the shared Event.flag whenever menuCount is nonzero, and showMenu
        // increments menuCount only while that flag is true.
        if (menuCount != 0) {
            Event.flag = !Event.flag;
        }
    }

    public String getDescriptionText() {
        return panel.getDescription();
    }

    public void saveDescription() {
        description = panel.getDescription();
    }

    public void restoreDescription() {
        panel.setDescription(description);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(editAction);
        // deriveFont(Font.PLAIN) clears bold or italic style but keeps the item's font family and
        // size.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        JMenuItem item2 = new JMenuItem(deleteAction);
        item2.setFont(item2.getFont().deriveFont(Font.PLAIN));
        menu.add(item2);
        menu.show(invoker, x, y);
        if (Event.flag) {
            int count = menuCount; count++;
            menuCount = count;
        }
    }

    /**
     * Both getText and toString return labels[1], so every DomainTab shows the same text whatever
     * the domain name.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return labels[1];
    }

    private JPanel createButtons() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(editAction), new JButton(deleteAction)}, SwingConstants.LEFT);
        // A 12-pixel empty top border separates the left-aligned buttons from the tab pane above
        // them.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    // Decodes an obfuscated string constant.
    private static char[] toKeyChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 113);
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 50 : i % 5 == 1 ? 10 : i % 5 == 2 ? 53 : i % 5 == 3 ? 103 : 113));
        }
        return new String(chars).intern();
    }
    static Class iconClass;
    static {
        // iconClass is a lazily filled cache: loadClass runs only while the field is still null.
        icon = new ImageIcon((iconClass == null ?
                (iconClass = loadClass(decrypt(toKeyChars("")))) : iconClass).getResource(decrypt(toKeyChars(""))), "");
    }
    public static int menuCount;
    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError carrying it as cause, so a
     * failure during static initialization surfaces as an Error rather than a checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
