/*
 * Builds a Swing panel that edits one FtpConfiguration, mapping each of its settings to a spinner,
 * text field, checkbox or list. The constructor finds the configuration to edit, creates every
 * control, sets their texts, lays them out and then copies the configuration into them with
 * loadFields. buildConfiguration does the reverse and produces a fresh FtpConfiguration from the
 * controls. validateFields checks the redirection IP and the port range and shows an error
 * notification on the first failure. Timeouts are shown in minutes and buffers in kilobytes, while
 * the configuration holds milliseconds and bytes, so loading and building convert in opposite
 * directions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * This class implements the GUI for configuring an FtpConfiguration object.
 */
class FtpConfigurationPanel extends ContextPanel {
  /**
   * Resource keys and a regular expression, filled in by the static initializer before any
   * instance exists.
   */
  private static final String welcomeMessageKey;
  private static final String welcomeMessageSuffixKey;
  private static final String redirectionIpPattern;
  private static final int welcomeColumns = 20;
  private static final int welcomeRows = 3;

  /**
   * Factor between the buffer spinners, which count kilobytes, and the configuration's buffer
   * sizes, which are in bytes.
   */
  private final int kilobyte = 1024;

  /**
   * Configuration shown by loadFields; it starts as the one found in the constructor and is
   * replaced by applyConfiguration.
   */
  private FtpConfiguration configuration;

  private final JLabel commandTimeoutLabel;
  private final IntegerSpinner commandTimeoutSpinner;
  private final JLabel commandTimeoutUnitLabel;
  private final JLabel dataTimeoutLabel;
  private final IntegerSpinner dataTimeoutSpinner;
  private final JLabel dataTimeoutUnitLabel;
  private final JLabel redirectionIpLabel;
  private final JTextField redirectionIpField;
  private final JLabel portRangeLabel;
  private final PortSpinner portRangeLowerSpinner;
  private final JLabel portRangeSeparatorLabel;
  private final PortSpinner portRangeUpperSpinner;
  private final JLabel welcomeMessageLabel;
  private final JTextArea welcomeMessageArea;
  private final JLabel cipherSuitesLabel;
  private final ListPanel cipherSuitesPanel;
  private final JCheckBox commandClientAuthCheckBox;
  private final JCheckBox dataClientAuthCheckBox;
  private final JCheckBox blockBounceAttackCheckBox;
  private final JCheckBox blockPasvAttackCheckBox;
  private final JCheckBox shutdownSslCheckBox;
  private final JCheckBox shutdownDataSslCheckBox;
  private final JCheckBox receiveBufferCheckBox;
  private final IntegerSpinner receiveBufferSpinner;
  private final JLabel receiveBufferLabel;
  private final JCheckBox sendBufferCheckBox;
  private final IntegerSpinner sendBufferSpinner;
  private final JLabel sendBufferLabel;

  /**
   * Class cache shared by the constructor and findConfiguration; it is loaded from stringTable[0]
   * on first use and reused afterwards.
   */
  static Class ftpConfigurationClass;
  /**
   * Thirty-two resource keys, layout constraints and messages, read by index throughout the class.
   */
  private static final String[] stringTable;

  static {
    // Runs once, when the class is initialized, so every table entry exists before a constructor
    // or loadClass call can index it.
    String[] strings = new String[32];
    welcomeMessageKey = decodeStrings(toXorChars(""));
    welcomeMessageSuffixKey = decodeStrings(toXorChars(""));
    redirectionIpPattern = decodeStrings(toXorChars(""));
    strings[0] = decodeStrings(toXorChars(""));
    strings[1] = decodeStrings(toXorChars(""));
    strings[2] = decodeStrings(toXorChars(""));
    strings[3] = decodeStrings(toXorChars(""));
    strings[4] = decodeStrings(toXorChars(""));
    strings[5] = decodeStrings(toXorChars(""));
    strings[6] = decodeStrings(toXorChars(""));
    strings[7] = decodeStrings(toXorChars(""));
    strings[8] = decodeStrings(toXorChars(""));
    strings[9] = decodeStrings(toXorChars(""));
    strings[10] = decodeStrings(toXorChars(""));
    strings[11] = decodeStrings(toXorChars(""));
    strings[12] = decodeStrings(toXorChars(""));
    strings[13] = decodeStrings(toXorChars(""));
    strings[14] = decodeStrings(toXorChars(""));
    strings[15] = decodeStrings(toXorChars(""));
    strings[16] = decodeStrings(toXorChars(""));
    strings[17] = decodeStrings(toXorChars(""));
    strings[18] = decodeStrings(toXorChars(""));
    strings[19] = decodeStrings(toXorChars(""));
    strings[20] = decodeStrings(toXorChars(""));
    strings[21] = decodeStrings(toXorChars(""));
    strings[22] = decodeStrings(toXorChars(""));
    strings[23] = decodeStrings(toXorChars(""));
    strings[24] = decodeStrings(toXorChars(""));
    strings[25] = decodeStrings(toXorChars(""));
    strings[26] = decodeStrings(toXorChars(""));
    strings[27] = decodeStrings(toXorChars(""));
    strings[28] = decodeStrings(toXorChars(""));
    strings[29] = decodeStrings(toXorChars(""));
    strings[30] = decodeStrings(toXorChars(""));
    strings[31] = decodeStrings(toXorChars(""));
    stringTable = strings;
  }

  /**
   * Creates the panel.
   *
   * @param context the EventContext of the application.
   * @param configurations an array of configurations (for FTP only the
   * FtpConfiguration object is used).
   *
   * @throws Throwable if no FtpConfiguration can be found.
   */
  public FtpConfigurationPanel(EventContext context,
    Configuration[] configurations) throws Throwable {
    super(context);
    this.configuration = findConfiguration(configurations);
    // A second lookup, separate from findConfiguration, whose configuration only supplies the
    // cipher suites offered in the list; the edited configuration provides which of them are
    // selected.
    FtpConfiguration serviceDescriptorConfiguration = (FtpConfiguration)new
      ServiceDescriptorRequest(this.context).loadConfigurations().
      findConfiguration(ftpConfigurationClass == null ?
      (ftpConfigurationClass = loadClass(stringTable[0])) : ftpConfigurationClass);
    this.commandTimeoutLabel = new JLabel();
    // Values here are minutes, because buildConfiguration multiplies by 60000 and loadFields
    // divides by it.
    this.commandTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
    this.commandTimeoutUnitLabel = new JLabel();
    this.dataTimeoutLabel = new JLabel();
    this.dataTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
    this.dataTimeoutUnitLabel = new JLabel();
    this.redirectionIpLabel = new JLabel();
    this.redirectionIpField = new JTextField();
    this.portRangeLabel = new JLabel();
    // Both port spinners are bounded by the TCP port range 0 to 65535; a lower value of 0 means no
    // port range.
    this.portRangeLowerSpinner = new PortSpinner(0L, 65535L, 0);
    this.portRangeSeparatorLabel = new JLabel();
    this.portRangeUpperSpinner = new PortSpinner(0L, 65535L, 0);
    this.welcomeMessageLabel = new JLabel();
    // Initial text joins two resource strings with a space, but loadFields replaces it with the
    // configuration's welcome message before the constructor returns.
    this.welcomeMessageArea = new JTextArea(
      new StringResource(this.context, welcomeMessageKey) + " " +
      new StringResource(this.context, welcomeMessageSuffixKey), welcomeRows,
      welcomeColumns);
    this.cipherSuitesLabel = new JLabel();
    // The list offers the suites of the service descriptor's configuration, not those of the
    // edited one.
    this.cipherSuitesPanel = new ListPanel(this.context,
      serviceDescriptorConfiguration.getCipherSuites());
    // Created only for its effect on the list; no reference is kept, as with the
    // EnablingController objects below.
    new MinimumSelectionListener(this.cipherSuitesPanel.getList(), this.context);
    this.commandClientAuthCheckBox = new JCheckBox();
    this.dataClientAuthCheckBox = new JCheckBox();
    this.blockBounceAttackCheckBox = new JCheckBox();
    this.blockPasvAttackCheckBox = new JCheckBox();
    // Starts selected, but loadFields overwrites this with the configuration's value.
    this.shutdownSslCheckBox = new JCheckBox("", true);
    this.shutdownDataSslCheckBox = new JCheckBox();
    this.receiveBufferCheckBox = new JCheckBox();
    // Spinner values are kilobytes; buildConfiguration multiplies them by the kilobyte field.
    this.receiveBufferSpinner = new IntegerSpinner(64L, this.kilobyte, 64L);
    this.receiveBufferLabel = new JLabel();
    new EnablingController(this.receiveBufferCheckBox,
      this.receiveBufferSpinner);
    this.sendBufferCheckBox = new JCheckBox();
    this.sendBufferSpinner = new IntegerSpinner(64L, this.kilobyte, 64L);
    this.sendBufferLabel = new JLabel();
    new EnablingController(this.sendBufferCheckBox, this.sendBufferSpinner);
    // Order matters: labels need the controls built, and loadFields needs both this.configuration
    // and the cipher suite list to exist.
    setLabelTexts();
    initLayout();
    loadFields();
  }

  /**
   * This method builds a new instance of the edited FtpConfiguration object
   * from values set in the GUI.
   *
   * @return The edited FtpConfiguration object.
   */
  public FtpConfiguration buildConfiguration() {
    // Builds a new object rather than changing this.configuration; it does not validate, so a
    // reversed port range is passed through as entered unless validateFields was checked first.
    FtpConfiguration result = new FtpConfiguration();
    result.setWelcomeMessage(this.welcomeMessageArea.getText());
    result.setRedirectionIp(this.redirectionIpField.getText());
    // Minutes become milliseconds, for example 5 becomes 300000.
    result.setCommandConnectionTimeout(
      this.commandTimeoutSpinner.getLongValue() * 60000);
    result.setDataConnectionTimeout(
      this.dataTimeoutSpinner.getLongValue() * 60000);
    // With a lower bound of 0 no PortRange is set and the upper spinner is ignored, so 0 and 5000
    // yield no range at all.
    if (this.portRangeLowerSpinner.getIntValue() != 0) {
      result.setPortRange(new PortRange(this.portRangeLowerSpinner.getIntValue(),
        this.portRangeUpperSpinner.getIntValue()));
    }
    result.setShutdownSsl(this.shutdownSslCheckBox.isSelected());
    result.setShutdownDataSsl(this.shutdownDataSslCheckBox.isSelected());
    result.setCommandNeedClientAuth(this.commandClientAuthCheckBox.isSelected());
    result.setDataNeedClientAuth(this.dataClientAuthCheckBox.isSelected());
    result.setBlockBounceAttack(this.blockBounceAttackCheckBox.isSelected());
    result.setBlockPasvAttack(this.blockPasvAttackCheckBox.isSelected());
    result.setCipherSuites(this.cipherSuitesPanel.getSelectedElements());
    // An unchecked box gives null, meaning no buffer size; a checked box with 64 gives 64 × 1024 =
    // 65536 bytes.
    result.setReceiveBufferSize(this.receiveBufferCheckBox.isSelected() ?
      new Integer(this.receiveBufferSpinner.getIntValue() * this.kilobyte) : null);
    result.setSendBufferSize(this.sendBufferCheckBox.isSelected() ?
      new Integer(this.sendBufferSpinner.getIntValue() * this.kilobyte) : null);
    return result;
  }

  /**
   * This method updates internal configuration values.
   */
  public void applyConfiguration() {
    // After this, loadFields reloads the controls from the newly built values.
    this.configuration = buildConfiguration();
  }

  /**
   * This method assigns configuration values to their respective GUI
   * elements.
   */
  public void loadFields() {
    // Integer division drops partial minutes, so 90000 ms is shown as 1 minute.
    this.commandTimeoutSpinner.setLongValue(
      this.configuration.getCommandConnectionTimeout() / 60000);
    this.dataTimeoutSpinner.setLongValue(
      this.configuration.getDataConnectionTimeout() / 60000);
    this.redirectionIpField.setText(this.configuration.getRedirectionIp());
    PortRange range = this.configuration.getPortRange();
    // A missing range puts both spinners at 0, which buildConfiguration reads back as no range.
    this.portRangeLowerSpinner.setIntValue(range != null ?
      range.getLowerBound() : 0);
    this.portRangeUpperSpinner.setIntValue(range != null ?
      range.getUpperBound() : 0);
    this.welcomeMessageArea.setText(this.configuration.getWelcomeMessage());
    this.commandClientAuthCheckBox.setSelected(
      this.configuration.getCommandNeedClientAuth());
    this.dataClientAuthCheckBox.setSelected(
      this.configuration.getDataNeedClientAuth());
    this.blockBounceAttackCheckBox.setSelected(
      this.configuration.getBlockBounceAttack());
    this.blockPasvAttackCheckBox.setSelected(
      this.configuration.getBlockPasvAttack());
    this.shutdownSslCheckBox.setSelected(this.configuration.getShutdownSsl());
    this.shutdownDataSslCheckBox.setSelected(
      this.configuration.getShutdownDataSsl());
    this.cipherSuitesPanel.setSelectedElements(
      this.configuration.getCipherSuites());
    this.receiveBufferCheckBox.setSelected(
      this.configuration.getReceiveBufferSize() != null);
    // Bytes become kilobytes with truncation, so 100000 bytes shows as 97; a null size shows 64
    // with the box unchecked.
    this.receiveBufferSpinner.setIntValue(
      this.configuration.getReceiveBufferSize() != null ?
      this.configuration.getReceiveBufferSize().intValue() / this.kilobyte :
      64);
    this.sendBufferCheckBox.setSelected(
      this.configuration.getSendBufferSize() != null);
    this.sendBufferSpinner.setIntValue(
      this.configuration.getSendBufferSize() != null ?
      this.configuration.getSendBufferSize().intValue() / this.kilobyte : 64);
  }

  /**
   * This method verifies that both the port range numbers and the redirection IP
   * are valid.  If not a message is issued to notify the user and the method
   * returns <code>false</code>.
   * @return A boolean indicating whether or not both the port range numbers and
   * the redirection IP are valid.
   */
  public boolean validateFields() {
    // An empty field is allowed and skips the pattern check.
    String ip = this.redirectionIpField.getText();
    try {
      if (ip.length() > 0) {
        // The pattern is compiled on every call and must match the whole text, not just a part of
        // it.
        UIAssert.isTrue(Pattern.compile(redirectionIpPattern).
          matcher(ip).matches(), this.redirectionIpField, stringTable[22]);
      }
      // Equal bounds pass, and 0 to 0 passes as the no-range case.
      UIAssert.isTrue(this.portRangeLowerSpinner.getIntValue() <=
        this.portRangeUpperSpinner.getIntValue(),
        this.portRangeLowerSpinner, stringTable[23]);
    }
    catch (VerificationException e) {
      // The first failed check throws, so only one message is shown and focus moves to the
      // component carried by the exception.
      new Notification(this.context, stringTable[21],
        e.getMessage(), JOptionPane.ERROR_MESSAGE).show();
      e.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Returns a fixed text from the string table, not anything derived from the configuration
   * values.
   */
  public String toString() {
    return stringTable[24];
  }

  /**
   * Searches the given array for an object of the FTP configuration class; if none is there it
   * asks the service descriptors, and if that also fails it throws, which aborts the constructor.
   */
  private FtpConfiguration findConfiguration(Configuration[] configurations) throws
    Throwable {
    FtpConfiguration result = (FtpConfiguration)new ObjectFinder(new
      ClassEqualityCriterion(ftpConfigurationClass == null ?
      (ftpConfigurationClass = loadClass(stringTable[0])) : ftpConfigurationClass)).find(configurations);
    if (result == null) {
      result = (FtpConfiguration)new ServiceDescriptorRequest(this.context).
        loadConfigurations().findConfiguration(ftpConfigurationClass == null ?
        (ftpConfigurationClass = loadClass(stringTable[0])) : ftpConfigurationClass);
    }
    if (result == null) {
      throw new Exception(stringTable[25]);
    }
    return result;
  }

  private void setLabelTexts() {
    this.commandTimeoutLabel.setText(new StringResource(this.context,
      stringTable[2]).toString());
    this.commandTimeoutUnitLabel.setText(new StringResource(this.context,
      stringTable[6]).toString());
    this.dataTimeoutLabel.setText(new StringResource(this.context,
      stringTable[11]).toString());
    this.dataTimeoutUnitLabel.setText(new StringResource(this.context,
      stringTable[1]).toString());
    this.redirectionIpLabel.setText(new StringResource(this.context,
      stringTable[17]).toString());
    this.portRangeLabel.setText(new StringResource(this.context,
      stringTable[15]).toString());
    this.portRangeSeparatorLabel.setText(new StringResource(this.context,
      stringTable[13]).toString() + " ");
    this.welcomeMessageLabel.setText(new StringResource(this.context,
      stringTable[10]).toString());
    this.commandClientAuthCheckBox.setText(new StringResource(this.context,
      stringTable[3]).toString());
    this.dataClientAuthCheckBox.setText(new StringResource(this.context,
      stringTable[7]).toString());
    this.blockBounceAttackCheckBox.setText(new StringResource(this.context,
      stringTable[14]).toString());
    this.blockPasvAttackCheckBox.setText(new StringResource(this.context,
      stringTable[9]).toString());
    this.shutdownSslCheckBox.setText(new StringResource(this.context,
      stringTable[18]).toString());
    this.shutdownDataSslCheckBox.setText(new StringResource(this.context,
      stringTable[19]).toString());
    this.cipherSuitesLabel.setText(new StringResource(this.context,
      stringTable[5]).toString());
    this.receiveBufferCheckBox.setText(new StringResource(this.context,
      stringTable[8]).toString());
    this.receiveBufferLabel.setText(new StringResource(this.context,
      stringTable[4]).toString());
    this.sendBufferCheckBox.setText(new StringResource(this.context,
      stringTable[12]).toString());
    this.sendBufferLabel.setText(new StringResource(this.context,
      stringTable[16]).toString());
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    // stringTable[20] is the BorderLayout position constraint for the scroll pane wrapping all
    // fields.
    add(new JScrollPane(createFieldPanel()), stringTable[20]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JPanel createFieldPanel() {
    // Empty layout constraints, with column and row constraints taken from the table.
    JPanel result = new JPanel(new MigLayout("", stringTable[31], stringTable[26]));
    result.add(this.commandTimeoutLabel);
    // Each row is a label followed by a small panel that groups a control with its unit or
    // separator label, all with the same cell constraint.
    result.add(UITools.createPanel(new JComponent[] {
      this.commandTimeoutSpinner, this.commandTimeoutUnitLabel}),
      stringTable[30]);
    result.add(this.dataTimeoutLabel);
    result.add(UITools.createPanel(new JComponent[] {this.dataTimeoutSpinner,
      this.dataTimeoutUnitLabel}), stringTable[30]);
    result.add(this.sendBufferCheckBox);
    result.add(UITools.createPanel(new JComponent[] {this.sendBufferSpinner,
      this.sendBufferLabel}), stringTable[30]);
    result.add(this.receiveBufferCheckBox);
    result.add(UITools.createPanel(new JComponent[] {this.receiveBufferSpinner,
      this.receiveBufferLabel}), stringTable[30]);
    result.add(redirectionIpLabel);
    result.add(redirectionIpField, stringTable[27]);
    result.add(portRangeLabel);
    result.add(UITools.createPanel(new JComponent[] {this.portRangeLowerSpinner,
      this.portRangeSeparatorLabel, this.portRangeUpperSpinner}),
      stringTable[30]);
    result.add(this.welcomeMessageLabel);
    result.add(new JScrollPane(this.welcomeMessageArea), stringTable[27]);
    result.add(this.cipherSuitesLabel, stringTable[30]);
    // The list panel's own border is removed so it sits inside this panel's layout like the other
    // controls.
    this.cipherSuitesPanel.setBorder(null);
    result.add(this.cipherSuitesPanel, stringTable[29]);
    result.add(this.commandClientAuthCheckBox, stringTable[28]);
    result.add(this.dataClientAuthCheckBox, stringTable[28]);
    result.add(this.blockBounceAttackCheckBox, stringTable[28]);
    result.add(this.blockPasvAttackCheckBox, stringTable[28]);
    result.add(this.shutdownSslCheckBox, stringTable[28]);
    result.add(this.shutdownDataSslCheckBox, stringTable[28]);
    return result;
  }

  /**
   * Turns a class name into a Class; a missing class surfaces as NoClassDefFoundError with the
   * ClassNotFoundException as its cause.
   */
  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError().initCause(classNotFoundException);
      }
    }
    catch (Throwable throwable) {
      // rethrow throws the throwable itself without it being declared; the throw keyword here only
      // lets the compiler see that the method never returns normally.
      throw rethrow(throwable);
    }
  }

  // First step of decoding a string constant.
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    // Only a one-character input gets this extra XOR with 0x31 before the keyed pass in
    // decodeStrings.
    if (chars.length == 1) {
      chars[0] ^= 0x31;
    }
    return chars;
  }

  // Second step of decoding a string constant: XOR with a repeating five-value key.
  private static String decodeStrings(char[] chars) {
    // The key cycles by position, so characters 0, 5, 10 use 108 and characters 4, 9, 14 use 49.
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 108;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 84;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 49;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T {
    // The unchecked cast to T lets checked exceptions pass without a throws clause, since the
    // generic type is erased at run time.
    throw (T)t;
  }

}
