/*
 * Edits the settings of a database authentication service: connection URL, username, password with
 * confirmation, hasher class name, SQL text, an optional account template and a statement type.
 * setDescriptor copies a DBAuthenticationServiceDescriptor into the widgets, and getDescriptor
 * builds a new one from their current contents, so the widgets themselves hold the edited state.
 * The constructor registers the panel with the event context under a handler class resolved by
 * name, and unbindContext removes that same registration. onTemplatesChanged refills the template
 * combo when the event's name matches this panel's service type, and isCorrect checks the required
 * fields before the descriptor is used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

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

class DatabaseAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateHandler {

    // Strings are stored masked and decoded when the class is loaded.
    private final static String strings[] = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    private static final int    TEXT_AREA_COLUMNS  = 20;
    private static final int    TEXT_AREA_ROWS     = 3;
    /**
     * Names handed to BrowseTemplatesAction when the template button is built.
     */
    private static final String choiceNames[]      = {decode(prepare("")), decode(prepare("")), decode(prepare("")),};
    // Handler class resolved by name on first use.
    static Class boundHandlerClass;
    /**
     * Compared with each event's name in onTemplatesChanged, so only template lists for this
     * service type refill the combo.
     */
    private final        String serviceType;
    private final JLabel         urlLabel;
    private final JTextField     urlField;
    private final JLabel         usernameLabel;
    private final JTextField     usernameField;
    private final JLabel         passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel         confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel         hasherLabel;
    private final JTextField     hasherField;
    private final JLabel         sqlLabel;
    private final JTextArea      sqlArea;
    private final JCheckBox      accountTemplateCheck;
    private final JComboBox      accountTemplateCombo;
    private final JComboBox      statementTypeCombo;
    private final JLabel         statementTypeLabel;
    private final JButton        testButton;
    private final JButton        chooseTemplatesButton;
    /**
     * The last descriptor given to setDescriptor, null until then; it is kept so that a later
     * template list can reselect its template.
     */
    private       DBAuthenticationServiceDescriptor descriptor;

    public DatabaseAuthenticationPanel(EventContext context, String serviceType) {
        super(context);
        Assert.notNull(serviceType);
        this.serviceType = serviceType;
        // The URL, username and SQL labels are MarkedLabel instances, matching the three fields
        // isCorrect requires to be non-empty.
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.sqlLabel = new MarkedLabel();
        this.sqlArea = new JTextArea(TEXT_AREA_ROWS, TEXT_AREA_COLUMNS);
        this.accountTemplateCheck = new JCheckBox();
        this.accountTemplateCombo = new JComboBox();
        this.statementTypeLabel = new JLabel();
        // The statement type combo starts with a single choice; setDescriptor later selects the
        // descriptor's value in it.
        this.statementTypeCombo = new JComboBox(new String[]{strings[12]});
        this.testButton = new JButton(new CreateServiceAction(this.context, this));
        // BrowseTemplatesAction is assigned straight to a JButton field, so that type is itself a
        // button, while the test button wraps a CreateServiceAction for this panel.
        this.chooseTemplatesButton = new BrowseTemplatesAction(this.context, choiceNames);
        setLabelTexts();
        layoutComponents();

        // The handler class is resolved on first construction and cached in the static field that
        // unbindContext also reads, so bind and unbind always use the same class; if the lookup
        // fails, NoClassDefFoundError is thrown before the panel is bound.
        this.context.bind(boundHandlerClass == null ? (boundHandlerClass = loadClass(strings[9])) : boundHandlerClass, this);
    }

    public DatabaseAuthenticationPanel(EventContext context, String serviceType, DBAuthenticationServiceDescriptor serviceDescriptor) {
        this(context, serviceType);
        // The descriptor is applied only after all widgets exist and the panel is bound; if the
        // template combo is still empty here, the check box is cleared until onTemplatesChanged
        // reselects the template.
        setDescriptor(serviceDescriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template name is read only when the check box is selected, otherwise null is passed;
        // when it is selected, the combo must have a selected item. The confirmation field is not
        // read here, so isCorrect must be called first to check that the two passwords match.
        return new DBAuthenticationServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()), sqlArea.getText(), accountTemplateCheck.isSelected() ? accountTemplateCombo.getSelectedItem().toString() : null, hasherField.getText(), statementTypeCombo.getSelectedItem().toString());
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        // Any other descriptor type throws ClassCastException; accepts reports which descriptors
        // this cast allows.
        this.descriptor = (DBAuthenticationServiceDescriptor) serviceDescriptor;
        urlField.setText(this.descriptor.getUrl());
        usernameField.setText(this.descriptor.getUsername());
        passwordField.setText(this.descriptor.getPassword());
        // The confirmation field gets the same password, so a descriptor that was just loaded
        // passes the match check in isCorrect unchanged.
        confirmPasswordField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        // A null hasher is shown as an empty field, so a later getDescriptor call returns an empty
        // string for it rather than null.
        hasherField.setText(hasherClassName != null ? hasherClassName : "");
        sqlArea.setText(this.descriptor.getSql());
        // Selection depends on what the combo already holds; with no matching item, the check box
        // is cleared.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
    }

    public void unbindContext() {
        context.unbind(boundHandlerClass == null ? (boundHandlerClass = loadClass(strings[9])) : boundHandlerClass, this);
    }

    public boolean isCorrect() {
        try {
            // Checks run in order and the first failure throws, so only one notification appears
            // and focus goes to the first failing field: URL, then username, then password match,
            // then SQL. The hasher and template are not checked.
            UIAssert.notEmpty(urlField, new StringResource(context, strings[16]).toString());
            UIAssert.notEmpty(usernameField, new StringResource(context, strings[15]).toString());
            // Arrays.equals compares the char contents, so two empty password fields count as
            // matching.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, new StringResource(context, strings[14]).toString());
            UIAssert.notEmpty(sqlArea, new StringResource(context, strings[13]).toString());
        } catch (VerificationException exc) {
            new Notification(context, strings[17], exc.getMessage()).show();
            // The exception carries the component from the failed check, which receives focus so
            // the user can correct it.
            exc.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public void onTemplatesChanged(AccountTemplatesEvent event) {
        if (!serviceType.equals(event.getName())) {
            return;
        }
        // Replacing the model discards the old selection, so the stored descriptor's template is
        // picked again; with no descriptor yet, the new model's default selection stays and the
        // check box is left as it was.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns a fixed string from the table, not anything from the fields, so every instance
        // shows the same text.
        return strings[8];
    }

    private void setLabelTexts() {
        urlLabel.setText(new StringResource(context, strings[6]).toString());
        usernameLabel.setText(new StringResource(context, strings[3]).toString());
        passwordLabel.setText(new StringResource(context, strings[4]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[2]).toString());
        hasherLabel.setText(new StringResource(context, strings[7]).toString());
        sqlLabel.setText(new StringResource(context, strings[1]).toString());
        accountTemplateCheck.setText(new StringResource(context, strings[0]).toString());
        statementTypeLabel.setText(new StringResource(context, strings[5]).toString());
    }

    private void layoutComponents() {
        // The controller is built from the check box and the combo and is not stored anywhere in
        // this class.
        new EnablingController(accountTemplateCheck, accountTemplateCombo);
        setLayout(new BorderLayout());
        // The fields panel is wrapped in a scroll pane so it can scroll when the panel is small;
        // the two constraint strings pick the BorderLayout regions for fields and buttons.
        add(new JScrollPane(createFieldsPanel()), strings[11]);
        add(createButtonsPanel(), strings[10]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout gets empty layout constraints plus column and row constraints from the string
        // table; components then fill the grid in the order they are added, each label followed by
        // its field.
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[18], strings[19]));
        fieldsPanel.add(urlLabel);
        fieldsPanel.add(urlField, strings[21]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, strings[21]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, strings[21]);
        fieldsPanel.add(confirmPasswordLabel);
        fieldsPanel.add(confirmPasswordField, strings[21]);
        fieldsPanel.add(sqlLabel);
        // The SQL area gets its own scroll pane so text longer than its three rows and twenty
        // columns can scroll.
        fieldsPanel.add(new JScrollPane(sqlArea), strings[20]);
        fieldsPanel.add(hasherLabel);
        fieldsPanel.add(hasherField, strings[21]);
        fieldsPanel.add(accountTemplateCheck, strings[22]);
        fieldsPanel.add(accountTemplateCombo, strings[23]);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        // Both buttons are handed to UITools together with a count of two.
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{testButton, chooseTemplatesButton}, 2);
        // A 12-pixel empty top border separates the buttons from the fields above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private void selectAccountTemplate(String accountTemplateName) {
        // Linear search by template name; every combo item is cast to AccountTemplate. For items
        // named a and b with the name b, index 1 is selected and the check box ticked; a null or
        // unknown name matches nothing, so only the check box is cleared and the combo selection
        // stays as it was.
        int size = accountTemplateCombo.getItemCount();
        for (int i = 0; i < size; i++) {
            AccountTemplate accountTemplate = (AccountTemplate) accountTemplateCombo.getItemAt(i);
            if (accountTemplate.getName().equals(accountTemplateName)) {
                accountTemplateCheck.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
        }
        accountTemplateCheck.setSelected(false);
    }

    static Class loadClass(String className) {
        try {
            // Converts ClassNotFoundException into an unchecked NoClassDefFoundError with the
            // original as cause, so field initializers and the constructor can call it without a
            // checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException exc) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
        }
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed, XORed with the key decode uses at every fifth
        // position; other inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with one of five keys chosen by its index mod 5, and
        // the result is interned so equal values share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
