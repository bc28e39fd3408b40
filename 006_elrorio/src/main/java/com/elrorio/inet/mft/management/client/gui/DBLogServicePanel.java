/*
 * Swing editor for a database log service descriptor, with fields for a URL, a username, a
 * password and its confirmation, plus one button whose ServiceDeployAction receives this panel.
 * The constructor builds the components, then initLabels sets the label texts from StringResource
 * lookups and layoutComponents places a scrolling fields panel and a button panel. setDescriptor
 * copies a descriptor into the fields and getDescriptor builds a new one from them. isCorrect
 * checks the fields in a fixed order and reports only the first failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DBLogServicePanel
    extends JPanel
    implements ServiceEditor
{

    /**
     * Assigned in the static block at the end of the class. The label keys and the three
     * validation keys are resolved through StringResource with the context, but errorTitle is
     * passed to Notification unchanged.
     */
    private static final String urlLabelKey;
    private static final String usernameLabelKey;
    private static final String passwordLabelKey;
    private static final String confirmLabelKey;
    private static final String errorTitle;
    private static final String urlError;
    private static final String usernameError;
    private static final String passwordMismatchError;
    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    protected final JButton actionButton;
    /**
     * Entries 0 and 1 are the BorderLayout constraints for the two sub-panels, and entry 2 is the
     * toString text. Static initializers run in source order, so this one runs before the static
     * block.
     */
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public DBLogServicePanel(EventContext context)
    {
        super();
        Assert.notNull(context);
        this.context = context;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        actionButton = new JButton(new ServiceDeployAction(this.context, this));
        initLabels();
        layoutComponents();
    }

    public DBLogServicePanel(EventContext context, DBLogServiceDescriptor descriptor)
    {
        // A null descriptor passes the cast in setDescriptor and then fails with
        // NullPointerException on getUrl.
        this(context);
        setDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor)
    {
        return descriptor instanceof DBLogServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor()
    {
        // Only the password field is read here; the confirmation field matters only in isCorrect.
        // Each call returns a new descriptor.
        return new DBLogServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }

    public void setDescriptor(ServiceDescriptor rawDescriptor)
    {
        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor)rawDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        // The stored password goes into both password fields, so a freshly loaded descriptor
        // passes the mismatch check until the user edits one of them.
        confirmField.setText(descriptor.getPassword());
    }

    public void clear()
    {
    }

    public boolean isCorrect()
    {
        // Each UIAssert throws VerificationException on failure, so the first failing check wins.
        // With an empty URL and mismatched passwords, only the URL message is shown and focus
        // moves to the URL field.
        try
        {
            UIAssert.notEmpty(urlField, (new StringResource(context, urlError)).toString());
            UIAssert.notEmpty(usernameField, (new StringResource(context, usernameError)).toString());
            // Arrays.equals compares the char arrays element by element, and two empty fields
            // count as equal, so an empty password is accepted.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, (new StringResource(context, passwordMismatchError)).toString());
        }
        catch(VerificationException e)
        {
            (new Notification(context, errorTitle, e.getMessage())).show();
            // getComponent is the field given to the failing assert; for a mismatch that is
            // passwordField.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString()
    {
        return strings[2];
    }

    private void initLabels()
    {
        urlLabel.setText((new StringResource(context, urlLabelKey)).toString());
        usernameLabel.setText((new StringResource(context, usernameLabelKey)).toString());
        passwordLabel.setText((new StringResource(context, passwordLabelKey)).toString());
        confirmLabel.setText((new StringResource(context, confirmLabelKey)).toString());
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // The JScrollPane lets the fields scroll when the editor is smaller than they are.
        add(new JScrollPane(createFieldsPanel()), strings[0]);
        add(createButtonPanel(), strings[1]);
    }

    private JPanel createFieldsPanel()
    {
        StandardPanel content = new StandardPanel();
        content.addTextField(urlLabel, urlField);
        content.addTextField(usernameLabel, usernameField);
        content.addTextField(passwordLabel, passwordField);
        content.addTextField(confirmLabel, confirmField);
        content.finish();
        content.setBorder(UITools.createRecommendedBorder());
        return content;
    }

    private JPanel createButtonPanel()
    {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {
            actionButton
        }, 2);
        // 12 pixels of empty space on top and none on the other sides.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private static char[] toXorChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 76;
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so indices 0 to 6 use keys
     * 123, 90, 82, 18, 76, 123, 90. A one-char input is XORed with 76 in toXorChars first, then
     * with 123 here.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 4: // '\004'
                chars[i] ^= 76;
                break;

            case 1: // '\001'
                chars[i] ^= 90;
                break;

            case 2: // '\002'
                chars[i] ^= 82;
                break;

            case 3: // '\003'
                chars[i] ^= 18;
                break;

            default:
                chars[i] ^= 123;
                break;
            }
        }

        return (new String(chars)).intern();
    }

    static 
    {
        passwordLabelKey = decodeString(toXorChars(""));
        urlError = decodeString(toXorChars(""));
        passwordMismatchError = decodeString(toXorChars(""));
        usernameError = decodeString(toXorChars(""));
        confirmLabelKey = decodeString(toXorChars(""));
        errorTitle = decodeString(toXorChars(""));
        urlLabelKey = decodeString(toXorChars(""));
        usernameLabelKey = decodeString(toXorChars(""));
    }
}
