/*
 * Edits an FTP server configuration as a Swing form. The constructor picks the saved
 * FtpConfiguration, builds one widget per setting, sets the label texts, lays the widgets out with
 * MigLayout inside a scroll pane, and then copies the saved values into the widgets.
 * getConfiguration goes the other way: it builds a fresh FtpConfiguration from the widgets,
 * converting minutes to milliseconds and kilobytes to bytes. updateConfiguration stores that
 * result as the new saved state, so a later loadFields restores it. validateFields checks the
 * redirection address and the port order, and reports a failure through a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.net.PortRange;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Sheet for FtpConfiguration editing.
 *
 * @see com.elrorio.inet.mft.management.descriptors.FtpConfiguration
 */
class FtpConfigPanel extends ContextPanel {

    /**
     * Resource key for the first part of the default welcome message.
     */
    private static final String WELCOME_KEY;

    /**
     * Resource key for the second part of the default welcome message.
     */
    private static final String WELCOME_HINT;

    /**
     * Pattern the redirection IP has to match.
     */
    private static final String REDIRECTION_PATTERN;

    /**
     * Default welcome message area height (in rows).
     */
    private static final int WELCOME_ROWS = 3;

    /**
     * Default welcome message area width (in columns).
     */
    private static final int WELCOME_COLUMNS = 20;

    /**
     * Bytes per Kb
     */
    private final int bytesPerKb = 1024;

    /**
     * The saved configuration
     */
    private FtpConfiguration savedConfiguration;

    /**
     * FTP command connection timeout label.
     */
    private final JLabel commandTimeoutLabel;

    /**
     * FTP command connection timeout spinner.
     */
    private final IntegerSpinner commandTimeoutSpinner;

    /**
     * Command timeout units label.
     */
    private final JLabel commandTimeoutUnitLabel;

    /**
     * FTP data connection timeout label.
     */
    private final JLabel dataTimeoutLabel;

    /**
     * FTP data connection timeout spinner.
     */
    private final IntegerSpinner dataTimeoutSpinner;

    /**
     * Data timeout units label.
     */
    private final JLabel dataTimeoutUnitLabel;

    /**
     * Redirection IP label.
     */
    private final JLabel redirectionIpLabel;

    /**
     * Redirection IP textfield.
     */
    private final JTextField redirectionIpField;

    /**
     * Port range label.
     */
    private final JLabel portRangeLabel;

    /**
     * Port range lower spinner.
     */
    private final PortSpinner lowerPortSpinner;

    /**
     * Port range separator label.
     */
    private final JLabel portRangeDashLabel;

    /**
     * Port range upper spinner.
     */
    private final PortSpinner upperPortSpinner;

    /**
     * Welcome message label.
     */
    private final JLabel welcomeLabel;

    /**
     * Welcome message.
     */
    private final JTextArea welcomeArea;

    /**
     * Cipher suites label.
     */
    private final JLabel cipherSuitesLabel;

    /**
     * Cipher suities panel.
     */
    private final ListPanel cipherSuites;

    /**
     * Command connection client auth box.
     */
    private final JCheckBox commandClientAuthBox;

    /**
     * Data connection client auth box.
     */
    private final JCheckBox dataClientAuthBox;

    /**
     * Block FTP bounce attack checkbox.
     */
    private final JCheckBox blockBounceBox;

    /**
     * Block FTP PASV attack checkbox.
     */
    private final JCheckBox blockPasvBox;

    /**
     * Shutdown SSL box.
     */
    private final JCheckBox shutdownSslBox;

    /**
     * Shutdown Data SSL box.
     */
    private final JCheckBox shutdownDataSslBox;

    /**
     * Checkbox for enabling receive buffer.
     */
    private final JCheckBox receiveBufferCheck;

    /**
     * Spinner for the receive buffer.
     */
    private final IntegerSpinner receiveBufferSpinner;

    /**
     * Receive buffer size units label.
     */
    private final JLabel receiveBufferUnitLabel;

    /**
     * Checkbox for enabling send buffer.
     */
    private final JCheckBox sendBufferCheck;

    /**
     * Spinner for the send buffer.
     */
    private final IntegerSpinner sendBufferSpinner;

    /**
     * Send buffer size units label.
     */
    private final JLabel sendBufferUnitLabel;

    /**
     * Configuration class, resolved from its name on first use.
     */
    static Class configurationClass;

    /**
     * Encoded string constants.
     */
    private static final String[] MESSAGES;

    static {
        // The array is filled index by index below, and every slot from 0 to 31 is assigned before
        // it is published as MESSAGES. The three named constants are also set here because each
        // static final field must be assigned exactly once in an initializer.
        String[] strings = new String[32];
        WELCOME_HINT = decode(prepare(""));
        WELCOME_KEY = decode(prepare(""));
        REDIRECTION_PATTERN = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        // The array is assigned only after all slots are filled, so code reading MESSAGES after
        // class initialization sees the complete table.
        MESSAGES = strings;
    }

    /**
     * Constructor
     *
     * @param context The event context
     * @param configurations The configuration list
     */
    public FtpConfigPanel(EventContext context, Configuration[] configurations) throws Throwable {
        // The inherited context field, read below as this.context by every StringResource and by
        // the load task, comes from ContextPanel.
        super(context);

        // This must run before loadFields at the end of the constructor. selectConfiguration
        // either returns a non-null FtpConfiguration or throws, so savedConfiguration is never
        // null once construction finishes.
        savedConfiguration = selectConfiguration(configurations);

        // This second lookup ignores the passed array and loads through ConfigurationLoadTask. Its
        // result is used only to seed the cipher suite list below. The ternary resolves
        // configurationClass on first use and caches it in the static field for later lookups.
        FtpConfiguration config = (FtpConfiguration)(new ConfigurationLoadTask(this.context).load().findConfiguration(configurationClass == null ? (configurationClass = loadClass(MESSAGES[0])) : configurationClass));

        // 1
        commandTimeoutLabel = new JLabel();
        // Holds the command timeout in whole minutes; getConfiguration and loadFields convert
        // between minutes and milliseconds.
        commandTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        commandTimeoutUnitLabel = new JLabel();

        // 2
        dataTimeoutLabel = new JLabel();
        dataTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        dataTimeoutUnitLabel = new JLabel();

        // 3
        redirectionIpLabel = new JLabel();
        redirectionIpField = new JTextField();

        // 4
        portRangeLabel = new JLabel();
        // 65535 is the highest TCP port number. A lower value of 0 is read by getConfiguration as
        // no port range at all.
        lowerPortSpinner = new PortSpinner(0L, 65535L, 0);
        portRangeDashLabel = new JLabel();
        upperPortSpinner = new PortSpinner(0L, 65535L, 0);

        // 5
        welcomeLabel = new JLabel();
        // The default text joins two resource strings with a space, but loadFields at the end of
        // the constructor replaces it with the saved welcome message.
        welcomeArea = new JTextArea(
                new StringResource(this.context, WELCOME_KEY).toString()+ " " +
                new StringResource(this.context, WELCOME_HINT).toString(),
                WELCOME_ROWS, WELCOME_COLUMNS);

        // 6
        cipherSuitesLabel = new JLabel();
        // The list comes from the configuration loaded in this constructor; which of its suites
        // are selected is set afterwards by loadFields from savedConfiguration.
        cipherSuites = new ListPanel(this.context, config.getCipherSuites());

        // 8
        commandClientAuthBox = new JCheckBox();

        // 9
        dataClientAuthBox = new JCheckBox();

        // 10
        blockBounceBox = new JCheckBox();

        // 11
        blockPasvBox = new JCheckBox();

        // 12
        shutdownSslBox = new JCheckBox("", true);

        // 13
        shutdownDataSslBox = new JCheckBox();

        // 14
        receiveBufferCheck = new JCheckBox();
        // Buffer sizes are entered in kilobytes; getConfiguration multiplies by bytesPerKb to get
        // bytes.
        receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferUnitLabel = new JLabel();
        // The instance is not stored, so whatever link it makes between the checkbox and the
        // spinner is set up entirely by its constructor.
        new EnablingController(receiveBufferCheck, receiveBufferSpinner);

        // 15
        sendBufferCheck = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        sendBufferUnitLabel = new JLabel();
        new EnablingController(sendBufferCheck, sendBufferSpinner);

        // layout them
        initLabels();
        // Runs only after every widget field has been assigned above, because createFormPanel adds
        // each of them to the form.
        layoutPanel();
        // Runs last, so the saved values overwrite every default given to the widgets above, such
        // as the checked state of shutdownSslBox and the welcome text.
        loadFields();
    }

    /**
     * Returns a new FTP configuration.
     *
     * @return FtpConfiguration
     */
    public FtpConfiguration getConfiguration() {
        // A new object is built on each call and savedConfiguration is left untouched; only
        // updateConfiguration stores the result.
        FtpConfiguration configuration = new FtpConfiguration();

        configuration.setWelcomeMessage(welcomeArea.getText());
        configuration.setRedirectionIp(redirectionIpField.getText());

        // Converts minutes to milliseconds: a spinner value of 5 gives 5 * 60 * 1000 = 300000 ms.
        // loadFields divides by 60000 to go back.
        configuration.setCommandConnectionTimeout(commandTimeoutSpinner.getLongValue() * 60L * 1000L);
        configuration.setDataConnectionTimeout(dataTimeoutSpinner.getLongValue() * 60L * 1000L);

        // A lower port of 0 means no range, so no PortRange is set. Otherwise both spinners form
        // the range: for example, 50000 and 50100 give PortRange(50000, 50100).
        if(lowerPortSpinner.getIntValue() != 0) {
            configuration.setPortRange(new PortRange(lowerPortSpinner.getIntValue(), upperPortSpinner.getIntValue()));
        }

        configuration.setShutdownSsl(shutdownSslBox.isSelected());
        configuration.setShutdownDataSsl(shutdownDataSslBox.isSelected());
        configuration.setCommandNeedClientAuth(commandClientAuthBox.isSelected());
        configuration.setDataNeedClientAuth(dataClientAuthBox.isSelected());
        configuration.setBlockBounceAttack(blockBounceBox.isSelected());
        configuration.setBlockPasvAttack(blockPasvBox.isSelected());
        configuration.setCipherSuites(cipherSuites.getSelectedElements());

        // An unchecked box yields null, meaning no size is set. A checked box converts kilobytes
        // to bytes: for example, 128 gives 128 * 1024 = 131072.
        configuration.setReceiveBufferSize(receiveBufferCheck.isSelected() ?
                new Integer(receiveBufferSpinner.getIntValue() * bytesPerKb) :
                null);
        configuration.setSendBufferSize(sendBufferCheck.isSelected() ?
                new Integer(sendBufferSpinner.getIntValue() * bytesPerKb) :
                null);

        return configuration;
    }

    /**
     * Updates the saved configuration
     */
    public void updateConfiguration(){
        // Takes a snapshot of the current widget values, so a later loadFields resets the form to
        // this state instead of the one chosen at construction.
        savedConfiguration = getConfiguration();
    }

    /**
     * Loads the fields with the saved configuration
     */
    public void loadFields(){

        // Integer division truncates: a saved 90000 ms shows as 1 minute, and any value under
        // 60000 ms shows as 0.
        commandTimeoutSpinner.setLongValue(savedConfiguration.getCommandConnectionTimeout() / 60000L);
        dataTimeoutSpinner.setLongValue(
                savedConfiguration.getDataConnectionTimeout() / 60000L);

        redirectionIpField.setText(savedConfiguration.getRedirectionIp());

        // A missing range puts 0 in both spinners, which getConfiguration turns back into no
        // range, so a null range survives a load and save round trip.
        PortRange pr = savedConfiguration.getPortRange();
        lowerPortSpinner.setIntValue(pr != null ? pr.getLowerBound() : 0);
        upperPortSpinner.setIntValue(pr != null ? pr.getUpperBound() : 0);

        welcomeArea.setText(savedConfiguration.getWelcomeMessage());
        commandClientAuthBox.setSelected(savedConfiguration.getCommandNeedClientAuth());
        dataClientAuthBox.setSelected(savedConfiguration.getDataNeedClientAuth());
        blockBounceBox.setSelected(savedConfiguration.getBlockBounceAttack());
        blockPasvBox.setSelected(savedConfiguration.getBlockPasvAttack());
        shutdownSslBox.setSelected(savedConfiguration.getShutdownSsl());
        shutdownDataSslBox.setSelected(savedConfiguration.getShutdownDataSsl());
        cipherSuites.setSelectedElements(savedConfiguration.getCipherSuites());

        // A null size means the option is off: the box is cleared and the spinner falls back to
        // 64. Otherwise bytes are turned back into kilobytes, for example 131072 / 1024 = 128.
        receiveBufferCheck.setSelected(savedConfiguration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue(savedConfiguration.getReceiveBufferSize() != null ?
                savedConfiguration.getReceiveBufferSize().intValue() / bytesPerKb :
                64);
        sendBufferCheck.setSelected(savedConfiguration.getSendBufferSize() != null);
        sendBufferSpinner.setIntValue(savedConfiguration.getSendBufferSize() != null ?
                savedConfiguration.getSendBufferSize().intValue() / bytesPerKb :
                64);
    }

    /**
     * Validates the entered fields
     *
     * @return True if valid, false otherwise
     */
    public boolean validateFields(){
        String text;
        try {
            text = redirectionIpField.getText();
            // An empty address skips the pattern check, so a blank field is accepted. The pattern
            // is compiled on every call and must match the whole text, because matches() is used
            // rather than find().
            if(text.length() > 0) {
                UIAssert.isTrue(Pattern.compile(REDIRECTION_PATTERN).matcher(text).matches(),
                        redirectionIpField, MESSAGES[3]);
            }

            // Equal bounds pass, including the 0 and 0 that stand for no range. A lower 6000 with
            // an upper 5000 fails, and focus goes to the lower spinner.
            UIAssert.isTrue(lowerPortSpinner.getIntValue() <= upperPortSpinner.getIntValue(),
                    lowerPortSpinner, MESSAGES[4]);

            return true;
        } catch (VerificationException ve) {
            // Shows a notification built from the exception's message, moves focus to the
            // component the exception carries, and returns false.
            Notification note = new Notification(context, MESSAGES[2], ve.getMessage(), 0);
            note.show();
            ve.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Returns panel tab header.
     *
     * @return string
     */
    public String toString() {
        // This value is returned directly, not looked up through StringResource as the label texts
        // are.
        return MESSAGES[5];
    }

    /**
     * Tries a matching entry in the passed array first, then a freshly loaded configuration. If
     * both are null, it throws an Exception carrying a decoded message.
     */
    private FtpConfiguration selectConfiguration(Configuration[] configurations) throws Throwable {
        // Finder searches the passed array with a class-equality criterion built from
        // configurationClass; the cast assumes any match is an FtpConfiguration.
        FtpConfiguration config = (FtpConfiguration)(new Finder(
                new ClassEqualityCriterion(configurationClass == null ? (configurationClass =
                        loadClass(MESSAGES[0])) :
                        configurationClass)).find(
                configurations));

        if(config == null) {
            config = (FtpConfiguration)(new ConfigurationLoadTask(context).load().findConfiguration(
                    configurationClass == null ? (configurationClass =
                                    loadClass(MESSAGES[0])) :
                            configurationClass));
        }

        if(config == null) {
            throw new Exception(MESSAGES[1]);
        }

        return config;
    }

    /**
     * Init labels with string resources.
     */
    private void initLabels() {
        // Each text is looked up through StringResource with a decoded key from MESSAGES. The
        // indexes are not in order, so changing a label means following the index used here, not
        // its position in the method.
        commandTimeoutLabel.setText(new StringResource(context, MESSAGES[9]).toString());
        commandTimeoutUnitLabel.setText(new StringResource(context, MESSAGES[14]).toString());
        dataTimeoutLabel.setText(new StringResource(context, MESSAGES[20]).toString());
        dataTimeoutUnitLabel.setText(new StringResource(context, MESSAGES[16]).toString());
        redirectionIpLabel.setText(new StringResource(context, MESSAGES[8]).toString());
        portRangeLabel.setText(new StringResource(context, MESSAGES[23]).toString());
        // The appended space separates the separator text from the upper spinner that follows it.
        portRangeDashLabel.setText(
                new StringBuffer().append(new StringResource(context, MESSAGES[12]).toString()).append(" ").toString());
        welcomeLabel.setText(new StringResource(context, MESSAGES[19]).toString());
        commandClientAuthBox.setText(new StringResource(context, MESSAGES[21]).toString());
        dataClientAuthBox.setText(new StringResource(context, MESSAGES[7]).toString());
        blockBounceBox.setText(new StringResource(context, MESSAGES[6]).toString());
        blockPasvBox.setText(new StringResource(context, MESSAGES[18]).toString());
        shutdownSslBox.setText(new StringResource(context, MESSAGES[11]).toString());
        shutdownDataSslBox.setText(new StringResource(context, MESSAGES[24]).toString());
        cipherSuitesLabel.setText(new StringResource(context, MESSAGES[10]).toString());
        receiveBufferCheck.setText(new StringResource(context, MESSAGES[22]).toString());
        receiveBufferUnitLabel.setText(new StringResource(context, MESSAGES[15]).toString());
        sendBufferCheck.setText(new StringResource(context, MESSAGES[17]).toString());
        sendBufferUnitLabel.setText(new StringResource(context, MESSAGES[13]).toString());
    }

    /**
     * Completes panel layout.
     */
    private void layoutPanel() {
        // layout the panel
        setLayout(new BorderLayout());
        // The form sits in a scroll pane, and the decoded string is passed to BorderLayout as the
        // region constraint.
        add(new JScrollPane(createFormPanel()), MESSAGES[25]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Creates a panel with component layout and returns it.
     */
    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty and the other two come from MESSAGES.
        JPanel formPanel = new JPanel(new MigLayout("", MESSAGES[26], MESSAGES[31]));

        // 1
        formPanel.add(commandTimeoutLabel);
        // MigLayout places components in the order they are added, so rows appear in this
        // sequence, which differs from the construction order (the send buffer comes before the
        // receive buffer here).
        formPanel.add(
                UITools.createPanel(new JComponent[]{commandTimeoutSpinner, commandTimeoutUnitLabel}), MESSAGES[30]);

        // 2
        formPanel.add(dataTimeoutLabel);
        formPanel.add(
                UITools.createPanel(new JComponent[]{dataTimeoutSpinner, dataTimeoutUnitLabel}), MESSAGES[30]);

        // 3
        formPanel.add(sendBufferCheck);
        // In this row the checkbox itself takes the label position, next to the spinner it
        // controls.
        formPanel.add(
                UITools.createPanel(new JComponent[]{sendBufferSpinner, sendBufferUnitLabel}), MESSAGES[30]);

        // 4
        formPanel.add(receiveBufferCheck);
        formPanel.add(
                UITools.createPanel(new JComponent[]{receiveBufferSpinner, receiveBufferUnitLabel}), MESSAGES[30]);

        // 5
        formPanel.add(redirectionIpLabel);
        formPanel.add(redirectionIpField, MESSAGES[28]);

        // 6
        formPanel.add(portRangeLabel);
        // The lower spinner, the separator label and the upper spinner share one panel, so they
        // occupy a single cell.
        formPanel.add(
                UITools.createPanel(new JComponent[]{lowerPortSpinner, portRangeDashLabel, upperPortSpinner}),
                MESSAGES[30]);

        // 7
        formPanel.add(welcomeLabel);
        // The multi-line area gets its own scroll pane inside the form, which is itself scrolled
        // by layoutPanel.
        formPanel.add(new JScrollPane(welcomeArea), MESSAGES[28]);

        // 8
        formPanel.add(cipherSuitesLabel, MESSAGES[30]);
        // The list's own border is removed before it is nested in the form.
        cipherSuites.setBorder(null);
        formPanel.add(cipherSuites, MESSAGES[27]);

        // 9
        formPanel.add(commandClientAuthBox,           MESSAGES[29]);
        // The six option checkboxes all use the same constraint string.
        formPanel.add(dataClientAuthBox,              MESSAGES[29]);
        formPanel.add(blockBounceBox,                 MESSAGES[29]);
        formPanel.add(blockPasvBox,                   MESSAGES[29]);
        formPanel.add(shutdownSslBox,                 MESSAGES[29]);
        formPanel.add(shutdownDataSslBox,             MESSAGES[29]);

        return formPanel;
    }

    /**
     * Resolves a class by name.
     */
    static Class loadClass(String name) {
        // Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original
        // exception as its cause, so callers need no checked-exception handling for the lazy class
        // lookups.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * First step of decoding an encoded string constant.
     */
    private static char[] prepare(String s) {
        // Changes only a one-character input, whose single char is XORed with 0x52; input of any
        // other length is returned unchanged as a char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    /**
     * Second step of decoding an encoded string constant.
     */
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat
        // every five positions: index 0 uses 77, and index 6 uses 105. The result is interned, so
        // equal decoded strings share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
