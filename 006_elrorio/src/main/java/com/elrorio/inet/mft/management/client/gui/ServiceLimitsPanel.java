/*
 * Provides a Swing panel for editing one domain's service limits: connection and session caps,
 * per-file size caps, per-period transfer quotas and authorization lockout rules. The constructor
 * looks up the domain's existing service descriptors, builds a checkbox with one or two spinners
 * per limit, and loads the descriptors into the controls through refreshControls. The direction
 * reverses when the user commits: updateDescriptors turns the checked rows back into descriptor
 * fields, and getServiceDescriptors produces a fresh array of them. Display units (megabytes,
 * days, minutes) become bytes and milliseconds on the way out and are converted back on the way
 * in. Static getters load each descriptor class by name once and cache it, and all string keys are
 * decoded once during class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Each limit is a row made of a checkbox plus spinners. A non-null descriptor field means the
 * limit is on, and a null field means it is off.
 */
public final class ServiceLimitsPanel extends ReportsPanelBase {

    /**
     * Resource keys for the checkbox captions. Each is decoded once at class load and then
     * resolved against the event context in setLabelTexts.
     */
    private static final String maxConcurrentConnectionsKey =
            decrypt(toKeyChars(""));
    private static final String maxIPConnectionsKey =
            decrypt(toKeyChars(""));
    private static final String maxFileUploadSizeKey =
            decrypt(toKeyChars(""));
    private static final String maxFileDownloadSizeKey =
            decrypt(toKeyChars(""));
    private static final String maxSessionUploadsKey =
            decrypt(toKeyChars(""));
    private static final String maxSessionDownloadsKey =
            decrypt(toKeyChars(""));
    private static final String maxUploadsKey =
            decrypt(toKeyChars(""));
    private static final String maxDownloadsKey =
            decrypt(toKeyChars(""));
    private static final String maxTransfersKey =
            decrypt(toKeyChars(""));
    /**
     * Keys shared by every quota row (value and period captions) and by both authorization rows
     * (attempts and timeout captions), so one change to the resource text updates all of those
     * rows together.
     */
    private static final String valueLabelKey =
            decrypt(toKeyChars(""));
    private static final String periodLabelKey =
            decrypt(toKeyChars(""));
    private static final String accountAuthorizationKey =
            decrypt(toKeyChars(""));
    private static final String ipAuthorizationKey =
            decrypt(toKeyChars(""));
    private static final String attemptsLabelKey =
            decrypt(toKeyChars(""));
    private static final String timeoutLabelKey =
            decrypt(toKeyChars(""));
    /**
     * Classpath resource for the panel icon. It is declared before the static block, so it is
     * already initialized when that block reads it.
     */
    private static final String iconPath =
            decrypt(toKeyChars(""));
    /**
     * Built once in the static block and returned by getIcon, so every instance shares one
     * ImageIcon.
     */
    private static final Icon serviceIcon;

    /**
     * Decoded strings used by index. Indices 0, 1 and 3 to 11 are class names given to loadClass,
     * 2 is the constraint for the buttons panel, 12 to 15 are MigLayout constraints, 16 is the
     * display text and 17 is the file-size unit caption key.
     */
    private static final String[] resourceKeys = {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
    };

    static {
        // Runs after iconPath and resourceKeys are set, because static initializers execute in
        // textual order. getIconClass also sets iconClass here, before that field's declaration is
        // reached.
        serviceIcon = new ImageIcon(getIconClass().getClassLoader().getResource(iconPath), "");
    }

    /**
     * The descriptors currently applied to the domain. The constructor fills them from the
     * DomainDescriptor and updateDescriptors replaces them, and refreshControls reads them back
     * into the widgets.
     */
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor maxIPConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor maxSessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor maxSessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor maxFileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor maxFileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor maxUploadsDescriptor;
    private MaxDownloadsServiceDescriptor maxDownloadsDescriptor;
    private MaxTransfersServiceDescriptor maxTransfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * One checkbox per limit, plus the spinners and captions it controls. EnablingController binds
     * each checkbox to its spinners at construction.
     */
    private final JCheckBox maxConcurrentConnectionsBox;
    private final IntegerSpinner maxConcurrentConnectionsSpinner;
    private final JCheckBox maxIPConnectionsBox;
    private final IntegerSpinner maxIPConnectionsSpinner;
    private final JCheckBox maxSessionDownloadsBox;
    private final IntegerSpinner maxSessionDownloadsSpinner;
    private final JCheckBox maxSessionUploadsBox;
    private final IntegerSpinner maxSessionUploadsSpinner;
    private final JCheckBox maxFileDownloadSizeBox;
    private final IntegerSpinner maxFileDownloadSizeSpinner;
    private final JLabel maxFileDownloadSizeLabel;
    private final JCheckBox maxFileUploadSizeBox;
    private final IntegerSpinner maxFileUploadSizeSpinner;
    private final JLabel maxFileUploadSizeLabel;
    private final JCheckBox maxUploadsBox;
    private final IntegerSpinner maxUploadsSpinner;
    private final JLabel maxUploadsValueLabel;
    private final IntegerSpinner maxUploadsPeriodSpinner;
    private final JLabel maxUploadsPeriodLabel;
    private final JCheckBox maxDownloadsBox;
    private final IntegerSpinner maxDownloadsSpinner;
    private final JLabel maxDownloadsValueLabel;
    private final IntegerSpinner maxDownloadsPeriodSpinner;
    private final JLabel maxDownloadsPeriodLabel;
    private final JCheckBox maxTransfersBox;
    private final IntegerSpinner maxTransfersSpinner;
    private final JLabel maxTransfersValueLabel;
    private final IntegerSpinner maxTransfersPeriodSpinner;
    private final JLabel maxTransfersPeriodLabel;
    private final JCheckBox accountAuthorizationBox;
    private final IntegerSpinner accountAuthorizationAttemptsSpinner;
    private final JLabel accountAuthorizationAttemptsLabel;
    private final IntegerSpinner accountAuthorizationTimeoutSpinner;
    private final JLabel accountAuthorizationTimeoutLabel;
    private final JCheckBox ipAuthorizationBox;
    private final IntegerSpinner ipAuthorizationAttemptsSpinner;
    private final JLabel ipAuthorizationAttemptsLabel;
    private final IntegerSpinner ipAuthorizationTimeoutSpinner;
    private final JLabel ipAuthorizationTimeoutLabel;
    /**
     * Shared by the popup menu and the buttons panel, so both show the same action state.
     */
    private final Action selectAllAction;
    private final Action clearAllAction;

    /**
     * Spinner units for sizes and quotas are megabytes. Multiplying by 1048576 gives bytes, so 100
     * in a spinner becomes 104857600.
     */
    private static final int megabyte = 1024 * 1024;


    /**
     * The order matters: descriptors and components must exist before setLabelTexts, the layout
     * and refreshControls touch them, and refreshControls runs last so the widgets start with the
     * domain's current values.
     */
    public ServiceLimitsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        // Reads the static eventFlag on entry. If it was set, Event.flag is toggled once the panel
        // has been built.
        boolean flagSet = eventFlag;
        // findServiceDescriptor is given the class from the lazy getter, and its result is cast to
        // the matching type. A null result leaves the row unchecked in refreshControls.
        maxConcurrentConnectionsDescriptor =
                (MaxConcurrentConnectionsServiceDescriptor)descriptor.findServiceDescriptor(getMaxConcurrentConnectionsClass());
        maxConcurrentConnectionsBox = new JCheckBox();
        // Connection caps range from 0 to 1000 with a step of 1. The fourth argument, 100, equals
        // the default that refreshControls applies when no descriptor exists.
        maxConcurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(maxConcurrentConnectionsBox, maxConcurrentConnectionsSpinner);
        maxIPConnectionsDescriptor =
                (MaxIPConnectionsServiceDescriptor)descriptor.findServiceDescriptor(getMaxIPConnectionsClass());
        maxIPConnectionsBox = new JCheckBox();
        maxIPConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(maxIPConnectionsBox, maxIPConnectionsSpinner);
        maxSessionDownloadsDescriptor =
                (MaxSessionDownloadsServiceDescriptor)descriptor.findServiceDescriptor(getMaxSessionDownloadsClass());
        maxSessionDownloadsBox = new JCheckBox();
        maxSessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(maxSessionDownloadsBox, maxSessionDownloadsSpinner);
        maxSessionUploadsDescriptor =
                (MaxSessionUploadsServiceDescriptor)descriptor.findServiceDescriptor(getMaxSessionUploadsClass());
        maxSessionUploadsBox = new JCheckBox();
        maxSessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(maxSessionUploadsBox, maxSessionUploadsSpinner);
        maxFileDownloadSizeDescriptor =
                (MaxFileDownloadSizeServiceDescriptor)descriptor.findServiceDescriptor(getMaxFileDownloadSizeClass());
        maxFileDownloadSizeBox = new JCheckBox();
        // The file-size spinners hold megabytes, from 0 to 1000. Each one gets a caption label for
        // the unit, which the connection and session rows do not have.
        maxFileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        maxFileDownloadSizeLabel = new JLabel();
        new EnablingController(maxFileDownloadSizeBox, maxFileDownloadSizeSpinner);
        maxFileUploadSizeDescriptor =
                (MaxFileUploadSizeServiceDescriptor)descriptor.findServiceDescriptor(getMaxFileUploadSizeClass());
        maxFileUploadSizeBox = new JCheckBox();
        maxFileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        maxFileUploadSizeLabel = new JLabel();
        new EnablingController(maxFileUploadSizeBox, maxFileUploadSizeSpinner);
        maxUploadsDescriptor = (MaxUploadsServiceDescriptor)descriptor.findServiceDescriptor(getMaxUploadsClass());
        maxUploadsBox = new JCheckBox();
        // Quota spinners allow up to 1000000 megabytes, which gives 1048576000000 bytes once
        // converted. The product is computed in long arithmetic and fits easily.
        maxUploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxUploadsValueLabel = new JLabel();
        // The period is counted in days with a minimum of 1. A period of 1000 days gives
        // 86400000000 ms.
        maxUploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxUploadsPeriodLabel = new JLabel();
        new EnablingController(maxUploadsBox, maxUploadsSpinner, maxUploadsPeriodSpinner);
        maxDownloadsDescriptor =
                (MaxDownloadsServiceDescriptor)descriptor.findServiceDescriptor(getMaxDownloadsClass());
        maxDownloadsBox = new JCheckBox();
        maxDownloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxDownloadsValueLabel = new JLabel();
        maxDownloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxDownloadsPeriodLabel = new JLabel();
        new EnablingController(maxDownloadsBox, maxDownloadsSpinner, maxDownloadsPeriodSpinner);
        maxTransfersDescriptor =
                (MaxTransfersServiceDescriptor)descriptor.findServiceDescriptor(getMaxTransfersClass());
        maxTransfersBox = new JCheckBox();
        maxTransfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxTransfersValueLabel = new JLabel();
        maxTransfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxTransfersPeriodLabel = new JLabel();
        new EnablingController(maxTransfersBox, maxTransfersSpinner, maxTransfersPeriodSpinner);
        // Links the upload and download checkboxes, as one group, with the transfer checkbox, as
        // the other.
        new BoxController(new JCheckBox[]{maxUploadsBox, maxDownloadsBox}, new JCheckBox[]{maxTransfersBox});
        accountAuthorizationDescriptor =
                (AccountAuthorizationServiceDescriptor)descriptor.findServiceDescriptor(getAccountAuthorizationClass());
        accountAuthorizationBox = new JCheckBox();
        // Attempts range from 1 to 100 and timeouts from 1 to 1000 minutes. Both default to 3,
        // matching the fallback in refreshControls.
        accountAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthorizationAttemptsLabel = new JLabel();
        accountAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthorizationTimeoutLabel = new JLabel();
        new EnablingController(accountAuthorizationBox, accountAuthorizationAttemptsSpinner, accountAuthorizationTimeoutSpinner);
        ipAuthorizationDescriptor =
                (IPAuthorizationServiceDescriptor)descriptor.findServiceDescriptor(getIpAuthorizationClass());
        ipAuthorizationBox = new JCheckBox();
        ipAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthorizationAttemptsLabel = new JLabel();
        ipAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthorizationTimeoutLabel = new JLabel();
        new EnablingController(ipAuthorizationBox, ipAuthorizationAttemptsSpinner, ipAuthorizationTimeoutSpinner);
        // Both actions are built from the same context and hold a reference to this panel.
        selectAllAction = new DeployServicesAction(this.context, this);
        clearAllAction = new CloseAction(this.context, this);
        // Captions are set before the layout is built, so MigLayout measures the final text.
        setLabelTexts();
        tabs.addTab(toString(), createSettingsPanel());
        add(createButtonsPanel(), resourceKeys[2]);
        // Pushes the descriptors found above into the checkboxes and spinners. Without this step
        // every row would show its spinner's initial value, unchecked.
        refreshControls();
        // The flag captured at entry decides whether Event.flag is toggled, so changes made to
        // eventFlag during construction do not affect this test.
        if (flagSet) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Builds new descriptors for the checked rows only and leaves the panel's fields untouched.
     * Unchecked rows are left out, so the array is empty when nothing is checked.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        List list = new ArrayList();
        if (maxConcurrentConnectionsBox.isSelected())
            list.add(new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentConnectionsSpinner.getIntValue()));
        if (maxIPConnectionsBox.isSelected())
            list.add(new MaxIPConnectionsServiceDescriptor(maxIPConnectionsSpinner.getIntValue()));
        if (maxSessionDownloadsBox.isSelected())
            list.add(new MaxSessionDownloadsServiceDescriptor(maxSessionDownloadsSpinner.getIntValue()));
        if (maxSessionUploadsBox.isSelected())
            list.add(new MaxSessionUploadsServiceDescriptor(maxSessionUploadsSpinner.getIntValue()));
        // The long cast keeps the product in long arithmetic. For example, 250 MB becomes
        // 262144000 bytes.
        if (maxFileDownloadSizeBox.isSelected())
            list.add(new MaxFileDownloadSizeServiceDescriptor((long)maxFileDownloadSizeSpinner.getLongValue() * megabyte));
        if (maxFileUploadSizeBox.isSelected())
            list.add(new MaxFileUploadSizeServiceDescriptor((long)maxFileUploadSizeSpinner.getLongValue() * megabyte));
        // Each quota has two values: the amount in bytes and the reset period in milliseconds. For
        // example, 1000 MB every 7 days gives 1048576000 bytes and 604800000 ms.
        if (maxUploadsBox.isSelected())
            list.add(new MaxUploadsServiceDescriptor((long)maxUploadsSpinner.getLongValue() * megabyte,
                    (long)maxUploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        if (maxDownloadsBox.isSelected())
            list.add(new MaxDownloadsServiceDescriptor((long)maxDownloadsSpinner.getLongValue() * megabyte,
                    (long)maxDownloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        if (maxTransfersBox.isSelected())
            list.add(new MaxTransfersServiceDescriptor((long)maxTransfersSpinner.getLongValue() * megabyte,
                    (long)maxTransfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        // Authorization rows carry an attempt count plus a timeout converted from minutes to
        // milliseconds. For example, 3 minutes becomes 180000.
        if (accountAuthorizationBox.isSelected())
            list.add(new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(),
                    accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000));
        if (ipAuthorizationBox.isSelected())
            list.add(new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(),
                    ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000));
        // Passing a presized typed array makes toArray return a ServiceDescriptor[] rather than
        // Object[], which the cast needs.
        return (ServiceDescriptor[])list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Uses the same unit conversions as getServiceDescriptors, but stores the results in the
     * panel's fields. Unchecked rows become null, so the next refreshControls unchecks them again.
     */
    public void updateDescriptors() {
        maxConcurrentConnectionsDescriptor = maxConcurrentConnectionsBox.isSelected() ?
                new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentConnectionsSpinner.getIntValue()) : null;
        maxIPConnectionsDescriptor = maxIPConnectionsBox.isSelected() ?
                new MaxIPConnectionsServiceDescriptor(maxIPConnectionsSpinner.getIntValue()) : null;
        maxSessionDownloadsDescriptor = maxSessionDownloadsBox.isSelected() ?
                new MaxSessionDownloadsServiceDescriptor(maxSessionDownloadsSpinner.getIntValue()) : null;
        maxSessionUploadsDescriptor = maxSessionUploadsBox.isSelected() ?
                new MaxSessionUploadsServiceDescriptor(maxSessionUploadsSpinner.getIntValue()) : null;
        maxFileDownloadSizeDescriptor = maxFileDownloadSizeBox.isSelected() ?
                new MaxFileDownloadSizeServiceDescriptor((long)maxFileDownloadSizeSpinner.getLongValue() * megabyte) : null;
        maxFileUploadSizeDescriptor = maxFileUploadSizeBox.isSelected() ?
                new MaxFileUploadSizeServiceDescriptor((long)maxFileUploadSizeSpinner.getLongValue() * megabyte) : null;
        maxUploadsDescriptor = maxUploadsBox.isSelected() ?
                new MaxUploadsServiceDescriptor((long)maxUploadsSpinner.getLongValue() * megabyte,
                        (long)maxUploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        maxDownloadsDescriptor = maxDownloadsBox.isSelected() ?
                new MaxDownloadsServiceDescriptor((long)maxDownloadsSpinner.getLongValue() * megabyte,
                        (long)maxDownloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        maxTransfersDescriptor = maxTransfersBox.isSelected() ?
                new MaxTransfersServiceDescriptor((long)maxTransfersSpinner.getLongValue() * megabyte,
                        (long)maxTransfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        accountAuthorizationDescriptor = accountAuthorizationBox.isSelected() ?
                new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(),
                        accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000) : null;
        ipAuthorizationDescriptor = ipAuthorizationBox.isSelected() ?
                new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(),
                        ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000) : null;
    }

    /**
     * Mirrors updateDescriptors in reverse: a checkbox is selected exactly when its descriptor is
     * non-null. Spinners show the descriptor's value converted to display units, or a fixed
     * default when the descriptor is absent.
     */
    public void refreshControls() {
        boolean flagSet = eventFlag;
        // Set first so the EnablingController bound to this box updates the spinner's enabled
        // state before the value is written.
        maxConcurrentConnectionsBox.setSelected(maxConcurrentConnectionsDescriptor != null);
        maxConcurrentConnectionsSpinner.setIntValue(
                maxConcurrentConnectionsDescriptor != null ?
                maxConcurrentConnectionsDescriptor.getValue() : 100);
        maxIPConnectionsBox.setSelected(maxIPConnectionsDescriptor != null);
        maxIPConnectionsSpinner.setIntValue(
                maxIPConnectionsDescriptor != null ?
                maxIPConnectionsDescriptor.getValue() : 100);
        maxSessionDownloadsBox.setSelected(maxSessionDownloadsDescriptor != null);
        maxSessionDownloadsSpinner.setIntValue(
                maxSessionDownloadsDescriptor != null ?
                maxSessionDownloadsDescriptor.getValue() : 100);
        maxSessionUploadsBox.setSelected(maxSessionUploadsDescriptor != null);
        maxSessionUploadsSpinner.setIntValue(
                maxSessionUploadsDescriptor != null ?
                maxSessionUploadsDescriptor.getValue() : 100);
        maxFileDownloadSizeBox.setSelected(maxFileDownloadSizeDescriptor != null);
        // Bytes are converted back to megabytes by integer division, which truncates. A stored
        // 1572864 bytes (1.5 MB) shows as 1, and committing again would save 1048576.
        maxFileDownloadSizeSpinner.setLongValue(
                maxFileDownloadSizeDescriptor != null ?
                maxFileDownloadSizeDescriptor.getValue() / megabyte : 100);
        maxFileUploadSizeBox.setSelected(maxFileUploadSizeDescriptor != null);
        maxFileUploadSizeSpinner.setLongValue(
                maxFileUploadSizeDescriptor != null ?
                maxFileUploadSizeDescriptor.getValue() / megabyte : 100);
        maxUploadsBox.setSelected(maxUploadsDescriptor != null);
        maxUploadsSpinner.setLongValue(
                maxUploadsDescriptor != null ?
                maxUploadsDescriptor.getValue() / megabyte : 1000);
        // Milliseconds are divided by 86400000 to give whole days. A period of 36 hours shows as 1
        // day.
        maxUploadsPeriodSpinner.setLongValue(
                maxUploadsDescriptor != null ?
                maxUploadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        maxDownloadsBox.setSelected(maxDownloadsDescriptor != null);
        maxDownloadsSpinner.setLongValue(
                maxDownloadsDescriptor != null ?
                maxDownloadsDescriptor.getValue() / megabyte : 1000);
        maxDownloadsPeriodSpinner.setLongValue(
                maxDownloadsDescriptor != null ?
                maxDownloadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        maxTransfersBox.setSelected(maxTransfersDescriptor != null);
        maxTransfersSpinner.setLongValue(
                maxTransfersDescriptor != null ?
                maxTransfersDescriptor.getValue() / megabyte : 1000);
        maxTransfersPeriodSpinner.setLongValue(
                maxTransfersDescriptor != null ?
                maxTransfersDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        accountAuthorizationBox.setSelected(accountAuthorizationDescriptor != null);
        // The timeout is stored in milliseconds and shown in minutes: 180000 shows as 3, and any
        // remainder below a minute is dropped.
        accountAuthorizationAttemptsSpinner.setIntValue(
                accountAuthorizationDescriptor != null ?
                accountAuthorizationDescriptor.getMaxAttempts() : 3);
        accountAuthorizationTimeoutSpinner.setLongValue(
                accountAuthorizationDescriptor != null ?
                accountAuthorizationDescriptor.getMaxTimeout() / (60 * 1000) : 3);
        ipAuthorizationBox.setSelected(ipAuthorizationDescriptor != null);
        ipAuthorizationAttemptsSpinner.setIntValue(
                ipAuthorizationDescriptor != null ?
                ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipAuthorizationTimeoutSpinner.setLongValue(
                ipAuthorizationDescriptor != null ?
                ipAuthorizationDescriptor.getMaxTimeout() / (60 * 1000) : 3);
        // Writes eventFlag only when Event.flag is set at this point. The value written is the
        // negation of eventFlag as it was read on entry.
        if (Event.flag) {
            eventFlag = !flagSet;
        }
    }

    /**
     * Builds a new popup on each call and does not keep it. The coordinates are relative to the
     * given component, as JPopupMenu.show expects.
     */
    public void showMenu(Component component, int posX, int posY) {
        JPopupMenu menu = new JPopupMenu();
        // A JMenuItem built from an Action takes its text, icon and enabled state from that
        // Action, so this item matches the button built from the same Action. The font is then
        // switched to plain style.
        JMenuItem selectAllItem = new JMenuItem(selectAllAction);
        selectAllItem.setFont(selectAllItem.getFont().deriveFont(Font.PLAIN));
        menu.add(selectAllItem);
        JMenuItem clearAllItem = new JMenuItem(clearAllAction);
        clearAllItem.setFont(clearAllItem.getFont().deriveFont(Font.PLAIN));
        menu.add(clearAllItem);
        menu.show(component, posX, posY);
    }

    /**
     * Returns the same text as toString, which is also the title of the settings tab.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return serviceIcon;
    }

    /**
     * Returns the decoded string directly, without passing it through StringResource as the
     * captions are.
     */
    public String toString() {
        return resourceKeys[16];
    }

    /**
     * Each caption is looked up through StringResource against the panel's context. Rows of the
     * same kind reuse the shared keys, and both file-size rows use resourceKeys[17] for their unit
     * label.
     */
    private void setLabelTexts() {
        maxConcurrentConnectionsBox.setText(new StringResource(context, maxConcurrentConnectionsKey).toString());
        maxIPConnectionsBox.setText(new StringResource(context, maxIPConnectionsKey).toString());
        maxSessionDownloadsBox.setText(new StringResource(context, maxSessionDownloadsKey).toString());
        maxSessionUploadsBox.setText(new StringResource(context, maxSessionUploadsKey).toString());
        maxFileDownloadSizeBox.setText(new StringResource(context, maxFileDownloadSizeKey).toString());
        // The same unit key serves the download-size and upload-size labels.
        maxFileDownloadSizeLabel.setText(new StringResource(context, resourceKeys[17]).toString());
        maxFileUploadSizeBox.setText(new StringResource(context, maxFileUploadSizeKey).toString());
        maxFileUploadSizeLabel.setText(new StringResource(context, resourceKeys[17]).toString());
        maxUploadsBox.setText(new StringResource(context, maxUploadsKey).toString());
        maxUploadsValueLabel.setText(new StringResource(context, valueLabelKey).toString());
        maxUploadsPeriodLabel.setText(new StringResource(context, periodLabelKey).toString());
        maxDownloadsBox.setText(new StringResource(context, maxDownloadsKey).toString());
        maxDownloadsValueLabel.setText(new StringResource(context, valueLabelKey).toString());
        maxDownloadsPeriodLabel.setText(new StringResource(context, periodLabelKey).toString());
        maxTransfersBox.setText(new StringResource(context, maxTransfersKey).toString());
        maxTransfersValueLabel.setText(new StringResource(context, valueLabelKey).toString());
        maxTransfersPeriodLabel.setText(new StringResource(context, periodLabelKey).toString());
        accountAuthorizationBox.setText(new StringResource(context, accountAuthorizationKey).toString());
        accountAuthorizationAttemptsLabel.setText(new StringResource(context, attemptsLabelKey).toString());
        accountAuthorizationTimeoutLabel.setText(new StringResource(context, timeoutLabelKey).toString());
        ipAuthorizationBox.setText(new StringResource(context, ipAuthorizationKey).toString());
        ipAuthorizationAttemptsLabel.setText(new StringResource(context, attemptsLabelKey).toString());
        ipAuthorizationTimeoutLabel.setText(new StringResource(context, timeoutLabelKey).toString());
    }

    /**
     * Components are added row by row, and each row starts with its checkbox. Any new row must
     * follow the same pattern, or the rows below it will shift.
     */
    private JPanel createSettingsPanel() {
        // The column and row constraints come from resourceKeys[14] and [15], and the empty first
        // argument leaves the layout constraints at their defaults.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[14], resourceKeys[15]));
        panel.add(maxConcurrentConnectionsBox);
        // The last component of every row receives resourceKeys[12].
        panel.add(maxConcurrentConnectionsSpinner, resourceKeys[12]);
        panel.add(maxIPConnectionsBox);
        panel.add(maxIPConnectionsSpinner, resourceKeys[12]);
        panel.add(maxSessionDownloadsBox);
        panel.add(maxSessionDownloadsSpinner, resourceKeys[12]);
        panel.add(maxSessionUploadsBox);
        panel.add(maxSessionUploadsSpinner, resourceKeys[12]);
        panel.add(maxFileDownloadSizeBox);
        panel.add(maxFileDownloadSizeSpinner);
        panel.add(maxFileDownloadSizeLabel, resourceKeys[12]);
        panel.add(maxFileUploadSizeBox);
        panel.add(maxFileUploadSizeSpinner);
        panel.add(maxFileUploadSizeLabel, resourceKeys[12]);
        panel.add(maxUploadsBox);
        // In the four-field rows, the first spinner receives resourceKeys[13] and the remaining
        // fields get no constraint, except the final label, which takes resourceKeys[12].
        panel.add(maxUploadsSpinner, resourceKeys[13]);
        panel.add(maxUploadsValueLabel);
        panel.add(maxUploadsPeriodSpinner);
        panel.add(maxUploadsPeriodLabel, resourceKeys[12]);
        panel.add(maxDownloadsBox);
        panel.add(maxDownloadsSpinner, resourceKeys[13]);
        panel.add(maxDownloadsValueLabel);
        panel.add(maxDownloadsPeriodSpinner);
        panel.add(maxDownloadsPeriodLabel, resourceKeys[12]);
        panel.add(maxTransfersBox);
        panel.add(maxTransfersSpinner, resourceKeys[13]);
        panel.add(maxTransfersValueLabel);
        panel.add(maxTransfersPeriodSpinner);
        panel.add(maxTransfersPeriodLabel, resourceKeys[12]);
        panel.add(accountAuthorizationBox);
        panel.add(accountAuthorizationAttemptsSpinner, resourceKeys[13]);
        panel.add(accountAuthorizationAttemptsLabel);
        panel.add(accountAuthorizationTimeoutSpinner);
        panel.add(accountAuthorizationTimeoutLabel, resourceKeys[12]);
        panel.add(ipAuthorizationBox);
        panel.add(ipAuthorizationAttemptsSpinner, resourceKeys[13]);
        panel.add(ipAuthorizationAttemptsLabel);
        panel.add(ipAuthorizationTimeoutSpinner);
        panel.add(ipAuthorizationTimeoutLabel, resourceKeys[12]);
        return panel;
    }

    /**
     * Puts the two shared actions on buttons. The 12-pixel empty top border separates the button
     * row from the tabs above.
     */
    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {new JButton(selectAllAction), new JButton(clearAllAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Loads the class on first call and caches it in iconClass. The static block calls this during
     * class initialization, before iconClass's declaration is reached; that field has no
     * initializer, so the cached value is not reset afterwards.
     */
    static Class getIconClass() {
        Class result = iconClass;
        if (result == null) {
            result = loadClass(decrypt(toKeyChars("")));
            iconClass = result;
        }
        return result;
    }

    /**
     * Each descriptor-class getter follows this pattern. The first call loads the class by the
     * name in its resourceKeys slot and caches it, and later calls return the cached Class. There
     * is no locking, so concurrent first calls may both load it, and both store the same Class.
     */
    static Class getMaxConcurrentConnectionsClass() {
        Class result = maxConcurrentConnectionsClass;
        if (result == null) {
            result = loadClass(resourceKeys[6]);
            maxConcurrentConnectionsClass = result;
        }
        return result;
    }

    static Class getMaxIPConnectionsClass() {
        Class result = maxIPConnectionsClass;
        if (result == null) {
            result = loadClass(resourceKeys[4]);
            maxIPConnectionsClass = result;
        }
        return result;
    }

    static Class getMaxSessionDownloadsClass() {
        Class result = maxSessionDownloadsClass;
        if (result == null) {
            result = loadClass(resourceKeys[8]);
            maxSessionDownloadsClass = result;
        }
        return result;
    }

    static Class getMaxSessionUploadsClass() {
        Class result = maxSessionUploadsClass;
        if (result == null) {
            result = loadClass(resourceKeys[10]);
            maxSessionUploadsClass = result;
        }
        return result;
    }

    static Class getMaxFileDownloadSizeClass() {
        Class result = maxFileDownloadSizeClass;
        if (result == null) {
            result = loadClass(resourceKeys[3]);
            maxFileDownloadSizeClass = result;
        }
        return result;
    }

    static Class getMaxFileUploadSizeClass() {
        Class result = maxFileUploadSizeClass;
        if (result == null) {
            result = loadClass(resourceKeys[9]);
            maxFileUploadSizeClass = result;
        }
        return result;
    }

    static Class getMaxUploadsClass() {
        Class result = maxUploadsClass;
        if (result == null) {
            result = loadClass(resourceKeys[11]);
            maxUploadsClass = result;
        }
        return result;
    }

    static Class getMaxDownloadsClass() {
        Class result = maxDownloadsClass;
        if (result == null) {
            result = loadClass(resourceKeys[1]);
            maxDownloadsClass = result;
        }
        return result;
    }

    static Class getMaxTransfersClass() {
        Class result = maxTransfersClass;
        if (result == null) {
            result = loadClass(resourceKeys[7]);
            maxTransfersClass = result;
        }
        return result;
    }

    static Class getAccountAuthorizationClass() {
        Class result = accountAuthorizationClass;
        if (result == null) {
            result = loadClass(resourceKeys[0]);
            accountAuthorizationClass = result;
        }
        return result;
    }

    static Class getIpAuthorizationClass() {
        Class result = ipAuthorizationClass;
        if (result == null) {
            result = loadClass(resourceKeys[5]);
            ipAuthorizationClass = result;
        }
        return result;
    }

    /**
     * Class.forName uses the caller's class loader. A missing class is rethrown as
     * NoClassDefFoundError with the original exception as its cause, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast is needed to throw it as an Error.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Public and static, so it is shared by every instance and any caller can change it. The
     * constructor and refreshControls read it and test it against Event.flag.
     */
    public static boolean eventFlag;
    /**
     * Cache slots for the lazy class getters, and null until first use. They have no initializers,
     * so assignments made during static initialization survive.
     */
    static Class iconClass;
    static Class maxConcurrentConnectionsClass;
    static Class maxIPConnectionsClass;
    static Class maxSessionDownloadsClass;
    static Class maxSessionUploadsClass;
    static Class maxFileDownloadSizeClass;
    static Class maxFileUploadSizeClass;
    static Class maxUploadsClass;
    static Class maxDownloadsClass;
    static Class maxTransfersClass;
    static Class accountAuthorizationClass;
    static Class ipAuthorizationClass;


    // Single-character strings get an extra XOR before the main pass.
    private static char[] toKeyChars(String str) {
        // toCharArray returns a new array, so the in-place XOR in decrypt leaves the literal
        // string untouched.
        char[] chars = str.toCharArray();
        // A one-character input therefore goes through two XORs, '"' here and then '\n' at index 0
        // in decrypt.
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '"');
        return chars;
    }

    // XORs each character with a five-character repeating key.
    private static String decrypt(char[] in) {
        // Works in place on the array it is given. toKeyChars always passes a fresh array, so no
        // caller sees its own data change.
        char[] out = in;
        for (int i = 0, length = out.length; i < length; i++) {
            char chr = out[i];
            // The key character is chosen by i % 5. For example, index 7 gives 7 % 5 = 2, so 'A'
            // is used. XOR is its own inverse, so applying the same key twice gives back the
            // input.
            out[i] = (char)(chr ^ (i % 5 == 0 ?
                    '\n' :
                    i % 5 == 1 ?
                    '\u0012' :
                    i % 5 == 2 ?
                    'A' :
                    i % 5 == 3 ?
                    's' :
                    '"')
            );
        }
        // intern returns the pooled instance, so every decoded string that is equal to another is
        // the same String object.
        return new String(out).intern();

    }
}
