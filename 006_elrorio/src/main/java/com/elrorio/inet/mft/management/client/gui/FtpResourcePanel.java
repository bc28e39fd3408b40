/*
 * A Swing form for viewing and editing one FTP resource descriptor. The constructors build the
 * widgets, take their captions from StringResource lookups, link the checkboxes to the controls
 * they govern, and lay everything out as a scrollable MigLayout field grid with a connect button
 * below it. setResource copies a descriptor into the widgets. getResource builds a new
 * FtpResourceDescriptor from the current widget state, turning minutes into milliseconds.
 * isCorrect checks the required fields and reports the first one that is missing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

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

final class FtpResourcePanel extends ContextPanel implements DescriptorEditor {
    /**
     * Starting value of the port spinner; setResource replaces it with the descriptor's port.
     */
    private static final int defaultPort = 21;
    /**
     * 60,000 ms per minute. The spinners show minutes while descriptors hold milliseconds, so a
     * 5-minute timeout is stored as 300,000.
     */
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;

    private final JLabel titleLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel nameLabel;
    private final JTextField hostField;
    private final JLabel hostLabel;
    private final PortSpinner portSpinner;
    private final JLabel portLabel;
    private final JComboBox connectionTypeBox;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyBox;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox credentialsCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton connectButton;
    private final JCheckBox logCheckBox;
    private final JTextField logField;
    private final JButton browseButton;
    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlLabel;

    /**
     * Resource keys and layout constraints, looked up by position everywhere in this class. Each
     * entry is built once at class initialisation, so reordering entries changes every lookup that
     * uses them.
     */
    private static final String[] strings = {
      fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    , fromXorChars(toXorChars(""))
    };
    /**
     * The TTL spinner runs from 1 to 120 minutes in steps of 1. The minimum is also the value
     * setResource falls back to when a descriptor has no TTL.
     */
    private static final long TTL_SPINNER_MAX_SIZE = 120L;
    private static final long TTL_SPINNER_MIN_SIZE = 1L;
    private static final long TTL_SPINNER_STEP_SIZE = 1L;

    public FtpResourcePanel(EventContext context, String[] keyNames, boolean addingMode) {
        super(context);
        boolean debugFlag = ActionHandlerBase.debugFlag;

        // The name can be typed only when adding. The descriptor-loading constructor passes false,
        // so in that case the name is fixed.
        nameField.setEditable(addingMode);
        nameLabel = new MarkedLabel();
        hostField = new JTextField(20);
        hostLabel = new JLabel();
        // Allowed ports are 1 to 65535, and the spinner starts at 21.
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        portLabel = new JLabel();
        connectionTypeBox = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
        // The first connection type is preselected, so getSelectedItem is not null in getResource
        // unless setResource selects an item the box does not hold.
        connectionTypeBox.setSelectedIndex(0);
        keyCheckBox = new JCheckBox();
        keyBox = new JComboBox(keyNames);
        // With no key names the key controls are disabled. setResource then skips restoring a key,
        // and getResource returns a null key because the checkbox cannot be selected.
        if (keyNames.length == 0) {
            keyCheckBox.setEnabled(false);
            keyBox.setEnabled(false);
        }
        userLabel = new MarkedLabel();
        userField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        // Values are read as minutes: getResource multiplies them by MILLIS_PER_MINUTE.
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();
        passiveCheckBox = new JCheckBox();
        // Passive mode is on by default for a new resource.
        passiveCheckBox.setSelected(true);

        connectButton = new JButton(new ConnectAction(this.context, this));

        logCheckBox = new JCheckBox();
        logField = new JTextField(10);
        // The chooser accepts only directories, and the action is given logField. The second
        // resolved resource must be non-empty, because charAt(0) throws otherwise.
        browseButton = new JButton(new BrowseFileAction2(
          new StringResource(this.context, strings[29]).toString()
        , new StringResource(this.context, strings[30]).toString().charAt(0)
        , createFileChooser()
        , logField));

        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(TTL_SPINNER_MIN_SIZE, TTL_SPINNER_MAX_SIZE, TTL_SPINNER_STEP_SIZE);
        ttlLabel = new JLabel();
        new EnablingController(ttlCheckBox, ttlSpinner);

        initTexts();
        initListeners();
        layoutComponents();

        if (debugFlag) {
            Event.toggleFlag = !Event.toggleFlag;
        }
    }

    /**
     * Opens in edit mode with a read-only name field, then fills every widget from the descriptor.
     */
    public FtpResourcePanel(EventContext context, String[] keyNames, FtpResourceDescriptor descriptor) {
        this(context, keyNames, false);
        setResource(descriptor);
    }

    /**
     * Accepts only FtpResourceDescriptor instances; null gives false through instanceof.
     */
    public boolean containsResource(ResourceDescriptor descriptor) {
        return descriptor instanceof FtpResourceDescriptor;
    }

    /**
     * Does no validation, since isCorrect does the checks. When "credentials" is selected, the
     * username and password are passed as null. Key, log directory and TTL are null unless their
     * checkboxes are selected. A 30-minute TTL becomes a boxed Long of 1,800,000.
     */
    public ResourceDescriptor getResource() {
        return new FtpResourceDescriptor(
          nameField.getText()
        , hostField.getText()
        , portSpinner.getIntValue()
        , connectionTypeBox.getSelectedItem().toString()
        , credentialsCheckBox.isSelected() ? null : userField.getText()
        , credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword())
        , passiveCheckBox.isSelected()
        , credentialsCheckBox.isSelected()
        , timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE
        , keyCheckBox.isSelected() ? keyBox.getSelectedItem().toString() : null
        , logCheckBox.isSelected() ? logField.getText() : null
        , ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null
        );
    }

    public void setResource(ResourceDescriptor resource) {
        // Throws ClassCastException for any other descriptor type; containsResource can check the
        // type first.
        FtpResourceDescriptor desc = (FtpResourceDescriptor)resource;

        nameField.setText(desc.getName());
        hostField.setText(desc.getHost());
        portSpinner.setIntValue(desc.getPort());
        connectionTypeBox.setSelectedItem(desc.getConnectionType());
        passiveCheckBox.setSelected(desc.getPassive());
        if (!desc.getUsingCredentials()) {
            userField.setText(desc.getUsername());
            // These fields are filled only when the descriptor does not use credentials; otherwise
            // their earlier contents stay as they are.
            passwordField.setText(desc.getPassword());
            credentialsCheckBox.setSelected(false);
            userField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ActionHandlerBase.debugFlag) {
               credentialsCheckBox.setSelected(true);
            }
        } else {
            credentialsCheckBox.setSelected(true);
        }
        // Integer division truncates, so a 90,000 ms timeout shows as 1 minute.
        timeoutSpinner.setLongValue(desc.getTimeout() / MILLIS_PER_MINUTE);
        if (keyCheckBox.isEnabled()) {
            // A key that is not a valid string leaves the key checkbox and selection unchanged
            // rather than clearing them.
            if (StringTools.isValidString(desc.getKey())) {
                keyCheckBox.setSelected(true);
                keyBox.setSelectedItem(desc.getKey());
            }
        }
        String directory = desc.getLogDirectory();
        // The checkbox follows whether the directory is valid, but the field receives the
        // directory as given either way.
        logCheckBox.setSelected(StringTools.isValidString(directory));
        logField.setText(directory);
        ttlCheckBox.setSelected(desc.getTimeToLive() != null);
        // A null TTL clears the checkbox and resets the spinner to 1. A TTL of 7,200,000 ms shows
        // as 120.
        ttlSpinner.setLongValue(desc.getTimeToLive() != null ? desc.getTimeToLive().longValue() / MILLIS_PER_MINUTE : TTL_SPINNER_MIN_SIZE);
        revalidate();
    }

    /**
     * Checks run in order: name, host, then username unless credentials are selected, then log
     * directory if logging is on. The first empty field stops the checks, shows a notification
     * with its message, takes focus and gives false. The password is never checked.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(this.nameField, strings[4]);
            UIAssert.notEmpty(this.hostField, strings[2]);
            if (!credentialsCheckBox.isSelected()) {
                UIAssert.notEmpty(this.userField, strings[3]);
            }
            if (this.logCheckBox.isSelected()) {
                UIAssert.notEmpty(this.logField, strings[1]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, strings[0], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[28];
    }

    /**
     * Limits selection to directories, to match the log directory field it fills.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, strings[31]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void initTexts() {
        titleLabel.setText(new StringResource(this.context, strings[20]).toString());
        nameLabel.setText(new StringResource(this.context, strings[15]).toString());
        hostLabel.setText(new StringResource(this.context, strings[26]).toString());
        portLabel.setText(new StringResource(this.context, strings[24]).toString());
        userLabel.setText(new StringResource(this.context, strings[25]).toString());
        passwordLabel.setText(new StringResource(this.context, strings[27]).toString());
        timeoutLabel.setText(new StringResource(this.context, strings[22]).toString());
        timeoutUnitLabel.setText(new StringResource(this.context, strings[18]).toString());
        credentialsCheckBox.setText(new StringResource(this.context, strings[19]).toString());
        keyCheckBox.setText(new StringResource(this.context, strings[17]).toString());
        passiveCheckBox.setText(new StringResource(this.context, strings[16]).toString());
        logCheckBox.setText(new StringResource(this.context, strings[23]).toString());
        ttlCheckBox.setText(new StringResource(this.context, strings[14]).toString());
        ttlLabel.setText(new StringResource(this.context, strings[21]).toString());
    }

    private void initListeners() {
        // The credentials checkbox controls both the username and password fields through a
        // DisablingController registered as its change listener.
        credentialsCheckBox.addChangeListener(new DisablingController(this.credentialsCheckBox, new JComponent[]{
          this.userField
        , this.passwordField
        }));
        new EnablingController(keyCheckBox, keyBox);
        // One checkbox governs both the log field and its browse button.
        new EnablingController(logCheckBox, logField, browseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The field grid is wrapped in a scroll pane so it stays reachable when the panel is
        // small. Region names come from the strings table.
        add(new JScrollPane(createFieldsPanel()), strings[13]);
        add(createButtonPanel(), strings[12]);
    }

    /**
     * MigLayout places components in the order they are added, so reordering these add calls moves
     * widgets in the grid.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[11], strings[8]));
        fieldsPanel.add(titleLabel);

        fieldsPanel.add(nameField, strings[9]);
        fieldsPanel.add(nameLabel);

        fieldsPanel.add(hostField, strings[9]);
        fieldsPanel.add(hostLabel);

        fieldsPanel.add(portSpinner, strings[6]);
        fieldsPanel.add(portLabel);

        fieldsPanel.add(connectionTypeBox, strings[6]);
        fieldsPanel.add(timeoutLabel);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{
          timeoutSpinner
        , timeoutUnitLabel
        }), strings[7]);

        fieldsPanel.add(userLabel);
        fieldsPanel.add(userField, strings[9]);

        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[9]);

        fieldsPanel.add(keyCheckBox);
        fieldsPanel.add(keyBox, strings[6]);

        fieldsPanel.add(ttlCheckBox);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{
          ttlSpinner
        , ttlLabel
        }), strings[7]);

        fieldsPanel.add(logCheckBox);
        fieldsPanel.add(logField, strings[10]);
        fieldsPanel.add(browseButton, strings[7]);

        fieldsPanel.add(credentialsCheckBox, strings[5]);

        fieldsPanel.add(passiveCheckBox, strings[5]);

        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{
          connectButton
        }, 2);
        // A 12-pixel top gap separates the connect button from the field grid.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Alters only one-character input, XORing it with 0x55. Longer strings come back as their
     * plain char array.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // The key repeats every five characters, so index 7 uses key position 2. The array
            // passed in is changed in place.
            chars[i] = (char)((char)chars[i] ^ "\u007F\u0017t,U".charAt(i % 5));
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }
}
