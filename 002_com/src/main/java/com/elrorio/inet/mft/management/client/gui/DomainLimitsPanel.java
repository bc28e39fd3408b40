/*
 * Builds a Swing tab for editing a domain's limit and authorization services, with one check box
 * per service and one to three spinners for its numbers. The constructor picks each existing
 * service out of the DomainDescriptor by class and keeps it in a field. It then builds the
 * controls and calls updateControls, so a service that is present shows a ticked box and its
 * values. Reading back goes the other way: getServiceDescriptors and updateDescriptors turn each
 * ticked box and its spinners into a new descriptor, converting megabytes to bytes and days or
 * minutes to milliseconds, while updateControls divides those values back. Display keys, class
 * names and layout constraints all come from static strings built in the static initializer, which
 * Java runs before any instance exists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Panel editing the limit and authorization services of a domain.
 */
public final class DomainLimitsPanel extends AbstractServicePanel {

    /**
     * Resource keys handed to StringResource in initLabels; each is produced by fromXoredChars in
     * the static initializer at the end of the class.
     */
    private static final String
        maxConcurrentConnectionsText,
        ipConnectionsText,
        fileUploadSizeText,
        fileDownloadSizeText,
        sessionUploadsText,
        sessionDownloadsText,
        uploadsText,
        downloadsText,
        transfersText,
        sizeUnitText,
        periodUnitText,
        accountAuthText,
        ipAuthText,
        attemptsText,
        restoringTimeText;
    /**
     * Tab icon returned by getIcon, created once in the static initializer and shared by every
     * panel.
     */
    private static final Icon icon;

    /**
     * Bytes in one megabyte (1024 * 1024). Size spinners hold megabytes and descriptors hold
     * bytes, so 100 in a spinner becomes 104,857,600 bytes.
     */
    private static final int
        BYTES_PER_MB = 1048576;
    /**
     * Current service descriptors, one per service kind. The constructor fills them from the
     * domain, updateDescriptors replaces them from the controls, and updateControls reads them;
     * null means the service is off and its box is shown cleared.
     */
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor ipConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor sessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor fileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor fileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor uploadsDescriptor;
    private MaxDownloadsServiceDescriptor downloadsDescriptor;
    private MaxTransfersServiceDescriptor transfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;
    /**
     * Check box and spinner pairs for the count limits; each box is bound to its spinner through
     * an EnablingController in the constructor.
     */
    private final JCheckBox maxConcurrentConnectionsBox;
    private final IntegerSpinner maxConcurrentConnectionsSpinner;
    private final JCheckBox ipConnectionsBox;
    private final IntegerSpinner ipConnectionsSpinner;
    private final JCheckBox sessionDownloadsBox;
    private final IntegerSpinner sessionDownloadsSpinner;
    private final JCheckBox sessionUploadsBox;
    private final IntegerSpinner sessionUploadsSpinner;
    /**
     * For the two file size limits the spinner holds megabytes, and the extra label shows the unit
     * text looked up from labels[14].
     */
    private final JCheckBox fileDownloadSizeBox;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadSizeLabel;
    private final JCheckBox fileUploadSizeBox;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeLabel;
    /**
     * Quota controls for uploads, downloads and transfers: a size spinner in megabytes and a
     * period spinner in days, each followed by a unit label.
     */
    private final JCheckBox uploadsBox;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsSizeLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsBox;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsSizeLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersBox;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersSizeLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    /**
     * Authorization controls: an attempts count, a timeout and a restoring time, the last two
     * entered in minutes and stored in milliseconds.
     */
    private final JCheckBox accountAuthBox;
    private final IntegerSpinner accountAuthAttemptsSpinner;
    private final JLabel accountAuthAttemptsLabel;
    private final IntegerSpinner accountAuthTimeoutSpinner;
    private final JLabel accountAuthTimeoutLabel;
    private final IntegerSpinner accountAuthRestoringSpinner;
    private final JLabel accountAuthRestoringLabel;
    private final JCheckBox ipAuthBox;
    private final IntegerSpinner ipAuthAttemptsSpinner;
    private final JLabel ipAuthAttemptsLabel;
    private final IntegerSpinner ipAuthTimeoutSpinner;
    private final JLabel ipAuthTimeoutLabel;
    private final IntegerSpinner ipAuthRestoringSpinner;
    private final JLabel ipAuthRestoringLabel;
    /**
     * Both actions are shared by the buttons panel and by every popup menu that showMenu builds.
     */
    private final Action applyAction;
    private final Action revertAction;

    /**
     * Lazily filled caches of classes loaded by name through loadClass. The first use of each
     * field loads the class and stores it, and later uses read the stored value without loading
     * again.
     */
    static Class imageResourceClass;
    static Class maxConcurrentConnectionsClass;
    static Class ipConnectionsClass;
    static Class sessionDownloadsClass;
    static Class sessionUploadsClass;
    static Class fileDownloadSizeClass;
    static Class fileUploadSizeClass;
    static Class uploadsClass;
    static Class downloadsClass;
    static Class transfersClass;
    static Class accountAuthorizationClass;
    static Class ipAuthorizationClass;

    /**
     * Creates the limits panel of a domain.
     *
     * @param context enclosing event context.
     * @param domainDescriptor related domain descriptor.
     */
    public DomainLimitsPanel(EventContext context, DomainDescriptor domainDescriptor) {
        // Passes the domain's name to the superclass; the context and tabbedPane used further down
        // are inherited from it.
        super(context, domainDescriptor.getName());
        boolean flag = changing;

        // create controls
        maxConcurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(maxConcurrentConnectionsClass == null?(maxConcurrentConnectionsClass = loadClass(labels[7])):maxConcurrentConnectionsClass);
        // The descriptor fetched just above is looked up by a class loaded from labels[7] and
        // cached. The cast must match whatever that name loads, or a non-null result of another
        // type throws ClassCastException and construction fails.
        maxConcurrentConnectionsBox = new JCheckBox();
        maxConcurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // The controller is created for its effect on the box and spinner and is not stored in a
        // field.
        new EnablingController(maxConcurrentConnectionsBox, maxConcurrentConnectionsSpinner);

        // Every remaining service follows the same steps: find its descriptor by a cached class
        // loaded from a labels entry, then build the box, spinners and any unit labels, then bind
        // them with a controller.
        ipConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(ipConnectionsClass == null?(ipConnectionsClass = loadClass(labels[5])):ipConnectionsClass);
        ipConnectionsBox = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsBox, ipConnectionsSpinner);

        sessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(sessionDownloadsClass == null?(sessionDownloadsClass = loadClass(labels[3])):sessionDownloadsClass);
        sessionDownloadsBox = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsBox, sessionDownloadsSpinner);

        sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(sessionUploadsClass == null?(sessionUploadsClass = loadClass(labels[11])):sessionUploadsClass);
        sessionUploadsBox = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsBox, sessionUploadsSpinner);

        fileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor)domainDescriptor.
            findServiceDescriptor(fileDownloadSizeClass == null?(fileDownloadSizeClass = loadClass(labels[0])):fileDownloadSizeClass);
        fileDownloadSizeBox = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeLabel = new JLabel();
        new EnablingController(fileDownloadSizeBox, fileDownloadSizeSpinner);

        fileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor)domainDescriptor.
            findServiceDescriptor(fileUploadSizeClass == null?(fileUploadSizeClass = loadClass(labels[10])):fileUploadSizeClass);
        fileUploadSizeBox = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeLabel = new JLabel();
        new EnablingController(fileUploadSizeBox, fileUploadSizeSpinner);

        uploadsDescriptor = (MaxUploadsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(uploadsClass == null?(uploadsClass = loadClass(labels[8])):uploadsClass);
        uploadsBox = new JCheckBox();
        // Quota size spinners reach 1,000,000 megabytes, which after conversion is 1,000,000 *
        // 1,048,576 = 1,048,576,000,000 bytes.
        uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsSizeLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsBox, uploadsSizeSpinner, uploadsPeriodSpinner);

        downloadsDescriptor = (MaxDownloadsServiceDescriptor)domainDescriptor.
            findServiceDescriptor(downloadsClass == null?(downloadsClass = loadClass(labels[2])):downloadsClass);
        downloadsBox = new JCheckBox();
        downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsSizeLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsBox, downloadsSizeSpinner, downloadsPeriodSpinner);

        transfersDescriptor = (MaxTransfersServiceDescriptor)domainDescriptor.
            findServiceDescriptor(transfersClass == null?(transfersClass = loadClass(labels[4])):transfersClass);
        transfersBox = new JCheckBox();
        transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersSizeLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersBox, transfersSizeSpinner, transfersPeriodSpinner);

        // Links the upload and download boxes, given as one array, with the transfers box, given
        // as a second array, through a BoxController.
        new BoxController(new JCheckBox[] { uploadsBox, downloadsBox }, new JCheckBox[] { transfersBox });

        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor)domainDescriptor.
            findServiceDescriptor(accountAuthorizationClass == null?(accountAuthorizationClass = loadClass(labels[1])):accountAuthorizationClass);
        accountAuthBox = new JCheckBox();
        accountAuthAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthAttemptsLabel = new JLabel();
        accountAuthTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthTimeoutLabel = new JLabel();
        accountAuthRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountAuthRestoringLabel = new JLabel();
        // The authorization controllers receive their three spinners as one JComponent array
        // rather than as separate arguments.
        new EnablingController(accountAuthBox, new JComponent[] { accountAuthAttemptsSpinner, accountAuthTimeoutSpinner, accountAuthRestoringSpinner });

        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor)domainDescriptor.
            findServiceDescriptor(ipAuthorizationClass == null?(ipAuthorizationClass = loadClass(labels[9])):ipAuthorizationClass);
        ipAuthBox = new JCheckBox();
        ipAuthAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthAttemptsLabel = new JLabel();
        ipAuthTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthTimeoutLabel = new JLabel();
        ipAuthRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipAuthRestoringLabel = new JLabel();
        new EnablingController(ipAuthBox, new JComponent[] { ipAuthAttemptsSpinner, ipAuthTimeoutSpinner, ipAuthRestoringSpinner });

        // create actions
        applyAction = new ApplyAction(this.context, this);
        // Both actions must exist before createButtonsPanel runs below, because the buttons are
        // constructed from them.
        revertAction = new RunCommandAction(this.context, this);

        // initLabels needs every control created above and reads the inherited context to build
        // each StringResource.
        initLabels();

        // create content
        tabbedPane.addTab(toString(), createContentPanel());
        // The content goes into the inherited tabbedPane under the text from toString; the buttons
        // panel is added to this panel with labels[6] as its layout constraint.
        add(createButtonsPanel(), labels[6]);

        // Runs after all controls exist so the boxes and spinners show the descriptors found
        // above; a service the domain lacks leaves its box cleared and its spinner at the default
        // chosen in updateControls.
        updateControls();
        // flip the shared event flag when the changing flag was set
        if (flag) {
            Event.toggled = !Event.toggled;
        }
    }

    /**
     * Builds service descriptors from the selected controls.
     *
     * @return obtained services.
     */
    public ServiceDescriptor[] getServiceDescriptors()
    {
        // Boxes are checked in a fixed order, so the array lists services in that order; with no
        // box ticked the array is empty. The descriptor fields are left untouched here.
        List result = new ArrayList();
        if(maxConcurrentConnectionsBox.isSelected())
            result.add(new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentConnectionsSpinner.getIntValue()));
        if(ipConnectionsBox.isSelected())
            result.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        if(sessionDownloadsBox.isSelected())
            result.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        if(sessionUploadsBox.isSelected())
            result.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        // Megabytes become bytes: a spinner value of 5 gives 5 * 1,048,576 = 5,242,880.
        if(fileDownloadSizeBox.isSelected())
            result.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB));
        if(fileUploadSizeBox.isSelected())
            result.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB));
        // The period spinner is in days and 86,400,000 ms is one day, so a period of 7 gives
        // 604,800,000 ms.
        if(uploadsBox.isSelected())
            result.add(new MaxUploadsServiceDescriptor(
                uploadsSizeSpinner.getLongValue() * BYTES_PER_MB,
                uploadsPeriodSpinner.getLongValue() * 86400000L));
        if(downloadsBox.isSelected())
            result.add(new MaxDownloadsServiceDescriptor(
                downloadsSizeSpinner.getLongValue() * BYTES_PER_MB,
                downloadsPeriodSpinner.getLongValue() * 86400000L));
        if(transfersBox.isSelected())
            result.add(new MaxTransfersServiceDescriptor(
                transfersSizeSpinner.getLongValue() * BYTES_PER_MB,
                transfersPeriodSpinner.getLongValue() * 86400000L));
        // Timeout and restoring time are in minutes at 60,000 ms each, so the default timeout of 3
        // gives 180,000 ms and a restoring time of 0 stays 0.
        if(accountAuthBox.isSelected())
            result.add(new AccountAuthorizationServiceDescriptor(
                accountAuthAttemptsSpinner.getIntValue(),
                accountAuthTimeoutSpinner.getLongValue() * 60000L,
                accountAuthRestoringSpinner.getLongValue() * 60000L));
        if(ipAuthBox.isSelected())
            result.add(new IPAuthorizationServiceDescriptor(
                ipAuthAttemptsSpinner.getIntValue(),
                ipAuthTimeoutSpinner.getLongValue() * 60000L,
                ipAuthRestoringSpinner.getLongValue() * 60000L));

        // The typed array given to toArray yields a ServiceDescriptor[], so the cast holds.
        return (ServiceDescriptor[]) result.toArray(new ServiceDescriptor[result.size()]);
    }

    /**
     * Updates internal services descriptors.
     */
    public void updateDescriptors() {
        // Uses the same conversions as getServiceDescriptors but stores the results in the fields,
        // with null for each cleared box. updateControls reads these fields, so calling it next
        // shows the same state back, rounded to whole units.
        maxConcurrentConnectionsDescriptor = maxConcurrentConnectionsBox.isSelected() ? new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentConnectionsSpinner.getIntValue()) : null;
        ipConnectionsDescriptor = ipConnectionsBox.isSelected() ? new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        sessionDownloadsDescriptor = sessionDownloadsBox.isSelected() ? new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        sessionUploadsDescriptor = sessionUploadsBox.isSelected() ? new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        fileDownloadSizeDescriptor = fileDownloadSizeBox.isSelected() ? new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB) : null;
        fileUploadSizeDescriptor = fileUploadSizeBox.isSelected() ? new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB) : null;
        uploadsDescriptor = uploadsBox.isSelected() ? new MaxUploadsServiceDescriptor(uploadsSizeSpinner.getLongValue() * BYTES_PER_MB, uploadsPeriodSpinner.getLongValue() * 86400000L) : null;
        downloadsDescriptor = downloadsBox.isSelected() ? new MaxDownloadsServiceDescriptor(downloadsSizeSpinner.getLongValue() * BYTES_PER_MB, downloadsPeriodSpinner.getLongValue() * 86400000L) : null;
        transfersDescriptor = transfersBox.isSelected() ? new MaxTransfersServiceDescriptor(transfersSizeSpinner.getLongValue() * BYTES_PER_MB, transfersPeriodSpinner.getLongValue() * 86400000L) : null;
        accountAuthorizationDescriptor = accountAuthBox.isSelected() ? new AccountAuthorizationServiceDescriptor(accountAuthAttemptsSpinner.getIntValue(), accountAuthTimeoutSpinner.getLongValue() * 60000L, accountAuthRestoringSpinner.getLongValue() * 60000L) : null;
        ipAuthorizationDescriptor = ipAuthBox.isSelected() ? new IPAuthorizationServiceDescriptor(ipAuthAttemptsSpinner.getIntValue(), ipAuthTimeoutSpinner.getLongValue() * 60000L, ipAuthRestoringSpinner.getLongValue() * 60000L) : null;
    }

    /**
     * Updates controls from the internal services descriptors.
     */
    public void updateControls() {
        boolean flag = changing;
        // Each service sets its box from whether its descriptor exists, and its spinners from the
        // descriptor's values or, when it is null, fixed defaults: 100 for counts and file sizes,
        // 1000 MB and 1 day for quotas, and 3 attempts, 3 minutes and 0 minutes for authorization.
        maxConcurrentConnectionsBox.setSelected(maxConcurrentConnectionsDescriptor != null);
        maxConcurrentConnectionsSpinner.setIntValue(maxConcurrentConnectionsDescriptor != null ? maxConcurrentConnectionsDescriptor.getValue() : 100);
        ipConnectionsBox.setSelected(ipConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(ipConnectionsDescriptor != null ? ipConnectionsDescriptor.getValue() : 100);
        sessionDownloadsBox.setSelected(sessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(sessionDownloadsDescriptor != null ? sessionDownloadsDescriptor.getValue() : 100);
        sessionUploadsBox.setSelected(sessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(sessionUploadsDescriptor != null ? sessionUploadsDescriptor.getValue() : 100);
        fileDownloadSizeBox.setSelected(fileDownloadSizeDescriptor != null);
        // Bytes go back to megabytes by integer division, which drops any remainder: 1,500,000
        // bytes shows as 1.
        fileDownloadSizeSpinner.setLongValue(fileDownloadSizeDescriptor != null ? fileDownloadSizeDescriptor.getValue() / BYTES_PER_MB : 100L);
        fileUploadSizeBox.setSelected(fileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(fileUploadSizeDescriptor != null ? fileUploadSizeDescriptor.getValue() / BYTES_PER_MB : 100L);
        uploadsBox.setSelected(uploadsDescriptor != null);
        uploadsSizeSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getValue() / BYTES_PER_MB : 1000L);
        // The reset period goes back to whole days the same way: 129,600,000 ms, a day and a half,
        // shows as 1.
        uploadsPeriodSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getResetPeriod() / 86400000L : 1L);
        downloadsBox.setSelected(downloadsDescriptor != null);
        downloadsSizeSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getValue() / BYTES_PER_MB : 1000L);
        downloadsPeriodSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getResetPeriod() / 86400000L : 1L);
        transfersBox.setSelected(transfersDescriptor != null);
        transfersSizeSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getValue() / BYTES_PER_MB : 1000L);
        transfersPeriodSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getResetPeriod() / 86400000L : 1L);
        accountAuthBox.setSelected(accountAuthorizationDescriptor != null);
        accountAuthAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Timeouts go back to whole minutes, so 90,000 ms shows as 1 and anything under 60,000 ms
        // shows as 0.
        accountAuthTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxTimeout() / 60000L : 3L);
        accountAuthRestoringSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getRestoringTimeout() / 60000L : 0L);
        ipAuthBox.setSelected(ipAuthorizationDescriptor != null);
        ipAuthAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipAuthTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxTimeout() / 60000L : 3L);
        ipAuthRestoringSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getRestoringTimeout() / 60000L : 0L);
        if (Event.toggled) {
            changing = !flag;
        }
    }

    /**
     * Shows context menu of panel.
     *
     * @param component component for showing context menu.
     * @param x x-coordinate of menu position.
     * @param y y-coordinate of menu position.
     */
    public void showMenu(Component component, int x, int y) {
        // A new popup is built on each call. Its two items are created from the panel's actions,
        // so their text and enabled state follow those actions.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(applyAction);
        // Forces the plain style on the item's current font while keeping its family and size.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);
        item = new JMenuItem(revertAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);
        // Shows the menu at (x, y) in the coordinate space of the given component.
        popupMenu.show(component, x, y);
    }

    /**
     * Returns text that should be used by tab-pane for representing
     * this tab.
     *
     * @return text for tab-pane.
     */
    public String getText() {
        // Gives the same text that the constructor uses as the tab title.
        return toString();
    }

    /**
     * Returns icon that should be used by tab-pane for representing
     * this tab.
     *
     * @return icon for tab-pane.
     */
    public Icon getIcon() {
        // Returns the shared static icon, so every panel hands out the same object.
        return icon;
    }

    /**
     * Returns text that should be used by tab-pane for representing
     * this tab.
     *
     */
    public String toString() {
        // The tab text is labels[12]; the constructor also uses it as the title when adding the
        // content tab.
        return labels[12];
    }

    /**
     * Initializes text labels for near controls.
     */
    private void initLabels() {
        // set check box and label texts
        maxConcurrentConnectionsBox.setText(new StringResource(context, maxConcurrentConnectionsText).toString());
        // Each text is looked up through a new StringResource on the inherited context, with keys
        // taken from the static strings.
        ipConnectionsBox.setText(new StringResource(context, ipConnectionsText).toString());
        sessionDownloadsBox.setText(new StringResource(context, sessionDownloadsText).toString());
        sessionUploadsBox.setText(new StringResource(context, sessionUploadsText).toString());
        fileDownloadSizeBox.setText(new StringResource(context, fileDownloadSizeText).toString());
        // Both file size labels use the labels[14] key, and the three quota kinds below share
        // sizeUnitText and periodUnitText.
        fileDownloadSizeLabel.setText(new StringResource(context, labels[14]).toString());
        fileUploadSizeBox.setText(new StringResource(context, fileUploadSizeText).toString());
        fileUploadSizeLabel.setText(new StringResource(context, labels[14]).toString());
        uploadsBox.setText(new StringResource(context, uploadsText).toString());
        uploadsSizeLabel.setText(new StringResource(context, sizeUnitText).toString());
        uploadsPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        downloadsBox.setText(new StringResource(context, downloadsText).toString());
        downloadsSizeLabel.setText(new StringResource(context, sizeUnitText).toString());
        downloadsPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        transfersBox.setText(new StringResource(context, transfersText).toString());
        transfersSizeLabel.setText(new StringResource(context, sizeUnitText).toString());
        transfersPeriodLabel.setText(new StringResource(context, periodUnitText).toString());
        accountAuthBox.setText(new StringResource(context, accountAuthText).toString());
        accountAuthAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        // Both timeout labels share the labels[13] key, and the attempts and restoring labels also
        // share their keys between the two authorization kinds.
        accountAuthTimeoutLabel.setText(new StringResource(context, labels[13]).toString());
        accountAuthRestoringLabel.setText(new StringResource(context, restoringTimeText).toString());
        ipAuthBox.setText(new StringResource(context, ipAuthText).toString());
        ipAuthAttemptsLabel.setText(new StringResource(context, attemptsText).toString());
        ipAuthTimeoutLabel.setText(new StringResource(context, labels[13]).toString());
        ipAuthRestoringLabel.setText(new StringResource(context, restoringTimeText).toString());
    }

    /**
     * Creates panel that holds the controls of this tab.
     *
     * @return created panel.
     */
    private JPanel createContentPanel() {
        // MigLayout takes layout, column and row constraints in that order: the layout constraints
        // are empty, columns come from labels[16] and rows from labels[18].
        JPanel contentPanel = new JPanel(new MigLayout(
            "",
            labels[16], labels[18]));

        // Components are added in row order. The last component of each service group carries
        // labels[17] as its constraint, so the order of these calls fixes where each control lands
        // in the grid.
        contentPanel.add(maxConcurrentConnectionsBox);
        contentPanel.add(maxConcurrentConnectionsSpinner, labels[17]);
        contentPanel.add(ipConnectionsBox);
        contentPanel.add(ipConnectionsSpinner, labels[17]);
        contentPanel.add(sessionDownloadsBox);
        contentPanel.add(sessionDownloadsSpinner, labels[17]);
        contentPanel.add(sessionUploadsBox);
        contentPanel.add(sessionUploadsSpinner, labels[17]);
        contentPanel.add(fileDownloadSizeBox);
        contentPanel.add(fileDownloadSizeSpinner);
        contentPanel.add(fileDownloadSizeLabel, labels[17]);
        contentPanel.add(fileUploadSizeBox);
        contentPanel.add(fileUploadSizeSpinner);
        contentPanel.add(fileUploadSizeLabel, labels[17]);
        contentPanel.add(uploadsBox);
        // Quota size spinners carry labels[19] instead, and the authorization attempts spinners
        // further down carry labels[15].
        contentPanel.add(uploadsSizeSpinner, labels[19]);
        contentPanel.add(uploadsSizeLabel);
        contentPanel.add(uploadsPeriodSpinner);
        contentPanel.add(uploadsPeriodLabel, labels[17]);
        contentPanel.add(downloadsBox);
        contentPanel.add(downloadsSizeSpinner, labels[19]);
        contentPanel.add(downloadsSizeLabel);
        contentPanel.add(downloadsPeriodSpinner);
        contentPanel.add(downloadsPeriodLabel, labels[17]);
        contentPanel.add(transfersBox);
        contentPanel.add(transfersSizeSpinner, labels[19]);
        contentPanel.add(transfersSizeLabel);
        contentPanel.add(transfersPeriodSpinner);
        contentPanel.add(transfersPeriodLabel, labels[17]);
        contentPanel.add(accountAuthBox);
        contentPanel.add(accountAuthAttemptsSpinner, labels[15]);
        contentPanel.add(accountAuthAttemptsLabel);
        contentPanel.add(accountAuthTimeoutSpinner);
        contentPanel.add(accountAuthTimeoutLabel);
        contentPanel.add(accountAuthRestoringSpinner);
        contentPanel.add(accountAuthRestoringLabel, labels[17]);
        contentPanel.add(ipAuthBox);
        contentPanel.add(ipAuthAttemptsSpinner, labels[15]);
        contentPanel.add(ipAuthAttemptsLabel);
        contentPanel.add(ipAuthTimeoutSpinner);
        contentPanel.add(ipAuthTimeoutLabel);
        contentPanel.add(ipAuthRestoringSpinner);
        contentPanel.add(ipAuthRestoringLabel, labels[17]);

        return contentPanel;
    }

    /**
     * Creates panel that holds the action buttons of this tab.
     *
     * @return created panel.
     */
    private JPanel createButtonsPanel() {
        // Apply and revert buttons are built on the shared actions, so they enable and disable
        // along with the popup menu items.
        JPanel buttonsPanel = UITools.createButtonsPanel(
                new JButton[]{new JButton(applyAction), new JButton(revertAction)}, 2);
        // A 12-pixel empty border on top only separates the buttons from the tabbed content above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * A static flag shared by every instance; the constructor and updateControls read and write it
     * together with Event.toggled.
     */
    public static boolean changing;

    /**
     * Loads a class by name with Class.forName. A ClassNotFoundException is rethrown as
     * NoClassDefFoundError with the original as its cause, so callers face an unchecked error and
     * declare no checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Returns the characters of str. Only a one-character string has that character XORed with
     * 0x37; empty and longer strings come back unchanged.
     */
    private static char[] toXoredChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1)
            result[0] ^= 0x37;
        return result;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 from a five-entry
     * cycle, so index 5 reuses the key of index 0. The argument array itself is changed, since
     * decrypted refers to the same array.
     */
    private static String fromXoredChars(char[] encrypted) {
        char[] decrypted = encrypted;
        for (int i = 0, n = decrypted.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 55;
                    break;
            }
            decrypted[i] ^= key;
        }
        // Interning makes equal results share one String instance.
        return new String(decrypted).intern();
    }


    /**
     * Twenty strings read by the constructor, toString, initLabels and createContentPanel: class
     * names for loadClass, resource keys, the tab text and layout constraints.
     */
    private static final String[] labels;

    static {
        // Every static string is produced here by passing a literal through toXoredChars and then
        // fromXoredChars. The final text fields and labels are all assigned in this block, and
        // class initialization completes it before any constructor reads them.
        String[] values = new String[20];
        ipAuthText = fromXoredChars(toXoredChars(""));
        fileDownloadSizeText = fromXoredChars(toXoredChars(""));
        sizeUnitText = fromXoredChars(toXoredChars(""));
        sessionUploadsText = fromXoredChars(toXoredChars(""));
        accountAuthText = fromXoredChars(toXoredChars(""));
        uploadsText = fromXoredChars(toXoredChars(""));
        sessionDownloadsText = fromXoredChars(toXoredChars(""));
        periodUnitText = fromXoredChars(toXoredChars(""));
        downloadsText = fromXoredChars(toXoredChars(""));
        attemptsText = fromXoredChars(toXoredChars(""));
        fileUploadSizeText = fromXoredChars(toXoredChars(""));
        transfersText = fromXoredChars(toXoredChars(""));
        maxConcurrentConnectionsText = fromXoredChars(toXoredChars(""));
        ipConnectionsText = fromXoredChars(toXoredChars(""));
        restoringTimeText = fromXoredChars(toXoredChars(""));
        values[0] = fromXoredChars(toXoredChars(""));
        values[1] = fromXoredChars(toXoredChars(""));
        values[2] = fromXoredChars(toXoredChars(""));
        values[3] = fromXoredChars(toXoredChars(""));
        values[4] = fromXoredChars(toXoredChars(""));
        values[5] = fromXoredChars(toXoredChars(""));
        values[6] = fromXoredChars(toXoredChars(""));
        values[7] = fromXoredChars(toXoredChars(""));
        values[8] = fromXoredChars(toXoredChars(""));
        values[9] = fromXoredChars(toXoredChars(""));
        values[10] = fromXoredChars(toXoredChars(""));
        values[11] = fromXoredChars(toXoredChars(""));
        values[12] = fromXoredChars(toXoredChars(""));
        values[13] = fromXoredChars(toXoredChars(""));
        values[14] = fromXoredChars(toXoredChars(""));
        values[15] = fromXoredChars(toXoredChars(""));
        values[16] = fromXoredChars(toXoredChars(""));
        values[17] = fromXoredChars(toXoredChars(""));
        values[18] = fromXoredChars(toXoredChars(""));
        values[19] = fromXoredChars(toXoredChars(""));
        // labels is assigned only after all twenty entries are filled.
        labels = values;
        // The icon resource is looked up through getResource on a class loaded by name and cached
        // in imageResourceClass, which uses the same lazy caching as the service classes.
        icon = new ImageIcon((imageResourceClass == null ? (imageResourceClass = loadClass(fromXoredChars(toXoredChars("")))) : imageResourceClass).getResource(fromXoredChars(toXoredChars(""))), "");
    }
}
