/*
 * Swing editor for a database store service that shows URL, username, password and confirmation
 * fields, fills them from a DBStoreServiceDescriptor and builds a new descriptor from their
 * current text. The constructor creates every field, sets the label texts from string resources
 * through the shared EventContext, and lays out a scrolling field panel plus a one-button row
 * whose action is a ServiceDeployAction given this panel. isCorrect checks the fields in a fixed
 * order and, on the first failure, shows a notification and moves focus to the field that failed.
 * Resource keys and layout constraints are static strings built once in the static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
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

final class DBStorePanel extends JPanel implements ServiceEditor
{
    /**
     * Shared context used for label resources, validation notifications and the deploy action.
     */
    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JButton actionButton;
    /**
     * Resource keys passed to StringResource and UIAssert, and used as the Notification title in
     * isCorrect.
     */
    private static final String titleKey;
    private static final String urlLabelKey;
    private static final String usernameLabelKey;
    private static final String passwordLabelKey;
    private static final String confirmLabelKey;
    private static final String urlRequiredKey;
    private static final String usernameRequiredKey;
    private static final String passwordMismatchKey;

    public DBStorePanel(EventContext context)
    {
        super();
        boolean inverted = Event.flag;
        // A null context is rejected here, before any component is created.
        Assert.notNull(context);
        this.context = context;
        // Only the URL and username labels are MarkedLabel, matching the two fields that isCorrect
        // requires to be non-empty.
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        // The deploy action is given this panel itself as its editor.
        actionButton = new JButton(new ServiceDeployAction(this.context, this));
        // Both calls must come after every label and field above exists, because they set text on
        // the labels and add the components to panels.
        setLabels();
        buildLayout();
        if (inverted) {
            Event.flipped = !Event.flipped;
        }
    }

    public DBStorePanel(EventContext context, DBStoreServiceDescriptor descriptor)
    {
        // Builds the empty panel first, so the fields exist before setDescriptor writes into them.
        this(context);
        setDescriptor(descriptor);
    }

    public boolean supports(ServiceDescriptor descriptor)
    {
        // Returns false for null, since instanceof never matches null.
        return descriptor instanceof DBStoreServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor()
    {
        // The password is read from the char array into a String; the confirmation field is not
        // read, so call isCorrect first if the two must match.
        return new DBStoreServiceDescriptor(urlField.getText(),
                usernameField.getText(), new String(passwordField.getPassword()));
    }

    public void setDescriptor(ServiceDescriptor descriptor)
    {
        // A descriptor of any other type throws ClassCastException here, and a null one throws
        // NullPointerException on the next line.
        DBStoreServiceDescriptor dbStoreServiceDescriptor =
                (DBStoreServiceDescriptor)descriptor;
        urlField.setText(dbStoreServiceDescriptor.getUrl());
        usernameField.setText(dbStoreServiceDescriptor.getUsername());
        passwordField.setText(dbStoreServiceDescriptor.getPassword());
        // The confirmation gets the same password, so a freshly loaded descriptor passes the match
        // check in isCorrect.
        confirmField.setText(dbStoreServiceDescriptor.getPassword());
    }

    /**
     * Does nothing; the fields keep their current text.
     */
    public void clear()
    {
    }

    public boolean isCorrect()
    {
        try
        {
            // Checks run in this order and stop at the first failure: with both URL and username
            // empty, only the URL message is shown and focus goes to the URL field.
            UIAssert.notEmpty(urlField, urlRequiredKey);
            UIAssert.notEmpty(usernameField, usernameRequiredKey);
            // Arrays.equals compares the two char arrays by content, so two empty passwords count
            // as matching and an empty password is accepted.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(),
                    confirmField.getPassword()), passwordField, passwordMismatchKey);
            return true;
        }
        catch (VerificationException e)
        {
            new Notification(context, titleKey, e.getMessage()).show();
            // getComponent returns the field passed to the failing check; for a mismatch that is
            // passwordField, not confirmField.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString()
    {
        // Returns the first of the three layoutConstraints strings.
        return layoutConstraints[0];
    }

    private void setLabels()
    {
        urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());
        // The scrolling fields go in the region named by entry 2 and the button row in the region
        // named by entry 1.
        add(new JScrollPane(createFieldsPanel()), layoutConstraints[2]);
        add(createButtonsPanel(), layoutConstraints[1]);
    }

    private JPanel createFieldsPanel()
    {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(urlLabel, urlField);
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        // finish is called only after all four label and field pairs are added.
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonsPanel()
    {
        JPanel panel = UITools.createButtonsPanel(
                new JButton[] { actionButton }, 2);
        // Twelve-pixel top gap separating the button row from the fields above.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * For a one-character input, XORs that character with '0'; longer input is returned as its
     * unchanged char array.
     */
    private static char[] decodeString(String text){
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '0';
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5, so the masks
     * repeat every five characters; for example offset 7 gives 7 % 5 = 2 and mask 126. The result
     * is interned, so equal strings share one instance.
     */
    private static String toXorChars(char[] chars){
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0: mask = 72;
                    break;
                case 1: mask = 89;
                    break;
                case 2: mask = 126;
                    break;
                case 3: mask = 68;
                    break;
                default: mask = 48;
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }

    /**
     * Three strings read by buildLayout as BorderLayout constraints and by toString.
     */
    private static final String[] layoutConstraints;

    static {
        String[] strings = new String[3];
        usernameLabelKey = toXorChars(decodeString(""));
        urlLabelKey = toXorChars(decodeString(""));
        usernameRequiredKey = toXorChars(decodeString(""));
        passwordMismatchKey = toXorChars(decodeString(""));
        titleKey = toXorChars(decodeString(""));
        passwordLabelKey = toXorChars(decodeString(""));
        urlRequiredKey = toXorChars(decodeString(""));
        confirmLabelKey = toXorChars(decodeString(""));
        strings[0] = toXorChars(decodeString(""));
        strings[1] = toXorChars(decodeString(""));
        strings[2] = toXorChars(decodeString(""));
        layoutConstraints = strings;
    }
}
