/*
 * Editor panel for one FTP resource. The constructor builds the Swing fields and labels them,
 * links check boxes to the fields they control, and lays everything out in a scrolling MigLayout
 * grid next to a button panel. getDescriptor reads the fields into a new FtpResourceDescriptor and
 * turns minute spinners into milliseconds. setDescriptor does the reverse and divides millisecond
 * values back into minutes. isCorrect checks the required text fields and, on the first empty one,
 * shows a notification and moves focus there. Label texts, messages and layout constraints come
 * from the static strings table, mostly resolved through StringResource against the panel's event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;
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

final class FtpResourcePanel extends ContextPanel implements ResourceEditor{
    /**
     * Starting value of the port spinner on a new panel; setDescriptor replaces it with the
     * descriptor's port.
     */
    private static final int DEFAULT_PORT = 21;
    /**
     * Milliseconds per minute: the timeout and time-to-live spinners show minutes while
     * descriptors hold milliseconds, so a 5-minute timeout is stored as 300000.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel connectionTypeLabel;
    private final JComboBox connectionTypeCombo;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox useCredentialsCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton verifyButton;

    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;

    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlLabel;
    /**
     * Table read by index all through the class: some entries go to StringResource, others serve
     * as MigLayout or BorderLayout constraints, assertion arguments or the notification title;
     * each entry passes through encodeChars and then decodeChars when the class is initialized.
     */
    private static final String[] strings = {decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars(""))
    };


    /**
     * nameEditable decides whether the name can be typed; the descriptor constructor passes false,
     * so an existing resource keeps its name. keys fills the key combo, and an empty array
     * disables both key controls, so the key box cannot be ticked and getDescriptor never reads a
     * selection from an empty combo.
     */
    public FtpResourcePanel(EventContext context, String[] keys, boolean nameEditable){
        super(context);

        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        nameField.setEditable(nameEditable);

        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);

        portLabel = new JLabel();
        // Port is limited to 1..65535 and starts at DEFAULT_PORT.
        portSpinner = new PortSpinner((long) 1, (long) 65535,DEFAULT_PORT);

        connectionTypeLabel = new JLabel();
        connectionTypeCombo = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
        // Selecting index 0 gives getDescriptor a connection type even if the user never touches
        // the combo.
        connectionTypeCombo.setSelectedIndex(0);

        keyCheckBox = new JCheckBox();
        keyCombo = new JComboBox(keys);
        if (keys.length == 0){
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        useCredentialsCheckBox = new JCheckBox();
        // Unchecked by default, so username and password are sent by getDescriptor and required by
        // isCorrect.
        useCredentialsCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();

        passiveCheckBox = new JCheckBox();
        // Passive mode is on for new resources until setDescriptor loads a stored value.
        passiveCheckBox.setSelected(true);

        verifyButton = new JButton(new TransferAction(this.context, this));

        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);

        // The browse action gets a resolved label, a single character taken from a second resource
        // (charAt(0) throws if that resource resolves to an empty string), the directory chooser
        // and the field it works with.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context,strings[5]).toString(),
                new StringResource(this.context, strings[6]).toString().charAt(0),
                createFileChooser(), logDirectoryField));
        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner((long) 1, (long) 120, 1L, 10L);
        ttlLabel = new JLabel();

        new EnablingController(ttlCheckBox, ttlSpinner);

        // initControllers runs before layoutPanel, so the ttlCheckBox tick inside
        // createFieldsPanel happens after every controller is registered.
        initLabels();
        initControllers();
        layoutPanel();
        if (EventContextHolder.counter != 0) {
            Event.toggled = !Event.toggled;
        }
    }

    /**
     * Builds the panel with the name locked, then loads every field from descriptor through
     * setDescriptor.
     */
    public FtpResourcePanel(EventContext context, String[] keys, FtpResourceDescriptor descriptor){
        this(context, keys, false);
        setDescriptor(descriptor);
    }


    /**
     * setDescriptor casts without checking, so callers should only pass descriptors this test
     * accepts.
     */
    public boolean isSupported(ResourceDescriptor descriptor) {
        return descriptor instanceof FtpResourceDescriptor;
    }


    /**
     * Builds a new descriptor from the current fields on each call. With the credentials box
     * ticked, username and password go in as null. Minutes become milliseconds, so a timeout of 2
     * gives 120000. Key, log directory and TTL are null unless their boxes are ticked, and a
     * ticked TTL of 10 becomes Long 600000.
     */
    public ResourceDescriptor getDescriptor(){
        return new FtpResourceDescriptor(nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                connectionTypeCombo.getSelectedItem().toString(),
                useCredentialsCheckBox.isSelected() ? null : usernameField.getText(), // if flag set, username is null
                useCredentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(),
                useCredentialsCheckBox.isSelected(), // if flag is set, saving as using credential from request
                timeoutSpinner.getLongValue() * MINUTE_MILLIS,
                keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
                ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MINUTE_MILLIS) : null);
    }


    /**
     * Integer division by MINUTE_MILLIS drops remainders, so a stored timeout of 90000 ms shows as
     * 1 minute and is saved back as 60000. A missing TTL unticks its box and resets the spinner to
     * 1.
     */
    public void setDescriptor(ResourceDescriptor resource){
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor)resource;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        connectionTypeCombo.setSelectedItem(descriptor.getConnectionType());
        passiveCheckBox.setSelected(descriptor.getPassive());
        // Stored username and password are loaded and their fields enabled only when the
        // descriptor does not use request credentials; otherwise only the box is ticked and the
        // fields keep whatever text they had.
        if (!descriptor.getUsingCredentials()){
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            useCredentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (EventContextHolder.counter != 0) {
                useCredentialsCheckBox.setSelected(true);
            }
        } else{
            useCredentialsCheckBox.setSelected(true);
        }
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MINUTE_MILLIS);
        // The key is restored only when the key controls are enabled (keys was not empty) and the
        // descriptor holds a valid key string; otherwise the key box keeps its earlier state.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey())) {
             keyCheckBox.setSelected(true);
             keyCombo.setSelectedItem(descriptor.getKey());
        }

        String logDirectory = descriptor.getLogDirectory();
        // The box is ticked only for a valid string, but the field text is set either way.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);
        ttlSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue() / MINUTE_MILLIS : 1);
        revalidate();
    }


    /**
     * Checks name, then host, then username (only while the credentials box is unticked), then log
     * directory (only while its box is ticked). The first empty field raises
     * VerificationException, whose message is shown in a notification and whose component receives
     * focus, and false is returned. Port, timeout, key and TTL are not checked here.
     */
    public boolean isCorrect(){
        try{
            UIAssert.notEmpty(nameField,strings[3]);
            UIAssert.notEmpty(hostField,strings[2]);
            if(!useCredentialsCheckBox.isSelected()){
                UIAssert.notEmpty(usernameField,strings[1]);
            }
            if(logDirectoryCheckBox.isSelected()){
                UIAssert.notEmpty(logDirectoryField, strings[4]);
            }
            return true;
        } catch(VerificationException e){
            new Notification(context,strings[0],e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }


    /**
     * Returns a table entry as it is, without the StringResource lookup the labels use.
     */
    public String toString(){
        return strings[7];
    }


    /**
     * Limited to directories because it is handed to the browse action together with
     * logDirectoryField.
     */
    private JFileChooser createFileChooser(){
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, strings[8]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabels(){
        nameLabel.setText(new StringResource(this.context, strings[22]).toString());
        hostLabel.setText(new StringResource(this.context, strings[25]).toString());
        portLabel.setText(new StringResource(this.context, strings[23]).toString());
        connectionTypeLabel.setText(new StringResource(this.context, strings[24]).toString());
        usernameLabel.setText(new StringResource(this.context, strings[30]).toString());
        passwordLabel.setText(new StringResource(this.context, strings[19]).toString());
        timeoutLabel.setText(new StringResource(this.context, strings[20]).toString());
        timeoutUnitLabel.setText(new StringResource(this.context, strings[31]).toString());
        useCredentialsCheckBox.setText(new StringResource(this.context, strings[29]).toString());
        keyCheckBox.setText(new StringResource(this.context, strings[21]).toString());
        passiveCheckBox.setText(new StringResource(this.context, strings[26]).toString());
        logDirectoryCheckBox.setText(new StringResource(this.context, strings[27]).toString());
        ttlCheckBox.setText(new StringResource(this.context,strings[18]).toString());
        ttlLabel.setText(new StringResource(this.context,strings[28]).toString());
    }

    private void initControllers(){
        // The credentials box drives username and password through a DisablingController, while
        // the key and log-directory boxes use EnablingController; setDescriptor also enables the
        // two credential fields directly when it loads stored credentials.
        new DisablingController(useCredentialsCheckBox, new JComponent[] {usernameField, passwordField});

        new EnablingController(keyCheckBox,keyCombo);
        new EnablingController(logDirectoryCheckBox, logDirectoryField, browseButton);
    }

    private void layoutPanel(){
        setLayout(new BorderLayout());
        // The scrolling fields panel and the button panel each go into a BorderLayout region named
        // by a table entry.
        add(new JScrollPane(createFieldsPanel()),strings[17]);
        add(createButtonPanel(), strings[16]);
    }

    private JPanel createFieldsPanel(){
        // Components are added label first, then field, in row order; the table's MigLayout
        // constraints decide where each one is placed.
        JPanel panel = new JPanel(new MigLayout("", strings[9], strings[10]));
        panel.add(nameLabel);
        panel.add(nameField,strings[13]);
        panel.add(hostLabel);
        panel.add(hostField,strings[13]);
        panel.add(portLabel);
        panel.add(portSpinner,strings[11]);
        panel.add(connectionTypeLabel);
        panel.add(connectionTypeCombo,strings[11]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitLabel}), strings[14]);
        panel.add(usernameLabel);
        panel.add(usernameField,strings[13]);
        panel.add(passwordLabel);
        panel.add(passwordField,strings[13]);
        panel.add(keyCheckBox);
        panel.add(keyCombo,strings[11]);
        // A new panel starts with TTL ticked; the descriptor constructor later sets the box from
        // the descriptor's time-to-live.
        ttlCheckBox.setSelected(true);
        panel.add(ttlCheckBox);        
        panel.add(UITools.createPanel(new JComponent[]{ttlSpinner, ttlLabel}),strings[14]);        
        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField,strings[12]);
        panel.add(browseButton,strings[14]);
        panel.add(useCredentialsCheckBox, strings[15]);
        panel.add(passiveCheckBox, strings[15]);
        return panel;
    }

    private JPanel createButtonPanel(){
        // The verify button alone, with a 12-pixel top gap separating it from the fields.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{verifyButton},2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * XORs the character of a one-character string with a fixed constant and leaves longer
     * strings' characters unchanged; decodeChars then applies its own key to the result.
     */
    private static char[] encodeChars( final String string )
    {
        char[] chars = string.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= (char) 112;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeChars( final char[] chars )
    {
        char[] value = chars;
        // Changes the passed array in place before turning it into an interned string.
        for (int i = 0, size = (value = chars).length; i < size; i++) {
            value[i] ^= (char) ((i % 5) > 2 ? ((i % 5) > 3 ? 112 : 5) : ((i % 5) > 1 ? 120 : ((i % 5) > 0 ? 68 : 82)));
        }
        return new String(value).intern();
    }
}
