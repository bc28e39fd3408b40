/*
 * Backs a Swing table that shows Report objects, one row per report, in four columns: name,
 * formatted date, description and completeness. Column headers are resolved once in the
 * constructor from fixed resource keys through the event context. Each method that changes the
 * list calls fireTableDataChanged afterwards so attached tables repaint. The row-moving methods
 * return the row's new index so the caller can reselect it. Cell values are computed on each
 * getValueAt call and are not cached.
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

final class ReportTableModel extends AbstractTableModel implements RowList {

    private static final String dateFormat;
    private static final String errorLabel;
    /**
     * Resource keys for the four headers; their order must match the column cases in getValueAt.
     */
    private static final String[] columnKeys;

    private final String[] columnNames;
    /**
     * Raw list holding Report instances in display order; a row index equals the list index.
     */
    private final List reports;

    static {
        errorLabel = decode(decodeChars(""));
        dateFormat = decode(decodeChars(""));
        columnKeys = new String[]{
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
       };

    }

    public ReportTableModel(EventContext eventContext) {
        int flag = ControlFlags.flag;
        columnNames = new String[columnKeys.length];

        for (int i = 0; i < columnNames.length; i++) {
            // Each key is looked up through the given context, so header text follows that
            // context's resources.
            columnNames[i] = new StringResource(eventContext, columnKeys[i]).toString();
            if (flag != 0) {
                break;
            }
        }

        reports = new ArrayList();
    }

    public Report[] getReports() {
        // Copies into a new array sized to the list, so changing the result does not change the
        // rows.
        return (Report[]) reports.toArray(new Report[reports.size()]);
    }

    public void setReports(Report[] reports) {
        // Replaces all rows; clearing first means earlier reports are dropped, not merged with the
        // new ones.
        this.reports.clear();
        this.reports.addAll(Arrays.asList(reports));

        fireTableDataChanged();
    }

    public Report getReport(int rowIndex) {
        // Casts the raw list element; an index outside 0..getRowCount()-1 throws from the list.
        return (Report) reports.get(rowIndex);
    }

    public void addReport(Report Report) {
        Assert.notNull(Report);

        this.reports.add(Report);

        fireTableDataChanged();
    }

    public void setReport(int rowIndex, Report report) {
        Assert.notNull(report);

        reports.set(rowIndex, report);

        fireTableDataChanged();
    }

    public void removeReport(int rowIndex) {
        reports.remove(rowIndex);

        fireTableDataChanged();
    }

    public boolean containsReport(Report Report) {
        return reports.contains(Report);
    }

    public int moveUp(int selectedRow) {
        if (selectedRow > 0) {
            // Removing first shifts later rows, then inserting at selectedRow-1 puts the row
            // before its former predecessor: rows A,B,C with selectedRow 2 become A,C,B and 1 is
            // returned.
            reports.add(selectedRow - 1, reports.remove(selectedRow));
            fireTableDataChanged();
            return selectedRow - 1;
        }

        // Row 0 cannot move up, so the index comes back unchanged and no event fires.
        return selectedRow;
    }

    public int moveDown(int selectedRow) {
        // The last row cannot move down. With rows A,B,C and selectedRow 0, removing A and
        // inserting it at 1 gives B,A,C and returns 1.
        if (selectedRow < getRowCount() - 1) {
            reports.add(selectedRow + 1, reports.remove(selectedRow));
            fireTableDataChanged();
            return selectedRow + 1;
        }

        return selectedRow;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return reports.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Report report = (Report) reports.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return report.getName();

            case 1:
                // A new formatter is built from the pattern on every call, so no SimpleDateFormat
                // instance is shared between cell requests.
                return new SimpleDateFormat(dateFormat).format(report.getDate());

            case 2:
                return report.getDescription();

            case 3:
                return formatCompleteness(report);

            default:
                // Only columns 0 to 3 exist, matching the four header keys.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    private String formatCompleteness(Report report) {
        // A non-empty error message takes precedence over the percentage; with an empty one the
        // number is shown as text, e.g. 75 becomes "75".
        if (report.getErrorMessage().length() > 0) {
            return errorLabel;
        } else {
            return report.getCompletenessPercents() + "";
        }
    }

    // Prepares a masked string constant for decoding.
    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        // Only one-character inputs get this extra XOR, before decode applies its positional key.
        if (result.length == 1) {
            result[0] ^= 44;
        }
        return result;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Each character is XORed with a key chosen by its index modulo 5, so the key sequence
        // repeats every five characters. The input array is overwritten in place.
        for (int i = 0; length > i; i++) {

            length = length;
            char chr = chars[i];
            char[] chars2 = chars;
            int i1 = i;
            int i2;
            switch (i % 5) {
                case 0: {
                    i2 = 56;
                }
                break;
                case 1:
                    i2 = 126;
                    break;
                case 2:
                    i2 = 99;
                    break;
                case 3:
                    i2 = 26;
                    break;
                default:
                    i2 = 44;
                    break;
            }
            chars2[i1] = (char) (chr ^ i2);
        }
        // intern returns the pooled instance for equal text.
        return new String(result).intern();
    }
}
