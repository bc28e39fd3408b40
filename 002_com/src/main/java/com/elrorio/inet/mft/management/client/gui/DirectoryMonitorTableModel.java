/*
 * Serves a list of directory monitors as a Swing table model with eight columns: name, path,
 * timeout divided by 1000, quota text and four monitor settings. The model owns its list. Each
 * method that changes it, whether replacing, adding, setting, removing or moving, fires a full
 * data-changed event so attached tables redraw. Column headers and the quota text come from
 * resource keys resolved through StringResource against the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource key for the quota cell; the formatted text gets the current and limit values in
     * megabytes as its two arguments.
     */
    private static final String quotaFormat = decodeString(toKeyChars(""));
    /**
     * Holds one key per column; its length sets getColumnCount, so it must stay in step with the
     * cases in getValueAt.
     */
    private static final String columnNames[] = {
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };
    private static final long BYTES_PER_MEGABYTE = 0x100000L;
    private final EventContext context;
    /**
     * List order is row order; moveUp and moveDown change it.
     */
    private final List monitors;

    public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor directorymonitors[]) {
        Assert.notNull(context);
        this.context = context;
        monitors = new ArrayList();
        setMonitors(directorymonitors); }


    public DirectoryMonitor[] toArray() {
        return (DirectoryMonitor[])(DirectoryMonitor[])monitors.toArray(new DirectoryMonitor[monitors.size()]); }

    /**
     * Clears and refills the list in the array's order; unlike addMonitor, it does not null-check
     * the elements.
     */
    public void setMonitors(DirectoryMonitor directorymonitors[]) {
        monitors.clear();
        monitors.addAll(Arrays.asList(directorymonitors));
        fireTableDataChanged(); }

    public DirectoryMonitor getMonitor(int i) {
        return (DirectoryMonitor)monitors.get(i); }

    public void addMonitor(DirectoryMonitor directorymonitor) {
        Assert.notNull(directorymonitor);
        monitors.add(directorymonitor);
        fireTableDataChanged(); }

    public void setMonitor(int i, DirectoryMonitor directorymonitor) {
        Assert.notNull(directorymonitor);
        monitors.set(i, directorymonitor);
        fireTableDataChanged(); }

    public void removeMonitor(int i) {
        monitors.remove(i);
        fireTableDataChanged(); }

    /**
     * Uses the monitors' equals.
     */
    public boolean containsMonitor(DirectoryMonitor directorymonitor) {
        return monitors.contains(directorymonitor); }

    /**
     * For example, row 3 is removed and inserted at 2, and 2 is returned; row 0 stays put and
     * returns 0. The returned index tells the caller where the moved row now is.
     */
    public int moveUp(int i) {
        if (i > 0) {
            int j = i - 1;
            monitors.add(j, monitors.remove(i));
            fireTableDataChanged();
            return j; }
        else {
            return i; }}


    /**
     * With five rows, row 2 moves to 3 and returns 3; row 4 is last, so it stays and returns 4.
     */
    public int moveDown(int i) {
        if (i < getRowCount() - 1) {
            int j = i + 1;
            monitors.add(j, monitors.remove(i));
            fireTableDataChanged();
            return j; }
        else {
            return i; }}


    public int getColumnCount() {
        return columnNames.length; }

    public int getRowCount() {
        return monitors.size(); }

    /**
     * Column 2 uses integer division, so a timeout of 2500 shows 2. Any column above 7 throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int i, int j) {
        DirectoryMonitor directorymonitor = getMonitor(i);
        switch (j) {
        case 0:
            return directorymonitor.getName();

        case 1:
            return directorymonitor.getPathname();

        case 2:
            return new Long(directorymonitor.getTimeout() / 1000L);

        case 3:
            return formatQuota(directorymonitor);

        case 4:
            return directorymonitor.getMonitorAdding();

        case 5:
            return directorymonitor.getMonitorChanging();

        case 6:
            return directorymonitor.getMonitorDeleting();

        case 7:
            return directorymonitor.getMonitorRecursively();

        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The header text is looked up again on each call, not cached.
     */
    public String getColumnName(int i) {
        return (new StringResource(context, columnNames[i])).toString(); }

    /**
     * Returns null when the monitor has no quota. Both values are divided by 0x100000 (1,048,576)
     * and truncated: 5,242,880 and 10,485,760 give 5 and 10, and 1,048,575 gives 0.
     */
    private Object formatQuota(DirectoryMonitor directorymonitor) {
        DirectoryQuota directoryquota = directorymonitor.getQuota();
        if (directoryquota == null) {
            return null; }
        else {
            Long long1 = new Long(directoryquota.getCurrentValue() / 0x100000L);
            Long long2 = new Long(directoryquota.getValue() / 0x100000L);
            return (new StringResource(context, quotaFormat)).toString(new Object[] {
                long1, long2
            }); }}

    /**
     * A one-character input gets an extra XOR; other inputs are returned unchanged for
     * decodeString to change in place.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // XORs each character with a five-element repeating key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
