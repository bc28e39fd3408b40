/*
 * Swing editor panel for a database authentication service descriptor. The constructor builds the
 * widgets, sets their label texts from resource keys, lays them out and registers the panel with
 * the event context. setDescriptor copies a descriptor into the fields. getDescriptor builds a new
 * descriptor from whatever the fields hold at that moment. isCorrect validates the fields before
 * they are used. handleAccountTemplates refills the template combo when a matching event arrives,
 * and clear undoes the registration made in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAuthenticationServicePanel extends ContextPanel
    implements ServiceEditor, AccountTemplateListener {

  private static final int textAreaColumns = 20;
  private static final int textAreaRows = 3;
  /**
   * Names handed to the ServiceButton behind helpButton; filled by the static initializer at class
   * load, before any constructor can read them.
   */
  private static final String[] actionNames;
  /**
   * Only AccountTemplatesEvents whose name equals this value change the template combo; the
   * constructor asserts it is non-null.
   */
  private final String serviceName;
  private final JLabel nameLabel;
  private final JTextField urlField;
  private final JLabel usernameLabel;
  private final JTextField usernameField;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmPasswordLabel;
  private final JPasswordField confirmPasswordField;
  private final JLabel hasherLabel;
  private final JTextField hasherField;
  private final JLabel sqlLabel;
  private final JTextArea sqlArea;
  private final JCheckBox templateCheckBox;
  private final JComboBox templateCombo;
  private final JButton testButton;
  private final JButton helpButton;
  private final JLabel templateLabel;
  private final JComboBox statementTypeCombo;
  /**
   * Last descriptor given to setDescriptor; while it is null, handleAccountTemplates reloads the
   * combo but restores no selection.
   */
  private DBAuthenticationServiceDescriptor descriptor;

  /**
   * Widgets are created before initLabels and layoutComponents because both use them, and the
   * context binding comes last so the panel is complete before it is registered.
   */
  public DBAuthenticationServicePanel(EventContext context, String serviceName) {
    super(context);
    Assert.notNull(serviceName);
    this.serviceName = serviceName;
    nameLabel = new MarkedLabel();
    urlField = new JTextField();
    usernameLabel = new MarkedLabel();
    usernameField = new JTextField();
    passwordLabel = new JLabel();
    passwordField = new JPasswordField();
    confirmPasswordLabel = new JLabel();
    confirmPasswordField = new JPasswordField();
    hasherLabel = new JLabel();
    hasherField = new JTextField();
    sqlLabel = new MarkedLabel();
    sqlArea = new JTextArea(3, 20);
    templateCheckBox = new JCheckBox();
    templateCombo = new JComboBox();
    templateLabel = new JLabel();
    statementTypeCombo = new JComboBox(new String[] {
        resourceKeys[15]
    });
    // Both buttons receive the panel's context; this button's action also receives the panel
    // itself.
    testButton = new JButton(new SaveServiceAction(this.context, this));
    helpButton = new ServiceButton(this.context, actionNames);
    initLabels();
    layoutComponents();
    // The class named by resourceKeys[9] is loaded once and cached in the static field; clear()
    // must unbind with that same class.
    this.context.bind(((bindingClass != null) ? bindingClass : (bindingClass = loadClass(resourceKeys[9]))), this);
  }

  /**
   * Runs the full construction first, so every field exists before the descriptor's values are
   * copied in.
   */
  public DBAuthenticationServicePanel(EventContext context, String serviceName, DBAuthenticationServiceDescriptor descriptor) {
    this(context, serviceName);
    setDescriptor(descriptor);
  }

  public boolean supports(ServiceDescriptor descriptor) {
    return descriptor instanceof DBAuthenticationServiceDescriptor;
  }

  /**
   * Builds a fresh descriptor from the current field contents rather than returning the stored
   * one. The template is given only when the checkbox is ticked and is null otherwise. A hasher
   * that was null in setDescriptor comes back as the empty field text.
   */
  public ServiceDescriptor getDescriptor() {
    return new DBAuthenticationServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()), sqlArea.getText(), templateCheckBox.isSelected() ? templateCombo.getSelectedItem()
        .toString() : null, hasherField.getText(), statementTypeCombo.getSelectedItem().toString());
  }

  /**
   * The cast fails for any other descriptor type; callers can check supports() first.
   */
  public void setDescriptor(ServiceDescriptor descriptor) {
    this.descriptor = (DBAuthenticationServiceDescriptor) descriptor;
    urlField.setText(this.descriptor.getUrl());
    usernameField.setText(this.descriptor.getUsername());
    passwordField.setText(this.descriptor.getPassword());
    // Both password fields get the same value, so the match check in isCorrect passes until the
    // user edits one of them.
    confirmPasswordField.setText(this.descriptor.getPassword());
    String hasherClassName = this.descriptor.getHasherClassName();
    hasherField.setText(hasherClassName == null ? "" : hasherClassName);
    sqlArea.setText(this.descriptor.getSql());
    // If the templates have not arrived yet, the combo is empty and the checkbox ends up unticked;
    // handleAccountTemplates applies the selection again once the list arrives.
    selectTemplate(this.descriptor.getAccountTemplate());
    statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
  }

  /**
   * Reverses the binding made in the constructor, loading the class here as well if it is not
   * cached yet.
   */
  public void clear() {
    context.unbind(bindingClass == null ? (bindingClass = loadClass(resourceKeys[9])) : bindingClass, this);
  }

  /**
   * The checks run in order, and the first failure throws, so only one message is shown per call:
   * URL, user name, password match, then SQL. Empty passwords pass as long as both fields are
   * equal. The hasher and template are not checked.
   */
  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(urlField, (new StringResource(context, resourceKeys[11])).toString());
      UIAssert.notEmpty(usernameField, (new StringResource(context, resourceKeys[14])).toString());
      UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField
          .getPassword()), passwordField, (new StringResource(context, resourceKeys[13])).toString());
      UIAssert.notEmpty(sqlArea, (new StringResource(context, resourceKeys[12])).toString());
      return true;
    } catch (VerificationException e) {
      (new Notification(context, resourceKeys[10], e.getMessage())).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  /**
   * Events for other service names are ignored. The new list replaces the whole combo model, so
   * the previous selection is lost; it is restored from the stored descriptor when one exists.
   */
  public void handleAccountTemplates(AccountTemplatesEvent event) {
    if (!serviceName.equals(event.getName())) {
      return;
    }
    templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
    if (descriptor != null) {
      selectTemplate(descriptor.getAccountTemplate());
    }
  }

  public String toString() {
    // Returns the raw resource key itself, not a text resolved through StringResource as the
    // labels are.
    return resourceKeys[0];
  }

  /**
   * Each text is resolved through a StringResource against the panel's context.
   */
  private void initLabels() {
    nameLabel.setText((new StringResource(context, resourceKeys[23])).toString());
    usernameLabel.setText((new StringResource(context, resourceKeys[20])).toString());
    passwordLabel.setText((new StringResource(context, resourceKeys[16])).toString());
    confirmPasswordLabel.setText((new StringResource(context, resourceKeys[22])).toString());
    hasherLabel.setText((new StringResource(context, resourceKeys[19])).toString());
    sqlLabel.setText((new StringResource(context, resourceKeys[17])).toString());
    templateCheckBox.setText((new StringResource(context, resourceKeys[18])).toString());
    templateLabel.setText((new StringResource(context, resourceKeys[21])).toString());
  }

  private void layoutComponents() {
    // Ties the template combo to the template checkbox.
    new EnablingController(templateCheckBox, templateCombo);
    setLayout(new BorderLayout());
    // The fields sit inside a scroll pane so that a tall form stays reachable in a small window;
    // the buttons stay outside it.
    add(new JScrollPane(createFieldsPanel()), resourceKeys[2]);
    add(createButtonPanel(), resourceKeys[1]);
  }

  /**
   * Components go in as label/field pairs; the order of the add calls is the order shown on
   * screen.
   */
  private JPanel createFieldsPanel() {
    JPanel panel = new JPanel(new MigLayout("", resourceKeys[6], resourceKeys[5]));
    panel.add(nameLabel);
    panel.add(urlField, resourceKeys[4]);
    panel.add(usernameLabel);
    panel.add(usernameField, resourceKeys[4]);
    panel.add(passwordLabel);
    panel.add(passwordField, resourceKeys[4]);
    panel.add(confirmPasswordLabel);
    panel.add(confirmPasswordField, resourceKeys[4]);
    panel.add(sqlLabel);
    // The SQL area gets its own scroll pane because its text can grow beyond its three rows.
    panel.add(new JScrollPane(sqlArea), resourceKeys[8]);
    panel.add(hasherLabel);
    panel.add(hasherField, resourceKeys[4]);
    panel.add(templateCheckBox, resourceKeys[3]);
    panel.add(templateCombo, resourceKeys[7]);
    return panel;
  }

  private JPanel createButtonPanel() {
    JPanel panel = UITools.createButtonsPanel(new JButton[] {
        testButton, helpButton
    }, 2);
    // The empty 12-pixel top border separates the buttons from the form above them.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  /**
   * Does a linear scan that stops at the first template whose name equals the argument. For
   * example, with items [A, B] and name "B", index 1 is selected and the checkbox is ticked. With
   * no match, including an empty combo or a null name, the checkbox is unticked and the combo
   * selection is left as it was. The combo items must be AccountTemplates, as supplied by
   * handleAccountTemplates.
   */
  private void selectTemplate(String name) {
    int i = 0;
    for (int count = templateCombo.getItemCount(); i < count; i++) {
      AccountTemplate template = (AccountTemplate) templateCombo.getItemAt(i);
      if (template.getName().equals(name)) {
        templateCheckBox.setSelected(true);
        templateCombo.setSelectedIndex(i);
        return;
      }
    }

    templateCheckBox.setSelected(false);
  }

  private static final String[] resourceKeys;
  /**
   * Cached result of loadClass, filled on first use by either the constructor or clear().
   */
  static Class bindingClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * exception as its cause, so callers need no try block.
   */
  static Class loadClass(String s) {
    Class cls;
    try {
        cls = Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
    return cls;
  }

  // First step of the string decoding: single-character strings get an extra XOR
  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6f;
    }
    return chars;
  }

  // Second step of the string decoding: XOR with a repeating five-value key
  private static String decodeString(char[] chars) {
    // The key is chosen by position modulo 5, so the same five values repeat along the string.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share a single String instance.
    return new String(chars).intern();
  }

  /**
   * Runs at class load, before any constructor, which reads both arrays.
   */
  static
  {
    actionNames = (new String[] {
      decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
    });
    resourceKeys = (new String[] {
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
        decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
    });
  }
}
