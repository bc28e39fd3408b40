/*
 * Supplies a read-only two-column Swing table of license details, one label and one value per row,
 * built once in the constructor. Values come from the license obtained through
 * ValidatingEditor.load, and labels and column headers are resolved through StringResource against
 * the event context. If loading fails, the error is fired as an ErrorEvent and the table keeps its
 * four rows, with unfilled cells left null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseTableModel extends AbstractTableModel {

    private static final String ownerLabel =
            decode(decodeChars(""));
    private static final String typeLabel =
            decode(decodeChars(""));
    private static final String hostLabel =
            decode(decodeChars(""));
    private static final String expirationLabel =
            decode(decodeChars(""));
    private static final String dateFormatPattern =
            decode(decodeChars(""));
    private static final String neverExpiresLabel =
            decode(decodeChars(""));
    private static final String unknownHostLabel =
            decode(decodeChars(""));
    private static final String[] columnHeaders =
            new String[] {
                decode(decodeChars("")),
                decode(decodeChars(""))
            };

    private final EventContext context;
    /**
     * Fixed 4 by 2 grid filled by loadRows. Column 0 holds labels and column 1 holds values.
     */
    private final Object[][] rows;

    public LicenseTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        rows = loadRows();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columnHeaders.length;
    }

    /**
     * Header text is resolved again on each call. The column index must stay within the two
     * entries of columnHeaders.
     */
    public String getColumnName(int column) {
        return new StringResource(context, columnHeaders[column]).toString();
    }

    public Object getValueAt(int row, int column) {
        return rows[row][column];
    }

    private Object[][] loadRows() {
        Object[][] rows = new Object[4][2];
        try {
            License license = ValidatingEditor.load(context).getLicense();
            rows[0][0] = new StringResource(context, ownerLabel).toString();
            rows[0][1] = license.getOwner();
            rows[1][0] = new StringResource(context, typeLabel).toString();
            rows[1][1] = license.getType();
            rows[2][0] = new StringResource(context, hostLabel).toString();
            // A null host shows the unknown-host label instead of an empty cell.
            rows[2][1] = license.getHost() != null ? license.getHost() : new StringResource(context, unknownHostLabel).toString();
            rows[3][0] = new StringResource(context, expirationLabel).toString();
            // The expiration date is formatted with the stored pattern in the locale of the
            // current selection. A license with no expiration date gets the never-expires label in
            // row 3.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new SelectionEvent(context).dispatch()
                    .getSelection().getLocale());
            rows[3][1] = license.getExpirationDate() != null ? dateFormat.format(license.getExpirationDate()) : new StringResource(
                    context, neverExpiresLabel).toString();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
        return rows;
    }

    /**
     * Turns the stored text into a mutable char array. A one-character input is additionally XORed
     * with 20 before decoding.
     */
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 20);
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with a key chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 'W';
                    break;
                case 1:
                    chars[index] ^= 100;
                    break;
                case 2:
                    chars[index] ^= '7';
                    break;
                case 3:
                    chars[index] ^= 'P';
                    break;
                case 4:
                    chars[index] ^= 20;
            }
        }
        return new String(chars).intern();
    }
    public static boolean skipFlag;
}
