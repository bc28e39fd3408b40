/*
 * Turns a TableModel into one string by appending fixed text pieces around an optional caption,
 * the model's title, header cells and row cells. Cells come from getCell for column indexes below
 * getColumnCount, which DataTable's padding keeps in range for short rows.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public class TableRenderer {

    private String caption;
    private String rowLabel;
    /**
     * Twelve pieces produced the same way as in ReportWriter, with toChars and decode using their
     * own XOR constants.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public TableRenderer() {
        this(null, null);
    }

    public TableRenderer(String caption) {
        this(caption, null);
    }

    /**
     * Both arguments may be null; a null caption drops the caption piece and a null rowLabel drops
     * the label on even rows.
     */
    public TableRenderer(String caption, String rowLabel) {
        this.caption = caption;
        this.rowLabel = rowLabel;
    }

    public String render(TableModel model) {
        StringBuffer table = new StringBuffer();
        table.append(strings[3]);
        if (caption != null) {
            table.append(strings[2]).append(caption).append("");
        }
        table.append("");
        table.append(renderTitle(model));
        table.append(renderHeaders(model));
        table.append(renderRows(model));
        table.append(strings[4]);
        return table.toString();
    }

    private String renderTitle(TableModel model) {
        StringBuffer title = new StringBuffer();
        title.append(strings[1]);
        // A null title is appended as the text null by StringBuffer.
        title.append(model.getTitle());
        title.append(strings[0]);
        return title.toString();
    }

    private String renderHeaders(TableModel model) {
        int skip = ReportGenerator.skipFlag;
        StringBuffer headers = new StringBuffer();
        headers.append(strings[11]);
        for (int i = 0, columnCount = model.getColumnCount(); i < columnCount; i++) {
            headers.append(strings[9]);
            headers.append(model.getHeader(i));
            headers.append(strings[10]);
            if (skip != 0) break;
        }
        headers.append(strings[6]);
        return headers.toString();
    }

    private String renderRows(TableModel model) {
        int skip = ReportGenerator.skipFlag;
        StringBuffer rows = new StringBuffer();
        for (int i = 0, rowCount = model.getRowCount(); i < rowCount; i++) {
            rows.append(strings[7]);	
            // Labels go only on even, zero-based rows: with three rows, rows 0 and 2 get rowLabel
            // and row 1 does not.
            if (isStriped(i) && rowLabel != null) {
                rows.append(strings[2]).append(rowLabel).append("");
            }
            rows.append("");
            for (int j = 0, columnCount = model.getColumnCount(); j < columnCount; j++) {
                rows.append(strings[5]);
                rows.append(model.getCell(i, j));
                rows.append(strings[8]);
                if (skip != 0) break;
            }
            rows.append(strings[6]);
            if (skip != 0) break;
        }
        return rows.toString();
    }

    private boolean isStriped(int i) {
        // Zero counts as even, so the first row is always striped.
        return i%2 == 0;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x6);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        char[] decoded = chars;
        int length = decoded.length;
        char[] cs = decoded;
        for (int i = 0; length > i; i++) {
            // Position modulo 5 picks the key: index 3 uses 125 and index 4 uses 0x6.
            cs[i] = (char)(cs[i]^(i%5 == 0?106:i%5 == 1?119:i%5 == 2?71:i%5 == 3?125:0x6));
        }
        return new String(cs).intern();
    }
}
