/*
 * A tab that edits the first service descriptor found in a domain. The constructor looks up that
 * descriptor, builds a ServicePanel whose data comes from dispatching a ResultEvent, adds it as a
 * tab with a two-button panel, and loads the descriptor. updateDescriptor and loadDescriptor copy
 * between the cached descriptor and the editor, and the same two actions also back a popup menu.
 * Classes are found by name through loadClass and kept in static fields after their first use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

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

public class ServiceTab extends ReportsPanelBase {
    private static final String titleKey = decrypt(toKeyChars(""));

    private static final String descriptionKey = decrypt(toKeyChars(""));

    /**
     * Layout region and class names, looked up by position.
     */
    private static final String[] resourceStrings = {
      decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    , decrypt(toKeyChars(""))
    };

    /**
     * A null value means the class has not been loaded yet; each field is filled the first time it
     * is needed.
     */
    static Class iconOwnerClass;
    static Class domainEditorClass;
    static Class ftpServiceClass;
    static Class sftpServiceClass;
    static Class httpServiceClass;
    static Class webServiceClass;
    static Class mailServiceClass;
    static Class sshServiceClass;

    /**
     * Built at class initialisation. If the owner class cannot be found, loadClass throws
     * NoClassDefFoundError and the class cannot initialise.
     */
    private static final Icon icon = new ImageIcon((iconOwnerClass == null ? iconOwnerClass = loadClass(decrypt(toKeyChars(""))) : iconOwnerClass).getResource(decrypt(toKeyChars(""))), "");

    /**
     * Null when the domain has none of the searched service types.
     */
    private ServiceDescriptor serviceDescriptor;
    private final ServicePanel serviceEditor;
    private final Action clearAction;
    private final Action resetAction;

    public ServiceTab(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean eventFlag = ServiceTab.eventFlag;

        this.serviceDescriptor = findServiceDescriptor(domainDescriptor);

        // The editor's data is the result list of a ResultEvent dispatched with the domain name
        // and the editor class.
        this.serviceEditor = new ServicePanel(resourceStrings[0],
                                              new StringResource(this.context, titleKey).toString(),
                                              new StringResource(this.context, descriptionKey).toString(),
                                              new ResultEvent(this.context, domainDescriptor.getName(),
                                                              domainEditorClass == null ? domainEditorClass = loadClass(
                                                                      resourceStrings[2]) : domainEditorClass).dispatch()
                                                .getResults(),
                                              true
        );
        this.serviceEditor.applyBorder();

        // Each action is created once and shared by the buttons and the popup menu.
        clearAction = new ServiceSaveAction(this.context, this);
        resetAction = new DelegatingAction(this.context, this);

        tabs.addTab(this.serviceEditor.toString(), this.serviceEditor);

        add(createButtonPanel(), resourceStrings[1]);
        // Done after the tab and buttons are added; the descriptor may be null.
        this.serviceEditor.setDescriptor(this.serviceDescriptor);

        if (eventFlag) {
            Event.toggleFlag = !Event.toggleFlag;
        }
    }

    public ServiceDescriptor getDescriptor() {
        // Returns null when the editor's input is invalid, so callers must handle null.
        return serviceEditor.isCorrect() ? serviceEditor.getDescriptor() : null;
    }

    public void updateDescriptor() {
        // Stores the editor's state without running isCorrect.
        this.serviceDescriptor = serviceEditor.getDescriptor();
    }

    public void loadDescriptor() {
        // Overwrites unsaved edits in the editor with the last stored descriptor.
        serviceEditor.setDescriptor(this.serviceDescriptor);
    }

    public void showMenu(final Component target, final int x, final int y) {
        boolean eventFlag = ServiceTab.eventFlag;
        // A new menu is built on each call and uses the shared actions.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem(clearAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(resetAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        menu.show(target, x, y);

        if (Event.toggleFlag) {
            ServiceTab.eventFlag = !eventFlag;
        }
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        // The editor is cleared before the base class is torn down.
        this.serviceEditor.clear();
        super.destroy();
    }

    public String toString() {
        return serviceEditor.toString();
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
          new JButton(clearAction)
        , new JButton(resetAction)
        }, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private ServiceDescriptor findServiceDescriptor(DomainDescriptor domainDescriptor) {
        ServiceDescriptor[] descriptors = domainDescriptor.findServiceDescriptors(new Class[]{
          ftpServiceClass == null ? ftpServiceClass = loadClass(resourceStrings[8]) : ftpServiceClass
        , sftpServiceClass == null ? sftpServiceClass = loadClass(resourceStrings[6]) : sftpServiceClass
        , httpServiceClass == null ? httpServiceClass = loadClass(resourceStrings[5]) : httpServiceClass
        , webServiceClass == null ? webServiceClass = loadClass(resourceStrings[7]) : webServiceClass
        , mailServiceClass == null ? mailServiceClass = loadClass(resourceStrings[4]) : mailServiceClass
        , sshServiceClass == null ? sshServiceClass = loadClass(resourceStrings[3]) : sshServiceClass
        });

        // Only the first match is used; an empty result gives null.
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // Wraps a missing class in an unchecked error, keeping the original exception as
                // its cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable x) {
            throw x;
        }
    }

    /**
     * Alters only one-character input, XORing it with 0x61.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // The key repeats every five characters, and the array is changed in place.
            chars[i] = (char)((char)chars[i] ^ "Pj(Qa".charAt(i % 5));
        }
        return new String(chars).intern();
    }
    /**
     * Shared by every instance: the constructor and showMenu read it, and showMenu changes it.
     */
    public static boolean eventFlag;
}
