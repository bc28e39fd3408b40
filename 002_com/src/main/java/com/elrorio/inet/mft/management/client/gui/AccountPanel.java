/*
 * A wizard step that gathers the settings for one virtual file system account on four tabs
 * (account, resources, quotas, administration) and turns them into an Account. The constructor
 * builds every widget and ties checkboxes to their dependent controls through EnablingController
 * instances. It then sets the label texts, lays out the tabs, and applies a default template so
 * the fields start filled. Templates picked later reach the private applyTemplate through the
 * static applyTemplateTo bridge, and fillRestrictDirOf does the same for fillRestrictDir.
 * buildAccount reads the widgets back, and isCorrect checks the form first. Quotas are edited in
 * megabytes and days but stored in bytes and milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
 * Wizard step whose body panel, passed to the superclass, receives a BorderLayout and the tabbed
 * pane in layoutTabs.
 */
final class AccountPanel extends WizardStepPanel {

    //  Fields -----------------------------------------------------------------------------------------------------------

    private static final String   datePattern            = decodeChars(xorChars(""));

    // Constants --------------------------------------------------------------------------------------------------------

    private static final int      BYTES_PER_MEGABYTE     = 1048576;

    /**
     * Kept so applyTemplate can map a template's group name back to the Group object held by the
     * combo box.
     */
    private final Group[]         groups;
    private final JLabel          templateLabel;
    private final JComboBox       templateComboBox;
    private final JLabel          userNameLabel;
    private final JTextField      userNameField;
    private final JLabel          displayNameLabel;
    private final JTextField      displayNameField;
    private final JLabel          passwordLabel;
    private final JPasswordField  passwordField;
    private final JLabel          confirmPasswordLabel;
    private final JPasswordField  confirmPasswordField;
    private final JCheckBox       ownerCheckBox;
    private final JComboBox       ownerComboBox;
    private final JCheckBox       expirationCheckBox;
    private final JSpinner        expirationSpinner;
    private final JCheckBox       groupCheckBox;
    private final JComboBox       groupComboBox;
    private final JLabel          bindedKeysLabel;
    private final SelectableList  bindedKeysList;
    private final JCheckBox       enabledCheckBox;
    private final JCheckBox       securedCheckBox;
    private final JCheckBox       passwordChangingCheckBox;
    private final JCheckBox       emailTransferCheckBox;
    private final JLabel          emailLabel;
    private final JTextField      emailField;
    private final VirtualFileListPanel          resourcePanel;
    private final JCheckBox       uploadsCheckBox;
    private final IntegerSpinner  uploadsSpinner;
    private final JLabel          uploadsMegabytesLabel;
    private final IntegerSpinner  uploadsPeriodSpinner;
    private final JLabel          uploadsPeriodLabel;
    private final JCheckBox       downloadsCheckBox;
    private final IntegerSpinner  downloadsSpinner;
    private final JLabel          downloadsMegabytesLabel;
    private final IntegerSpinner  downloadsPeriodSpinner;
    private final JLabel          downloadsPeriodLabel;
    private final JCheckBox       transfersCheckBox;
    private final IntegerSpinner  transfersSpinner;
    private final JLabel          transfersMegabytesLabel;
    private final IntegerSpinner  transfersPeriodSpinner;
    private final JLabel          transfersPeriodLabel;
    private final JLabel          scriptLabel;
    private final LabelField      scriptField;
    private final JLabel          homeLabel;
    private final LabelField      homeField;
    private final JLabel          rootLabel;
    private final LabelField      rootField;
    private final JCheckBox       administratorCheckBox;
    private final JCheckBox       manageNonOwnedCheckBox;
    private final JCheckBox       maxOwnedCheckBox;
    private final IntegerSpinner  maxOwnedSpinner;
    private final JCheckBox       groupAssignmentCheckBox;
    private final JCheckBox       resourceMappingCheckBox;
    private final JCheckBox       restrictDirCheckBox;
    private final JCheckBox       shareQuotasCheckBox;
    private final JTextField      restrictDirField;
    private final JButton         browseButton;
    private final JTabbedPane     tabbedPane;

    // Constructors -----------------------------------------------------------------------------------------------------

    public AccountPanel(EventContext eventContext, String[] owners, Group[] groups, String[] keys, ResourceDescriptor[] descriptors, AccountTemplate[] templates) throws Throwable {
        // The new JPanel becomes the body that layoutTabs fills, so it must exist before any tab
        // is built.
        super(eventContext, new JPanel());
        boolean flag = AccountUtils.flag;
        this.groups = groups;
        templateLabel = new JLabel();
        // The combo box lists the given templates, and the item listener is given this panel so a
        // template change can reach back into it.
        templateComboBox = new JComboBox(templates);
        templateComboBox.addItemListener(new ListTableModel(this));
        userNameLabel = new JLabel();
        userNameField = new JTextField();
        displayNameLabel = new JLabel();
        displayNameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        ownerCheckBox = new JCheckBox();
        ownerComboBox = new JComboBox(owners);
        // Links the owner combo box to its checkbox. The special case below then locks both when
        // there are no owners.
        new EnablingController(ownerCheckBox, ownerComboBox);
        // With no owners, the checkbox stays cleared and disabled, so buildAccount always writes
        // an empty owner string. applyTemplate also checks the item count, so a template cannot
        // tick it again.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
        expirationCheckBox = new JCheckBox();
        // Starts at the current date with no lower or upper bound and steps one calendar day per
        // spinner click.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, datePattern));
        groupCheckBox = new JCheckBox();
        groupComboBox = new JComboBox(groups);
        // Same lockout as for owners: with no groups, buildAccount writes a null group name and
        // applyTemplate never selects one.
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupComboBox.setEnabled(false);
        }
        bindedKeysLabel = new JLabel();
        // The selectable list offers the given keys, and buildAccount reads the checked ones back
        // through getSelected.
        bindedKeysList = new SelectableList(keys, false);
        new SelectableListListener(bindedKeysList);
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        resourcePanel = new VirtualFileListPanel(context, descriptors, false);
        tabbedPane = new JTabbedPane();
        // Read once and used only for its isReady state, which decides whether the three quota
        // rows start out usable.
        ManagerConfigurationSet configuration = ManagerConfigurationSet.getInstance(context);
        uploadsCheckBox = new JCheckBox();
        uploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsMegabytesLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsCheckBox, uploadsSpinner, uploadsPeriodSpinner);
        // Runs after the EnablingController is attached, so these disabled states are the last
        // ones applied during construction.
        if (!configuration.isReady()) {
            uploadsCheckBox.setEnabled(false);
            uploadsSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }
        downloadsCheckBox = new JCheckBox();
        downloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsMegabytesLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsCheckBox, downloadsSpinner, downloadsPeriodSpinner);
        if (!configuration.isReady()) {
            downloadsCheckBox.setEnabled(false);
            downloadsSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }
        transfersCheckBox = new JCheckBox();
        transfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersMegabytesLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersCheckBox, transfersSpinner, transfersPeriodSpinner);
        if (!configuration.isReady()) {
            transfersCheckBox.setEnabled(false);
            transfersSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }
        // Puts the uploads and downloads checkboxes in one group and the transfers checkbox in
        // another.
        new BoxController(new JCheckBox[] {uploadsCheckBox, downloadsCheckBox}, new JCheckBox[] {transfersCheckBox});
        scriptLabel = new JLabel();
        // The script, home and root fields are all built with the same resource text,
        // labelKeys[35].
        scriptField = new LabelField(new StringResource(context, labelKeys[35]).toString());
        homeLabel = new JLabel();
        homeField = new LabelField(new StringResource(context, labelKeys[35]).toString());
        rootLabel = new JLabel();
        rootField = new LabelField(new StringResource(context, labelKeys[35]).toString());
        administratorCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheckBox = new JCheckBox();
        resourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The browse action takes a caption and a mnemonic made from the first character of a
        // second resource. It also takes a directories-only chooser and the text field that
        // receives the chosen directory.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(context, labelKeys[33]).toString(), new StringResource(context, labelKeys[34]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();
        // Labels are set before layout, and the template is applied last, once every widget and
        // controller exists. findDefaultTemplate reads templates[0], so the templates array must
        // not be empty.
        initLabels();
        layoutTabs();
        AccountTemplate template = findDefaultTemplate(templates);
        templateComboBox.setSelectedItem(template);
        applyTemplate(template);
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    // Supers -----------------------------------------------------------------------------------------------------------

    public Account buildAccount() {
        // The expiration date is passed only while its checkbox is ticked, otherwise null.
        // JPasswordField.getPassword returns a fresh char array, so the Account gets its own copy.
        Account account = new Account(userNameField.getText(), displayNameField.getText(), passwordField.getPassword(), resourcePanel.getFiles(), expirationCheckBox.isSelected() ? (Date)expirationSpinner.getValue() : null);
        // An unticked owner gives an empty string, while an unticked group gives null. Code
        // reading the Account must handle both forms.
        account.setOwner(ownerCheckBox.isSelected() ? (String)ownerComboBox.getSelectedItem() : "");
        // Both conditions are needed: the checkbox can be ticked only if groups exist, and the
        // cast assumes the selected item is a Group from the list.
        if (groupCheckBox.isSelected() && groupComboBox.getItemCount() > 0) {
            account.setGroupName(((Group)groupComboBox.getSelectedItem()).getName());
            if (AccountUtils.flag) {
                account.setGroupName(null);
            }
        } else {
            account.setGroupName(null);
        }
        // Each checked key is cast to String by toStringArray, so the list must hold only strings.
        account.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        account.setSecured(securedCheckBox.isSelected());
        account.setEnabled(enabledCheckBox.isSelected());
        account.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        account.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        account.setEmailAddress(emailField.getText());
        // A quota is created only for a ticked row; unticked rows set null. For example, 1000 MB
        // over 1 day is stored as 1,048,576,000 bytes and 86,400,000 ms.
        account.setUploadsQuota(uploadsCheckBox.isSelected() ? createQuota(uploadsSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        account.setDownloadsQuota(downloadsCheckBox.isSelected() ? createQuota(downloadsSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null);
        account.setTransfersQuota(transfersCheckBox.isSelected() ? createQuota(transfersSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null);
        // The DomainAdministration object is built and attached only when the administrator box is
        // ticked; otherwise the account's administration is not set at all.
        if (administratorCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // An unticked max-owned box leaves the limit null rather than storing the spinner's
            // value.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheckBox.isSelected());
            // The restricted directory is stored only while its checkbox is ticked; otherwise
            // null, whatever text the field still holds.
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            account.setAdministration(administration);
        }
        return account;
    }

    /**
     * Each call returns a new char array from the password field, which the caller may clear after
     * use.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks run in order, and the first one to fail stops the rest. The display name must not be
     * empty, and the two password fields must match char for char. Two empty passwords count as
     * matching. On failure, a notification shows the message and focus moves to the field that
     * failed.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(displayNameField, labelKeys[0]);
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, labelKeys[2]);
            return true;
        } catch (VerificationException exception) {
            new Notification(context, labelKeys[1], exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The text from labelKeys[54] also serves as the key under which initLabels registers this
     * step's title.
     */
    public String toString() {
        return new StringResource(context, labelKeys[54]).toString();
    }

    // Privates ---------------------------------------------------------------------------------------------------------

    private Quota createQuota(long megabytes, long days) {
        // 86,400,000 is the number of milliseconds in a day. With spinner maxima of 1,000,000 MB
        // and 1000 days, the long products stay far below overflow.
        return new Quota(megabytes * BYTES_PER_MEGABYTE, days * 86400000L);
    }

    /**
     * Returns the first template whose name equals labelKeys[48] ignoring case, or templates[0]
     * when none matches. An empty array throws ArrayIndexOutOfBoundsException.
     */
    private AccountTemplate findDefaultTemplate(AccountTemplate[] templates) {
        boolean flag = AccountUtils.flag;
        int i = 0;
        while (i < templates.length) {
            if (templates[i].getName().equalsIgnoreCase(labelKeys[48])) {
                return templates[i];
            }
            i++;
            if (flag) {
                break;
            }
        }
        return templates[0];
    }

    /**
     * Copies a template into the widgets. It is called from the constructor and, through
     * applyTemplateTo, whenever another template is chosen. Most controls are overwritten every
     * time, but a template with no expiration date leaves the expiration checkbox and spinner as
     * they were.
     */
    private void applyTemplate(AccountTemplate template) {
        boolean flag = AccountUtils.flag;
        // An owner is selected only when the template's owner string is valid and the combo box
        // has entries; otherwise the box is cleared.
        if (StringTools.isValidString(template.getOwner()) && ownerComboBox.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerComboBox.setSelectedItem(template.getOwner());
            if (flag) {
                ownerCheckBox.setSelected(false);
            }
        } else {
            ownerCheckBox.setSelected(false);
        }
        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }
        // findGroup resolves the name to a Group. If nothing matches it returns an empty string,
        // which a non-editable JComboBox ignores, so the previous selection stays.
        if (template.getGroupName() != null && groupComboBox.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            groupComboBox.setSelectedItem(findGroup(template.getGroupName(), groups));
            if (flag) {
                groupCheckBox.setSelected(false);
            }
        } else {
            groupCheckBox.setSelected(false);
        }
        String[] bindedKeys = template.getBindedKeys();
        // A template without bound keys clears every selection instead of keeping the previous
        // one.
        bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);
        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangingCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        emailField.setText(template.getEmailAddress());
        resourcePanel.setFiles(template.getResources());
        uploadsCheckBox.setSelected(template.getUploadsQuota() != null);
        // Quotas are converted back to display units. For example, 524,288,000 bytes shows as 500
        // MB and 172,800,000 ms as 2 days. Without a quota, the spinners fall back to 1000 MB and
        // 1 day while the checkbox is cleared.
        uploadsSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / BYTES_PER_MEGABYTE : 1000L);
        uploadsPeriodSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1L);
        downloadsCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / BYTES_PER_MEGABYTE : 1000L);
        downloadsPeriodSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1L);
        transfersCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / BYTES_PER_MEGABYTE : 1000L);
        transfersPeriodSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1L);
        // When the template has administration settings, the method returns inside this block with
        // the administrator box ticked. Only a template without them reaches the line that clears
        // the box.
        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            administratorCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                // The Integer count is unboxed here, which is why the null check above must come
                // first.
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (flag) {
                    maxOwnedCheckBox.setSelected(false);
                }
            } else {
                maxOwnedCheckBox.setSelected(false);
            }
            groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            // A stored restricted directory ticks its checkbox and fills the field. Without one,
            // the box is cleared but the field keeps its old text, which fillRestrictDir checks
            // before writing.
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (flag) {
                    restrictDirCheckBox.setSelected(false);
                }
            } else {
                restrictDirCheckBox.setSelected(false);
            }
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            if (!flag) {
                return;
            }
        }
        administratorCheckBox.setSelected(false);
    }

    /**
     * Sets every visible caption from string resources. One key is reused for all three megabyte
     * labels and another for all three period labels.
     */
    private void initLabels() {
        templateLabel.setText(new StringResource(context, labelKeys[14]).toString());
        userNameLabel.setText(new StringResource(context, labelKeys[20]).toString());
        displayNameLabel.setText(new StringResource(context, labelKeys[8]).toString());
        passwordLabel.setText(new StringResource(context, labelKeys[19]).toString());
        confirmPasswordLabel.setText(new StringResource(context, labelKeys[21]).toString());
        ownerCheckBox.setText(new StringResource(context, labelKeys[16]).toString());
        expirationCheckBox.setText(new StringResource(context, labelKeys[32]).toString());
        groupCheckBox.setText(new StringResource(context, labelKeys[22]).toString());
        bindedKeysLabel.setText(new StringResource(context, labelKeys[6]).toString());
        enabledCheckBox.setText(new StringResource(context, labelKeys[31]).toString());
        securedCheckBox.setText(new StringResource(context, labelKeys[23]).toString());
        passwordChangingCheckBox.setText(new StringResource(context, labelKeys[11]).toString());
        emailTransferCheckBox.setText(new StringResource(context, labelKeys[10]).toString());
        emailLabel.setText(new StringResource(context, labelKeys[13]).toString());
        uploadsCheckBox.setText(new StringResource(context, labelKeys[5]).toString());
        uploadsMegabytesLabel.setText(new StringResource(context, labelKeys[28]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, labelKeys[18]).toString());
        downloadsCheckBox.setText(new StringResource(context, labelKeys[27]).toString());
        downloadsMegabytesLabel.setText(new StringResource(context, labelKeys[28]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, labelKeys[18]).toString());
        transfersCheckBox.setText(new StringResource(context, labelKeys[26]).toString());
        transfersMegabytesLabel.setText(new StringResource(context, labelKeys[28]).toString());
        transfersPeriodLabel.setText(new StringResource(context, labelKeys[18]).toString());
        scriptLabel.setText(new StringResource(context, labelKeys[29]).toString());
        homeLabel.setText(new StringResource(context, labelKeys[30]).toString());
        rootLabel.setText(new StringResource(context, labelKeys[12]).toString());
        administratorCheckBox.setText(new StringResource(context, labelKeys[17]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, labelKeys[7]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, labelKeys[25]).toString());
        groupAssignmentCheckBox.setText(new StringResource(context, labelKeys[3]).toString());
        resourceMappingCheckBox.setText(new StringResource(context, labelKeys[15]).toString());
        restrictDirCheckBox.setText(new StringResource(context, labelKeys[24]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, labelKeys[9]).toString());
        // Registers this step's title under the text returned by toString, so both strings must
        // resolve before the wizard looks them up.
        TitleRegistry.register(toString(), new StringResource(context, labelKeys[4]).toString());
    }

    /**
     * Limited to directories, because the chosen path fills the restricted-directory field through
     * the browse action.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, labelKeys[53]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * The tab order is account, resources, quotas, administration. The resource panel gets the
     * standard border because it is added directly instead of being wrapped in a built panel.
     */
    private void layoutTabs() {
        body.setLayout(new BorderLayout());
        tabbedPane.addTab(new StringResource(context, labelKeys[44]).toString(), createAccountTab());
        resourcePanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(context, labelKeys[46]).toString(), resourcePanel);
        tabbedPane.addTab(new StringResource(context, labelKeys[47]).toString(), createQuotaTab());
        tabbedPane.addTab(new StringResource(context, labelKeys[45]).toString(), createAdministrationTab());
        body.add(tabbedPane, labelKeys[43]);
    }

    /**
     * The MigLayout column and row constraints come from labelKeys, and each add call passes its
     * own cell constraint. The group and expiration controllers are attached here rather than in
     * the constructor.
     */
    private JPanel createAccountTab() {
        JPanel panel = new JPanel(new MigLayout("", labelKeys[38], labelKeys[41]));
        panel.add(templateLabel);
        panel.add(templateComboBox, labelKeys[37]);
        panel.add(userNameLabel);
        panel.add(userNameField, labelKeys[40]);
        panel.add(displayNameLabel);
        panel.add(displayNameField, labelKeys[40]);
        panel.add(passwordLabel);
        panel.add(passwordField, labelKeys[40]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, labelKeys[40]);
        panel.add(ownerCheckBox);
        panel.add(ownerComboBox, labelKeys[39]);
        panel.add(bindedKeysLabel);
        panel.add(new JScrollPane(bindedKeysList), labelKeys[42]);
        panel.add(emailLabel);
        panel.add(emailField, labelKeys[40]);
        new EnablingController(groupCheckBox, groupComboBox);
        panel.add(groupCheckBox);
        panel.add(groupComboBox, labelKeys[36]);
        new EnablingController(expirationCheckBox, expirationSpinner);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, labelKeys[37]);
        panel.add(enabledCheckBox);
        panel.add(passwordChangingCheckBox, labelKeys[37]);
        panel.add(securedCheckBox);
        panel.add(emailTransferCheckBox, labelKeys[37]);
        panel.add(administratorCheckBox, labelKeys[36]);
        return panel;
    }

    /**
     * Builds the script, home and root display fields, then three quota rows. Each row is a
     * checkbox, a megabyte spinner, its unit label, a period spinner and its unit label, in that
     * order.
     */
    private JPanel createQuotaTab() {
        JPanel panel = new JPanel(new MigLayout("", labelKeys[49], labelKeys[41]));
        panel.add(scriptLabel);
        panel.add(scriptField, labelKeys[51]);
        panel.add(homeLabel);
        panel.add(homeField, labelKeys[51]);
        panel.add(rootLabel);
        panel.add(rootField, labelKeys[51]);
        panel.add(uploadsCheckBox);
        panel.add(uploadsSpinner, labelKeys[50]);
        panel.add(uploadsMegabytesLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, labelKeys[37]);
        panel.add(downloadsCheckBox);
        panel.add(downloadsSpinner, labelKeys[50]);
        panel.add(downloadsMegabytesLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, labelKeys[37]);
        panel.add(transfersCheckBox);
        panel.add(transfersSpinner, labelKeys[50]);
        panel.add(transfersMegabytesLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel, labelKeys[37]);
        return panel;
    }

    /**
     * The administrator checkbox drives six dependent checkboxes, and also has its own item
     * listener that receives this panel. The max-owned box in turn drives its spinner, and the
     * restricted-directory box drives the path field and browse button.
     */
    private JPanel createAdministrationTab() {
        JPanel panel = new JPanel(new MigLayout("", labelKeys[38], labelKeys[41]));
        panel.add(administratorCheckBox, labelKeys[36]);
        new EnablingController(administratorCheckBox, new JComponent[] {manageNonOwnedCheckBox, maxOwnedCheckBox, groupAssignmentCheckBox, resourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox});
        administratorCheckBox.addItemListener(new AdministrationToggleListener(this));
        panel.add(manageNonOwnedCheckBox, labelKeys[36]);
        panel.add(maxOwnedCheckBox);
        panel.add(maxOwnedSpinner, labelKeys[37]);
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        panel.add(groupAssignmentCheckBox, labelKeys[36]);
        panel.add(resourceMappingCheckBox, labelKeys[36]);
        panel.add(restrictDirCheckBox);
        panel.add(restrictDirField, labelKeys[52]);
        panel.add(browseButton, labelKeys[37]);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        panel.add(shareQuotasCheckBox, labelKeys[36]);
        return panel;
    }

    /**
     * Matches by exact, case-sensitive name and returns the first hit. When nothing matches it
     * returns an empty string instead of null.
     */
    private Object findGroup(String name, Group[] candidates) {
        boolean flag = AccountUtils.flag;
        int i = 0;
        while (i < candidates.length) {
            Group group = candidates[i];
            if (group.getName().equals(name)) {
                return group;
            }
            i++;
            if (flag) {
                break;
            }
        }
        return "";
    }

    /**
     * Copies element by element with a cast, so a non-String element throws ClassCastException. An
     * empty input gives an empty array.
     */
    private String[] toStringArray(Object[] values) {
        boolean flag = AccountUtils.flag;
        String[] strings = new String[values.length];
        int i = 0;
        while (i < strings.length) {
            strings[i] = (String)values[i];
            i++;
            if (flag) {
                break;
            }
        }
        return strings;
    }

    /**
     * Proposes a path only while the field is empty, so a typed or template-supplied directory is
     * never overwritten. When a local path exists, it also ticks the checkbox.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String s = findLocalRealPath();
            if (s != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(s);
            }
        }
    }

    /**
     * Scans the account's resources for local descriptors and keeps the first one as a fallback.
     * It prefers one whose path equals VfsFactory.getDefaultPath() and stops at it. For example,
     * [remote, local A, local B at the default path] yields B's real path, and without B it yields
     * A's. It returns null when there are no local descriptors.
     */
    private String findLocalRealPath() {
        boolean flag = AccountUtils.flag;
        List list = Arrays.asList(resourcePanel.getFiles());
        VirtualLocalFileDescriptor descriptor = null;
        for (VirtualFileDescriptor file : (List<VirtualFileDescriptor>) list) {
            if (!(file instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (descriptor == null) {
                descriptor = (VirtualLocalFileDescriptor)file;
            }
            if (VfsFactory.getDefaultPath().equals(file.getPath())) {
                descriptor = (VirtualLocalFileDescriptor)file;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        return descriptor != null ? descriptor.getRealPath() : null;
    }

    /**
     * Package-level bridge to the private applyTemplate, taking the target panel explicitly.
     */
    static void applyTemplateTo(AccountPanel panel, AccountTemplate template) {
        panel.applyTemplate(template);
    }

    /**
     * Package-level bridge to the private fillRestrictDir for the given panel.
     */
    static void fillRestrictDirOf(AccountPanel panel) {
        panel.fillRestrictDir();
    }

    /**
     * Decoded strings, indexed 0 to 54. They serve as resource keys, layout constraints and the
     * default template name.
     */
    private static final String[]         labelKeys;

    static {
        // Sized 55 to match the highest index, 54, that the class reads.
        String[] keys = new String[55];
        //0x00
        keys[0] = decodeChars(xorChars(""));
        //0x01
        keys[1] = decodeChars(xorChars(""));
        //0x02
        keys[2] = decodeChars(xorChars(""));
        //0x03
        keys[3] = decodeChars(xorChars(""));
        //0x04
        keys[4] = decodeChars(xorChars(""));
        //0x05
        keys[5] = decodeChars(xorChars(""));
        //0x06
        keys[6] = decodeChars(xorChars(""));
        //0x07
        keys[7] = decodeChars(xorChars(""));
        //0x08
        keys[8] = decodeChars(xorChars(""));
        //0x09
        keys[9] = decodeChars(xorChars(""));
        //0x0a
        keys[10] = decodeChars(xorChars(""));
        //0x0b
        keys[11] = decodeChars(xorChars(""));
        //0x0c
        keys[12] = decodeChars(xorChars(""));
        //0x0d
        keys[13] = decodeChars(xorChars(""));
        //0x0e
        keys[14] = decodeChars(xorChars(""));
        //0x0f
        keys[15] = decodeChars(xorChars(""));
        //0x10
        keys[16] = decodeChars(xorChars(""));
        //0x11
        keys[17] = decodeChars(xorChars(""));
        //0x12
        keys[18] = decodeChars(xorChars(""));
        //0x13
        keys[19] = decodeChars(xorChars(""));
        //0x14
        keys[20] = decodeChars(xorChars(""));
        //0x15
        keys[21] = decodeChars(xorChars(""));
        //0x16
        keys[22] = decodeChars(xorChars(""));
        //0x17
        keys[23] = decodeChars(xorChars(""));
        //0x18
        keys[24] = decodeChars(xorChars(""));
        //0x19
        keys[25] = decodeChars(xorChars(""));
        //0x1a
        keys[26] = decodeChars(xorChars(""));
        //0x1b
        keys[27] = decodeChars(xorChars(""));
        //0x1c
        keys[28] = decodeChars(xorChars(""));
        //0x1d
        keys[29] = decodeChars(xorChars(""));
        //0x1e
        keys[30] = decodeChars(xorChars(""));
        //0x1f
        keys[31] = decodeChars(xorChars(""));
        //0x20
        keys[32] = decodeChars(xorChars(""));
        //0x21
        keys[33] = decodeChars(xorChars(""));
        //0x22
        keys[34] = decodeChars(xorChars(""));
        //0x23
        keys[35] = decodeChars(xorChars(""));
        //0x24
        keys[36] = decodeChars(xorChars(""));
        //0x25
        keys[37] = decodeChars(xorChars(""));
        //0x26
        keys[38] = decodeChars(xorChars(""));
        //0x27
        keys[39] = decodeChars(xorChars(""));
        //0x28
        keys[40] = decodeChars(xorChars(""));
        //0x29
        keys[41] = decodeChars(xorChars(""));
        //0x2a
        keys[42] = decodeChars(xorChars(""));
        //0x2b
        keys[43] = decodeChars(xorChars(""));
        //0x2c
        keys[44] = decodeChars(xorChars(""));
        //0x2d
        keys[45] = decodeChars(xorChars(""));
        //0x2e
        keys[46] = decodeChars(xorChars(""));
        //0x2f
        keys[47] = decodeChars(xorChars(""));
        //0x30
        keys[48] = decodeChars(xorChars(""));
        //0x31
        keys[49] = decodeChars(xorChars(""));
        //0x32
        keys[50] = decodeChars(xorChars(""));
        //0x33
        keys[51] = decodeChars(xorChars(""));
        //0x34
        keys[52] = decodeChars(xorChars(""));
        //0x35
        keys[53] = decodeChars(xorChars(""));
        //0x36
        keys[54] = decodeChars(xorChars(""));
        labelKeys = keys;
    }

    /**
     * Converts the string to a char array and XORs it with 70 only when it has exactly one
     * character. Longer or empty inputs come back unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 70;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5, cycling 9, 31, 33, 54,
     * 70. For example, index 7 gives 7 % 5 = 2 and key 33. The input array is modified, not
     * copied.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int i = 0;
        while (length > i) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;

                case 1:
                    key = 31;
                    break;

                case 2:
                    key = 33;
                    break;

                case 3:
                    key = 54;
                    break;

                case 4:
                default:
                    key = 70;
                    break;
            }
            target[index] = (char)(c ^ key);
            i++;
        }
        // The result is interned, so equal decoded strings share one instance.
        return (new String(buffer)).intern();
    }

}
