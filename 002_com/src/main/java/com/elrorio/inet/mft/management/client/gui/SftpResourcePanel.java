/*
 * Form for editing an SFTP resource descriptor: name, host, port, timeout, credentials or
 * anonymous access, an optional key, a time-to-live and a log directory, with a button that runs
 * an SFTP test action. The constructor creates every widget first, then sets their texts, wires
 * the checkbox-driven enabling and disabling controllers, and lays out the form; the controllers
 * and layout need all the widgets to exist already. populate copies a descriptor into the widgets
 * and toDescriptor builds a new one from them. isCorrect checks the required fields and reports
 * the first failure in a notification. Timeout and TTL are edited in minutes but stored in
 * milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpResourcePanel extends ContextPanel implements ResourceDescriptorEditor {

    private static final int DEFAULT_PORT = 22;
    /**
     * Converts between minutes in the spinners and milliseconds in the descriptor; writing 60 *
     * 1000L keeps the arithmetic in long.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JCheckBox anonymousCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton browseButton;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseLogButton;
   	private final JCheckBox ttlCheckBox;
   	private final IntegerSpinner ttlSpinner;
   	private final JLabel ttlLabel;
    /**
     * Resource keys and layout constraints, read by index throughout the class. Reordering the
     * entries changes which text or constraint each widget receives.
     */
    private static final String[] labels = {decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};


    public SftpResourcePanel(EventContext context, String[] keys, boolean allowReseed) {
        super(context);
        int count = DebugCounter.counter;
        // The name is editable only when allowReseed is true. The constructor that populates from
        // a descriptor passes false, so an existing resource's name cannot be edited.
        this.nameField.setEditable(allowReseed);
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField(20);
        this.portLabel = new JLabel();
        // The port is limited to 1 through 65535 and starts at 22.
        this.portSpinner = new PortSpinner(1, 0xFFFF, DEFAULT_PORT);
        this.keyCheckBox = new JCheckBox();
        this.keyCombo = new JComboBox(keys);
        // With no keys there is nothing to pick, so both key widgets start disabled. Because
        // populate checks keyCheckBox.isEnabled, a stored key is then never selected.
        if (keys.length == 0) {
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField(20);
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(20);
        this.anonymousCheckBox = new JCheckBox();
        this.anonymousCheckBox.setSelected(false);
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        this.timeoutUnitLabel = new JLabel();
        this.browseButton = new JButton(new SftpTestAction(this.context, this));
        
        this.logDirCheckBox = new JCheckBox();
        this.logDirField = new JTextField(10);
        // The action's text and its character argument, the first character of a second localized
        // string, come from the context. It receives a directory-only chooser and logDirField.
        this.browseLogButton =
            new JButton(
            new BrowseFileAction2(
                new StringResource(this.context, labels[5]).toString(),
                new StringResource(this.context, labels[4]).toString().charAt(0),
                createFileChooser(),
                logDirField));
       	this.ttlCheckBox = new JCheckBox();
       	this.ttlSpinner = new IntegerSpinner(1, 120, 1, 10);
       	this.ttlLabel = new JLabel();
       	// Ties the TTL spinner to its checkbox, as bindControllers does for the key and
       	// log-directory widgets.
       	new EnablingController(ttlCheckBox, ttlSpinner);
        setLabels();
        bindControllers();
        layoutComponents();
        if(Event.tracing) {
            ++count;
    		DebugCounter.counter = count;
		}
    }

    public SftpResourcePanel(EventContext context, String[] keys, SftpResourceDescriptor descriptor) {
        // Chains to the main constructor with allowReseed false, so the name is read-only, and
        // then fills every widget from the descriptor.
        this(context, keys, false);
        populate(descriptor);
    }

    public boolean supports(ResourceDescriptor descriptor) {
        return descriptor instanceof SftpResourceDescriptor;
    }

    public ResourceDescriptor toDescriptor() {
        // When anonymous is selected, username and password are passed as null whatever the fields
        // hold. Timeout and TTL minutes become milliseconds, so a TTL of 10 gives 600000. The key,
        // log directory and TTL are null unless their checkboxes are selected.
        return new SftpResourceDescriptor(
                nameField.getText(), hostField.getText(), portSpinner.getIntValue(), 
                anonymousCheckBox.isSelected() ? null : usernameField.getText(), 
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                anonymousCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
                logDirCheckBox.isSelected() ? logDirField.getText() : null,
				ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
    }

    public void populate(ResourceDescriptor aDescriptor) {
        // The cast throws ClassCastException for any other descriptor type; supports reports
        // whether the cast will succeed.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor)aDescriptor;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
    	if (!descriptor.getUsingCredentials()) {
	    	usernameField.setText(descriptor.getUsername());
	    	passwordField.setText(descriptor.getPassword());
	    	anonymousCheckBox.setSelected(false);
	    	usernameField.setEnabled(true);
	    	passwordField.setEnabled(true);
	    	if (DebugCounter.counter != 0) {
	    		anonymousCheckBox.setSelected(true);
	    	}
        } else {
            anonymousCheckBox.setSelected(true);
	    }
        // Converts milliseconds to minutes by integer division, so 90000 ms shows as 1.
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MILLIS_PER_MINUTE);        
        // A stored key is selected only when the key widgets are enabled and the key is a valid
        // string. Otherwise the checkbox keeps its current state.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(descriptor.getKey());
        }
        String logDirectory = descriptor.getLogDirectory();
        // The checkbox follows whether the stored directory is a valid string, while the text is
        // copied either way.
        logDirCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirField.setText(logDirectory);
        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);
		// With no TTL the spinner shows 1; a TTL of 3600000 ms shows as 60.
		ttlSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1);
        revalidate();
    }

    public boolean isCorrect() {
        // Checks run in this order: name, host, username unless anonymous is selected, and log
        // directory when it is enabled. The first empty field throws, so each call reports at most
        // one problem.
        try {
            UIAssert.notEmpty(nameField, labels[9]);
            UIAssert.notEmpty(hostField, labels[8]);
            if (!anonymousCheckBox.isSelected()) {
                UIAssert.notEmpty(usernameField, labels[10]);
            }
            if (logDirCheckBox.isSelected()) {            
                UIAssert.notEmpty(logDirField, labels[6]);
            }
        } catch (VerificationException e) {
            // Shows the failure message, then moves focus to the component named by the exception
            // before returning false.
            new Notification(context, labels[7], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // Returns labels[2] as it stands, without a StringResource lookup, and independent of the
        // resource's name.
        return labels[2];
    }

    private JFileChooser createFileChooser() {
      JFileChooser fc = new JFileChooser();
      fc.setDialogTitle(new StringResource(context, labels[3]).toString());
      // Only directories can be chosen, because the chooser fills the log-directory field.
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      return fc;
    }

    private void setLabels() {
        nameLabel.setText(new StringResource(context, labels[22]).toString());
        hostLabel.setText(new StringResource(context, labels[12]).toString());
        portLabel.setText(new StringResource(context, labels[16]).toString());
        usernameLabel.setText(new StringResource(context, labels[14]).toString());
        passwordLabel.setText(new StringResource(context, labels[17]).toString());
        timeoutLabel.setText(new StringResource(context, labels[18]).toString());
        timeoutUnitLabel.setText(new StringResource(context, labels[15]).toString());
        anonymousCheckBox.setText(new StringResource(context, labels[13]).toString());
        keyCheckBox.setText(new StringResource(context, labels[20]).toString());
        logDirCheckBox.setText(new StringResource(context, labels[21]).toString());        
        ttlCheckBox.setText(new StringResource(context,labels[19]).toString());
        ttlLabel.setText(new StringResource(context,labels[11]).toString());
    }

    private void bindControllers() {
        JComponent[] components = new JComponent[] {
            usernameField, passwordField, keyCombo
        };
        // Selecting anonymous disables the username, password and key combo. The key and
        // log-directory checkboxes each drive their own widgets.
        new DisablingController(anonymousCheckBox, components);
        new EnablingController(keyCheckBox, keyCombo);
        new EnablingController(logDirCheckBox, logDirField, browseLogButton);
   }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // labels[1] and labels[0] serve as the BorderLayout constraints for the scrolling form and
        // the button row.
        add(new JScrollPane(createFormPanel()), labels[1]);
        add(createButtonPanel(), labels[0]);
    }

    private JPanel createFormPanel() {
        // The MigLayout column and row constraints, like every component constraint below, come
        // from the labels array.
        JPanel panel = new JPanel(new MigLayout("", labels[26], labels[24]));
        panel.add(nameLabel);
        panel.add(nameField, labels[28]);
        panel.add(hostLabel);
        panel.add(hostField, labels[28]);
        panel.add(portLabel);
        panel.add(portSpinner, labels[27]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[] {
            timeoutSpinner, timeoutUnitLabel
        }), labels[23]);
        panel.add(usernameLabel);
        panel.add(usernameField, labels[28]);
        panel.add(passwordLabel);
        panel.add(passwordField, labels[28]);
        panel.add(keyCheckBox);        
        panel.add(keyCombo, labels[27]);
        // A new panel starts with the TTL checkbox selected; populate later sets it from the
        // descriptor's time-to-live.
        ttlCheckBox.setSelected(true);
		panel.add(ttlCheckBox);
		panel.add(UITools.createPanel(new JComponent[] {
			ttlSpinner, ttlLabel
		}),labels[23]);

        panel.add(logDirCheckBox);
        panel.add(logDirField, labels[25]);
        panel.add(browseLogButton, labels[23]);
        panel.add(anonymousCheckBox);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {
            browseButton
        }, 2);
        // Leaves a 12-pixel gap above the test button, matching ServicePanel's button row.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        // A single-character input has that character XOR-ed with 0x5c; input of any other length
        // is returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
