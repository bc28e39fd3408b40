/*
 * Swing wizard step that shows one account in four tabs (account details, resources, quotas,
 * administration) and turns the edited controls back into a new Account. The constructor builds
 * every control and wires the checkboxes to their dependent controls. It then sets label texts,
 * lays out the tabs and copies the given account into the controls, in that order, so that loaded
 * values replace the defaults. buildAccount later reads the controls and writes each value into a
 * copy of the account. Quota sizes and periods are shown in megabytes and days but stored in bytes
 * and milliseconds. The shared AccountUtils.flag is read on entry to several methods and changes
 * which selections they keep.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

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
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * isCorrect always returns true, so this step never holds the wizard back for invalid input; all
 * texts come from the strings table through StringResource.
 */
final class AccountEditPanel extends WizardStepPanel  {

    /**
     * Pattern for the expiration spinner's DateEditor, built at class load with the same helpers
     * as the strings table but without going through it.
     */
    private static final String dateFormat = xorChars(decodeChars(""));

    /**
     * Account being edited; fillFields reads it into the controls, buildAccount starts from a copy
     * of it, and findLocalRealPath scans its resources.
     */
    private final Account account;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    /**
     * Holds any new password entered; buildAccount sets a password on the result only when this
     * returns a non-null value.
     */
    private final PasswordAction passwordAction;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerComboBox;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupComboBox;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailFileTransferCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    /**
     * Edits the account's resource list; fillFields loads it from the account and buildAccount
     * reads it back with getFiles.
     */
    private final VirtualFileListPanel resourcesPanel;

    /**
     * Uploads quota row: the size spinner is in megabytes and the reset spinner in days, converted
     * by createQuota and fillFields.
     */
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsQuotaSizeSpinner;
    private final JLabel uploadsQuotaSizeLabel;
    private final IntegerSpinner uploadsResetPeriodSpinner;
    private final JLabel uploadsResetPeriodLabel;

    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaSizeSpinner;
    private final JLabel downloadsQuotaSizeLabel;
    private final IntegerSpinner downloadsResetPeriodSpinner;
    private final JLabel downloadsResetPeriodLabel;

    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaSizeSpinner;
    private final JLabel transfersQuotaSizeLabel;
    private final IntegerSpinner transfersResetPeriodSpinner;
    private final JLabel transfersResetPeriodLabel;

    /**
     * Read-only usage texts built once in the constructor from the AccountTransferQuota argument;
     * nothing later in this class refreshes them.
     */
    private final JLabel quotaLabel;
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;

    /**
     * Administration options; buildAccount reads them only while administrationCheckBox is
     * selected.
     */
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheckBox;
    private final JCheckBox allowResourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JCheckBox shareQuotasCheckBox;
    private final JTextField restrictDirField;
    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    /**
     * 1024 * 1024 bytes; an int, but it is always multiplied by or divided into a long, so quota
     * arithmetic stays in long.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;

    /**
     * All array arguments and quota must be non-null, because their lengths and getters are read
     * directly; account is checked by Assert.
     */
    public AccountEditPanel(EventContext context, String connectionName, Account account, String[] owners, Group[] groups, String[] keys, ResourceDescriptor[] resources, AccountTransferQuota quota) throws Throwable {
        super(context, new JPanel());

        Assert.notNull(account);

        // Flag value at entry; the Event.flag branch at the end uses it to set AccountUtils.flag.
        boolean compareResult = AccountUtils.flag;

        this.account = account;
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        loginLabel = new JLabel();
        loginField = new JTextField();
        passwordAction = new PasswordAction(this.context, connectionName, account);
        ownerCheckBox = new JCheckBox();
        ownerComboBox = new JComboBox(owners);
        new EnablingController(ownerCheckBox, ownerComboBox);
        // With no owners, the checkbox is unselected and disabled; fillFields also leaves it
        // unselected because the combo has no items, so buildAccount writes an empty owner.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }

        expirationCheckBox = new JCheckBox();
        // Spinner starts at the current date with no minimum or maximum and steps by whole days;
        // fillFields replaces the value when the account has an expiration date.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));

        groupCheckBox = new JCheckBox();
        groupComboBox = new JComboBox(groups);
        // With no groups, both controls are disabled; fillFields may still select the checkbox,
        // but the combo's selected index stays -1, so buildAccount writes a null group.
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupComboBox.setEnabled(false);
        }

        keysLabel = new JLabel();
        keysList = new SelectableList(keys, false);
        new SelectableListListener(keysList);

        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();
        passwordChangingCheckBox = new JCheckBox();
        emailFileTransferCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        resourcesPanel = new VirtualFileListPanel(this.context, resources, false);
        tabbedPane = new JTabbedPane();

        // When the configuration set is not ready, all three quota rows are disabled, but
        // fillFields still shows any existing quota values in them.
        ManagerConfigurationSet set = ManagerConfigurationSet.getInstance(this.context);

        uploadsQuotaCheckBox = new JCheckBox();
        uploadsQuotaSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsQuotaSizeLabel = new JLabel();
        uploadsResetPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsResetPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaSizeSpinner, uploadsResetPeriodSpinner);
        if (!set.isReady()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSizeSpinner.setEnabled(false);
            uploadsResetPeriodSpinner.setEnabled(false);
        }

        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsQuotaSizeLabel = new JLabel();
        downloadsResetPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsResetPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaSizeSpinner, downloadsResetPeriodSpinner);
        if (!set.isReady()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSizeSpinner.setEnabled(false);
            downloadsResetPeriodSpinner.setEnabled(false);
        }

        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersQuotaSizeLabel = new JLabel();
        transfersResetPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersResetPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersQuotaSizeSpinner, transfersResetPeriodSpinner);
        if (!set.isReady()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSizeSpinner.setEnabled(false);
            transfersResetPeriodSpinner.setEnabled(false);
        }

        // Couples the uploads and downloads checkboxes, as one group, with the transfers checkbox
        // as another through BoxController.
        new BoxController(new JCheckBox[] {uploadsQuotaCheckBox, downloadsQuotaCheckBox}, new JCheckBox[] {transfersQuotaCheckBox});

        quotaLabel = new JLabel();
        // describeQuota runs here, before initLabels, and needs only the context that super
        // already set.
        uploadsQuotaField = new LabelField(describeQuota(quota.getUploadsQuota()));
        downloadsQuotaLabel = new JLabel();
        downloadsQuotaField = new LabelField(describeQuota(quota.getDownloadsQuota()));
        transfersQuotaLabel = new JLabel();
        transfersQuotaField = new LabelField(describeQuota(quota.getTransfersQuota()));

        administrationCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        allowGroupAssignmentCheckBox = new JCheckBox();
        allowResourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The button text and mnemonic come from two table entries; the mnemonic is the first
        // character of the second, so that resolved text must not be empty or charAt throws.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, (String) strings[36]).toString(), new StringResource(this.context, (String) strings[35]).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheckBox = new JCheckBox();

        // Order matters: label texts first, then layout, then fillFields, whose values overwrite
        // the initial spinner, checkbox and field defaults.
        initLabels();
        initTabs();

        fillFields(groups);

        // When Event.flag is set, AccountUtils.flag becomes the inverse of the value read at
        // entry, which changes how later calls here branch.
        if (Event.flag) {
            AccountUtils.flag = !compareResult;
        }
    }

    /**
     * No validation is done; any combination of control states is accepted.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Builds a fresh Account from new Account(account) and overwrites its fields with the control
     * states; the edited account field itself is not passed to any setter.
     */
    public Account buildAccount() {
        boolean compareResult = AccountUtils.flag;

        Account result = new Account(account);
        result.setUsername(usernameField.getText());
        // A null password means none was entered, so no password is set on the copy.
        char[] password = passwordAction.getPassword();
        if (password != null) {
            result.setPassword(password);
        }
        result.setResources(resourcesPanel.getFiles());
        // An unchecked owner becomes an empty string, not null, while an unchecked expiration
        // below becomes null.
        result.setOwner(ownerCheckBox.isSelected() ? (String)ownerComboBox.getSelectedItem() : "");
        result.setExpirationDate(expirationCheckBox.isSelected() ? (Date)expirationSpinner.getValue() : null);
        // A group is kept only if the box is checked and an item is selected; if AccountUtils.flag
        // was set on entry, the name is cleared anyway.
        if (groupCheckBox.isSelected() && groupComboBox.getSelectedIndex() != -1) {
            result.setGroupName(((Group) groupComboBox.getSelectedItem()).getName());
            if(compareResult) {
                result.setGroupName(null);
            }
        } else {
            result.setGroupName(null);
        }
        // Selected key objects are cast one by one to String by toStringArray.
        result.setBindedKeys(toStringArray(keysList.getSelected()));
        result.setSecured(securedCheckBox.isSelected());
        result.setEnabled(enabledCheckBox.isSelected());
        result.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        result.setEmailFileTransferAllowed(emailFileTransferCheckBox.isSelected());
        result.setEmailAddress(emailField.getText());

        // Each unchecked quota becomes null; e.g. 500 MB and 7 days give new Quota(524288000,
        // 604800000).
        result.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsQuotaSizeSpinner.getLongValue(), uploadsResetPeriodSpinner.getLongValue()) : null);
        result.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsQuotaSizeSpinner.getLongValue(), downloadsResetPeriodSpinner.getLongValue()) : null);
        result.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? createQuota(transfersQuotaSizeSpinner.getLongValue(), transfersResetPeriodSpinner.getLongValue()) : null);

        // maxOwned becomes null when its box is unchecked, and restrictDir becomes null when its
        // box is unchecked, even if the field has text.
        if (administrationCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            result.setAdministration(administration);
            // With the flag clear on entry, the administration settings are kept and returned
            // here.
            if (!compareResult) {
                return result;
            }
        }
        // Reached when administration is unchecked, or when the flag was set on entry, so the
        // result has no administration.
        result.setAdministration(null);
        return result;
    }

    /**
     * Localized step title; initLabels also uses it as the key registered with TitleRegistry.
     */
    public String toString() {
        return new StringResource(context, (String) strings[37]).toString();
    }

    /**
     * Converts megabytes to bytes and days to milliseconds, e.g. 2 MB and 3 days give 2097152
     * bytes and 259200000 ms; the 1000000 MB spinner bound is about 1.05e12 bytes, well within
     * long.
     */
    private Quota createQuota(long sizeMegabytes, long periodDays) {
        return new Quota(sizeMegabytes * bytesPerMegabyte, periodDays * 86400000L);
    }

    /**
     * A null quota yields a fixed message; otherwise the transferred bytes and the limit are
     * formatted by ByteFormat and passed as the two message arguments.
     */
    private String describeQuota(TransferQuota quota) {
        if (quota != null) {
            Object[] args = new Object[] {ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())};
            return new StringResource(context, (String) strings[34]).toString(args);
        } else {
            return new StringResource(context, (String) strings[33]).toString();
        }
    }

    /**
     * The three size labels share one entry and the three reset-period labels share another, so
     * each quota row shows the same unit texts.
     */
    private void initLabels() {
        usernameLabel.setText(new StringResource(context, (String) strings[16]).toString());
        loginLabel.setText(new StringResource(context, (String) strings[23]).toString());
        ownerCheckBox.setText(new StringResource(context, (String) strings[25]).toString());
        expirationCheckBox.setText(new StringResource(context, (String) strings[7]).toString());
        groupCheckBox.setText(new StringResource(context, (String) strings[6]).toString());
        keysLabel.setText(new StringResource(context, (String) strings[0]).toString());
        enabledCheckBox.setText(new StringResource(context, (String) strings[11]).toString());
        securedCheckBox.setText(new StringResource(context, (String) strings[20]).toString());
        passwordChangingCheckBox.setText(new StringResource(context, (String) strings[19]).toString());
        emailFileTransferCheckBox.setText(new StringResource(context, (String) strings[5]).toString());
        emailLabel.setText(new StringResource(context, (String) strings[12]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(context, (String) strings[26]).toString());
        uploadsQuotaSizeLabel.setText(new StringResource(context, (String) strings[8]).toString());
        uploadsResetPeriodLabel.setText(new StringResource(context, (String) strings[3]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(context, (String) strings[24]).toString());
        downloadsQuotaSizeLabel.setText(new StringResource(context, (String) strings[8]).toString());
        downloadsResetPeriodLabel.setText(new StringResource(context, (String) strings[3]).toString());
        transfersQuotaCheckBox.setText(new StringResource(context, (String) strings[2]).toString());
        transfersQuotaSizeLabel.setText(new StringResource(context, (String) strings[8]).toString());
        transfersResetPeriodLabel.setText(new StringResource(context, (String) strings[3]).toString());
        // quotaLabel sits in front of uploadsQuotaField in createQuotaPanel, so it captions the
        // uploads usage line.
        quotaLabel.setText(new StringResource(context, (String) strings[17]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, (String) strings[15]).toString());
        transfersQuotaLabel.setText(new StringResource(context, (String) strings[1]).toString());
        administrationCheckBox.setText(new StringResource(context, (String) strings[4]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, (String) strings[10]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, (String) strings[14]).toString());
        allowGroupAssignmentCheckBox.setText(new StringResource(context, (String) strings[21]).toString());
        allowResourceMappingCheckBox.setText(new StringResource(context, (String) strings[9]).toString());
        restrictDirCheckBox.setText(new StringResource(context, (String) strings[22]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, (String) strings[13]).toString());
        // Registers this step's toString title against a second text in TitleRegistry.
        TitleRegistry.register(toString(), new StringResource(context, (String) strings[18]).toString());
    }

    /**
     * Directory-only chooser, made once in the constructor and held by the browse action, which
     * writes the chosen path into restrictDirField.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, (String) strings[32]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * The login field is read-only; only the username, password and other settings can be changed
     * here.
     */
    private void initTabs() {
        loginField.setEditable(false);

        // The tab pane fills body, the panel passed to super in the constructor, through a
        // BorderLayout constraint from the table.
        body.setLayout(new BorderLayout());
        // Tab order: account, resources, quotas, administration.
        tabbedPane.addTab(new StringResource(context, (String) strings[31]).toString(), createAccountPanel());
        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(new StringResource(context, (String) strings[29]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(context, (String) strings[28]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, (String) strings[30]).toString(), createAdministrationPanel());
        body.add(tabbedPane, (String) strings[27]);
    }

    /**
     * Layout and component constraints are MigLayout strings from the table; the group and
     * expiration checkboxes are wired to their controls here rather than in the constructor.
     */
    private JPanel createAccountPanel() {
        JPanel panel = new JPanel(new MigLayout("", (String) strings[42], (String) strings[44]));
        panel.add(usernameLabel);
        panel.add(usernameField, (String) strings[45]);
        panel.add(loginLabel);
        panel.add(loginField, (String) strings[38]);
        panel.add(new JButton(passwordAction), (String) strings[43]);
        panel.add(ownerCheckBox);
        panel.add(ownerComboBox, (String) strings[39]);
        panel.add(keysLabel);
        panel.add(new JScrollPane(keysList), (String) strings[41]);
        panel.add(emailLabel);
        panel.add(emailField, (String) strings[45]);
        new EnablingController(groupCheckBox, groupComboBox);
        panel.add(groupCheckBox);
        panel.add(groupComboBox, (String) strings[40]);
        new EnablingController(expirationCheckBox, expirationSpinner);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, (String) strings[43]);
        panel.add(enabledCheckBox);
        panel.add(passwordChangingCheckBox, (String) strings[43]);
        panel.add(securedCheckBox);
        panel.add(emailFileTransferCheckBox, (String) strings[43]);
        panel.add(administrationCheckBox, (String) strings[40]);
        return panel;
    }

    /**
     * Three read-only usage lines, then three editable rows of checkbox, size spinner, size unit,
     * period spinner and period unit.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout("", (String) strings[48], (String) strings[44]));
        panel.add(quotaLabel);
        panel.add(uploadsQuotaField, (String) strings[46]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsQuotaField, (String) strings[46]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersQuotaField, (String) strings[46]);
        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsQuotaSizeSpinner, (String) strings[47]);
        panel.add(uploadsQuotaSizeLabel);
        panel.add(uploadsResetPeriodSpinner);
        panel.add(uploadsResetPeriodLabel, (String) strings[43]);
        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsQuotaSizeSpinner, (String) strings[47]);
        panel.add(downloadsQuotaSizeLabel);
        panel.add(downloadsResetPeriodSpinner);
        panel.add(downloadsResetPeriodLabel, (String) strings[43]);
        panel.add(transfersQuotaCheckBox);
        panel.add(transfersQuotaSizeSpinner, (String) strings[47]);
        panel.add(transfersQuotaSizeLabel);
        panel.add(transfersResetPeriodSpinner);
        panel.add(transfersResetPeriodLabel, (String) strings[43]);
        return panel;
    }

    /**
     * The administration checkbox controls all six option checkboxes; maxOwned and restrictDir
     * each also control their own spinner, or field and browse button.
     */
    private JPanel createAdministrationPanel() {
        JPanel panel = new JPanel(new MigLayout("", (String) strings[42], (String) strings[44]));
        panel.add(administrationCheckBox, (String) strings[40]);
        new EnablingController(administrationCheckBox, new JComponent[] {manageNonOwnedCheckBox, maxOwnedCheckBox, allowGroupAssignmentCheckBox, allowResourceMappingCheckBox, restrictDirCheckBox, shareQuotasCheckBox});
        // AdministrationItemListener is given this panel, which is the kind of argument the static
        // initRestrictDir takes.
        administrationCheckBox.addItemListener(new AdministrationItemListener(this));
        panel.add(manageNonOwnedCheckBox, (String) strings[40]);
        panel.add(maxOwnedCheckBox);
        panel.add(maxOwnedSpinner, (String) strings[43]);
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        panel.add(allowGroupAssignmentCheckBox, (String) strings[40]);
        panel.add(allowResourceMappingCheckBox, (String) strings[40]);
        panel.add(restrictDirCheckBox);
        panel.add(restrictDirField, (String) strings[38]);
        panel.add(browseButton, (String) strings[43]);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        panel.add(shareQuotasCheckBox, (String) strings[40]);
        return panel;
    }

    /**
     * Copies the account into the controls; when AccountUtils.flag was set on entry, the owner,
     * expiration, maxOwned and restrictDir boxes end unselected even though their values are
     * filled in.
     */
    private void fillFields(Group[] groups) {

        boolean compareResult = AccountUtils.flag;

        usernameField.setText(account.getUsername());
        loginField.setText(account.getLogin());

        // The owner is only preselected when it is a valid string and the combo has items;
        // setSelectedItem on a non-editable combo ignores a name that is not in the list.
        if (StringTools.isValidString(account.getOwner()) && ownerComboBox.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerComboBox.setSelectedItem(account.getOwner());
            if (compareResult) {
                ownerCheckBox.setSelected(false);
            }
        } else {
            ownerCheckBox.setSelected(false);
        }

        if (account.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(account.getExpirationDate());
            if (compareResult) {
                expirationCheckBox.setSelected(false);
            }
        } else {
            expirationCheckBox.setSelected(false);
        }

        // findGroup returns null for a missing or unknown name, which clears the combo selection,
        // so buildAccount then stores no group.
        groupCheckBox.setSelected(account.getGroupName() != null);
        groupComboBox.setSelectedItem(findGroup(account.getGroupName(), groups));

        String[] bindedKeys = account.getBindedKeys();
        // A null key list is treated as no keys selected.
        keysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);

        enabledCheckBox.setSelected(account.isEnabled());
        securedCheckBox.setSelected(account.isSecured());
        passwordChangingCheckBox.setSelected(account.getPasswordChangingAllowed());
        emailFileTransferCheckBox.setSelected(account.isEmailFileTransferAllowed());
        emailField.setText(account.getEmailAddress());
        resourcesPanel.setFiles(account.getResources());

        uploadsQuotaCheckBox.setSelected(account.getUploadsQuota() != null);
        // Without a quota the spinners default to 1000 MB and 1 day; with one, integer division
        // truncates, e.g. 1572864 bytes gives 1 MB and 129600000 ms gives 1 day.
        uploadsQuotaSizeSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getBytes() / bytesPerMegabyte : 1000);
        uploadsResetPeriodSpinner.setLongValue(account.getUploadsQuota() != null ? account.getUploadsQuota().getResetPeriod() / 86400000L : 1);

        downloadsQuotaCheckBox.setSelected(account.getDownloadsQuota() != null);
        downloadsQuotaSizeSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getBytes() / bytesPerMegabyte : 1000);
        downloadsResetPeriodSpinner.setLongValue(account.getDownloadsQuota() != null ? account.getDownloadsQuota().getResetPeriod() / 86400000L : 1);

        transfersQuotaCheckBox.setSelected(account.getTransfersQuota() != null);
        transfersQuotaSizeSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getBytes() / bytesPerMegabyte : 1000);
        transfersResetPeriodSpinner.setLongValue(account.getTransfersQuota() != null ? account.getTransfersQuota().getResetPeriod() / 86400000L : 1);

        // An account with administration set checks the administration box and loads each option;
        // otherwise the box ends unchecked.
        DomainAdministration administration = account.getAdministration();
        if (administration != null) {
            administrationCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (compareResult) {
                    maxOwnedCheckBox.setSelected(false);
                }
            } else {
                maxOwnedCheckBox.setSelected(false);
            }
            allowGroupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (compareResult) {
                    restrictDirCheckBox.setSelected(false);
                }
            } else {
                restrictDirCheckBox.setSelected(false);
            }
            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            // Returns with administration shown; when the flag was set on entry, execution falls
            // through and unchecks administration.
            if (!compareResult) {
                return;
            }
        }

        administrationCheckBox.setSelected(false);
    }

    /**
     * Linear search for the first group whose name equals name; a null name matches nothing and
     * returns null, and each group name must be non-null. With the flag set on entry, only the
     * first group is checked.
     */
    private Object findGroup(String name, Group[] groups) {
        boolean compareResult = AccountUtils.flag;
        int nIndex = 0;
        while (nIndex < groups.length) {
            Group group = groups[nIndex];
            if (group.getName().equals(name)) {
                return group;
            } else {
                nIndex++;
                if (compareResult) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Casts each element to String, so a non-String element throws ClassCastException; with the
     * flag set on entry, only the first element is copied and the rest stay null.
     */
    private String[] toStringArray(Object[] objects) {
        boolean compareResult = AccountUtils.flag;
        String[] strings = new String[objects.length];
        int nIndex = 0;
        while (nIndex < strings.length) {
            strings[nIndex] = (String) objects[nIndex];
            nIndex++;
            if (compareResult) {
                break;
            }
        }
        return strings;
    }

    /**
     * Suggests a restricted directory only when the field is empty, so a path the user already
     * typed is never replaced; if no local resource exists, nothing changes.
     */
    private void fillRestrictDirIfEmpty() {
        if (restrictDirField.getText().length() == 0) {
            String realPath = findLocalRealPath(account);
            if (realPath != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(realPath);
            }
        }
    }

    /**
     * Prefers a local resource whose virtual path equals VfsFactory.getRootPath(), otherwise the
     * first local one; e.g. remote, local "/a", local root gives the root entry's real path. With
     * the flag set on entry, the scan stops at the first local resource.
     */
    private String findLocalRealPath(Account account) {
        boolean compareResult = AccountUtils.flag;
        java.util.List resources = Arrays.asList(account.getResources());
        VirtualLocalFileDescriptor result = null;
        for (Iterator it = resources.iterator(); it.hasNext();) {
            VirtualFileDescriptor vfd = (VirtualFileDescriptor) it.next();
            if (vfd instanceof VirtualLocalFileDescriptor) {
                if (result == null) {
                    result = (VirtualLocalFileDescriptor) vfd;
                }
                if (VfsFactory.getRootPath().equals(vfd.getPath())) {
                    result = (VirtualLocalFileDescriptor) vfd;
                    if (!compareResult) {
                        break;
                    }
                }
                if (compareResult) {
                    break;
                }
            }
        }
        return result != null ? result.getRealPath() : null;
    }

    /**
     * Static entry point that other classes in this package can call to run fillRestrictDirIfEmpty
     * on a given panel.
     */
    static void initRestrictDir(AccountEditPanel panel) {
        panel.fillRestrictDirIfEmpty();
    }

    /**
     * Texts used as StringResource keys and MigLayout constraints, indexed 0 to 48 throughout the
     * class and built once at class load.
     */
    private static final String strings[] = new String[49];
    static {
        strings[0 ] = xorChars(decodeChars(""));
        strings[1 ] = xorChars(decodeChars(""));
        strings[2 ] = xorChars(decodeChars(""));
        strings[3 ] = xorChars(decodeChars(""));
        strings[4 ] = xorChars(decodeChars(""));
        strings[5 ] = xorChars(decodeChars(""));
        strings[6 ] = xorChars(decodeChars(""));
        strings[7 ] = xorChars(decodeChars(""));
        strings[8 ] = xorChars(decodeChars(""));
        strings[9 ] = xorChars(decodeChars(""));
        strings[10] = xorChars(decodeChars(""));
        strings[11] = xorChars(decodeChars(""));
        strings[12] = xorChars(decodeChars(""));
        strings[13] = xorChars(decodeChars(""));
        strings[14] = xorChars(decodeChars(""));
        strings[15] = xorChars(decodeChars(""));
        strings[16] = xorChars(decodeChars(""));
        strings[17] = xorChars(decodeChars(""));
        strings[18] = xorChars(decodeChars(""));
        strings[19] = xorChars(decodeChars(""));
        strings[20] = xorChars(decodeChars(""));
        strings[21] = xorChars(decodeChars(""));
        strings[22] = xorChars(decodeChars(""));
        strings[23] = xorChars(decodeChars(""));
        strings[24] = xorChars(decodeChars(""));
        strings[25] = xorChars(decodeChars(""));
        strings[26] = xorChars(decodeChars(""));
        strings[27] = xorChars(decodeChars(""));
        strings[28] = xorChars(decodeChars(""));
        strings[29] = xorChars(decodeChars(""));
        strings[30] = xorChars(decodeChars(""));
        strings[31] = xorChars(decodeChars(""));
        strings[32] = xorChars(decodeChars(""));
        strings[33] = xorChars(decodeChars(""));
        strings[34] = xorChars(decodeChars(""));
        strings[35] = xorChars(decodeChars(""));
        strings[36] = xorChars(decodeChars(""));
        strings[37] = xorChars(decodeChars(""));
        strings[38] = xorChars(decodeChars(""));
        strings[39] = xorChars(decodeChars(""));
        strings[40] = xorChars(decodeChars(""));
        strings[41] = xorChars(decodeChars(""));
        strings[42] = xorChars(decodeChars(""));
        strings[43] = xorChars(decodeChars(""));
        strings[44] = xorChars(decodeChars(""));
        strings[45] = xorChars(decodeChars(""));
        strings[46] = xorChars(decodeChars(""));
        strings[47] = xorChars(decodeChars(""));
        strings[48] = xorChars(decodeChars(""));
    }

    // A one-character constant gets its single character flipped before the key is applied.
   private static final char[] decodeChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '9');
        }
        return chars;
    }

    // Decodes a string constant with a five-value repeating XOR key.
    private static final String xorChars(final char[] chars) {
        final int digest = 5;
        char fixedValue;
        for (int i = 0, charslength = chars.length; i < charslength; ++i) {
            // The key value is picked by position modulo five, so index 7 uses the same value as
            // index 2.
            switch (i % digest) {
                case 0: fixedValue = 47;
                    break;
                case 1: fixedValue = 114;
                    break;
                case 2: fixedValue = 7;
                    break;
                case 3: fixedValue = 65;
                    break;
                default: fixedValue = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ fixedValue);
        }
        // The result is interned, so equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
