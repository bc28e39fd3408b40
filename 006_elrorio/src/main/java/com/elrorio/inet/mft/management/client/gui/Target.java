/*
 * Wizard step that edits an account template. The constructors build Swing widgets for name,
 * owner, group, bound keys, flags, e-mail, resources and three quotas, lay them out in three tabs,
 * and load a template into them. setAccountTemplate copies a template into the widgets, and
 * getAccountTemplate builds a new one back from them. Both convert quotas between megabytes and
 * days in the UI and bytes and milliseconds in the model. isCorrect checks the entered data before
 * the step is accepted. Labels, layout constraints and the date pattern come from TEXTS and
 * DATE_PATTERN, filled once in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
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
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class Target extends WizardStepPanel
{
    private static final String DATE_PATTERN;
    /**
     * Factor between the spinners' megabyte unit and Quota bytes: 1024 * 1024 = 1048576.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;
    /**
     * Kept so setAccountTemplate can map a stored group name back to the Group object that
     * groupCombo holds.
     */
    private final Group[] groups;
    private final JLabel nameLabel;
    private final JTextField nameField;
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
    private final JCheckBox passwordChangeCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final ResourcePanel resourcesPanel;
    private final JCheckBox uploadsCheckBox;
    private final IntegerSpinner uploadsBytesSpinner;
    private final JLabel uploadsLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsCheckBox;
    private final IntegerSpinner downloadsBytesSpinner;
    private final JLabel downloadsLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersCheckBox;
    private final IntegerSpinner transfersBytesSpinner;
    private final JLabel transfersLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    private final JLabel limitLabel1;
    private final LabelField limitField1;
    private final JLabel limitLabel2;
    private final LabelField limitField2;
    private final JLabel limitLabel3;
    private final LabelField limitField3;
    private final JTabbedPane tabbedPane;

    /**
     * Builds every widget, then labels and layout, then loads DEFAULT_TEMPLATE and clears the
     * name, so a new template starts with an empty name field.
     */
    public Target(EventContext context, String[] owners, Group[] groups, String[] keys, ResourceDescriptor[] resources)
            throws Throwable
    {
        super(context, new JPanel());
        this.groups = groups;
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.ownerCheckBox = new JCheckBox();
        this.ownerCombo = new JComboBox(owners);
        // Owner controls are wired through EnablingController. With no owners, the check box is
        // cleared and both controls are disabled, so getAccountTemplate then yields an empty owner
        // string.
        new EnablingController(this.ownerCheckBox, this.ownerCombo);
        if (owners.length == 0) {
            this.ownerCheckBox.setSelected(false);
            this.ownerCheckBox.setEnabled(false);
            this.ownerCombo.setEnabled(false);
        }
        this.expirationCheckBox = new JCheckBox();
        // Starts at the current date with no lower or upper bound, and each spinner step moves one
        // day of the year.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        this.expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, DATE_PATTERN));
        this.groupCheckBox = new JCheckBox();
        // Same handling as the owner controls: an empty group list leaves the group unselected and
        // both controls disabled.
        this.groupCombo = new JComboBox(groups);
        if (groups.length == 0) {
            this.groupCheckBox.setSelected(false);
            this.groupCheckBox.setEnabled(false);
            this.groupCombo.setEnabled(false);
        }
        this.keysLabel = new JLabel();
        this.keysList = new SelectableList(keys, false);
        new SelectableListListener(this.keysList);
        this.enabledCheckBox = new JCheckBox();
        this.securedCheckBox = new JCheckBox();
        this.passwordChangeCheckBox = new JCheckBox();
        this.emailTransferCheckBox = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.resourcesPanel = new ResourcePanel(this.context, resources, true);
        this.tabbedPane = new JTabbedPane();

        // Loaded once; its isSecondaryEnabled result decides below whether the three quota rows
        // can be edited at all.
        ValidatingEditor validatingEditor = ValidatingEditor.load(this.context);

        this.uploadsCheckBox = new JCheckBox();
        // Byte spinners work in megabytes; the period spinners work in days, converted by
        // createQuota and setAccountTemplate.
        this.uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsLabel = new JLabel();
        this.uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsPeriodLabel = new JLabel();
        new EnablingController(this.uploadsCheckBox, this.uploadsBytesSpinner, this.uploadsPeriodSpinner);
        // When secondary editing is off, each quota row's check box and spinners are disabled
        // after its EnablingController is attached.
        if (!validatingEditor.isSecondaryEnabled()) {
            this.uploadsCheckBox.setEnabled(false);
            this.uploadsBytesSpinner.setEnabled(false);
            this.uploadsPeriodSpinner.setEnabled(false);
        }

        this.downloadsCheckBox = new JCheckBox();
        this.downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsLabel = new JLabel();
        this.downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsPeriodLabel = new JLabel();
        new EnablingController(this.downloadsCheckBox, this.downloadsBytesSpinner, this.downloadsPeriodSpinner);
        if (!validatingEditor.isSecondaryEnabled()) {
            this.downloadsCheckBox.setEnabled(false);
            this.downloadsBytesSpinner.setEnabled(false);
            this.downloadsPeriodSpinner.setEnabled(false);
        }

        this.transfersCheckBox = new JCheckBox();
        this.transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersLabel = new JLabel();
        this.transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersPeriodLabel = new JLabel();
        new EnablingController(this.transfersCheckBox, this.transfersBytesSpinner, this.transfersPeriodSpinner);
        if (!validatingEditor.isSecondaryEnabled()) {
            this.transfersCheckBox.setEnabled(false);
            this.transfersBytesSpinner.setEnabled(false);
            this.transfersPeriodSpinner.setEnabled(false);
        }
        // Passes the upload and download check boxes and the transfers check box to BoxController
        // as two separate groups.
        new BoxController(
                new JCheckBox[]{uploadsCheckBox, downloadsCheckBox}, new JCheckBox[]{transfersCheckBox}
        );

        this.limitLabel1 = new JLabel();
        // All three limit fields start with the same resource text, TEXTS[36].
        this.limitField1 = new LabelField(
                new StringResource(this.context, TEXTS[36]).toString()
        );
        this.limitLabel2 = new JLabel();
        this.limitField2 = new LabelField(
                new StringResource(this.context, TEXTS[36]).toString()
        );
        this.limitLabel3 = new JLabel();
        this.limitField3 = new LabelField(
                new StringResource(this.context, TEXTS[36]).toString()
        );

        // Order matters: labels and layout need every field created above, and setAccountTemplate
        // needs the widgets in place. The name is cleared afterwards, overriding whatever name
        // DEFAULT_TEMPLATE carried.
        initLabels();
        initLayout();
        setAccountTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        this.nameField.setText("");
    }

    public Target(
            EventContext context, String[] owners, Group[] groups, String[] keys, ResourceDescriptor[] resources,
            AccountTemplate accountTemplate
    )
            throws Throwable
    {
        // Runs the full build, which loads DEFAULT_TEMPLATE first, then applies the given
        // template. The name field becomes read-only, so the template's name cannot be edited in
        // this step.
        this(context, owners, groups, keys, resources);
        setAccountTemplate(accountTemplate);
        this.nameField.setEditable(false);
    }

    /**
     * Creates a fresh AccountTemplate on each call from the current widget state. Unchecked
     * optional settings become null (expiration, group, quotas) or an empty string (owner).
     */
    public AccountTemplate getAccountTemplate()
    {
        AccountTemplate template = new AccountTemplate(this.nameField.getText(), this.resourcesPanel.getFiles());
        template.setExpirationDate(this.expirationCheckBox.isSelected() ? (Date)this.expirationSpinner.getValue() : null);
        template.setOwner(this.ownerCheckBox.isSelected() ? (String)this.ownerCombo.getSelectedItem() : "");
        // The group name is stored only when its box is checked and the combo has items; otherwise
        // it is null. If AccountUtils.abortFlag is set, the name is reset to null even after being
        // read.
        if (!this.groupCheckBox.isSelected() || this.groupCombo.getItemCount() <= 0) {
            template.setGroupName(null);
        } else {
            template.setGroupName(((Group)this.groupCombo.getSelectedItem()).getName());
            if (AccountUtils.abortFlag)
                template.setGroupName(null);
        }
        // The selected key objects are cast one by one to String in toStringArray.
        template.setBindedKeys(toStringArray(this.keysList.getSelected()));
        template.setSecured(this.securedCheckBox.isSelected());
        template.setEnabled(this.enabledCheckBox.isSelected());
        template.setPasswordChangingAllowed(this.passwordChangeCheckBox.isSelected());
        template.setEmailFileTransferAllowed(this.emailTransferCheckBox.isSelected());
        template.setEmailAddress(this.emailField.getText());
        // Each quota is null when its check box is cleared; otherwise the spinner values are
        // converted, e.g. 10 MB and 2 days give Quota(10485760, 172800000).
        template.setUploadsQuota(
                this.uploadsCheckBox.isSelected() ? createQuota(this.uploadsBytesSpinner.getLongValue(), this.uploadsPeriodSpinner.getLongValue()) : null
        );
        template.setDownloadsQuota(
                this.downloadsCheckBox.isSelected() ? createQuota(this.downloadsBytesSpinner.getLongValue(), this.downloadsPeriodSpinner.getLongValue()) : null
        );
        template.setTransfersQuota(
                this.transfersCheckBox.isSelected() ? createQuota(this.transfersBytesSpinner.getLongValue(), this.transfersPeriodSpinner.getLongValue()) : null
        );

        return template;
    }

    /**
     * Copies the template into the widgets. Owner and group are selected only when the template
     * has a value and the matching combo has items. AccountUtils.abortFlag, read once into flag,
     * clears the check box again after the selection is made.
     */
    public void setAccountTemplate(AccountTemplate template)
    {
        boolean flag = AccountUtils.abortFlag;
        this.nameField.setText(template.getName());
        if (StringTools.isValidString(template.getOwner()) && this.ownerCombo.getItemCount() > 0) {
            this.ownerCheckBox.setSelected(true);
            this.ownerCombo.setSelectedItem(template.getOwner());
            if (flag)
                this.ownerCheckBox.setSelected(false);
        } else {
            this.ownerCheckBox.setSelected(false);
        }
        // A null expiration date leaves the expiration check box and spinner as they were; neither
        // is cleared here.
        if (template.getExpirationDate() != null) {
            this.expirationCheckBox.setSelected(true);
            this.expirationSpinner.setValue(template.getExpirationDate());
        }
        if (template.getGroupName() != null && this.groupCombo.getItemCount() > 0) {
            this.groupCheckBox.setSelected(true);
            // findGroup maps the stored name to the Group instance from groups, so the combo can
            // select an item it actually holds.
            this.groupCombo.setSelectedItem(findGroup(template.getGroupName(), this.groups));
            if (flag)
                this.groupCheckBox.setSelected(false);
        } else {
            this.groupCheckBox.setSelected(false);
        }

        Object keys[] = template.getBindedKeys();
        // Null bound keys, and below null resources, are replaced with empty arrays before being
        // passed on.
        this.keysList.setSelected(keys != null ? keys : new Object[0]);
        this.enabledCheckBox.setSelected(template.isEnabled());
        this.securedCheckBox.setSelected(template.isSecured());
        this.passwordChangeCheckBox.setSelected(template.getPasswordChangingAllowed());
        this.emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        this.emailField.setText(template.getEmailAddress());
        this.resourcesPanel.setFiles(
                template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]
        );
        // Quotas convert back by integer division, which truncates: 1572864 bytes show as 1 MB and
        // 129600000 ms as 1 day. Without a quota, the row is unchecked and shows 1000 MB per 1
        // day.
        this.uploadsCheckBox.setSelected(template.getUploadsQuota() != null);
        this.uploadsBytesSpinner.setLongValue(
                template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000
        );
        this.uploadsPeriodSpinner.setLongValue(
                template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1
        );
        this.downloadsCheckBox.setSelected(template.getDownloadsQuota() != null);
        this.downloadsBytesSpinner.setLongValue(
                template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000
        );
        this.downloadsPeriodSpinner.setLongValue(
                template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1
        );
        this.transfersCheckBox.setSelected(template.getTransfersQuota() != null);
        this.transfersBytesSpinner.setLongValue(
                template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000
        );
        this.transfersPeriodSpinner.setLongValue(
                template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1
        );
    }

    /**
     * Validates the step: the name must not be empty, and either the group box is checked or at
     * least one resource is listed. A failed check shows a notification with the
     * VerificationException message, moves focus to the offending component and returns false.
     */
    public boolean isCorrect()
    {
        try {
            UIAssert.notEmpty(this.nameField, TEXTS[32]);
            UIAssert.isTrue(this.groupCheckBox.isSelected() || this.resourcesPanel.getFiles().length > 0, this.groupCheckBox, TEXTS[31]);
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, TEXTS[30], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Step title from resource TEXTS[37]; initLabels also uses it as the form header.
     */
    public String toString()
    {
        return new StringResource(this.context, TEXTS[37]).toString();
    }

    /**
     * Converts UI units to Quota units: megabytes times 1048576, and days times 86400000 ms. The
     * spinner limits of 1000000 MB and 1000 days keep both products far inside long range.
     */
    private Quota createQuota(long bytes, long period)
    {
        return new Quota(bytes * BYTES_PER_MB, period * 86400000L);
    }

    /**
     * Resolves every label text through StringResource. Several labels share a key, e.g. TEXTS[14]
     * for all three quota amount labels and TEXTS[0] for all three period labels.
     */
    private void initLabels()
    {
        this.nameLabel.setText(new StringResource(this.context, TEXTS[2]).toString());
        this.ownerCheckBox.setText(new StringResource(this.context, TEXTS[6]).toString());
        this.expirationCheckBox.setText(new StringResource(this.context, TEXTS[1]).toString());
        this.groupCheckBox.setText(new StringResource(this.context, TEXTS[11]).toString());
        this.keysLabel.setText(new StringResource(this.context, TEXTS[12]).toString());
        this.enabledCheckBox.setText(new StringResource(this.context, TEXTS[18]).toString());
        this.securedCheckBox.setText(new StringResource(this.context, TEXTS[17]).toString());
        this.passwordChangeCheckBox.setText(new StringResource(this.context, TEXTS[9]).toString());
        this.emailTransferCheckBox.setText(new StringResource(this.context, TEXTS[7]).toString());
        this.emailLabel.setText(new StringResource(this.context, TEXTS[5]).toString());
        this.uploadsCheckBox.setText(new StringResource(this.context, TEXTS[4]).toString());
        this.uploadsLabel.setText(new StringResource(this.context, TEXTS[14]).toString());
        this.uploadsPeriodLabel.setText(new StringResource(this.context, TEXTS[0]).toString());
        this.downloadsCheckBox.setText(new StringResource(this.context, TEXTS[3]).toString());
        this.downloadsLabel.setText(new StringResource(this.context, TEXTS[14]).toString());
        this.downloadsPeriodLabel.setText(new StringResource(this.context, TEXTS[0]).toString());
        this.transfersCheckBox.setText(new StringResource(this.context, TEXTS[13]).toString());
        this.transfersLabel.setText(new StringResource(this.context, TEXTS[14]).toString());
        this.transfersPeriodLabel.setText(new StringResource(this.context, TEXTS[0]).toString());
        this.limitLabel1.setText(new StringResource(this.context, TEXTS[16]).toString());
        this.limitLabel2.setText(new StringResource(this.context, TEXTS[15]).toString());
        this.limitLabel3.setText(new StringResource(this.context, TEXTS[10]).toString());

        // formPanel is not declared here and comes from WizardStepPanel; the header pairs the step
        // title with a description resource.
        formPanel.setHeader(this.toString(), new StringResource(this.context, TEXTS[8]).toString());
    }

    /**
     * Puts a three-tab pane into contentPanel: general settings, the resources panel with the
     * recommended border, and quotas. TEXTS[21] is the constraint passed to the BorderLayout.
     */
    private void initLayout()
    {
        this.contentPanel.setLayout(new BorderLayout());
        this.tabbedPane.addTab(new StringResource(this.context, TEXTS[22]).toString(), createGeneralPanel());
        this.resourcesPanel.setBorder(UITools.createRecommendedBorder());
        this.tabbedPane.addTab(new StringResource(this.context, TEXTS[20]).toString(), this.resourcesPanel);
        this.tabbedPane.addTab(new StringResource(this.context, TEXTS[19]).toString(), createQuotasPanel());
        this.contentPanel.add(this.tabbedPane, TEXTS[21]);
    }

    /**
     * Builds one MigLayout form whose column and row constraints come from TEXTS[29] and
     * TEXTS[25]. Components are added in label/control pairs, the second usually carrying a cell
     * constraint from TEXTS.
     */
    private JPanel createGeneralPanel()
    {
        JPanel panel = new JPanel(new MigLayout("", TEXTS[29], TEXTS[25]));
        panel.add(this.nameLabel);
        panel.add(this.nameField, TEXTS[23]);
        panel.add(this.ownerCheckBox);
        panel.add(this.ownerCombo, TEXTS[28]);
        panel.add(this.keysLabel);
        panel.add(new JScrollPane(this.keysList), TEXTS[24]);
        panel.add(this.emailLabel);
        panel.add(this.emailField, TEXTS[23]);
        // The group and expiration controllers are attached while this panel is built, which
        // happens before the constructor loads any template into the widgets.
        new EnablingController(this.groupCheckBox, this.groupCombo);
        panel.add(this.groupCheckBox);
        panel.add(this.groupCombo, TEXTS[27]);
        new EnablingController(this.expirationCheckBox, this.expirationSpinner);
        panel.add(this.expirationCheckBox);
        panel.add(this.expirationSpinner, TEXTS[26]);
        panel.add(this.enabledCheckBox);
        panel.add(this.passwordChangeCheckBox, TEXTS[26]);
        panel.add(this.securedCheckBox);
        panel.add(this.emailTransferCheckBox, TEXTS[26]);

        return panel;
    }

    /**
     * Builds three limit rows, followed by upload, download and transfer rows. Each quota row is
     * check box, MB spinner, label, day spinner and period label, and the last cell carries
     * TEXTS[26].
     */
    private JPanel createQuotasPanel()
    {
        JPanel panel = new JPanel(new MigLayout("", TEXTS[35], TEXTS[25]));
        panel.add(this.limitLabel1);
        panel.add(this.limitField1, TEXTS[33]);
        panel.add(this.limitLabel2);
        panel.add(this.limitField2, TEXTS[33]);
        panel.add(this.limitLabel3);
        panel.add(this.limitField3, TEXTS[33]);
        panel.add(this.uploadsCheckBox);
        panel.add(this.uploadsBytesSpinner, TEXTS[34]);
        panel.add(this.uploadsLabel);
        panel.add(this.uploadsPeriodSpinner);
        panel.add(this.uploadsPeriodLabel, TEXTS[26]);
        panel.add(this.downloadsCheckBox);
        panel.add(this.downloadsBytesSpinner, TEXTS[34]);
        panel.add(this.downloadsLabel);
        panel.add(this.downloadsPeriodSpinner);
        panel.add(this.downloadsPeriodLabel, TEXTS[26]);
        panel.add(this.transfersCheckBox);
        panel.add(this.transfersBytesSpinner, TEXTS[34]);
        panel.add(this.transfersLabel);
        panel.add(this.transfersPeriodSpinner);
        panel.add(this.transfersPeriodLabel, TEXTS[26]);

        return panel;
    }

    /**
     * Linear search by exact name match, returning the first matching Group. If none matches, or
     * AccountUtils.abortFlag stops the loop after the first item, it returns an empty string for
     * the combo selection.
     */
    private Object findGroup(String groupName, Group groups[])
    {
        boolean flag = AccountUtils.abortFlag;
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.getName().equals(groupName))
                return group;
            if (flag)
                break;
        }

        return "";
    }

    /**
     * Copies each element into a String array by cast, so a non-String element raises
     * ClassCastException. If AccountUtils.abortFlag is set, only the first element is copied and
     * the rest stay null.
     */
    private String[] toStringArray(Object objects[])
    {
        boolean flag = AccountUtils.abortFlag;
        String strings[] = new String[objects.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String)objects[i];
            if (flag)
                break;
        }

        return strings;
    }

    /**
     * Resolved texts indexed 0 to 37, used both as StringResource keys and as MigLayout and
     * BorderLayout constraints.
     */
    private static final String TEXTS[];

    static 
    {
        // Fills a local array and publishes it to TEXTS only at the end, so TEXTS is assigned once
        // with every slot already set.
        String texts[] = new String[38];
        DATE_PATTERN = decodeString(toXorChars(""));

        texts[0] = decodeString(toXorChars(""));
        texts[1] = decodeString(toXorChars(""));
        texts[2] = decodeString(toXorChars(""));
        texts[3] = decodeString(toXorChars(""));
        texts[4] = decodeString(toXorChars(""));
        texts[5] = decodeString(toXorChars(""));
        texts[6] = decodeString(toXorChars(""));
        texts[7] = decodeString(toXorChars(""));
        texts[8] = decodeString(toXorChars(""));
        texts[9] = decodeString(toXorChars(""));
        texts[10] = decodeString(toXorChars(""));
        texts[11] = decodeString(toXorChars(""));
        texts[12] = decodeString(toXorChars(""));
        texts[13] = decodeString(toXorChars(""));
        texts[14] = decodeString(toXorChars(""));
        texts[15] = decodeString(toXorChars(""));
        texts[16] = decodeString(toXorChars(""));
        texts[17] = decodeString(toXorChars(""));
        texts[18] = decodeString(toXorChars(""));
        texts[19] = decodeString(toXorChars(""));
        texts[20] = decodeString(toXorChars(""));
        texts[21] = decodeString(toXorChars(""));
        texts[22] = decodeString(toXorChars(""));
        texts[23] = decodeString(toXorChars(""));
        texts[24] = decodeString(toXorChars(""));
        texts[25] = decodeString(toXorChars(""));
        texts[26] = decodeString(toXorChars(""));
        texts[27] = decodeString(toXorChars(""));
        texts[28] = decodeString(toXorChars(""));
        texts[29] = decodeString(toXorChars(""));
        texts[30] = decodeString(toXorChars(""));
        texts[31] = decodeString(toXorChars(""));
        texts[32] = decodeString(toXorChars(""));
        texts[33] = decodeString(toXorChars(""));
        texts[34] = decodeString(toXorChars(""));
        texts[35] = decodeString(toXorChars(""));
        texts[36] = decodeString(toXorChars(""));
        texts[37] = decodeString(toXorChars(""));

        TEXTS = texts;
    }

    /**
     * A key of exactly one character is first XOR-ed with KEY_MASK; keys of any other length pass
     * through unchanged.
     */
    private static char[] toXorChars(String key)
    {
        char[] ca = key.toCharArray();
        if (ca.length == 1) ca[0] ^= KEY_MASK;
        return ca;
    }

    /**
     * XORs each character in place with a mask chosen by position modulo KEY_LENGTH. For example,
     * index 6 uses KEY_CHAR1, and index 9 uses KEY_CHARN, which equals KEY_MASK because it is
     * XOR-ed with 0. The result is interned.
     */
    private static String decodeString(final char[] ca)
    {
        for (int i = 0, n = ca.length; i < n; i++) {
            int mask;
            switch (i % KEY_LENGTH) {
                case 0: mask = KEY_CHAR0; break;
                case 1: mask = KEY_CHAR1; break;
                case 2: mask = KEY_CHAR2; break;
                case 3: mask = KEY_CHAR3; break;
                default: mask = KEY_CHARN;
            }
            ca[i] ^= mask;
        }

        return new String(ca).intern();
    }

    /**
     * Compile-time constants, so the static initializer above can use them through decodeString
     * even though they are declared after it.
     */
    private static final int KEY_MASK = 0x20;
    private static final int KEY_LENGTH = 5;
    private static final int KEY_CHAR0 = KEY_MASK ^ 0x13;
    private static final int KEY_CHAR1 = KEY_MASK ^ 0x7b;
    private static final int KEY_CHAR2 = KEY_MASK ^ 0x5f;
    private static final int KEY_CHAR3 = KEY_MASK ^ 0x04;
    private static final int KEY_CHARN = KEY_MASK ^ 0x00;
}
