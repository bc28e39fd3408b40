/*
 * Builds one wizard step that edits an account across four tabs: general details, resource
 * mappings, transfer quotas and domain administration rights. The constructor creates every
 * widget, ties dependent controls to their check boxes, sets their texts from string resources,
 * lays out the tabs, and only then fills them from the given account through populate.
 * buildAccount later reads the widgets back into a new Account, turning the megabyte and day
 * spinners into bytes and milliseconds. The account field is read by populate, by buildAccount,
 * and by the restrict-dir prefill; the prefill scans the account's stored resources, not the
 * resource panel's current list. Every text and layout constraint comes from a static table that
 * the static initializer fills once through toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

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
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class AccountEditorPanel extends WizardStepPanel {

    /**
     * Date format handed to the expiration spinner's DateEditor; the static initializer sets it
     * before the string table.
     */
    private static final String datePattern;
    /**
     * 2^20 bytes. The quota spinners count megabytes, so createQuota multiplies by this value and
     * populate divides by it.
     */
    private static final int MEGABYTE = 1048576;

    /**
     * Account being edited. populate copies its values into the widgets, buildAccount starts its
     * result from it, and findLocalRealPath scans its resources.
     */
    private final Account account;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    /**
     * Shown in the general tab as a button. buildAccount asks it for a password and changes the
     * password only when it returns one.
     */
    private final AccountLoginAction passwordPanel;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    /**
     * Edits the resource mappings. populate loads the account's resources into it, and
     * buildAccount takes its files back as the result's resources.
     */
    private final ResourcePanel resourcePanel;
    private final JCheckBox uploadsCheckBox;
    /**
     * Each quota row has an amount spinner in megabytes and a reset spinner in days. createQuota
     * and populate convert between these units and the Quota's bytes and milliseconds.
     */
    private final IntegerSpinner uploadsSpinner;
    private final JLabel uploadsResetLabel;
    private final IntegerSpinner uploadsResetSpinner;
    private final JLabel uploadsUnitLabel;
    private final JCheckBox downloadsCheckBox;
    private final IntegerSpinner downloadsSpinner;
    private final JLabel downloadsResetLabel;
    private final IntegerSpinner downloadsResetSpinner;
    private final JLabel downloadsUnitLabel;
    private final JCheckBox transfersCheckBox;
    private final IntegerSpinner transfersSpinner;
    private final JLabel transfersResetLabel;
    private final IntegerSpinner transfersResetSpinner;
    private final JLabel transfersUnitLabel;
    private final JLabel uploadsQuotaLabel;
    /**
     * The three LabelFields show the default quota passed to the constructor, as text built by
     * formatQuota. They are never read back.
     */
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;
    private final JCheckBox administrationCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheckBox;
    private final JCheckBox resourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JCheckBox shareQuotasCheckBox;
    private final JTextField restrictDirField;
    private final JButton browseButton;
    private final JTabbedPane tabbedPane;
    /**
     * Holds resource keys and layout constraints, looked up by position from 0 to 48. Any index
     * used elsewhere in the class must stay within the 49 entries created in the static
     * initializer.
     */
    private static final String[] strings;

    static {
        // Each entry passes through toChars and then decode. The array is assigned to strings only
        // after every slot is filled.
        String[] values = new String[49];
        datePattern = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        values[7] = decode(toChars(""));
        values[8] = decode(toChars(""));
        values[9] = decode(toChars(""));
        values[10] = decode(toChars(""));
        values[11] = decode(toChars(""));
        values[12] = decode(toChars(""));
        values[13] = decode(toChars(""));
        values[14] = decode(toChars(""));
        values[15] = decode(toChars(""));
        values[16] = decode(toChars(""));
        values[17] = decode(toChars(""));
        values[18] = decode(toChars(""));
        values[19] = decode(toChars(""));
        values[20] = decode(toChars(""));
        values[21] = decode(toChars(""));
        values[22] = decode(toChars(""));
        values[23] = decode(toChars(""));
        values[24] = decode(toChars(""));
        values[25] = decode(toChars(""));
        values[26] = decode(toChars(""));
        values[27] = decode(toChars(""));
        values[28] = decode(toChars(""));
        values[29] = decode(toChars(""));
        values[30] = decode(toChars(""));
        values[31] = decode(toChars(""));
        values[32] = decode(toChars(""));
        values[33] = decode(toChars(""));
        values[34] = decode(toChars(""));
        values[35] = decode(toChars(""));
        values[36] = decode(toChars(""));
        values[37] = decode(toChars(""));
        values[38] = decode(toChars(""));
        values[39] = decode(toChars(""));
        values[40] = decode(toChars(""));
        values[41] = decode(toChars(""));
        values[42] = decode(toChars(""));
        values[43] = decode(toChars(""));
        values[44] = decode(toChars(""));
        values[45] = decode(toChars(""));
        values[46] = decode(toChars(""));
        values[47] = decode(toChars(""));
        values[48] = decode(toChars(""));
        strings = values;
    }

    /**
     * owners and groups must be non-null arrays, because their lengths are read. defaultQuota must
     * be non-null, because its three getters are called. The ordering at the end matters: labels,
     * then layout, then populate.
     */
    public AccountEditorPanel(
        EventContext context, String backupFolder, Account account, String[] owners, Group[] groups,
        String[] keys, ResourceDescriptor[] descriptors, AccountTransferQuota defaultQuota
    ) throws Throwable {
        super(context, new JPanel());
        boolean flag = Event.flag;
        // Fails fast on a null account before any widget is built, because populate and the
        // password action both depend on it.
        Assert.notNull(account);
        this.account = account;
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.loginLabel = new JLabel();
        this.loginField = new JTextField();
        this.passwordPanel = new AccountLoginAction(this.context, backupFolder, account);
        this.ownerCheckBox = new JCheckBox();
        this.ownerCombo = new JComboBox(owners);
        // Makes the owner combo follow the owner check box. The group and expiration pairs are
        // linked the same way later, inside createGeneralPanel.
        new EnablingController(this.ownerCheckBox, this.ownerCombo);
        // With no owners, the box is cleared and disabled, so buildAccount writes an empty owner.
        // populate also leaves the box clear, because it requires the combo to have items.
        if (owners.length == 0) {
            this.ownerCheckBox.setSelected(false);
            this.ownerCheckBox.setEnabled(false);
            this.ownerCombo.setEnabled(false);
        }
        this.expirationCheckBox = new JCheckBox();
        // Starts at the current date, has no lower or upper bound, and steps one day at a time.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        this.expirationSpinner.setEditor(new JSpinner.DateEditor(this.expirationSpinner, datePattern));
        this.groupCheckBox = new JCheckBox();
        this.groupCombo = new JComboBox(groups);
        // With no groups, the group controls are cleared and disabled. buildAccount checks the
        // item count as well, so the Group cast there is never reached on an empty combo.
        if (groups.length == 0) {
            this.groupCheckBox.setSelected(false);
            this.groupCheckBox.setEnabled(false);
            this.groupCombo.setEnabled(false);
        }
        this.keysLabel = new JLabel();
        this.keysList = new SelectableList(keys, false);
        // Attaches a listener to the key list; only the list's selection is read later, by
        // populate and buildAccount.
        new SelectableListListener(this.keysList);
        this.enabledCheckBox = new JCheckBox();
        this.securedCheckBox = new JCheckBox();
        this.passwordChangingCheckBox = new JCheckBox();
        this.emailTransferCheckBox = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.resourcePanel = new ResourcePanel(this.context, descriptors, false);
        this.tabbedPane = new JTabbedPane();
        // The loaded editor's isSecondaryEnabled decides whether the three quota rows can be
        // edited at all.
        ValidatingEditor validatingEditor = ValidatingEditor.load(this.context);
        this.uploadsCheckBox = new JCheckBox();
        this.uploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsResetLabel = new JLabel();
        this.uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsUnitLabel = new JLabel();
        new EnablingController(this.uploadsCheckBox, this.uploadsSpinner, this.uploadsResetSpinner);
        // When secondary editing is off, the check box and both spinners are disabled after their
        // controller is attached. populate can still tick the box from the stored account, so
        // buildAccount keeps an existing quota unchanged.
        if (!validatingEditor.isSecondaryEnabled()) {
            this.uploadsCheckBox.setEnabled(false);
            this.uploadsSpinner.setEnabled(false);
            this.uploadsResetSpinner.setEnabled(false);
        }
        this.downloadsCheckBox = new JCheckBox();
        this.downloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsResetLabel = new JLabel();
        this.downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsUnitLabel = new JLabel();
        new EnablingController(this.downloadsCheckBox, this.downloadsSpinner, this.downloadsResetSpinner);
        if (!validatingEditor.isSecondaryEnabled()) {
            this.downloadsCheckBox.setEnabled(false);
            this.downloadsSpinner.setEnabled(false);
            this.downloadsResetSpinner.setEnabled(false);
        }
        this.transfersCheckBox = new JCheckBox();
        this.transfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersResetLabel = new JLabel();
        this.transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersUnitLabel = new JLabel();
        new EnablingController(this.transfersCheckBox, this.transfersSpinner, this.transfersResetSpinner);
        if (!validatingEditor.isSecondaryEnabled()) {
            this.transfersCheckBox.setEnabled(false);
            this.transfersSpinner.setEnabled(false);
            this.transfersResetSpinner.setEnabled(false);
        }
        // Passes the upload and download boxes as one group and the combined transfers box as the
        // other to BoxController.
        new BoxController(
            new JCheckBox[]{this.uploadsCheckBox, this.downloadsCheckBox},
            new JCheckBox[]{this.transfersCheckBox}
        );
        this.uploadsQuotaLabel = new JLabel();
        // formatQuota accepts a null quota and shows a separate message for it. A missing default
        // quota for one direction is therefore displayed rather than failing.
        this.uploadsQuotaField =
            new LabelField(formatQuota(defaultQuota.getUploadsQuota()));
        this.downloadsQuotaLabel = new JLabel();
        this.downloadsQuotaField =
            new LabelField(formatQuota(defaultQuota.getDownloadsQuota()));
        this.transfersQuotaLabel = new JLabel();
        this.transfersQuotaField =
            new LabelField(formatQuota(defaultQuota.getTransfersQuota()));
        this.administrationCheckBox = new JCheckBox();
        this.manageNonOwnedCheckBox = new JCheckBox();
        this.maxOwnedCheckBox = new JCheckBox();
        this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.groupAssignmentCheckBox = new JCheckBox();
        this.resourceMappingCheckBox = new JCheckBox();
        this.restrictDirCheckBox = new JCheckBox();
        this.restrictDirField = new JTextField();
        // The browse action gets a title, a mnemonic taken from the first character of another
        // resource, a chooser limited to directories, and the restrict-dir field.
        this.browseButton =
            new JButton(
                new BrowseFileAction2(
                    new StringResource(this.context, strings[44]).toString(),
                    new StringResource(this.context, strings[45]).toString().charAt(0),
                    createFileChooser(),
                    this.restrictDirField
                )
            );
        this.shareQuotasCheckBox = new JCheckBox();
        // applyLabels and layoutTabs need every field assigned first. populate runs last, so the
        // controllers are already attached when it sets the check boxes.
        applyLabels();
        layoutTabs();
        populate(groups);
        if (Event.flag) {
            Event.flag = !flag;
        }
    }

    /**
     * Each field the panel edits is overwritten on the new Account. Unchecked optional settings
     * are written as null, or as an empty owner, so clearing a box removes the stored value.
     */
    public Account buildAccount() {
        boolean flag = Event.flag;
        Account result = new Account(this.account);
        result.setUsername(this.usernameField.getText());
        // A null password means the user set none in the login action, so the starting value is
        // left alone.
        char[] password = this.passwordPanel.getPassword();
        if (password != null) {
            result.setPassword(password);
        }
        result.setResources(this.resourcePanel.getFiles());
        // The owner uses an empty string when unchecked, while the expiration date and group name
        // use null.
        result.setOwner(
            this.ownerCheckBox.isSelected() ? (String) this.ownerCombo.getSelectedItem() : ""
        );
        result.setExpirationDate(
            this.expirationCheckBox.isSelected() ? (Date) this.expirationSpinner.getValue() : null
        );
        // The selected item is cast to Group. This is sound because the combo is filled from the
        // Group array, and findGroup's fallback does not replace the selection.
        if (this.groupCheckBox.isSelected() && this.groupCombo.getItemCount() > 0) {
            result.setGroupName(((Group) this.groupCombo.getSelectedItem()).getName());
            if (flag) {
                result.setGroupName(null);
            }
        } else {
            result.setGroupName(null);
        }
        // The selected keys come back as Objects and are cast one by one in toStringArray.
        result.setBindedKeys(toStringArray(this.keysList.getSelected()));
        result.setSecured(this.securedCheckBox.isSelected());
        result.setEnabled(this.enabledCheckBox.isSelected());
        result.setPasswordChangingAllowed(this.passwordChangingCheckBox.isSelected());
        result.setEmailFileTransferAllowed(this.emailTransferCheckBox.isSelected());
        result.setEmailAddress(this.emailField.getText());
        // For example, 50 megabytes with a 7 day reset becomes Quota(52428800 bytes, 604800000
        // ms). An unchecked row stores no quota for that direction.
        result.setUploadsQuota(
            this.uploadsCheckBox.isSelected() ? createQuota(
                this.uploadsSpinner.getLongValue(), this.uploadsResetSpinner.getLongValue()
            ) : null
        );
        result.setDownloadsQuota(
            this.downloadsCheckBox.isSelected() ? createQuota(
                this.downloadsSpinner.getLongValue(), this.downloadsResetSpinner.getLongValue()
            ) : null
        );
        result.setTransfersQuota(
            this.transfersCheckBox.isSelected() ? createQuota(
                this.transfersSpinner.getLongValue(), this.transfersResetSpinner.getLongValue()
            ) : null
        );
        // DomainAdministration is built only when administration is ticked. Its sub-options are
        // then read even if their own boxes are unticked: unticked max-owned and restrict-dir
        // become null.
        if (this.administrationCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(this.manageNonOwnedCheckBox.isSelected());
            administration.setMaxOwnedCount(
                this.maxOwnedCheckBox.isSelected() ?
                    new Integer(this.maxOwnedSpinner.getIntValue()) : null
            );
            administration.setAllowGroupAssignment(this.groupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(this.resourceMappingCheckBox.isSelected());
            administration.setRestrictDir(
                this.restrictDirCheckBox.isSelected() ? this.restrictDirField.getText() : null
            );
            administration.setShareQuotas(this.shareQuotasCheckBox.isSelected());
            result.setAdministration(administration);
            if (!flag) {
                return result;
            }
        }
        // Reached when the administration box is clear, so an existing administration is removed
        // from the result.
        result.setAdministration(null);
        return result;
    }

    /**
     * Always accepts, so this step never blocks the wizard on its input.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Serves as the step title. applyLabels also uses it as the form header.
     */
    public String toString() {
        return new StringResource(this.context, strings[0]).toString();
    }

    /**
     * Both products are computed in long arithmetic, because each expression starts with a long.
     * The spinner maximum of 1000000 megabytes gives 1048576000000 bytes without overflow, and
     * 1000 days gives 86400000000 ms.
     */
    private Quota createQuota(long bytes, long resetPeriodDays) {
        return new Quota(bytes * MEGABYTE, resetPeriodDays * 24 * 60 * 60 * 1000);
    }

    /**
     * The two-argument message shows bytes transferred so far and the limit, both formatted by
     * ByteFormat. A null quota gets the other message.
     */
    private String formatQuota(TransferQuota quota) {
        if (quota != null) {
            Object[] messageArgs = {
                ByteFormat.format(quota.getTransferredBytes()),
                ByteFormat.format(quota.getValue())
            };
            return new StringResource(
                this.context, strings[2]
            ).toString(messageArgs);
        } else {
            return new StringResource(
                this.context, strings[1]
            ).toString();
        }
    }

    /**
     * The three reset labels share one resource, and so do the three unit labels. Changing that
     * key relabels every quota row.
     */
    private void applyLabels() {
        this.usernameLabel.setText(new StringResource(this.context, strings[16]).toString());
        this.loginLabel.setText(new StringResource(this.context, strings[33]).toString());
        this.ownerCheckBox.setText(new StringResource(this.context, strings[30]).toString());
        this.expirationCheckBox.setText(new StringResource(this.context, strings[27]).toString());
        this.groupCheckBox.setText(new StringResource(this.context, strings[14]).toString());
        this.keysLabel.setText(new StringResource(this.context, strings[31]).toString());
        this.enabledCheckBox.setText(new StringResource(this.context, strings[20]).toString());
        this.securedCheckBox.setText(new StringResource(this.context, strings[15]).toString());
        this.passwordChangingCheckBox.setText(new StringResource(this.context, strings[25]).toString());
        this.emailTransferCheckBox.setText(new StringResource(this.context, strings[18]).toString());
        this.emailLabel.setText(new StringResource(this.context, strings[17]).toString());
        this.uploadsCheckBox.setText(new StringResource(this.context, strings[40]).toString());
        this.uploadsResetLabel.setText(new StringResource(this.context, strings[22]).toString());
        this.uploadsUnitLabel.setText(new StringResource(this.context, strings[26]).toString());
        this.downloadsCheckBox.setText(new StringResource(this.context, strings[37]).toString());
        this.downloadsResetLabel.setText(new StringResource(this.context, strings[22]).toString());
        this.downloadsUnitLabel.setText(new StringResource(this.context, strings[26]).toString());
        this.transfersCheckBox.setText(new StringResource(this.context, strings[19]).toString());
        this.transfersResetLabel.setText(new StringResource(this.context, strings[22]).toString());
        this.transfersUnitLabel.setText(new StringResource(this.context, strings[26]).toString());
        this.uploadsQuotaLabel.setText(new StringResource(this.context, strings[23]).toString());
        this.downloadsQuotaLabel.setText(new StringResource(this.context, strings[39]).toString());
        this.transfersQuotaLabel.setText(new StringResource(this.context, strings[29]).toString());
        this.administrationCheckBox.setText(new StringResource(this.context, strings[21]).toString());
        this.manageNonOwnedCheckBox.setText(new StringResource(this.context, strings[36]).toString());
        this.maxOwnedCheckBox.setText(new StringResource(this.context, strings[32]).toString());
        this.groupAssignmentCheckBox.setText(new StringResource(this.context, strings[34]).toString());
        this.resourceMappingCheckBox.setText(new StringResource(this.context, strings[35]).toString());
        this.restrictDirCheckBox.setText(new StringResource(this.context, strings[24]).toString());
        this.shareQuotasCheckBox.setText(new StringResource(this.context, strings[28]).toString());
        // The header pairs this step's title with a description resource.
        formPanel.setHeader(
            toString(), new StringResource(this.context, strings[38]).toString()
        );
    }

    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(this.context, strings[13]).toString());
        // Only directories can be chosen, which fits the restrict-dir field this chooser serves.
        result.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return result;
    }

    /**
     * Tabs are added in a fixed order: general, resources, quota, administration. The login is
     * shown but cannot be edited here.
     */
    private void layoutTabs() {
        this.loginField.setEditable(false);
        this.contentPanel.setLayout(new BorderLayout());
        this.tabbedPane.addTab(
            new StringResource(this.context, strings[3]).toString(),
            createGeneralPanel()
        );
        this.resourcePanel.setBorder(UITools.createRecommendedBorder());
        this.tabbedPane.addTab(
            new StringResource(this.context, strings[5]).toString(),
            this.resourcePanel
        );
        this.tabbedPane.addTab(
            new StringResource(this.context, strings[7]).toString(),
            createQuotaPanel()
        );
        this.tabbedPane.addTab(
            new StringResource(this.context, strings[4]).toString(),
            createAdministrationPanel()
        );
        // The tabbed pane goes into the content panel under the BorderLayout constraint held in
        // the string table.
        this.contentPanel.add(this.tabbedPane, strings[6]);
    }

    private JPanel createGeneralPanel() {
        // Column and row constraints for MigLayout come from the string table. Each add call with
        // a table entry sets that component's cell constraints, and the same entries are reused
        // across the three panels.
        JPanel result =
            new JPanel(
                new MigLayout(
                    "", strings[12], strings[9]
                )
            );
        result.add(this.usernameLabel);
        result.add(this.usernameField, strings[41]);
        result.add(this.loginLabel);
        result.add(this.loginField, strings[11]);
        result.add(new JButton(this.passwordPanel), strings[8]);
        result.add(this.ownerCheckBox);
        result.add(this.ownerCombo, strings[42]);
        result.add(this.keysLabel);
        result.add(new JScrollPane(this.keysList), strings[43]);
        result.add(this.emailLabel);
        result.add(this.emailField, strings[41]);
        // The group and expiration controllers are created here rather than in the constructor.
        // They still exist before populate sets those boxes.
        new EnablingController(this.groupCheckBox, this.groupCombo);
        result.add(this.groupCheckBox);
        result.add(this.groupCombo, strings[10]);
        new EnablingController(this.expirationCheckBox, this.expirationSpinner);
        result.add(this.expirationCheckBox);
        result.add(this.expirationSpinner, strings[8]);
        result.add(this.enabledCheckBox);
        result.add(this.passwordChangingCheckBox, strings[8]);
        result.add(this.securedCheckBox);
        result.add(this.emailTransferCheckBox, strings[8]);
        result.add(this.administrationCheckBox, strings[10]);
        return result;
    }

    private JPanel createQuotaPanel() {
        // The three default-quota lines come first. Each limit row follows in the same sequence:
        // check box, amount, reset label, reset days, unit.
        JPanel result =
            new JPanel(
                new MigLayout(
                    "", strings[47], strings[9]
                )
            );
        result.add(this.uploadsQuotaLabel);
        result.add(this.uploadsQuotaField, strings[48]);
        result.add(this.downloadsQuotaLabel);
        result.add(this.downloadsQuotaField, strings[48]);
        result.add(this.transfersQuotaLabel);
        result.add(this.transfersQuotaField, strings[48]);
        result.add(this.uploadsCheckBox);
        result.add(this.uploadsSpinner, strings[46]);
        result.add(this.uploadsResetLabel);
        result.add(this.uploadsResetSpinner);
        result.add(this.uploadsUnitLabel, strings[8]);
        result.add(this.downloadsCheckBox);
        result.add(this.downloadsSpinner, strings[46]);
        result.add(this.downloadsResetLabel);
        result.add(this.downloadsResetSpinner);
        result.add(this.downloadsUnitLabel, strings[8]);
        result.add(this.transfersCheckBox);
        result.add(this.transfersSpinner, strings[46]);
        result.add(this.transfersResetLabel);
        result.add(this.transfersResetSpinner);
        result.add(this.transfersUnitLabel, strings[8]);
        return result;
    }

    private JPanel createAdministrationPanel() {
        JPanel result =
            new JPanel(
                new MigLayout(
                    "", strings[12], strings[9]
                )
            );
        result.add(this.administrationCheckBox, strings[10]);
        // Every administration sub-option follows the administration box. The max-owned spinner is
        // not in this list; it follows its own box, added below.
        new EnablingController(
            this.administrationCheckBox,
            new JComponent[]{
                this.manageNonOwnedCheckBox,
                this.maxOwnedCheckBox, this.groupAssignmentCheckBox,
                this.resourceMappingCheckBox, this.restrictDirCheckBox,
                this.shareQuotasCheckBox
            }
        );
        // The listener receives this panel. refreshRestrictDir is the static hook that lets such
        // outside code start the restrict-dir prefill.
        this.administrationCheckBox.addItemListener(new ItemSelectListener(this));
        result.add(this.manageNonOwnedCheckBox, strings[10]);
        result.add(this.maxOwnedCheckBox);
        result.add(this.maxOwnedSpinner, strings[8]);
        new EnablingController(this.maxOwnedCheckBox, this.maxOwnedSpinner);
        result.add(this.groupAssignmentCheckBox, strings[10]);
        result.add(this.resourceMappingCheckBox, strings[10]);
        result.add(this.restrictDirCheckBox);
        result.add(this.restrictDirField, strings[11]);
        result.add(this.browseButton, strings[8]);
        // The restrict-dir text and its browse button are enabled only while the restrict-dir box
        // is ticked.
        new EnablingController(
            this.restrictDirCheckBox, this.restrictDirField, this.browseButton
        );
        result.add(this.shareQuotasCheckBox, strings[10]);
        return result;
    }

    /**
     * Copies the stored account into the widgets. Each optional value ticks its check box only
     * when present, so a missing value leaves the box clear and buildAccount writes it back as
     * absent.
     */
    private void populate(Group[] groups) {
        boolean flag = Event.flag;
        this.usernameField.setText(this.account.getUsername());
        this.loginField.setText(this.account.getLogin());
        // The owner is selected only when it is a valid string and owners exist. With no owners,
        // the disabled box stays clear.
        if (StringTools.isValidString(this.account.getOwner()) &&
            this.ownerCombo.getItemCount() > 0) {
            this.ownerCheckBox.setSelected(true);
            this.ownerCombo.setSelectedItem(this.account.getOwner());
            if (flag) {
                this.ownerCheckBox.setSelected(false);
            }
        } else {
            this.ownerCheckBox.setSelected(false);
        }
        if (this.account.getExpirationDate() != null) {
            this.expirationCheckBox.setSelected(true);
            this.expirationSpinner.setValue(this.account.getExpirationDate());
            if (flag) {
                this.expirationCheckBox.setSelected(false);
            }
        } else {
            this.expirationCheckBox.setSelected(false);
        }
        if (this.account.getGroupName() != null) {
            this.groupCheckBox.setSelected(true);
            // findGroup may return an empty string. It matches no Group, so the non-editable combo
            // keeps its current selection while the box is still ticked.
            this.groupCombo.setSelectedItem(findGroup(this.account, groups));
            if (flag) {
                this.groupCheckBox.setSelected(false);
            }
        } else {
            this.groupCheckBox.setSelected(false);
        }
        String[] accountKeys = this.account.getBindedKeys();
        // A null key list becomes an empty array, which leaves no keys selected.
        this.keysList.setSelected(accountKeys != null ? accountKeys : new Object[0]);
        this.enabledCheckBox.setSelected(this.account.isEnabled());
        this.securedCheckBox.setSelected(this.account.isSecured());
        this.passwordChangingCheckBox.setSelected(this.account.getPasswordChangingAllowed());
        this.emailTransferCheckBox.setSelected(this.account.isEmailFileTransferAllowed());
        this.emailField.setText(this.account.getEmailAddress());
        this.resourcePanel.setFiles(this.account.getResources());
        this.uploadsCheckBox.setSelected(this.account.getUploadsQuota() != null);
        // Integer division truncates to whole megabytes. A stored 524288000 bytes shows as 500,
        // but 1500000 bytes shows as 1, and saving writes back 1048576. Without a quota, the
        // spinner defaults to 1000 megabytes.
        this.uploadsSpinner.setLongValue(
            this.account.getUploadsQuota() != null ?
                this.account.getUploadsQuota().getBytes() / MEGABYTE : 1000
        );
        // 86400000 is the number of milliseconds in a day. A 604800000 ms period shows as 7, and
        // the default is 1 day when no quota is stored.
        this.uploadsResetSpinner.setLongValue(
            this.account.getUploadsQuota() != null ?
                this.account.getUploadsQuota().getResetPeriod() / 86400000 : 1
        );
        this.downloadsCheckBox.setSelected(this.account.getDownloadsQuota() != null);
        this.downloadsSpinner.setLongValue(
            this.account.getDownloadsQuota() != null ?
                this.account.getDownloadsQuota().getBytes() / MEGABYTE : 1000
        );
        this.downloadsResetSpinner.setLongValue(
            this.account.getDownloadsQuota() != null ?
                this.account.getDownloadsQuota().getResetPeriod() / 86400000 : 1
        );
        this.transfersCheckBox.setSelected(this.account.getTransfersQuota() != null);
        this.transfersSpinner.setLongValue(
            this.account.getTransfersQuota() != null ?
                this.account.getTransfersQuota().getBytes() / MEGABYTE : 1000
        );
        this.transfersResetSpinner.setLongValue(
            this.account.getTransfersQuota() != null ?
                this.account.getTransfersQuota().getResetPeriod() / 86400000 : 1
        );
        // A present administration ticks the box and fills every sub-option. max-owned and
        // restrict-dir follow the same rule as the other optional fields: ticked only when a value
        // is stored.
        DomainAdministration administration = this.account.getAdministration();
        if (administration != null) {
            this.administrationCheckBox.setSelected(true);
            this.manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                this.maxOwnedCheckBox.setSelected(true);
                this.maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (flag) {
                    this.maxOwnedCheckBox.setSelected(false);
                }
            } else {
                this.maxOwnedCheckBox.setSelected(false);
            }
            this.groupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            this.resourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                this.restrictDirCheckBox.setSelected(true);
                this.restrictDirField.setText(administration.getRestrictDir());
                if (flag) {
                    this.restrictDirCheckBox.setSelected(false);
                }
            } else {
                this.restrictDirCheckBox.setSelected(false);
            }
            this.shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            if (!flag) {
                return;
            }
        }
        // Reached when the account has no administration, so the box and its dependent options
        // start cleared.
        this.administrationCheckBox.setSelected(false);
    }

    /**
     * Groups are matched by name with equals against the account's group name, and the first match
     * wins.
     */
    private Object findGroup(Account account, Group[] groups) {
        boolean flag = Event.flag;
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.getName().equals(account.getGroupName())) {
                return group;
            }
            if (flag) {
                break;
            }
        }
        // The empty string is not a Group. populate passes it to setSelectedItem, which leaves the
        // group combo's selection unchanged.
        return "";
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException. An empty input gives
     * an empty array.
     */
    private String[] toStringArray(Object[] objects) {
        boolean flag = Event.flag;
        String[] result = new String[objects.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) objects[i];
            if (flag) {
                break;
            }
        }
        return result;
    }

    /**
     * Fills the restrict-dir field only while it is empty, so a directory the user typed or loaded
     * is never overwritten. When no local resource exists, nothing changes.
     */
    private void fillRestrictDir() {
        if (this.restrictDirField.getText().length() == 0) {
            String dir = findLocalRealPath(this.account);
            if (dir != null) {
                this.restrictDirCheckBox.setSelected(true);
                this.restrictDirField.setText(dir);
            }
        }
    }

    // Picks the first local resource, preferring one mapped at the root path.
    private String findLocalRealPath(Account account) {
        boolean flag = Event.flag;
        // Reads the account's saved resources. Mappings added in the resource panel but not yet
        // saved are not considered.
        List resourceList = Arrays.asList(account.getResources());
        VirtualLocalFileDescriptor local = null;
        // Non-local descriptors are skipped. The first local one seen is kept as the fallback
        // answer.
        for (VirtualFileDescriptor vfd : (List<VirtualFileDescriptor>) resourceList) {
            if (!(vfd instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (local == null) {
                local = (VirtualLocalFileDescriptor) vfd;
            }
            // A local descriptor whose virtual path equals the path separator replaces the
            // fallback and ends the search.
            if (PathUtils.separator().equals(vfd.getPath())) {
                local = (VirtualLocalFileDescriptor) vfd;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }
        // Returns null when the account has no local resource at all, which fillRestrictDir treats
        // as nothing to fill.
        return local != null ? local.getRealPath() : null;
    }

    /**
     * Static package-level entry point into the private fillRestrictDir, for code that holds a
     * panel reference.
     */
    static void refreshRestrictDir(AccountEditorPanel panel) {
        panel.fillRestrictDir();
    }

    /**
     * Only single-character values change here: their one character is XORed with 0xe before
     * decode also applies its index-0 key. Empty and longer values pass through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    // Strings are stored XOR-encoded with a five-character key.
    private static String decode(char[] chars) {
        // The passed array is rewritten in place, and each position uses the key picked by idx %
        // 5. For example, index 7 gives 7 % 5 = 2 and uses the third key. intern means equal
        // results share one String instance.
        int length = chars.length;
        for (int idx = 0; length > idx; idx++) {
            char current = chars[idx];
            int key;
            switch (idx % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[idx] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }
}
