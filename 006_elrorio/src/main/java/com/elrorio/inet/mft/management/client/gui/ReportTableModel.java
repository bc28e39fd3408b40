/*
 * Table model over an ordered list of Report objects with four columns: name, date in a fixed
 * pattern, description, and completeness or an error label. Column headers are resolved once, from
 * resource keys, in the constructor. Each mutator changes the list and then calls
 * fireTableDataChanged. moveUp and moveDown return the row's resulting index, which is unchanged
 * when the move is impossible.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ReportTableModel extends AbstractTableModel implements RowList
{

    /**
     * These are resource keys for the column headers, and their count fixes getColumnCount and the
     * size of columnNames.
     */
    private static final String[] columnResourceKeys = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};
    private final String[] columnNames = new String[columnResourceKeys.length];
    /**
     * This raw list holds only Report instances, since getValueAt and getReport cast its entries.
     */
    private final List reports;


    public ReportTableModel(EventContext context)
    {
        super();

        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnResourceKeys[i]).toString();
        }

        reports = new ArrayList();
    }


    public Report[] getReports()
    {
        // ArrayList.toArray fills a new array, so changing the result does not alter the model.
        return (Report[]) reports.toArray(new Report[reports.size()]);
    }

    public void setReports(Report[] newReports)
    {
        reports.clear();
        reports.addAll(Arrays.asList(newReports));
        fireTableDataChanged();
    }

    public Report getReport(final int index)
    {
        return (Report) reports.get(index);
    }

    public void addReport(final Report report)
    {
        Assert.notNull(report);
        reports.add(report);
        fireTableDataChanged();
    }

    public void replaceReport(final int index, final Report report)
    {
        Assert.notNull(report);
        reports.set(index, report);
        fireTableDataChanged();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list before any event fires.
     */
    public void removeReport(final int index)
    {
        reports.remove(index);
        fireTableDataChanged();
    }

    /**
     * List.contains compares with equals, so an equal report is found, not only the same instance.
     */
    public boolean containsReport(final Report report)
    {
        return reports.contains(report);
    }

    public int moveUp(final int index)
    {
        // Row 0 cannot move up: the unchanged index is returned and no event fires.
        if (index > 0) {
            final int newIndex = index - 1;
            // remove shifts later rows down, so inserting at index - 1 swaps the row with its
            // predecessor. For example, with [A,B,C,D], moveUp(2) gives [A,C,B,D] and returns 1.
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    public int moveDown(final int index)
    {
        // The last row cannot move down. With [A,B,C,D], moveDown(1) removes B to leave [A,C,D],
        // then inserts it at 2 to give [A,C,B,D], and returns 2.
        if (index < getRowCount() - 1) {
            final int newIndex = index + 1;
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return reports.size();
    }

    public Object getValueAt(final int row, final int column)
    {
        final Report report = (Report) reports.get(row);

        switch (column) {
            case 0:
                return report.getName();
            case 1:
                // A new formatter is built for each cell rather than kept in a field.
                return new SimpleDateFormat(dateFormat).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                return getCompletenessText(report);
            default:
                // Only columns 0 to 3 exist, matching the four header keys.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(final int column)
    {
        return columnNames[column];
    }

    private String getCompletenessText(final Report report)
    {
        // A non-empty error message shows errorLabel instead of the percentage. Otherwise the
        // percentage is turned into text, so 75 becomes "75".
        return report.getErrorMessage().length() > 0 ? errorLabel : report.getCompletenessPercents() + "";
    }
    private static final String errorLabel = decodeString(decodeChars(""));
    private static final String dateFormat = decodeString(decodeChars(""));

    /**
     * A one-character input gets an extra XOR with 44 before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 44;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buf = chars;
        for(int i = 0; (length = length)>i; i++) {
            switch(i%5) {
                case 0: buf[i] ^= 108;
                    break;
                case 1: buf[i] ^= 108;
                    break;
                case 2: buf[i] ^= 21;
                    break;
                case 3: buf[i] ^= 19;
                    break;
                case 4: buf[i] ^= 44;
                    break;
            }
        }
        return new String(buf).intern();
    }
}
