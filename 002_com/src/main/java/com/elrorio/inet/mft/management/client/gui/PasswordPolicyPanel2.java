/*
 * Tab for one domain's password policy. It takes the domain's password service descriptor, or a
 * new default one when the domain has none, shows it in a PasswordPolicyPanel, and offers two
 * actions both as buttons and as a popup menu. The constructor registers the panel with the event
 * context under a class named by strings[1], and destroy removes that registration.
 * validatePassword checks passwords for this domain against the held policy and attaches a
 * requirements error or a history error to the event. readDescriptor and applyDescriptor copy the
 * policy between the form and the held descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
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

public
class PasswordPolicyPanel2 extends AbstractServicePanel implements MenuTab
{
    private static final Icon icon;
    /**
     * The policy that validatePassword checks against. Edits in the form affect validation only
     * after readDescriptor replaces this descriptor.
     */
    private PasswordServiceDescriptor passwordDescriptor;
    private final PasswordPolicyPanel settingsPanel;
    private final Action primaryAction;
    private final Action secondaryAction;
    /**
     * These three Class fields are loaded by name the first time they are needed and cached after
     * that.
     */
    static Class iconLoaderClass;
    static Class eventClass;
    static Class descriptorClass;
    public static int instanceCount;

    /**
     * super receives the domain name, which validatePassword later compares with each event.
     * settingsPanel is built from the found descriptor, so the form opens with the domain's
     * current policy.
     */
    public
    PasswordPolicyPanel2(EventContext context, DomainDescriptor domainDescriptor)
    {
        super(context, domainDescriptor.getName());
        passwordDescriptor = (PasswordServiceDescriptor)findPasswordService(domainDescriptor);
        settingsPanel = new PasswordPolicyPanel(this.context, passwordDescriptor);
        primaryAction = new RunTaskAction2(this.context, this);
        secondaryAction = new CloseAction(this.context, this);
        tabbedPane.addTab(settingsPanel.toString(), settingsPanel);
        add(createButtonsPanel(), strings[2]);
        // Registration comes last, after every field has been assigned.
        this.context.bind(eventClass == null ? (eventClass = PasswordPolicyPanel2.loadClass(strings[1])) : eventClass, this);
    }


    @Override
    public
    void destroy()
    {
        context.unbind(eventClass == null ? (eventClass = PasswordPolicyPanel2.loadClass(strings[1])) : eventClass, this);
    }


    /**
     * Events for other domains are ignored. Checks run in the order length, uppercase, lowercase,
     * digit, non-alphanumeric, then history only if the event asks for it; the first failure skips
     * the rest. Any of the first five failures yields the same PasswordRequirementsError that
     * lists all the rules. For example, a password that is both too short and missing a digit gets
     * that one error. A repeated password yields a PasswordHistoryError carrying the history
     * length.
     */
    public
    void validatePassword(PasswordValidationEvent event)
    {
        if (!event.getDomainName().equals(domainName))
            return;
        try
        {
            passwordDescriptor.assertLengthValid(event.getPassword());
            passwordDescriptor.assertUppercaseIncluded(event.getPassword());
            passwordDescriptor.assertLowercaseIncluded(event.getPassword());
            passwordDescriptor.assertNumericIncluded(event.getPassword());
            passwordDescriptor.assertNonAlphaNumericIncluded(event.getPassword());
            if (event.isHistoryChecked())
            {
                passwordDescriptor.assertNotRepeated(event.getPassword(), event.getUsername());
            }
        }
        catch (PasswordServiceDescriptor.BadPasswordException e)
        {
            event.setError(new PasswordRequirementsError(
                    passwordDescriptor.getMinPasswordLength(),
                    passwordDescriptor.isUppercaseRequired(),
                    passwordDescriptor.isLowercaseRequired(),
                    passwordDescriptor.isNumericRequired(),
                    passwordDescriptor.isNonAlphaNumericRequired()));
        }
        catch (PasswordServiceDescriptor.PasswordRepeatedException e)
        {
            event.setError(new PasswordHistoryError(passwordDescriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }


    /**
     * Builds a new descriptor from the form and leaves passwordDescriptor unchanged.
     */
    public
    ServiceDescriptor getDescriptor()
    {
        return settingsPanel.buildDescriptor();
    }


    public
    void readDescriptor()
    {
        passwordDescriptor = (PasswordServiceDescriptor)settingsPanel.buildDescriptor();
    }


    /**
     * Writes the held descriptor into the settings panel.
     */
    public
    void applyDescriptor()
    {
        settingsPanel.applyDescriptor(passwordDescriptor);
    }


    /**
     * Builds a new popup on each call from the same two Action objects the buttons use, so menu
     * items and buttons share enabled state and text; the items' fonts are set to plain.
     */
    public
    void showMenu(Component invoker, int x, int y)
    {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem startItem = new JMenuItem(primaryAction);
        Font startFont = startItem.getFont();
        startItem.setFont(startFont.deriveFont(Font.PLAIN));
        menu.add(startItem);

        JMenuItem closeItem = new JMenuItem(secondaryAction);
        Font closeFont = closeItem.getFont();
        closeItem.setFont(closeFont.deriveFont(Font.PLAIN));
        menu.add(closeItem);
        menu.show(invoker, x, y);
    }


    public
    String getText()
    {
        return toString();
    }


    public
    Icon getIcon()
    {
        return icon;
    }


    public
    String toString()
    {
        return strings[3];
    }


    /**
     * Looks up the service by the class named in strings[0]. If none is found, a default
     * PasswordServiceDescriptor is used, so the result is never null.
     */
    private
    ServiceDescriptor findPasswordService(DomainDescriptor domainDescriptor)
    {
        ServiceDescriptor descriptor = domainDescriptor.findServiceDescriptor(descriptorClass == null ? (descriptorClass = PasswordPolicyPanel2.loadClass(strings[0])) : descriptorClass);
        if (descriptor == null)
        {
            descriptor = new PasswordServiceDescriptor();
        }
        return descriptor;
    }


    private
    JPanel createButtonsPanel()
    {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {
                new JButton(primaryAction),
                new JButton(secondaryAction)
        }, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }


    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException t) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            throw (NoClassDefFoundError)noClassDefFoundError.initCause(t);
        }
    }

    /**
     * Only a one-char string is changed here, by XOR with 25.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 25);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 31, 85, 3 and 28 for
     * remainders 0 to 3, and 25 for remainder 4. The result is interned.
     */
    private static String xorString(char[] chars) {
        char[] a;
        int a2 = (a = chars).length;
        for (int i = 0; i < a2; ++i) {
            int n = i % 5;
            int n3 = i;
            int keyChar = 25;
            switch (n) {
                default: {
                    keyChar = 25;
                    break;
                }
                case 0: {
                    keyChar = 31;
                    break;
                }
                case 1: {
                    keyChar = 85;
                    break;
                }
                case 2: {
                    keyChar = 3;
                    break;
                }
                case 3: {
                    keyChar = 28;
                    break;
                }
            }
            a[n3] = (char)(a[n3] ^ keyChar);
        }
        return new String(chars).intern();
    }

    /**
     * By use, index 0 names the descriptor class that is looked up, index 1 the class used for
     * registration, index 2 the BorderLayout constraint for the buttons, and index 3 the tab text.
     */
    private static final String[] strings = new String[]{
            PasswordPolicyPanel2.xorString(PasswordPolicyPanel2.xorChars("")),
            PasswordPolicyPanel2.xorString(PasswordPolicyPanel2.xorChars("")),
            PasswordPolicyPanel2.xorString(PasswordPolicyPanel2.xorChars("")),
            PasswordPolicyPanel2.xorString(PasswordPolicyPanel2.xorChars(""))
    };

    static {
        // Loads the icon as a class-path resource relative to a class that is resolved by name
        // once; the last argument sets the icon's description.
        icon = new ImageIcon((iconLoaderClass == null ? (iconLoaderClass = PasswordPolicyPanel2.loadClass(xorString(xorChars("")))) : iconLoaderClass)
                .getResource(xorString(xorChars(""))), "");
    }
}
