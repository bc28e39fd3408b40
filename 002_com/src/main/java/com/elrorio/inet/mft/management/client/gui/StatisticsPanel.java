/*
 * Shows one service's runtime statistics in a tab, with two service action buttons and a reset
 * button. The constructor creates the three actions, fills the labels, adds the statistics tab and
 * the button bar, registers the panel with the event context under a class looked up by name, and
 * runs one action once. After that, updateStatistics receives StatisticsEvent notifications,
 * ignores those for other services and rewrites every field from the Statistics object; destroy
 * has to be called to undo the registration. The same action objects back both the buttons and the
 * popup from showMenu, so enabled and selected state is shared between them. Every resource key,
 * the date pattern and the icon path are static strings built in the static block when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.FlowLayout;
import java.text.DateFormat;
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

import com.elrorio.inet.mft.management.client.AccountProvider;

/**
 * Panel for displaying service statistics.
 */
final class StatisticsPanel extends AbstractServicePanel implements TabContent {

    /**
     * Resource keys, each resolved through StringResource and the context every time a label or
     * value is set.
     */
    private static final String titleKey;
    private static final String runningKey;
    private static final String stoppedKey;
    private static final String startDateKey;
    private static final String stopDateKey;
    private static final String currentSessionsKey;
    private static final String totalSessionsKey;
    private static final String bytesUploadedKey;
    private static final String bytesDownloadedKey;
    private static final String uploadsQuotaKey;
    private static final String downloadsQuotaKey;
    private static final String transfersQuotaKey;
    private static final String notSetKey;
    private static final String transferPairFormatKey;
    private static final String quotaPairFormatKey;
    /**
     * Pattern handed to a fresh SimpleDateFormat in formatDate.
     */
    private static final String dateFormatPattern;
    private static final String iconResourcePath;
    /**
     * Loaded once in the static block and returned by getIcon for every instance.
     */
    private static final Icon icon;
    private final JLabel titleLabel = new JLabel();
    private final LabelField statusField = new LabelField();
    private final JLabel startDateLabel = new JLabel();
    private final LabelField startDateField = new LabelField();
    private final JLabel stopDateLabel = new JLabel();
    private final LabelField stopDateField = new LabelField();
    private final JLabel currentSessionsLabel = new JLabel();
    private final LabelField currentSessionsField = new LabelField();
    private final JLabel totalSessionsLabel = new JLabel();
    private final LabelField totalSessionsField = new LabelField();
    private final JLabel bytesUploadedLabel = new JLabel();
    private final LabelField bytesUploadedField = new LabelField();
    private final JLabel bytesDownloadedLabel = new JLabel();
    private final LabelField bytesDownloadedField = new LabelField();
    private final JLabel uploadsQuotaLabel = new JLabel();
    private final LabelField uploadsQuotaField = new LabelField();
    private final JLabel downloadsQuotaLabel = new JLabel();
    private final LabelField downloadsQuotaField = new LabelField();
    private final JLabel transfersQuotaLabel = new JLabel();
    private final LabelField transfersQuotaField = new LabelField();
    /**
     * Gets the running flag through setSelected on each statistics update, so its selected state
     * follows the service.
     */
    private final ServiceStopAction startAction;
    private final Action stopAction;
    private final Action resetAction;
    /**
     * Lazily filled caches for classes looked up by name; the conditional expressions that read
     * them load a class at first need and reuse it afterwards.
     */
    static Class iconOwnerClass;
    static Class bindingClass;
    /**
     * Index 0 names the class used to bind to the context, index 1 is the layout constraint for
     * the button bar.
     */
    private final static String[] resourceKeys;

    public StatisticsPanel(EventContext ctx, String serviceName, AccountProvider accountProvider) {
        super(ctx, serviceName);
        // The actions are built from the context and serviceName that the superclass constructor
        // has just set.
        startAction = new ServiceStopAction(this.context, this.serviceName);
        stopAction = new ServiceActionRunner(this.context, this.serviceName);
        resetAction = new DeleteResourceAction(this.context, this.serviceName, accountProvider);
        initLabels();
        // The tab title is toString, which is the service name.
        tabbedPane.addTab(toString(), createStatisticsPanel());
        add(createButtonsPanel(), resourceKeys[1]);
        // destroy must unbind with the same class and this same instance, or the context keeps a
        // reference to the panel after it is discarded.
        this.context.bind(bindingClass==null?(bindingClass=classForName(resourceKeys[0])):bindingClass, this);
        // Runs the action once with a null event, before any statistics notification has arrived.
        stopAction.actionPerformed(null);
    }
   
    public void updateStatistics(StatisticsEvent notification) {
        // Notifications for every service reach this method, so those for other services are
        // dropped before any field changes.
        if (!notification.getServiceName().equals(serviceName)) {
            return;
        }
        Statistics statistics = notification.getStatistics();
        // Running means started and not yet stopped: a start date with a null stop date gives
        // true, while both dates set, or no start date at all, gives false.
        boolean running = statistics.getStartDate() != null && statistics.getStopDate() == null;
        statusField.setText(new StringResource(context, running? runningKey: stoppedKey).toString());
        startAction.setSelected(running);
        currentSessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
        totalSessionsField.setText(Integer.toString(statistics.getTotalSessions()));
        startDateField.setText(formatDate(statistics.getStartDate()));
        stopDateField.setText(formatDate(statistics.getStopDate()));
        bytesUploadedField.setText(formatTransfer(statistics.getBytesUploaded(), statistics.getFilesUploaded()));
        bytesDownloadedField.setText(formatTransfer(statistics.getBytesDownloaded(), statistics.getFilesDownloaded()));
        // Each quota field shows the not-set text when its quota is null, otherwise current usage
        // against the quota.
        uploadsQuotaField.setText(formatQuota(statistics.getUploadsQuota(), statistics.getCurrentUploads()));
        downloadsQuotaField.setText(formatQuota(statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
        transfersQuotaField.setText(formatQuota(statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
    }

    /**
     * A new popup is built on every call; deriveFont(0) gives each item the plain style, and a
     * separator divides the two service actions from reset.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item;
        item = new JMenuItem(startAction);
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        item = new JMenuItem(stopAction);
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        popup.addSeparator();
        item = new JMenuItem(resetAction);
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        popup.show(invoker, x, y);
    }    
    
    public String getText() {
        return toString();
    }
    
    public Icon getIcon() {
        return icon;
    }

    /**
     * Uses the same lazy lookup as the constructor, so the class handed to unbind is the one used
     * for bind.
     */
    public void destroy() {
        context.unbind(bindingClass==null?(bindingClass=classForName(resourceKeys[0])):bindingClass, this);
    }
    
    public String toString() {
        return serviceName;
    }

    private void initLabels() {
        titleLabel.setText(new StringResource(context, titleKey).toString());
        currentSessionsLabel.setText(new StringResource(context, currentSessionsKey).toString());
        totalSessionsLabel.setText(new StringResource(context, totalSessionsKey).toString());
        startDateLabel.setText(new StringResource(context, startDateKey).toString());
        stopDateLabel.setText(new StringResource(context, stopDateKey).toString());
        bytesUploadedLabel.setText(new StringResource(context, bytesUploadedKey).toString());
        bytesDownloadedLabel.setText(new StringResource(context, bytesDownloadedKey).toString());
        uploadsQuotaLabel.setText(new StringResource(context, uploadsQuotaKey).toString());
        downloadsQuotaLabel.setText(new StringResource(context, downloadsQuotaKey).toString());
        transfersQuotaLabel.setText(new StringResource(context, transfersQuotaKey).toString());
    }
    
    private JComponent createStatisticsPanel() {
        StandardPanel result = new StandardPanel();
        result.addTextField(titleLabel, statusField);
        result.addTextField(startDateLabel, startDateField);
        result.addTextField(stopDateLabel, stopDateField);        
        result.addTextField(currentSessionsLabel, currentSessionsField);
        result.addTextField(totalSessionsLabel, totalSessionsField);
        result.addTextField(bytesUploadedLabel, bytesUploadedField);
        result.addTextField(bytesDownloadedLabel, bytesDownloadedField);
        result.addTextField(uploadsQuotaLabel, uploadsQuotaField);
        result.addTextField(downloadsQuotaLabel, downloadsQuotaField);
        result.addTextField(transfersQuotaLabel, transfersQuotaField);
        result.finish();
        result.useEmptyBorder();
        return result;        
    }

    /**
     * The two service actions form a left-aligned group and reset a right-aligned one, joined into
     * a single horizontal bar.
     */
    private JPanel createButtonsPanel() {
        JButton[] buttons = new JButton[] {
            new JButton(startAction),
            new JButton(stopAction)
        };
        JPanel manageButtonsPanel = UITools.createButtonsPanel(buttons, FlowLayout.LEFT);
        buttons = new JButton[] {
            new JButton(resetAction)
        };
        JPanel resourceButtonsPanel = UITools.createButtonsPanel(buttons, FlowLayout.RIGHT);
        JPanel result = UITools.createHorizontalPanel(new JComponent[] {
           manageButtonsPanel, 
           resourceButtonsPanel
        }, 17, false);
        // Leaves a 12-pixel gap between the statistics tab and the buttons.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }
    
    /**
     * A new formatter is created on every call, so no SimpleDateFormat instance is shared; a null
     * date, such as the stop date of a running service, shows the not-set text.
     */
    private String formatDate(Date date) {
        if (date != null) {
            DateFormat format = new SimpleDateFormat(dateFormatPattern);
            return format.format(date);
        }
        return new StringResource(context, notSetKey).toString();
    }
    
    /**
     * The first parameter is the byte count formatted by ByteFormat, the second the file count
     * boxed as a Long.
     */
    private String formatTransfer(long bytes, long files) {
        StringResource format = new StringResource(context, transferPairFormatKey);
        Object[] params = new Object[] {
                ByteFormat.format(bytes),
                new Long(files)
        };
        return format.toString(params);
    }
    
    /**
     * Both current usage and the quota are formatted as byte counts; current is unboxed only when
     * a quota is present.
     */
    private String formatQuota(Long quota, Long current) {
        if (quota != null) {
            StringResource format = new StringResource(context, quotaPairFormatKey);
            Object[] params = new Object[] {
                    ByteFormat.format(current.longValue()),
                    ByteFormat.format(quota.longValue())
            };
            return format.toString(params);
        }        
        return new StringResource(context, notSetKey).toString();
    }

    static {
        // The keys are filled into a local array and then published through resourceKeys. The
        // order of the assignments does not matter, except that the icon comes last because it
        // needs iconResourcePath.
        String[] keys = new String[2];
        bytesDownloadedKey = xorToString(toXorChars(""));
        currentSessionsKey = xorToString(toXorChars(""));
        uploadsQuotaKey = xorToString(toXorChars(""));
        bytesUploadedKey = xorToString(toXorChars(""));
        downloadsQuotaKey = xorToString(toXorChars(""));
        stoppedKey = xorToString(toXorChars(""));
        startDateKey = xorToString(toXorChars(""));
        runningKey = xorToString(toXorChars(""));
        titleKey = xorToString(toXorChars(""));
        iconResourcePath = xorToString(toXorChars(""));
        transferPairFormatKey = xorToString(toXorChars(""));
        quotaPairFormatKey = xorToString(toXorChars(""));
        transfersQuotaKey = xorToString(toXorChars(""));
        stopDateKey = xorToString(toXorChars(""));
        totalSessionsKey = xorToString(toXorChars(""));
        dateFormatPattern = xorToString(toXorChars(""));
        notSetKey = xorToString(toXorChars(""));
        keys[0] = xorToString(toXorChars(""));
        keys[1] = xorToString(toXorChars(""));
        resourceKeys = keys;
        // The path is resolved through the class loader of a class looked up by name; if that
        // class cannot be found, classForName throws and initialization of this class fails.
        icon = new ImageIcon((iconOwnerClass==null?(iconOwnerClass=classForName(xorToString(toXorChars("")))):iconOwnerClass).getClassLoader().getResource(iconResourcePath), "");
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it
     * as the cause, so the lookup can sit inside expressions and static initializers without a try
     * block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character string is changed here, by XOR with 0x56; combined with the index-0 key
     * 0x4F in xorToString, such a character ends up XORed with 0x19.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // Decodes the string constants with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        // The key depends on the index modulo 5, so index 5 reuses 0x4F. The array is changed in
        // place and the interned result is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x4F; break;
                case 1: key = 0x1B; break;
                case 2: key = 0x52; break;
                case 3: key = 0x3; break;
                default: key = 0x56; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
