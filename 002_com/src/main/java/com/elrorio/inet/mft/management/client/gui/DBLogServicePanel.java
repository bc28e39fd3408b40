/*
 * Edits the settings of a database log service: a URL, a user name and a password typed twice,
 * shown in a scrolling form above a single test button. setDescriptor fills all four fields and
 * copies the stored password into both password boxes. getDescriptor builds a new descriptor from
 * the current text on every call. isCorrect checks that the URL and user name are filled and that
 * the two password entries match; it shows the first failure in a notification and moves focus to
 * that field. Label and message texts are resolved through the event context as string resources.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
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

final
class DBLogServicePanel extends JPanel implements ServiceEditor
{
    /**
     * Resource keys for labels and validation messages. Each is run through xorString and interned
     * once when the class loads, then resolved through StringResource each time it is used.
     */
    private static final String urlLabelText = xorString(xorChars(""));
    private static final String usernameLabelText = xorString(xorChars(""));
    private static final String passwordLabelText = xorString(xorChars(""));
    private static final String repeatLabelText = xorString(xorChars(""));
    /**
     * Unlike the other keys, errorTitle is passed to Notification directly and is not resolved
     * through StringResource here.
     */
    private static final String errorTitle = xorString(xorChars(""));
    private static final String urlRequiredText = xorString(xorChars(""));
    private static final String usernameRequiredText = xorString(xorChars(""));
    private static final String passwordMismatchText = xorString(xorChars(""));

    /**
     * Used by the test action and by every StringResource lookup; the constructor rejects null.
     */
    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel repeatLabel;
    private final JPasswordField repeatField;
    /**
     * Wraps a StartServiceAction that receives this panel as its editor.
     */
    protected final JButton testButton;

    /**
     * Creates every label and field before setupLabels and layoutComponents run, because both read
     * them. The URL and user name rows get MarkedLabel; the password rows use plain JLabel.
     */
    public
    DBLogServicePanel(EventContext context)
    {
        super();
        // The shared StartServiceAction counter is read before the action is built. Only when
        // Event.enabled is set is one added to that earlier value and written back.
        int count = StartServiceAction.instanceCount;

        Assert.notNull(context);
        this.context = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        repeatLabel = new JLabel();
        repeatField = new JPasswordField();
        testButton = new JButton(new StartServiceAction(this.context, this));

        setupLabels();
        layoutComponents();

        if (Event.enabled)
        {
            count++;
            StartServiceAction.instanceCount = count;
        }
    }


    /**
     * Chains to the basic constructor so that every component exists before setDescriptor writes
     * into it.
     */
    public
    DBLogServicePanel(EventContext context, DBLogServiceDescriptor descriptor)
    {
        this(context);
        setDescriptor(descriptor);
    }


    /**
     * Tells whether setDescriptor can take this descriptor; null gives false because instanceof is
     * false for null.
     */
    public
    boolean accepts(ServiceDescriptor serviceDescriptor)
    {
        return serviceDescriptor instanceof DBLogServiceDescriptor;
    }


    /**
     * The repeat field is not read here; only isCorrect checks that the two password entries
     * agree.
     */
    public
    ServiceDescriptor getDescriptor()
    {
        return new DBLogServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }


    /**
     * The cast is unchecked, so a descriptor of another type throws ClassCastException; check it
     * with accepts first. The same password goes into both boxes, so a freshly loaded descriptor
     * passes the match check.
     */
    public
    void setDescriptor(ServiceDescriptor serviceDescriptor)
    {
        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor)serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        repeatField.setText(descriptor.getPassword());
    }


    public
    void reset()
    {
        ;
    }


    /**
     * Checks run in the order URL, user name, password match, and the first VerificationException
     * skips the rest. For example, an empty URL together with mismatched passwords shows only the
     * URL message and focuses the URL field. Arrays.equals compares the char arrays, so two empty
     * password boxes count as matching.
     */
    public
    boolean isCorrect()
    {
        try
        {
            UIAssert.notEmpty(urlField, new StringResource(context, urlRequiredText).toString());
            UIAssert.notEmpty(usernameField, new StringResource(context, usernameRequiredText).toString());
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), repeatField.getPassword()),
                                     passwordField,
                                     new StringResource(context, passwordMismatchText).toString());
        }
        catch (VerificationException e)
        {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Returns the first entry of strings as the panel's display text.
     */
    public
    String toString()
    {
        return strings[0];
    }


    //******************************************************************************************************************
    // initialization
    //******************************************************************************************************************

    private
    void setupLabels()
    {
        urlLabel.setText(new StringResource(context, urlLabelText).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        repeatLabel.setText(new StringResource(context, repeatLabelText).toString());
    }

 
    /**
     * strings[2] and strings[1] serve as the BorderLayout constraints for the scrolled form and
     * for the button row.
     */
    private
    void layoutComponents()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strings[2]);
        add(createButtonsPanel(), strings[1]);
    }

 
    /**
     * Rows are added in display order, and finish is called once after the last row, before the
     * border is set.
     */
    private
    JPanel createFieldsPanel()
    {
        StandardPanel pane = new StandardPanel();
        pane.addTextField(urlLabel, urlField);
        pane.addTextField(usernameLabel, usernameField);
        pane.addTextField(passwordLabel, passwordField);
        pane.addTextField(repeatLabel, repeatField);
        pane.finish();
        pane.setBorder(UITools.createRecommendedBorder());
        return pane;
    }


    private
    JPanel createButtonsPanel()
    {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {testButton}, 2);
        // The 12-pixel empty top border separates the button row from the form above it.
        buttonsPanel.setBorder(BorderFactory
                                       .createEmptyBorder(12, 0,
                                                          0, 0));
        return buttonsPanel;
    }

    /**
     * A string of exactly one char is XORed with 74 here and then XORed again in xorString;
     * strings of any other length pass through unchanged as their char array.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 74);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 120, 63, 108 and 42 for
     * remainders 0 to 3, and 74 for remainder 4. Index 6, for example, uses 63. The result is
     * interned, so equal inputs give the same String instance.
     */
    private static String xorString(char[] chars) {
        char[] a;
        int a2 = (a = chars).length;
        for (int i = 0; i < a2; ++i) {
            int n = i % 5;
            int n3 = i;
            int keyChar = 74;
            switch (n) {
                default: {
                    keyChar = 74;
                    break;
                }
                case 0: {
                    keyChar = 120;
                    break;
                }
                case 1: {
                    keyChar = 63;
                    break;
                }
                case 2: {
                    keyChar = 108;
                    break;
                }
                case 3: {
                    keyChar = 42;
                    break;
                }
            }
            a[n3] = (char)(a[n3] ^ keyChar);
        }
        return new String(chars).intern();
    }

    /**
     * Assigned in the static block below. Holds the display text and the two layout constraints.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[3];
        stringArray[0] = xorString(xorChars(""));
        stringArray[1] = xorString(xorChars(""));
        stringArray[2] = xorString(xorChars(""));
        strings = stringArray;
    }
}
