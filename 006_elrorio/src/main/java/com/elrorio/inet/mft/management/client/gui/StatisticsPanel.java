/*
 * Shows the running state, session counts, transfer totals and quotas of one named service in a
 * tab, with toggle, refresh and reset actions. The constructor sets the labels, builds the
 * statistics tab and a button row, binds this panel to the event context under a class loaded by
 * name, and then runs the refresh action once. handle applies only StatisticsEvents whose name
 * matches this panel's name, filling the read-only fields and telling the toggle action whether
 * the service runs. destroy unbinds under the same cached class, pairing with the constructor's
 * bind.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends ReportsPanelBase implements ServiceEventHandler5 {

    /**
     * Resource keys resolved through the context; these and the other static texts are assigned
     * once in the static initializer.
     */
    private static final String statusTitleKey;
    private static final String runningKey;
    private static final String stoppedKey;
    private static final String startDateKey;
    private static final String stopDateKey;

    private static final String currentSessionsKey;
    private static final String totalSessionsKey;

    private static final String uploadKey;
    private static final String downloadKey;
    private static final String uploadQuotaKey;
    private static final String downloadQuotaKey;
    private static final String transferQuotaKey;

    private static final String notSetKey;

    /**
     * Message patterns filled with formatted arguments by formatTransfers and formatQuota.
     */
    private static final String transferFormatKey;
    private static final String quotaFormatKey;

    /**
     * Pattern handed to SimpleDateFormat in formatDate.
     */
    private static final String dateFormatPattern;

    /**
     * Index 0 names the class used to bind and unbind this panel; index 1 is the BorderLayout
     * constraint for the button row.
     */
    private static final String[] layoutKeys;

    private static final String iconPath;
    /**
     * Built once from iconPath when the class initialises and shared by every instance.
     */
    private static final Icon tabIcon;

    private final JLabel statusLabel = new JLabel();
    private final LabelField statusField = new LabelField();

    private final JLabel startDateLabel = new JLabel();
    private final LabelField startDateField = new LabelField();

    private final JLabel stopDateLabel = new JLabel();
    private final LabelField stopDateField = new LabelField();

    private final JLabel currentSessionsLabel = new JLabel();
    private final LabelField currentSessionsField = new LabelField();

    private final JLabel totalSessionsLabel = new JLabel();
    private final LabelField totalSessionsField = new LabelField();

    private final JLabel uploadLabel = new JLabel();
    private final LabelField uploadField = new LabelField();

    private final JLabel downloadLabel = new JLabel();
    private final LabelField downloadField = new LabelField();

    private final JLabel uploadQuotaLabel = new JLabel();
    private final LabelField uploadQuotaField = new LabelField();

    private final JLabel downloadQuotaLabel = new JLabel();
    private final LabelField downloadQuotaField = new LabelField();

    private final JLabel transferQuotaLabel = new JLabel();
    private final LabelField transferQuotaField = new LabelField();

    /**
     * Kept in a field of its concrete type so handle can call setRunning on it.
     */
    private final ToggleServiceAction toggleAction;
    private final Action refreshAction;
    private final Action resetAction;

    public StatisticsPanel(EventContext context, String name, ClientContext clientContext) {
        super(context, name);
        final boolean flag = Event.flag;

        // Each action receives this panel's service name, so all three act on the same service.
        toggleAction = new ToggleServiceAction(this.context, this.name);
        refreshAction = new ShowStatisticsAction(this.context, this.name);
        resetAction = new ConfirmedDeleteAction(this.context, this.name, clientContext);

        initStatusLabels();

        // tabs is inherited; the tab title is the service name, since toString returns name.
        tabs.addTab(toString(), buildStatisticsPanel());
        add(buildButtonsPanel(), layoutKeys[1]);

        // The binding class is loaded once by name and cached in eventBindingClass; destroy
        // resolves it the same way, so unbind receives the same Class object.
        this.context.bind(StatisticsPanel.eventBindingClass == null
                ? (StatisticsPanel.eventBindingClass = StatisticsPanel.loadClass(layoutKeys[0]))
                : StatisticsPanel.eventBindingClass, this);
        // Runs after the binding is in place, so any StatisticsEvent the refresh leads to can
        // already reach handle.
        refreshAction.actionPerformed(null);
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    public void handle(final StatisticsEvent event) {
        // Several panels may receive the same events, so only those carrying this panel's name are
        // applied; a null event name throws here.
        if (!event.getName().equals(name)) {
            return;
        }

        final Statistics statistics = event.getStatistics();

        // Running means started and not stopped. For example, a start date with no stop date gives
        // running; a start date with a stop date, or no start date at all, gives stopped.
        final boolean running = statistics.getStartDate() != null && statistics.getStopDate() == null;
        statusField.setText(new StringResource(context, running ? runningKey : stoppedKey).toString());

        // Keeps the toggle action's state in step with the status text shown above.
        toggleAction.setRunning(running);

        currentSessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
        totalSessionsField.setText(Integer.toString(statistics.getTotalSessions()));

        // A missing date appears as the not-set text rather than as an empty field.
        startDateField.setText(formatDate(statistics.getStartDate()));
        stopDateField.setText(formatDate(statistics.getStopDate()));

        uploadField.setText(formatTransfers(statistics.getBytesUploaded(), statistics.getFilesUploaded()));
        downloadField.setText(formatTransfers(statistics.getBytesDownloaded(), statistics.getFilesDownloaded()));

        // A null quota shows the not-set text; otherwise current usage and the limit are both
        // shown as byte sizes.
        uploadQuotaField.setText(formatQuota(statistics.getUploadsQuota(), statistics.getCurrentUploads()));
        downloadQuotaField.setText(formatQuota(statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
        transferQuotaField.setText(formatQuota(statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
    }

    public void showMenu(final Component component, final int x, final int y) {
        // A new popup is built on each call from the same action objects the buttons use, so
        // enabled state and labels stay shared between menu and buttons.
        final JPopupMenu menu = new JPopupMenu();

        final JMenuItem toggleItem = new JMenuItem(toggleAction);
        // deriveFont(Font.PLAIN) drops any bold or italic style the menu item font would otherwise
        // carry.
        toggleItem.setFont(toggleItem.getFont().deriveFont(Font.PLAIN));
        menu.add(toggleItem);

        final JMenuItem refreshItem = new JMenuItem(refreshAction);
        refreshItem.setFont(refreshItem.getFont().deriveFont(Font.PLAIN));
        menu.add(refreshItem);

        menu.addSeparator();

        final JMenuItem resetItem = new JMenuItem(resetAction);
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        menu.add(resetItem);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return tabIcon;
    }

    public void destroy() {
        // Resolves the binding class exactly as the constructor does, so the binding made there is
        // the one removed.
        context.unbind(StatisticsPanel.eventBindingClass == null
                ? (StatisticsPanel.eventBindingClass = StatisticsPanel.loadClass(layoutKeys[0]))
                : StatisticsPanel.eventBindingClass, this);
    }

    /**
     * The service name serves as the tab title and as the getText result.
     */
    public String toString() {
        return name;
    }

    private void initStatusLabels() {
        statusLabel.setText(new StringResource(context, statusTitleKey).toString());

        currentSessionsLabel.setText(new StringResource(context, currentSessionsKey).toString());
        totalSessionsLabel.setText(new StringResource(context, totalSessionsKey).toString());

        startDateLabel.setText(new StringResource(context, startDateKey).toString());
        stopDateLabel.setText(new StringResource(context, stopDateKey).toString());

        uploadLabel.setText(new StringResource(context, uploadKey).toString());
        downloadLabel.setText(new StringResource(context, downloadKey).toString());
        uploadQuotaLabel.setText(new StringResource(context, uploadQuotaKey).toString());
        downloadQuotaLabel.setText(new StringResource(context, downloadQuotaKey).toString());
        transferQuotaLabel.setText(new StringResource(context, transferQuotaKey).toString());
    }

    private JComponent buildStatisticsPanel() {
        // Rows appear in the order they are added; finish is called only after the last row.
        final StandardPanel panel = new StandardPanel();

        panel.addTextField(statusLabel, statusField);

        panel.addTextField(startDateLabel, startDateField);
        panel.addTextField(stopDateLabel, stopDateField);

        panel.addTextField(currentSessionsLabel, currentSessionsField);
        panel.addTextField(totalSessionsLabel, totalSessionsField);

        panel.addTextField(uploadLabel, uploadField);
        panel.addTextField(downloadLabel, downloadField);
        panel.addTextField(uploadQuotaLabel, uploadQuotaField);
        panel.addTextField(downloadQuotaLabel, downloadQuotaField);
        panel.addTextField(transferQuotaLabel, transferQuotaField);

        panel.finish();
        panel.useEmptyBorder();

        return panel;
    }

    private JPanel buildButtonsPanel() {
        // Toggle and refresh sit on the left, reset sits on the right, and a 12-pixel top border
        // separates the row from the tabs above.
        final JPanel firstPanel = UITools.createButtonsPanel(
                new JButton[]{new JButton(toggleAction), new JButton(refreshAction)}, FlowLayout.LEFT);

        final JPanel secondPanel = UITools.createButtonsPanel(
                new JButton[]{new JButton(resetAction)}, FlowLayout.RIGHT);

        final JPanel panel = UITools.createHorizontalPanel(
                new JComponent[]{firstPanel, secondPanel}, GridBagConstraints.WEST, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    private String formatDate(final Date date) {
        if (date != null) {
            // A new SimpleDateFormat per call avoids sharing one instance of that non-thread-safe
            // class between calls.
            return new SimpleDateFormat(dateFormatPattern).format(date);
        }

        return new StringResource(context, notSetKey).toString();
    }

    private String formatTransfers(final long bytes, final long files) {
        // Argument order is formatted byte size first, then file count; the pattern behind
        // transferFormatKey decides how they are placed.
        final Object[] args = new Object[]{ByteFormat.format(bytes), new Long(files)};
        return new StringResource(context, transferFormatKey).toString(args);
    }

    private String formatQuota(final Long quota, final Long current) {
        if (quota != null) {
            // Current usage comes before the limit; with quota 1048576 and current 524288, both
            // values go through ByteFormat before the pattern is applied.
            final Object[] args = new Object[]{ByteFormat.format(current), ByteFormat.format(quota)};
            return new StringResource(context, quotaFormatKey).toString(args);
        }

        return new StringResource(context, notSetKey).toString();
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with
            // the original exception kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toKeyChars(final String s) {
        final char[] c = s.toCharArray();
        // Only a single-character input is XORed with a fixed value here; longer inputs pass
        // through unchanged to decrypt.
        if (c.length == 1) {
            c[0] ^= (char) 80;
        }
        return c;
    }

    private static String decrypt(final char[] c) {
        for (int i = 0, k = c.length; i < k; i++) {
            // Each character is XORed in place with the key character at index i % 5, and the
            // result is interned so equal texts share one instance.
            c[i] ^= (char) ("\u0018aI|P".charAt(i % 5));
        }
        return new String(c).intern();
    }

    /**
     * Filled on first use by the conditional expressions that call loadClass, then reused on later
     * lookups.
     */
    static Class resourceClass;
    static Class eventBindingClass;

    static {
        // Assigns every final static text once at class initialisation; iconPath must be set
        // before tabIcon is built from it below.
        final String[] keys = new String[2];
        transferFormatKey = decrypt(toKeyChars(""));
        iconPath = decrypt(toKeyChars(""));
        uploadQuotaKey = decrypt(toKeyChars(""));
        currentSessionsKey = decrypt(toKeyChars(""));
        notSetKey = decrypt(toKeyChars(""));
        runningKey = decrypt(toKeyChars(""));
        totalSessionsKey = decrypt(toKeyChars(""));
        downloadQuotaKey = decrypt(toKeyChars(""));
        dateFormatPattern = decrypt(toKeyChars(""));
        stopDateKey = decrypt(toKeyChars(""));
        transferQuotaKey = decrypt(toKeyChars(""));
        stoppedKey = decrypt(toKeyChars(""));
        uploadKey = decrypt(toKeyChars(""));
        quotaFormatKey = decrypt(toKeyChars(""));
        downloadKey = decrypt(toKeyChars(""));
        statusTitleKey = decrypt(toKeyChars(""));
        startDateKey = decrypt(toKeyChars(""));
        keys[0] = decrypt(toKeyChars(""));
        keys[1] = decrypt(toKeyChars(""));
        layoutKeys = keys;

        // The icon is read as a resource named by iconPath through the class loader of a class
        // loaded by name, with an empty description.
        tabIcon = new ImageIcon((StatisticsPanel.resourceClass == null
                ? (StatisticsPanel.resourceClass = StatisticsPanel.loadClass(decrypt(toKeyChars(""))))
                : StatisticsPanel.resourceClass)
                .getClassLoader().getResource(iconPath), "");
    }

}
