/*
 * Swing editor for the settings of a database store service: a URL, a user name and a password
 * typed twice, plus a button that runs ServiceStartAction2 against this panel. setDescriptor
 * copies a DBStoreServiceDescriptor into the fields and getDescriptor builds a new one from them,
 * so the descriptor is never held by the panel itself. isCorrect validates the fields and should
 * be called before getDescriptor, because getDescriptor reads the first password field and ignores
 * the confirmation. The static string constants are produced at class load by passing each literal
 * through scramble and then unscramble.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DBStoreServicePanel extends JPanel implements ServiceEditor {
    /**
     * Resource keys and validation messages; the label keys are resolved through StringResource in
     * setLabelTexts, while the messages are passed straight to UIAssert.
     */
    private static final String urlLabelKey = unscramble(scramble(""));
    private static final String usernameLabelKey = unscramble(scramble(""));
    private static final String passwordLabelKey = unscramble(scramble(""));
    private static final String confirmLabelKey = unscramble(scramble(""));
    private static final String titleKey = unscramble(scramble(""));
    private static final String urlRequiredMessage = unscramble(scramble(""));
    private static final String usernameRequiredMessage = unscramble(scramble(""));
    private static final String passwordMismatchMessage = unscramble(scramble(""));

    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JButton testButton;
    
        /**
         * Shared strings: index 0 and 1 are the BorderLayout positions used in buildLayout, and
         * index 2 is returned by toString.
         */
        private static final String[] strings = {
                unscramble(scramble("")), // 0
                unscramble(scramble("")), // 1
                unscramble(scramble(""))             // 2
        };

    /**
     * Every component is created before setLabelTexts and buildLayout run, because both read the
     * final fields; a null context fails the Assert before anything is built.
     */
    public DBStoreServicePanel(EventContext context) {
        super();
        boolean flag = PanelFlags.enabled;
        Assert.notNull(context);
        this.context = context;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        this.testButton = new JButton(new ServiceStartAction2(this.context, this));
        setLabelTexts();
        buildLayout();
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Chains to the basic constructor so the layout exists before setDescriptor fills the fields.
     */
    public DBStoreServicePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    /**
     * Callers should check this before setDescriptor, which casts without checking.
     */
    public boolean supportsDescriptor(ServiceDescriptor descriptor) {
        return descriptor instanceof DBStoreServiceDescriptor;
    }

    /**
     * The password char array from JPasswordField is turned into a String here.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBStoreServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }
    
    /**
     * Throws ClassCastException for any other descriptor type.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor fsDescriptor = (DBStoreServiceDescriptor)descriptor;
        urlField.setText(fsDescriptor.getUrl());
        usernameField.setText(fsDescriptor.getUsername());
        passwordField.setText(fsDescriptor.getPassword());
        // The confirmation field gets the same password, so a freshly loaded descriptor passes the
        // mismatch check in isCorrect.
        confirmField.setText(fsDescriptor.getPassword());
    }

    public void reset() {
    }

    /**
     * Checks run in order and stop at the first failure: an empty URL is reported before an empty
     * user name, and both before a password mismatch.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(urlField, urlRequiredMessage);
            UIAssert.notEmpty(usernameField, usernameRequiredMessage);
            // Arrays.equals compares the two char arrays by content, so two empty passwords count
            // as matching.
            UIAssert.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField,
                passwordMismatchMessage);
            return true;
        }
        catch (VerificationException e) {
            // UIAssert supplies both the message and the failing component through the
            // VerificationException.
            new Notification(context, DBStoreServicePanel.titleKey, e.getMessage()).show();
            // Moves focus to the field that failed so the user can correct it at once.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[2];
    }

    private void setLabelTexts() {
        this.urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        this.usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        this.passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        this.confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
    }

    /**
     * The scrollable form and the button row are placed in the two BorderLayout regions named by
     * strings[1] and strings[0].
     */
    private void buildLayout() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(createFormPanel()), strings[1]);
        this.add(createButtonPanel(), strings[0]);
    }

    private JPanel createFormPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(urlLabel, urlField);
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {testButton}, 2);
        // A 12-pixel top gap separates the button row from the form above it.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }
    
    /**
     * Only a one-character input is altered, its char XORed with 0x6F; empty and longer inputs are
     * returned unchanged as a char array.
     */
    private static char[] scramble(String value) {
        char[] bytes = value.toCharArray();
        int i = 0, len;
        if ((len = bytes.length) == 1) {
            bytes[i] ^= 0x6F;
        }
        return bytes;
    }
    
    // Unmasks the string constants with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        int i = 0, len;
        // The key repeats every five positions; for example, index 7 gives 7 % 5 = 2 and is XORed
        // with 0x39.
        for (; i < (len = chars.length); i++) {
            chars[i] ^= (i % 5) == 0 ? 0xA : (i % 5) == 1 ? 0x1D : (i % 5) == 2 ? 0x39 : (i % 5) == 3 ? 0x68 : 0x6F;
        }
        // Interning makes equal constants share a single String instance.
        return new String(chars).intern();
    }
}
