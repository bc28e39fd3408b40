/*
 * Collects the settings for a new account in one wizard step and turns them into an Account. The
 * constructor builds every control and disables owner, group and quota controls when there are no
 * choices or the loaded configuration turns secondary features off. It then sets captions, lays
 * out four tabs and applies a default template. getAccount reads the controls back into an
 * Account, converting quotas from megabytes and days into bytes and milliseconds, and isCorrect
 * checks the login and the password confirmation. Captions, layout constraints and resource keys
 * all come from the positional messages table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard step whose controls are final and created once in the constructor; templates only change
 * their values, never replace them.
 */
final class AccountPanel extends WizardStepPanel {

    /**
     * Filled once by the static initializer; methods index it by fixed position for resource keys
     * and MigLayout constraints, so entries must keep their order.
     */
    private static final String[] messages;

    /**
     * Pattern for the expiration spinner's date editor, set in the static initializer before any
     * instance exists.
     */
    private static final String datePattern;
    /**
     * 1,048,576; makeQuota multiplies by it and applyTemplate divides by it, so 10 MB round-trips
     * as 10,485,760 bytes.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;

    /**
     * Kept so applyTemplate can map a template's group name back to the Group object shown in the
     * combo.
     */
    private final Group[] groups;

    private final JLabel templateLabel;
    private final JComboBox templateCombo;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheck;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangeCheck;
    private final JCheckBox emailTransferCheck;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final ResourcePanel resourcesPanel;

    private final JCheckBox uploadsQuotaCheck;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsBytesLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheck;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsBytesLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheck;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersBytesLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;

    private final JLabel adminHeaderLabel;
    private final LabelField ownedNameField;
    private final JLabel ownedLabel;
    private final LabelField groupNameField;
    private final JLabel groupLabel;
    private final LabelField resourceNameField;
    private final JCheckBox adminCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheck;
    private final JCheckBox resourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JCheckBox shareQuotasCheck;
    private final JTextField restrictDirField;
    private final JButton browseButton;

    private final JTabbedPane tabs;


    /**
     * Every field must exist before setCaptions and layoutTabs run, and the default template is
     * applied last so it overrides the initial control states; templates must hold at least one
     * element because findTemplate falls back to the first.
     */
    public AccountPanel(EventContext context, String[] owners, Group[] groups,
        String[] keys, ResourceDescriptor[] realResources, AccountTemplate[] templates) throws Throwable {
        
    	super(context, new JPanel());
        this.groups = groups;

        templateLabel = new JLabel();
        templateCombo = new JComboBox(templates);
        // The constructor also calls applyTemplate directly after setting the selection, so the
        // default is applied even if that selection fires no change event.
        templateCombo.addItemListener(new TemplateSelectionListener(this));
        nameLabel = new JLabel();
        nameField = new JTextField();
        loginLabel = new JLabel();
        loginField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        new EnablingController(ownerCheck, ownerCombo);

        // With no owners to pick, the box is cleared and both controls are disabled, so getAccount
        // records an empty owner string.
        if (owners.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        expirationCheck = new JCheckBox();
        // No lower or upper bound; the spinner starts at the current moment and steps by one day
        // of the year.
        SpinnerDateModel spinnerDateModel = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR);
        expirationSpinner = new JSpinner(spinnerDateModel);
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, datePattern));

        groupCheck = new JCheckBox();
        groupCombo = new JComboBox(groups);

        // With no groups the box is cleared and disabled, so getAccount stores a null group name.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }            

        keysLabel = new JLabel();
        keysList = new SelectableList(keys, false);
        new SelectableListListener(keysList);
        enabledCheck = new JCheckBox();
        securedCheck = new JCheckBox();
        passwordChangeCheck = new JCheckBox();
        emailTransferCheck = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        resourcesPanel = new ResourcePanel(this.context, realResources, false);
        tabs = new JTabbedPane();

        // The configuration is read once here; its secondary flag decides below whether any of the
        // three quota rows can be used.
        ValidatingEditor configurationBean = ValidatingEditor.load(this.context);
        uploadsQuotaCheck = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsBytesLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheck, uploadsQuotaSpinner, uploadsPeriodSpinner);

        // The disabling runs after the controller is attached, so these controls start out
        // disabled when the configuration reports the feature off.
        if (!configurationBean.isSecondaryEnabled()) {
            uploadsQuotaCheck.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }

        downloadsQuotaCheck = new JCheckBox();

        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsBytesLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheck, downloadsQuotaSpinner, downloadsPeriodSpinner);

        if (!configurationBean.isSecondaryEnabled()) {
            downloadsQuotaCheck.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }            

        transfersQuotaCheck = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersBytesLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheck, transfersQuotaSpinner, transfersPeriodSpinner);

        if (!configurationBean.isSecondaryEnabled()) {
            transfersQuotaCheck.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }            

        new BoxController(new JCheckBox[] { uploadsQuotaCheck, downloadsQuotaCheck },
            new JCheckBox[] { transfersQuotaCheck });

        adminHeaderLabel = new JLabel();
        // All three fields take the same caption resource.
        ownedNameField = new LabelField(new StringResource(this.context, messages[16]).toString());
        ownedLabel = new JLabel();
        groupNameField = new LabelField(new StringResource(this.context, messages[16]).toString());
        groupLabel = new JLabel();
        resourceNameField = new LabelField(new StringResource(this.context, messages[16]).toString());
        adminCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheck = new JCheckBox();
        resourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The mnemonic is the first character of its resource text, so an empty resource makes
        // charAt(0) throw and aborts construction; the chooser only allows directories and the
        // action is given restrictDirField as its target.
        browseButton = new JButton(new BrowseFileAction2(
            new StringResource(this.context, messages[14]).toString(),
            new StringResource(this.context, messages[15]).toString().charAt(0),
            createFileChooser(), restrictDirField));
        shareQuotasCheck = new JCheckBox();

        setCaptions();
        layoutTabs();
        
        // The template is selected in the combo and applied explicitly, so the controls match the
        // selection from the start.
        AccountTemplate defaultTemplate = findTemplate(templates);
        templateCombo.setSelectedItem(defaultTemplate);
        applyTemplate(defaultTemplate);
    }

    /**
     * Builds a new Account on each call from the current control values; unchecked options become
     * null, apart from the owner, which becomes an empty string.
     */
    public Account getAccount() {
        Account result = new Account(nameField.getText(), loginField.getText(),
            passwordField.getPassword(), resourcesPanel.getFiles(),
            expirationCheck.isSelected() ? (Date)expirationSpinner.getValue() : null);
        result.setOwner(ownerCheck.isSelected() ? (String)ownerCombo.getSelectedItem() : "");

        // The item-count check keeps getSelectedItem from returning null when no groups exist,
        // which would fail on the cast and getName.
        if (groupCheck.isSelected() && (groupCombo.getItemCount() > 0)) {
            result.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
        } else {
            result.setGroupName(null);
        }

        // Each selected key is cast to String, so the list must hold only strings.
        result.setBindedKeys(toStringArray(keysList.getSelected()));
        result.setSecured(securedCheck.isSelected());
        result.setEnabled(enabledCheck.isSelected());
        result.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        result.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        result.setEmailAddress(emailField.getText());
        // Each quota is null unless its box is ticked; for example 1000 MB over 7 days becomes
        // 1,048,576,000 bytes and 604,800,000 ms.
        result.setUploadsQuota(uploadsQuotaCheck.isSelected()
            ? makeQuota(uploadsQuotaSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        result.setDownloadsQuota(downloadsQuotaCheck.isSelected()
            ? makeQuota(downloadsQuotaSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        result.setTransfersQuota(transfersQuotaCheck.isSelected()
            ? makeQuota(transfersQuotaSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);

        // Administration settings are attached only when the admin box is ticked; otherwise the
        // Account's administration is left untouched.
        if (adminCheck.isSelected()) {
            DomainAdministration admin = new DomainAdministration();
            admin.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // The maximum owned count is boxed when its box is ticked and null otherwise; the
            // restricted directory follows the same rule just below.
            admin.setMaxOwnedCount(maxOwnedCheck.isSelected()
                ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            admin.setAllowGroupAssignment(groupAssignmentCheck.isSelected());
            admin.setAllowResourceMapping(resourceMappingCheck.isSelected());
            admin.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            admin.setShareQuotas(shareQuotasCheck.isSelected());
            result.setAdministration(admin);
        }

        return result;
    }

    /**
     * JPasswordField.getPassword returns a new array on each call, so the caller may clear it
     * without affecting the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks run in order and the first failure stops the rest; the failure is shown as a
     * notification, focus moves to the offending component, and false is returned. Two empty
     * passwords count as matching.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(loginField, messages[5]);
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField, messages[7]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, messages[6], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Serves as the step title, and setCaptions also passes it as the form header.
     */
    public String toString() {
        return new StringResource(context, messages[17]).toString();
    }

    /**
     * The arithmetic is done in long because both parameters are long, so 30 days gives
     * 2,592,000,000 ms without int overflow.
     */
    private Quota makeQuota(long megabytes, long days) {
        return new Quota(
            megabytes * bytesPerMegabyte, days * (24 * 60 * 60 * 1000));
    }

    /**
     * Returns the first template whose name matches the resource case-insensitively, else the
     * first template; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private AccountTemplate findTemplate(AccountTemplate[] templates) {
        for (int i = 0; i < templates.length; i++) {
            if (templates[i].getName().equalsIgnoreCase(messages[21])) {
                return templates[i];
            }
        }

        return templates[0];
    }

    /**
     * Overwrites the controls from a template; the expiration date is the one setting it changes
     * only when the template has a value.
     */
    private void applyTemplate(AccountTemplate template) {
        // An owner is selected only when the template names one and the combo has owners;
        // otherwise the box is cleared.
        if (StringTools.isValidString(template.getOwner()) && (ownerCombo.getItemCount() > 0)) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
        } else {
            ownerCheck.setSelected(false);    
        }
        
        // A template without a date leaves the expiration box and spinner as they were, so
        // switching templates can keep an earlier date.
        if (template.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }

        if ((template.getGroupName() != null) && (groupCombo.getItemCount() > 0)) {
            groupCheck.setSelected(true);
            // findGroup returns an empty string when no group matches, and a non-editable
            // JComboBox ignores a selection that is not in its list, so the previous group stays
            // selected while the box is ticked.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
        } else {        
            groupCheck.setSelected(false);
        }            

        String[] keys = template.getBindedKeys();
        // A null key list becomes an empty array, which clears any earlier key selection.
        keysList.setSelected(keys != null ? (Object[])keys : new Object[]{});
        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        passwordChangeCheck.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        emailField.setText(template.getEmailAddress());
        resourcesPanel.setFiles(template.getResources());
        
        // Each quota row is ticked only when the template has that quota; stored values are turned
        // back into whole units by integer division, so 1,572,864 bytes shows as 1 MB and
        // 129,600,000 ms as 1 day.
        uploadsQuotaCheck.setSelected(template.getUploadsQuota() != null);
        uploadsQuotaSpinner.setLongValue(template.getUploadsQuota()
            != null ? (template.getUploadsQuota().getBytes() / bytesPerMegabyte) : 1000);
        uploadsPeriodSpinner.setLongValue(template.getUploadsQuota()
            != null ? (template.getUploadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);
        
        downloadsQuotaCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue(template.getDownloadsQuota()
            != null ? (template.getDownloadsQuota().getBytes() / bytesPerMegabyte) : 1000);
        downloadsPeriodSpinner.setLongValue(template.getDownloadsQuota()
            != null ? (template.getDownloadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);
        
        transfersQuotaCheck.setSelected(template.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue(template.getTransfersQuota()
            != null ? (template.getTransfersQuota().getBytes() / bytesPerMegabyte) : 1000);
        transfersPeriodSpinner.setLongValue(template.getTransfersQuota()
            != null ? (template.getTransfersQuota().getResetPeriod() / (24 * 60 * 60 * 1000)) : 1);
    }

    /**
     * Each caption is looked up through the event context; the three byte labels share one
     * resource and the three period labels share another.
     */
    private void setCaptions() {
        templateLabel.setText(new StringResource(context, messages[46]).toString());
        nameLabel.setText(new StringResource(context, messages[51]).toString());
        loginLabel.setText(new StringResource(context, messages[29]).toString());
        passwordLabel.setText(new StringResource(context, messages[30]).toString());
        confirmLabel.setText(new StringResource(context, messages[41]).toString());
        ownerCheck.setText(new StringResource(context, messages[43]).toString());
        expirationCheck.setText(new StringResource(context, messages[25]).toString());
        groupCheck.setText(new StringResource(context, messages[27]).toString());
        keysLabel.setText(new StringResource(context, messages[54]).toString());
        enabledCheck.setText(new StringResource(context, messages[42]).toString());
        securedCheck.setText(new StringResource(context, messages[31]).toString());
        passwordChangeCheck.setText(new StringResource(context, messages[33]).toString());
        emailTransferCheck.setText(new StringResource(context, messages[37]).toString());
        emailLabel.setText(new StringResource(context, messages[48]).toString());
        
        uploadsQuotaCheck.setText(new StringResource(context, messages[38]).toString());
        uploadsBytesLabel.setText(new StringResource(context, messages[44]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, messages[26]).toString());
        downloadsQuotaCheck.setText(new StringResource(context, messages[36]).toString());
        downloadsBytesLabel.setText(new StringResource(context, messages[44]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, messages[26]).toString());
        transfersQuotaCheck.setText(new StringResource(context, messages[32]).toString());
        transfersBytesLabel.setText(new StringResource(context, messages[44]).toString());
        transfersPeriodLabel.setText(new StringResource(context, messages[26]).toString());

        adminHeaderLabel.setText(new StringResource(context, messages[49]).toString());
        ownedLabel.setText(new StringResource(context, messages[50]).toString());
        groupLabel.setText(new StringResource(context, messages[45]).toString());
        adminCheck.setText(new StringResource(context, messages[28]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, messages[47]).toString());
        maxOwnedCheck.setText(new StringResource(context, messages[35]).toString());
        groupAssignmentCheck.setText(new StringResource(context, messages[53]).toString());
        resourceMappingCheck.setText(new StringResource(context, messages[34]).toString());
        restrictDirCheck.setText(new StringResource(context, messages[40]).toString());
        shareQuotasCheck.setText(new StringResource(context, messages[52]).toString());

        // formPanel is inherited from WizardStepPanel; the header takes this step's title and a
        // separate subtitle resource.
        formPanel.setHeader(toString(), new StringResource(context, messages[39]).toString());
    }

    /**
     * The chooser is created once and handed to the browse action, and it allows only directories
     * to be picked.
     */
    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, messages[13]).toString());
        result.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return result;
    }
    
    /**
     * Adds four tabs in a fixed order: account, resources, quotas and domain administration, each
     * titled from a resource, and places the tab pane in the content panel.
     */
    private void layoutTabs() {
        contentPanel.setLayout(new BorderLayout());

        tabs.addTab(new StringResource(context, messages[4]).toString(), createAccountTab());
        // Only the resource panel gets the extra border here, since it is added as a tab directly
        // rather than built by a create method.
        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(new StringResource(context, messages[0]).toString(), resourcesPanel);
        tabs.addTab(new StringResource(context, messages[1]).toString(), createQuotaTab());
        tabs.addTab(new StringResource(context, messages[3]).toString(), createDomainTab());

        contentPanel.add(tabs, messages[2]);
    }

    /**
     * Components are added in label and control pairs, and the MigLayout constraint on the second
     * item of each pair sets how the row is laid out.
     */
    private JPanel createAccountTab() {
        JPanel result = new JPanel(new MigLayout("", messages[20], messages[10]));

        result.add(templateLabel);
        result.add(templateCombo, messages[12]);
        result.add(nameLabel);
        result.add(nameField, messages[23]);
        result.add(loginLabel);
        result.add(loginField, messages[23]);
        result.add(passwordLabel);
        result.add(passwordField, messages[23]);
        result.add(confirmLabel);
        result.add(confirmField, messages[23]);
        result.add(ownerCheck);
        result.add(ownerCombo, messages[24]);

        result.add(keysLabel);
        result.add(new JScrollPane(keysList), messages[22]);
        result.add(emailLabel);
        result.add(emailField, messages[23]);

        // The group and expiration controllers are attached during layout, after the constructor
        // has already set the initial group state.
        new EnablingController(groupCheck, groupCombo);
        result.add(groupCheck);
        result.add(groupCombo, messages[19]);
        new EnablingController(expirationCheck, expirationSpinner);
        result.add(expirationCheck);
        result.add(expirationSpinner, messages[12]);
        
        result.add(enabledCheck);
        result.add(passwordChangeCheck, messages[12]);
        result.add(securedCheck);
        result.add(emailTransferCheck, messages[12]);
        result.add(adminCheck, messages[19]);
        
        return result;
    }

    /**
     * The three label fields come first, then one row per quota: check box, megabyte spinner, unit
     * label, period spinner and period label.
     */
    private JPanel createQuotaTab() {
        JPanel result = new JPanel(new MigLayout("", messages[9], messages[10]));

        result.add(adminHeaderLabel);
        result.add(ownedNameField, messages[8]);
        result.add(ownedLabel);
        result.add(groupNameField, messages[8]);
        result.add(groupLabel);
        result.add(resourceNameField, messages[8]);

        result.add(uploadsQuotaCheck);
        result.add(uploadsQuotaSpinner, messages[11]);
        result.add(uploadsBytesLabel);
        result.add(uploadsPeriodSpinner);
        result.add(uploadsPeriodLabel, messages[12]);
        result.add(downloadsQuotaCheck);
        result.add(downloadsQuotaSpinner, messages[11]);
        result.add(downloadsBytesLabel);
        result.add(downloadsPeriodSpinner);
        result.add(downloadsPeriodLabel, messages[12]);
        result.add(transfersQuotaCheck);
        result.add(transfersQuotaSpinner, messages[11]);
        result.add(transfersBytesLabel);
        result.add(transfersPeriodSpinner);
        result.add(transfersPeriodLabel, messages[12]);

        return result;
    }

    /**
     * The admin box controls the six options, and two of those in turn control the maximum-count
     * spinner and the directory field with its browse button.
     */
    private JPanel createDomainTab() {
        JPanel result = new JPanel(new MigLayout("", messages[20], messages[10]));

        result.add(adminCheck, messages[19]);
        new EnablingController(adminCheck, new JComponent[] {
            manageNonOwnedCheck, maxOwnedCheck, groupAssignmentCheck, resourceMappingCheck,
            restrictDirCheck, shareQuotasCheck });
        // The listener receives this panel, so it can reach the package-level static helpers
        // below.
        adminCheck.addItemListener(new ToggleStateListener(this));
        result.add(manageNonOwnedCheck, messages[19]);
        result.add(maxOwnedCheck);
        result.add(maxOwnedSpinner, messages[12]);
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        result.add(groupAssignmentCheck, messages[19]);
        result.add(resourceMappingCheck, messages[19]);
        result.add(restrictDirCheck);
        result.add(restrictDirField, messages[18]);
        result.add(browseButton, messages[12]);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        result.add(shareQuotasCheck, messages[19]);

        return result;
    }

    /**
     * Matches names exactly and with case, unlike findTemplate; the return type is Object so that
     * the empty-string fallback can be handed to setSelectedItem.
     */
    private Object findGroup(String groupName, Group[] groups) {
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];

            if (group.getName().equals(groupName)) {
                return group;
            }
        }

        return "";
    }

    /**
     * Copies element by element with a cast; a non-String element throws ClassCastException, and
     * an empty input gives an empty array.
     */
    private String[] toStringArray(Object[] objects) {
        String[] result = new String[objects.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = (String)objects[i];
        }

        return result;
    }

    /**
     * Only fills an empty field, so a directory the user typed is kept; when no local resource
     * exists the box and field stay as they are.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String localRealPath = findLocalRealPath();

            if (localRealPath != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(localRealPath);
            }
        }
    }

    /**
     * Prefers a local resource whose virtual path equals the root separator, otherwise takes the
     * first local one. For local resources at "/docs" and then at the separator, the second wins;
     * with only "/docs" that one is used. Returns null when there is no local resource.
     */
    private String findLocalRealPath() {
        VirtualLocalFileDescriptor localDescriptor = null;

        for (Iterator i = Arrays.asList(resourcesPanel.getFiles()).iterator(); i.hasNext(); ) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor)i.next();
            if (!(descriptor instanceof VirtualLocalFileDescriptor)) { continue; }

            // Remembers the first local descriptor as the fallback before any root match is found.
            if (localDescriptor == null) {
                localDescriptor = (VirtualLocalFileDescriptor)descriptor;
            }

            if (PathUtils.separator().equals(descriptor.getPath())) {
                localDescriptor = (VirtualLocalFileDescriptor)descriptor;
                break;
            }
        }

        return (localDescriptor != null) ? localDescriptor.getRealPath() : null;
    }

    /**
     * Package-level bridge that gives listener classes access to the private applyTemplate.
     */
    static void applyTemplateTo(AccountPanel panel, AccountTemplate account) {
        panel.applyTemplate(account);
    }

    /**
     * Package-level bridge that gives listener classes access to the private fillRestrictDir.
     */
    static void fillRestrictDirOf(AccountPanel panel) {
        panel.fillRestrictDir();
    }

    /**
     * Key cycled by decodeString, position i using element i % 5.
     */
    private static final char[] xorKey = new char[] {'D', 'v', '4', 'Y', ')'};
    
    /**
     * toCharArray gives a fresh array that decodeString then changes in place; only a
     * one-character string is first XORed with 0x29.
     */
    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) { result[0] ^= 0x29; }
        return result;
    }
    
    // Reverses the XOR with a repeating five-character key.
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= xorKey[i % xorKey.length];
        }
        // The result is interned, so equal strings built here share one instance.
        return new String(chars).intern();
    }
    
    static {
        // Runs once at class load, before any constructor; methods index messages up to position
        // 54, so the array must keep at least 55 entries in this order.
        datePattern = decodeString(toXorChars(""));
        messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    	};
    }    
}
