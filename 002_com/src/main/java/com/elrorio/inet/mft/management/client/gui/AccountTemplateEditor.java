/*
 * Builds and runs a tabbed wizard step for editing an account template, with General, Resources,
 * Quotas and Administration tabs, and converts between the form and an AccountTemplate. The
 * constructors create every control, set their labels, lay out the tabs and then load a template
 * through fromTemplate. toTemplate reads the controls back into a new AccountTemplate, and
 * isCorrect checks the input before the wizard moves on. Quota sizes are shown in megabytes and
 * reset periods in days. The template stores them as bytes and milliseconds, so fromTemplate
 * divides and createQuota multiplies by the same two factors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VfsFactory;

import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.util.Arrays;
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

final class AccountTemplateEditor extends WizardStepPanel
{
    private static final String datePattern = decodeChars(xorChars(""));
    private static final int BYTES_PER_MEGABYTE = 0x100000;
    /**
     * Kept so that fromTemplate can map a stored group name back to the matching Group object in
     * groupCombo.
     */
    private final Group groups[];
    private final JLabel nameLabel;
    private final JTextField nameField;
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
    private final VirtualFileListPanel resourcesPanel;
    private final JCheckBox uploadsCheck;
    private final IntegerSpinner uploadsLimit;
    private final JLabel uploadsLimitLabel;
    private final IntegerSpinner uploadsResetSpinner;
    private final JLabel uploadsResetLabel;
    private final JCheckBox downloadsCheck;
    private final IntegerSpinner downloadsLimit;
    private final JLabel downloadsLimitLabel;
    private final IntegerSpinner downloadsResetSpinner;
    private final JLabel downloadsResetLabel;
    private final JCheckBox transfersCheck;
    private final IntegerSpinner transfersLimit;
    private final JLabel transfersLimitLabel;
    private final IntegerSpinner transfersResetSpinner;
    private final JLabel transfersResetLabel;
    private final JLabel adminHeaderLabel;
    private final LabelField adminHeaderField;
    private final JLabel adminSecondLabel;
    private final LabelField adminSecondField;
    private final JLabel adminThirdLabel;
    private final LabelField adminThirdField;
    private final JCheckBox administrationCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheck;
    private final JCheckBox allowResourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JCheckBox shareQuotasCheck;
    private final JTextField restrictDirField;
    private final JButton browseButton;
    private final JTabbedPane tabbedPane;
    private static final String strings[];

    /**
     * Every final field must be assigned before applyLabelTexts, buildTabs and fromTemplate run,
     * which is why those three calls come last. The default template sets the starting state of
     * every control, and the name is then cleared so a new template starts unnamed.
     */
    public AccountTemplateEditor(EventContext context, String owners[], Group groups[], String keys[], ResourceDescriptor resourceDescriptors[])
        throws Throwable
    {
        super((EventContext)context, new JPanel());
        this.groups = groups;
        nameLabel = new JLabel();
        nameField = new JTextField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        // Links the owner check box to the owner combo. When there are no owners, the block below
        // also forces both off and disabled, so no owner can be chosen from an empty list.
        new EnablingController(ownerCheck, ownerCombo);
        if(owners.length == 0)
        {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheck = new JCheckBox();
        // The model starts at the current time with no lower or upper bound. The step field 6 is
        // Calendar.DAY_OF_YEAR, so the spinner arrows move the date one day at a time.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
        expirationSpinner.setEditor(new javax.swing.JSpinner.DateEditor(expirationSpinner, datePattern));
        groupCheck = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // With no groups the group option is switched off and locked, matching the getItemCount
        // guards in toTemplate and fromTemplate.
        if(groups.length == 0)
        {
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
        resourcesPanel = new VirtualFileListPanel(this.context, resourceDescriptors, true);
        tabbedPane = new JTabbedPane();
        // The configuration set decides whether quota editing is available. When it is not ready,
        // all three quota rows below are disabled.
        ManagerConfigurationSet set = ManagerConfigurationSet.getInstance(this.context);
        uploadsCheck = new JCheckBox();
        // All three limit spinners are built with the same arguments, including 0 and 0xf4240
        // (1,000,000). Their values are read as megabytes.
        uploadsLimit = new IntegerSpinner(0L, 0xf4240L, 10L, 1000L);
        uploadsLimitLabel = new JLabel();
        // The reset spinners count days, and all three use the same arguments, including 1 and
        // 1000.
        uploadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsResetLabel = new JLabel();
        new EnablingController(uploadsCheck, uploadsLimit, uploadsResetSpinner);
        if(!set.isReady())
        {
            uploadsCheck.setEnabled(false);
            uploadsLimit.setEnabled(false);
            uploadsResetSpinner.setEnabled(false);
        }
        downloadsCheck = new JCheckBox();
        downloadsLimit = new IntegerSpinner(0L, 0xf4240L, 10L, 1000L);
        downloadsLimitLabel = new JLabel();
        downloadsResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsResetLabel = new JLabel();
        new EnablingController(downloadsCheck, downloadsLimit, downloadsResetSpinner);
        if(!set.isReady())
        {
            downloadsCheck.setEnabled(false);
            downloadsLimit.setEnabled(false);
            downloadsResetSpinner.setEnabled(false);
        }
        transfersCheck = new JCheckBox();
        transfersLimit = new IntegerSpinner(0L, 0xf4240L, 10L, 1000L);
        transfersLimitLabel = new JLabel();
        transfersResetSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersResetLabel = new JLabel();
        new EnablingController(transfersCheck, transfersLimit, transfersResetSpinner);
        if(!set.isReady())
        {
            transfersCheck.setEnabled(false);
            transfersLimit.setEnabled(false);
            transfersResetSpinner.setEnabled(false);
        }
        // Puts the uploads and downloads check boxes in one group and the transfers check box in
        // another.
        new BoxController(new JCheckBox[] {
            uploadsCheck, downloadsCheck
        }, new JCheckBox[] {
            transfersCheck
        });
        adminHeaderLabel = new JLabel();
        // All three read-only label fields get their text from the same resource entry,
        // strings[16].
        adminHeaderField = new LabelField((new StringResource(this.context, strings[16])).toString());
        adminSecondLabel = new JLabel();
        adminSecondField = new LabelField((new StringResource(this.context, strings[16])).toString());
        adminThirdLabel = new JLabel();
        adminThirdField = new LabelField((new StringResource(this.context, strings[16])).toString());
        administrationCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        allowGroupAssignmentCheck = new JCheckBox();
        allowResourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The browse button uses a directory-only chooser and writes the chosen path into
        // restrictDirField. Its mnemonic is the first character of the resource text, so that text
        // must not be empty.
        browseButton = new JButton(new BrowseFileAction2((new StringResource(this.context, strings[17])).toString(), (new StringResource(this.context, strings[18])).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheck = new JCheckBox();
        applyLabelTexts();
        buildTabs();
        fromTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        nameField.setText("");
    }

    /**
     * Edit mode loads the defaults first through the other constructor, then overwrites them with
     * the given template. The name is made read-only so an existing template keeps its name.
     */
    public AccountTemplateEditor(EventContext context, String owners[], Group groups[], String keys[], ResourceDescriptor resourceDescriptors[], AccountTemplate template)
        throws Throwable
    {
        this(context, owners, groups, keys, resourceDescriptors);
        fromTemplate(template);
        nameField.setEditable(false);
    }

    /**
     * Builds a new template from the current state of the controls. Unchecked options become null,
     * except the owner, which becomes an empty string.
     */
    public AccountTemplate toTemplate()
    {
        boolean flag = AccountUtils.flag;
        AccountTemplate template = new AccountTemplate(nameField.getText(), resourcesPanel.getFiles());
        template.setExpirationDate(expirationCheck.isSelected() ? (Date)expirationSpinner.getValue() : null);
        template.setOwner(ownerCheck.isSelected() ? (String)ownerCombo.getSelectedItem() : "");
        // The group name is taken only when the option is checked and the combo has entries, so
        // selecting from an empty combo cannot throw.
        if(groupCheck.isSelected() && groupCombo.getItemCount() > 0)
        {
            template.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
            if(flag)
                template.setGroupName(null);
        } else
        {
            template.setGroupName(null);
        }
        template.setBindedKeys(toStringArray(keysList.getSelected()));
        template.setSecured(securedCheck.isSelected());
        template.setEnabled(enabledCheck.isSelected());
        template.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        template.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        template.setEmailAddress(emailField.getText());
        // For example, an upload limit of 10 with a reset of 7 becomes a quota of 10,485,760 bytes
        // and 604,800,000 ms. An unchecked row stores null, meaning no quota.
        template.setUploadsQuota(uploadsCheck.isSelected() ? createQuota(uploadsLimit.getLongValue(), uploadsResetSpinner.getLongValue()) : null);
        template.setDownloadsQuota(downloadsCheck.isSelected() ? createQuota(downloadsLimit.getLongValue(), downloadsResetSpinner.getLongValue()) : null);
        template.setTransfersQuota(transfersCheck.isSelected() ? createQuota(transfersLimit.getLongValue(), transfersResetSpinner.getLongValue()) : null);
        // A DomainAdministration object is attached only when administration is enabled. Inside
        // it, the max-owned count and the restricted directory become null when their own boxes
        // are unchecked.
        if(administrationCheck.isSelected())
        {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            administration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? new Integer(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheck.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheck.isSelected());
            administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheck.isSelected());
            template.setAdministration(administration);
            if(!flag)
                return template;
        }
        template.setAdministration(null);
        return template;
    }

    /**
     * Copies every template property into the controls. The default constructor calls it with the
     * default template and the edit constructor calls it again with the real one.
     */
    public void fromTemplate(AccountTemplate template)
    {
        boolean flag = AccountUtils.flag;
        nameField.setText(template.getName());
        // An owner is selected only when it is a valid string and there are owners to choose from.
        // Otherwise the owner option is turned off.
        if(StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0)
        {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
            if(flag)
                ownerCheck.setSelected(false);
        } else
        {
            ownerCheck.setSelected(false);
        }
        if(template.getExpirationDate() != null)
        {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }
        if(template.getGroupName() != null && groupCombo.getItemCount() > 0)
        {
            groupCheck.setSelected(true);
            // findGroup returns an empty string when no group has the stored name. JComboBox does
            // not change the selection of a non-editable combo for an item that is not in its
            // list.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
            if(flag)
                groupCheck.setSelected(false);
        } else
        {
            groupCheck.setSelected(false);
        }
        String keys[] = template.getBindedKeys();
        // A template without bound keys selects nothing in the list instead of passing null.
        keysList.setSelected(keys == null ? ((Object []) (new Object[0])) : ((Object []) (keys)));
        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        // The password-changing flag is unboxed here, so the template must carry a non-null value.
        passwordChangeCheck.setSelected(template.getPasswordChangingAllowed().booleanValue());
        emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        emailField.setText(template.getEmailAddress());
        // A template without resources shows an empty resource list.
        resourcesPanel.setFiles(template.getResources() == null ? ((VirtualFileDescriptor []) (new VirtualFileDescriptor[0])) : template.getResources());
        uploadsCheck.setSelected(template.getUploadsQuota() != null);
        // Bytes are turned into whole megabytes by dividing by 0x100000 (1,048,576), which
        // truncates. For example, 1,572,864 bytes shows as 1 and is saved back as 1,048,576.
        // Without a quota the limit shows 1000.
        uploadsLimit.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes() / 0x100000L : 1000L);
        // The reset period in milliseconds is divided by 0x5265c00 (86,400,000, the number of
        // milliseconds in a day). For example, 172,800,000 ms shows as 2 days. Without a quota it
        // shows 1.
        uploadsResetSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod() / 0x5265c00L : 1L);
        downloadsCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsLimit.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes() / 0x100000L : 1000L);
        downloadsResetSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod() / 0x5265c00L : 1L);
        transfersCheck.setSelected(template.getTransfersQuota() != null);
        transfersLimit.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes() / 0x100000L : 1000L);
        transfersResetSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod() / 0x5265c00L : 1L);
        // When the template has administration settings, each administration control is filled
        // from them. Without them only the master check box is cleared, and the sub-controls keep
        // their earlier values.
        DomainAdministration administration = template.getAdministration();
        if(administration != null)
        {
            administrationCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            if(administration.getMaxOwnedCount() != null)
            {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount().intValue());
                if(flag)
                    maxOwnedCheck.setSelected(false);
            } else
            {
                maxOwnedCheck.setSelected(false);
            }
            allowGroupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            if(administration.getRestrictDir() != null)
            {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if(flag)
                    restrictDirCheck.setSelected(false);
            } else
            {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(administration.isShareQuotas());
            if(!flag)
                return;
        }
        administrationCheck.setSelected(false);
    }

    /**
     * Checks two rules: the name must not be empty, and either a group is chosen or at least one
     * resource is listed. The first failing check shows a notification and moves focus to the
     * component it names, then the method returns false.
     */
    public boolean isCorrect()
    {
        try
        {
            UIAssert.notEmpty(nameField, strings[0]);
            UIAssert.isTrue(groupCheck.isSelected() || resourcesPanel.getFiles().length > 0, groupCheck, strings[2]);
            return true;
        }
        catch(VerificationException e)
        {
            (new Notification(context, strings[1], e.getMessage())).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * Returns a localized title. applyLabelTexts also uses this text as the key when it registers
     * the step title.
     */
    public String toString()
    {
        return (new StringResource(context, strings[3])).toString();
    }

    /**
     * Turns megabytes into bytes and days into milliseconds. The results stay well within a long:
     * the largest limit, 1,000,000 MB, is about 1.05e12 bytes.
     */
    private Quota createQuota(long sizeMbytes, long resetDays)
    {
        return new Quota(sizeMbytes * 0x100000L, resetDays * 0x5265c00L);
    }

    private JFileChooser createFileChooser()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(context, strings[48])).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only a directory can be picked as the
        // restricted path.
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    /**
     * Sets every caption from the string resources. The three limit labels share strings[29] and
     * the three reset labels share strings[27].
     */
    private void applyLabelTexts()
    {
        nameLabel.setText((new StringResource(context, strings[37])).toString());
        ownerCheck.setText((new StringResource(context, strings[34])).toString());
        expirationCheck.setText((new StringResource(context, strings[31])).toString());
        groupCheck.setText((new StringResource(context, strings[42])).toString());
        keysLabel.setText((new StringResource(context, strings[44])).toString());
        enabledCheck.setText((new StringResource(context, strings[46])).toString());
        securedCheck.setText((new StringResource(context, strings[35])).toString());
        passwordChangeCheck.setText((new StringResource(context, strings[22])).toString());
        emailTransferCheck.setText((new StringResource(context, strings[41])).toString());
        emailLabel.setText((new StringResource(context, strings[43])).toString());
        uploadsCheck.setText((new StringResource(context, strings[25])).toString());
        uploadsLimitLabel.setText((new StringResource(context, strings[29])).toString());
        uploadsResetLabel.setText((new StringResource(context, strings[27])).toString());
        downloadsCheck.setText((new StringResource(context, strings[38])).toString());
        downloadsLimitLabel.setText((new StringResource(context, strings[29])).toString());
        downloadsResetLabel.setText((new StringResource(context, strings[27])).toString());
        transfersCheck.setText((new StringResource(context, strings[39])).toString());
        transfersLimitLabel.setText((new StringResource(context, strings[29])).toString());
        transfersResetLabel.setText((new StringResource(context, strings[27])).toString());
        adminHeaderLabel.setText((new StringResource(context, strings[28])).toString());
        adminSecondLabel.setText((new StringResource(context, strings[33])).toString());
        adminThirdLabel.setText((new StringResource(context, strings[24])).toString());
        administrationCheck.setText((new StringResource(context, strings[32])).toString());
        manageNonOwnedCheck.setText((new StringResource(context, strings[47])).toString());
        maxOwnedCheck.setText((new StringResource(context, strings[45])).toString());
        allowGroupAssignmentCheck.setText((new StringResource(context, strings[40])).toString());
        allowResourceMappingCheck.setText((new StringResource(context, strings[30])).toString());
        restrictDirCheck.setText((new StringResource(context, strings[23])).toString());
        shareQuotasCheck.setText((new StringResource(context, strings[36])).toString());
        TitleRegistry.register(toString(), (new StringResource(context, strings[26])).toString());
    }

    /**
     * Lays out the step's body with a BorderLayout and places the four tabs in this order:
     * general, resources, quotas, administration. The tabbed pane is added with the constraint in
     * strings[14].
     */
    private void buildTabs()
    {
        body.setLayout(new BorderLayout());
        tabbedPane.addTab((new StringResource(context, strings[13])).toString(), createGeneralPanel());
        resourcesPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab((new StringResource(context, strings[12])).toString(), resourcesPanel);
        tabbedPane.addTab((new StringResource(context, strings[15])).toString(), createQuotaPanel());
        tabbedPane.addTab((new StringResource(context, strings[11])).toString(), createAdminPanel());
        body.add(tabbedPane, strings[14]);
    }

    /**
     * Uses a MigLayout in which each caption is followed by its field. The group and expiration
     * check boxes are linked to their controls here, not in the constructor, so this method must
     * run only once per editor.
     */
    private JPanel createGeneralPanel()
    {
        JPanel panel = new JPanel(new MigLayout("", strings[10], strings[5]));
        panel.add(nameLabel);
        panel.add(nameField, strings[9]);
        panel.add(ownerCheck);
        panel.add(ownerCombo, strings[7]);
        panel.add(keysLabel);
        panel.add(new JScrollPane(keysList), strings[6]);
        panel.add(emailLabel);
        panel.add(emailField, strings[9]);
        new EnablingController(groupCheck, groupCombo);
        panel.add(groupCheck);
        panel.add(groupCombo, strings[8]);
        new EnablingController(expirationCheck, expirationSpinner);
        panel.add(expirationCheck);
        panel.add(expirationSpinner, strings[4]);
        panel.add(enabledCheck);
        panel.add(passwordChangeCheck, strings[4]);
        panel.add(securedCheck);
        panel.add(emailTransferCheck, strings[4]);
        return panel;
    }

    /**
     * Places the three label fields at the top of the quota tab. Below them come three rows, each
     * with a check box, a limit spinner, a unit label, a reset spinner and its label.
     */
    private JPanel createQuotaPanel()
    {
        JPanel panel = new JPanel(new MigLayout("", strings[20], strings[5]));
        panel.add(adminHeaderLabel);
        panel.add(adminHeaderField, strings[19]);
        panel.add(adminSecondLabel);
        panel.add(adminSecondField, strings[19]);
        panel.add(adminThirdLabel);
        panel.add(adminThirdField, strings[19]);
        panel.add(uploadsCheck);
        panel.add(uploadsLimit, strings[21]);
        panel.add(uploadsLimitLabel);
        panel.add(uploadsResetSpinner);
        panel.add(uploadsResetLabel, strings[4]);
        panel.add(downloadsCheck);
        panel.add(downloadsLimit, strings[21]);
        panel.add(downloadsLimitLabel);
        panel.add(downloadsResetSpinner);
        panel.add(downloadsResetLabel, strings[4]);
        panel.add(transfersCheck);
        panel.add(transfersLimit, strings[21]);
        panel.add(transfersLimitLabel);
        panel.add(transfersResetSpinner);
        panel.add(transfersResetLabel, strings[4]);
        return panel;
    }

    /**
     * The administration check box controls the six option check boxes. The max-owned spinner and
     * the restricted-directory field and button each depend on their own check box, so they become
     * usable only when both levels allow it.
     */
    private JPanel createAdminPanel()
    {
        JPanel panel = new JPanel(new MigLayout("", strings[10], strings[5]));
        panel.add(administrationCheck, strings[8]);
        new EnablingController(administrationCheck, new JComponent[] {
            manageNonOwnedCheck, maxOwnedCheck, allowGroupAssignmentCheck, allowResourceMappingCheck, restrictDirCheck, shareQuotasCheck
        });
        administrationCheck.addItemListener(new AdministrationToggleListener(this));
        panel.add(manageNonOwnedCheck, strings[8]);
        panel.add(maxOwnedCheck);
        panel.add(maxOwnedSpinner, strings[4]);
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        panel.add(allowGroupAssignmentCheck, strings[8]);
        panel.add(allowResourceMappingCheck, strings[8]);
        panel.add(restrictDirCheck);
        panel.add(restrictDirField, strings[49]);
        panel.add(browseButton, strings[4]);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        panel.add(shareQuotasCheck, strings[8]);
        return panel;
    }

    /**
     * Fills the restricted directory only when the field is still empty, so a path the user typed
     * is never replaced. If no local resource exists, the check box and the field stay as they
     * are.
     */
    private void autoFillRestrictDir()
    {
        if(restrictDirField.getText().length() == 0)
        {
            String localPath = findLocalRealPath();
            if(localPath != null)
            {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(localPath);
            }
        }
    }

    // Prefers the local resource at the default path, otherwise the first local resource.
    private String findLocalRealPath()
    {
        boolean flag = AccountUtils.flag;
        // Only local file descriptors are considered; other resource types are skipped. The result
        // is null when the list contains no local resource.
        List list = Arrays.asList(resourcesPanel.getFiles());
        VirtualLocalFileDescriptor localFD = null;
        for(VirtualFileDescriptor fd : (List<VirtualFileDescriptor>)list)
        {
            if(fd instanceof VirtualLocalFileDescriptor)
            {
                if(localFD == null)
                    localFD = (VirtualLocalFileDescriptor)fd;
                if(VfsFactory.getDefaultPath().equals(fd.getPath()))
                {
                    localFD = (VirtualLocalFileDescriptor)fd;
                    if(!flag)
                        break;
                }
                if(flag)
                    break;
            }
        }

        return localFD != null ? localFD.getRealPath() : null;
    }

    /**
     * Linear search by exact name. For example, searching for "staff" in [admins, staff] returns
     * the second Group. A name that does not match returns an empty string instead of null.
     */
    private Object findGroup(String groupName, Group groups[])
    {
        boolean flag = AccountUtils.flag;
        int loopCounter = 0;
        do
        {
            if(loopCounter >= groups.length)
                break;
            Group group = groups[loopCounter];
            if(group.getName().equals(groupName))
                return group;
            loopCounter++;
            if(flag)
                break;
        } while(true);
        return "";
    }

    /**
     * Copies an Object array into a String array of the same length, casting each element. An
     * empty selection gives an empty array, and an element that is not a String throws
     * ClassCastException.
     */
    private String[] toStringArray(Object source[])
    {
        boolean flag = AccountUtils.flag;
        String array[] = new String[source.length];
        int loopCounter = 0;
        do
        {
            if(loopCounter >= array.length)
                break;
            array[loopCounter] = (String)source[loopCounter];
            loopCounter++;
            if(flag)
                break;
        } while(true);
        return array;
    }

    /**
     * A static entry point that lets other classes in the package run the private auto-fill on a
     * given editor.
     */
    static void autoFillRestrictDir(AccountTemplateEditor it)
    {
        it.autoFillRestrictDir();
    }

    /**
     * Fills the 50-entry resource table used throughout the class, indices 0 to 49. It runs once
     * when the class loads, before any constructor can read strings.
     */
    static 
    {
        String values[] = new String[50];
        values[0] = decodeChars(xorChars(""));
        values[1] = decodeChars(xorChars(""));
        values[2] = decodeChars(xorChars(""));
        values[3] = decodeChars(xorChars(""));
        values[4] = decodeChars(xorChars(""));
        values[5] = decodeChars(xorChars(""));
        values[6] = decodeChars(xorChars(""));
        values[7] = decodeChars(xorChars(""));
        values[8] = decodeChars(xorChars(""));
        values[9] = decodeChars(xorChars(""));
        values[10] = decodeChars(xorChars(""));
        values[11] = decodeChars(xorChars(""));
        values[12] = decodeChars(xorChars(""));
        values[13] = decodeChars(xorChars(""));
        values[14] = decodeChars(xorChars(""));
        values[15] = decodeChars(xorChars(""));
        values[16] = decodeChars(xorChars(""));
        values[17] = decodeChars(xorChars(""));
        values[18] = decodeChars(xorChars(""));
        values[19] = decodeChars(xorChars(""));
        values[20] = decodeChars(xorChars(""));
        values[21] = decodeChars(xorChars(""));
        values[22] = decodeChars(xorChars(""));
        values[23] = decodeChars(xorChars(""));
        values[24] = decodeChars(xorChars(""));
        values[25] = decodeChars(xorChars(""));
        values[26] = decodeChars(xorChars(""));
        values[27] = decodeChars(xorChars(""));
        values[28] = decodeChars(xorChars(""));
        values[29] = decodeChars(xorChars(""));
        values[30] = decodeChars(xorChars(""));
        values[31] = decodeChars(xorChars(""));
        values[32] = decodeChars(xorChars(""));
        values[33] = decodeChars(xorChars(""));
        values[34] = decodeChars(xorChars(""));
        values[35] = decodeChars(xorChars(""));
        values[36] = decodeChars(xorChars(""));
        values[37] = decodeChars(xorChars(""));
        values[38] = decodeChars(xorChars(""));
        values[39] = decodeChars(xorChars(""));
        values[40] = decodeChars(xorChars(""));
        values[41] = decodeChars(xorChars(""));
        values[42] = decodeChars(xorChars(""));
        values[43] = decodeChars(xorChars(""));
        values[44] = decodeChars(xorChars(""));
        values[45] = decodeChars(xorChars(""));
        values[46] = decodeChars(xorChars(""));
        values[47] = decodeChars(xorChars(""));
        values[48] = decodeChars(xorChars(""));
        values[49] = decodeChars(xorChars(""));
        strings = values;
    }

    /**
     * Only a one-character input gets its single character XORed with 0x77. Longer inputs are
     * returned unchanged for decodeChars to process.
     */
    private static char[] xorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x77;
        return chars;
    }

    // Applies the repeating five-value XOR key to every character.
    private static String decodeChars(char chars[])
    {
        for(int index = 0; index < chars.length; index++)
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 111;
                break;
            case 1:
                key = 45;
                break;
            case 2:
                key = 98;
                break;
            case 3:
                key = 39;
                break;
            default:
                key = 119;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        // Interning means equal results share one String instance.
        return new String(chars).intern();
    }

}
