/*
 * Shows and applies the password policy of one domain and checks login passwords against it. The
 * constructor takes the domain's password service descriptor, or a new one when the domain has
 * none. It shows that descriptor in a PasswordPolicyPanel tab with two actions as buttons and
 * binds this panel to the event context for an event class loaded by name; destroy unbinds it with
 * the same class. handle checks each matching LoginEvent against the stored descriptor.
 * refreshDescriptor replaces that descriptor from the panel's edits, and applyDescriptor loads it
 * back into the panel.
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

public class PasswordServicePanel extends ReportsPanelBase implements RequestHandler {

    /**
     * Resolved during class initialization; the resource is looked up relative to a class loaded
     * by name, and that class is cached in iconResourceClass.
     */
    private static final Icon icon =
        new ImageIcon((PasswordServicePanel.iconResourceClass == null ? 
                          (PasswordServicePanel.iconResourceClass = loadClass(decrypt(toKeyChars("")))) : 
                          PasswordServicePanel.iconResourceClass).getResource(decrypt(toKeyChars(""))), "");

    /**
     * Not final: handle checks against this copy, so policy edits in the panel take effect only
     * after refreshDescriptor stores a newly built descriptor.
     */
    private PasswordServiceDescriptor passwordDescriptor;
    private final PasswordPolicyPanel servicePanel;

    private final Action firstAction;
    private final Action secondAction;

    public PasswordServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        passwordDescriptor = (PasswordServiceDescriptor) findPasswordDescriptor(domainDescriptor);
        servicePanel = new PasswordPolicyPanel(this.context, passwordDescriptor);
        firstAction = new ExecuteTaskAction(this.context, this);
        secondAction = new ApplyDescriptorAction(this.context, this);

        tabs.addTab(servicePanel.toString(), servicePanel);
        add(createButtonPanel(), labels[2]);
        // The class is cached here, and destroy passes the same cached object to unbind, so the
        // two calls pair up.
        this.context.bind(passwordEventClass == null ? (passwordEventClass = loadClass(labels[1])) : passwordEventClass, this);
    }

    public void destroy() {
        context.unbind(passwordEventClass == null ? (PasswordServicePanel.passwordEventClass = loadClass(labels[1])) : passwordEventClass, this);
    }

    public void handle(LoginEvent authRequestEvent) {
        // Events for other names are ignored and left without a failure.
        if (!authRequestEvent.getName().equals(name)) {
            return;
        }
        try {
            // The checks stop at the first failing rule, and the failure set below lists every
            // requirement of the policy rather than the rule that failed.
            passwordDescriptor.assertLengthValid(authRequestEvent.getPassword());
            passwordDescriptor.assertUppercaseIncluded(authRequestEvent.getPassword());
            passwordDescriptor.assertLowercaseIncluded(authRequestEvent.getPassword());
            passwordDescriptor.assertNumericIncluded(authRequestEvent.getPassword());
            passwordDescriptor.assertNonAlphaNumericIncluded(authRequestEvent.getPassword());
            // Reuse is checked only when the event is marked to remember, and it is checked
            // against the event's account.
            if (authRequestEvent.isRemember()) {
                passwordDescriptor.assertNotRepeated(authRequestEvent.getPassword(), authRequestEvent.getAccount());
            }
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            authRequestEvent.setFailure(new AuthenticationException2(
                passwordDescriptor.getMinPasswordLength(),
                passwordDescriptor.isUppercaseRequired(),
                passwordDescriptor.isLowercaseRequired(),
                passwordDescriptor.isNumericRequired(),
                passwordDescriptor.isNonAlphaNumericRequired()
            ));
        } catch (PasswordServiceDescriptor.PasswordRepeatedException e) {
            // Carries the descriptor's equal-passwords history length as an int.
            authRequestEvent.setFailure(new ErrorCodeException(passwordDescriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Builds a fresh descriptor from the current panel state on every call without storing it.
        return servicePanel.buildDescriptor();
    }

    public void refreshDescriptor() {
        passwordDescriptor = (PasswordServiceDescriptor) servicePanel.buildDescriptor();
    }

    public void applyDescriptor() {
        servicePanel.loadDescriptor(passwordDescriptor);
    }

    public void showMenu(Component c, int x, int y) {
        // A new menu is built on each call, and both items use the plain variant of their default
        // font.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(firstAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(secondAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(c, x, y);
    }

    public String getText() {
        // Same text as toString, taken from labels[0].
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return labels[0];
    }
    
    private ServiceDescriptor findPasswordDescriptor(DomainDescriptor domainDescriptor) {
        ServiceDescriptor descriptor = domainDescriptor.findServiceDescriptor(passwordServiceClass == null ? (passwordServiceClass = loadClass(labels[3])) : passwordServiceClass);
        // The fallback keeps passwordDescriptor non-null when the domain defines no password
        // service.
        return descriptor != null ? descriptor : new PasswordServiceDescriptor();
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {
            new JButton(firstAction),
            new JButton(secondAction)}, 2);

        // Adds a 12-pixel empty border above the buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }
    
    static Class loadClass(String className) {
        try {
            // Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause
            // attached, so it can be called from field initializers without a throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    // Prepares an encoded string constant for decoding
    private static char[] toKeyChars(String blob) {
        char[] result = blob.toCharArray();
        // A one-character array gets an extra XOR with 24 here; decrypt then XORs index 0 with 27,
        // so for such strings the net change is an XOR with 3.
        if (result.length == 1) {
            result[0] ^= 24;
        }
        return result;
    }
    // XOR-decodes a string constant with a five-character key
    private static String decrypt(final char[] input) {
        int size = input.length;
        for (int i = 0; i < (size = size); i++) {
            // Decodes in place, changing the caller's array; the key repeats every five positions,
            // so index 7 uses the same key as index 2.
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? '\033' : i % 5 == 1 ? 'p' : i % 5 == 2 ? '8' : i % 5 == 3 ? '}' : '\030'));
        }
        // Interning makes equal decoded values share one String instance.
        return new String(input).intern();
    }
    
    /**
     * These class caches are filled on first use by the ternary expressions. They have no
     * initializers, so a value set while icon is being built is not reset later in static
     * initialization.
     */
    static Class iconResourceClass;
    static Class passwordEventClass;
    static Class passwordServiceClass;
    public static boolean ready;
    /**
     * Decoded once at class load. Index 0 is the display text, 1 the event class name, 2 the
     * layout constraint for the button panel, and 3 the password service class name.
     */
    private static final String[] labels = {
    decrypt(
    	toKeyChars(
""
    	)
    ), decrypt(
    	toKeyChars(
""
    	)
    ), decrypt(
    	toKeyChars(
""
    	)
    ), decrypt(
    	toKeyChars(
""
    	)
    )};
}
