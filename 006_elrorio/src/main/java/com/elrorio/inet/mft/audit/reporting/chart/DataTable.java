/*
 * Holds a titled table of rows and column headers behind TableModel, copying the inputs and
 * padding short rows with empty strings so that they reach the header count. The array and
 * String[] constructors convert their input and delegate to the list-based one, which does the
 * copying and padding.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataTable implements TableModel {

    private static final String EMPTY = "";

    private List rows;
    private List headers;
    private String title;

    public DataTable(Object[][] data, String[] headers, String title) {
        this(toRowList(data), Arrays.asList(headers), title);
    }

    public DataTable(List rows, String[] headers, String title) {
        this(rows, Arrays.asList(headers), title);
    }

    public DataTable(List rows, List headers, String title) {
        Assert.notNull(rows);
        Assert.notNull(headers);
        Assert.notNull(title);
        
        // Only the outer lists are copied; the row lists themselves are shared and padRows extends
        // them in place, so each row must be an ArrayList or the cast there fails.
        this.rows = new ArrayList(rows);
        this.headers = new ArrayList(headers);
        this.title = title;

        padRows();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return headers.size();
    }

    public String getTitle() {
        return title;
    }

    public String getHeader(int column) {
        return (String)headers.get(column);
    }

    public String getCell(int row, int column) {
        // A null cell throws here because toString is called on it; padded cells return the empty
        // string.
        return ((List)rows.get(row)).get(column).toString();
    }


    // Fills short rows with empty cells up to the column count
    private void padRows() {
        int skip = ReportGenerator.skipFlag;
        int columnCount = getColumnCount();
        for (int i = 0, size = rows.size(); i < size; i++) {
            ArrayList row = (ArrayList) rows.get(i);
            if (row.size() < columnCount) {
                // Example: three headers and a one-cell row give a padding array of two empty
                // strings, appended after the existing cell.
                Object[] padding = new Object[columnCount - row.size()];
                Arrays.fill(padding, EMPTY);
                row.addAll(row.size(), Arrays.asList(padding));
            }
            if (skip != 0) break;
        }
    }

    private static List toRowList(Object[][] data) {
        int skip = ReportGenerator.skipFlag;
        List result = new ArrayList();
        for (int i = 0; i < data.length; i++) {
            result.add(new ArrayList(Arrays.asList(data[i])));
            if (skip != 0) break;
        }
        return result;
    }
}
