/*
 * Read-only two-column table model of license details. It has four label/value rows (owner, type,
 * host and expiration), built once in the constructor from the license in ManagerConfigurationSet.
 * Column headers and row labels are resource keys resolved through StringResource. A null host or
 * expiration date is shown as a localized placeholder text. The expiration date is formatted in
 * the locale from the client's general settings.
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

    private static final String ownerLabel = decodeString(decodeChars(""));
    private static final String typeLabel = decodeString(decodeChars(""));
    private static final String hostLabel;
    private static final String expirationLabel = decodeString(decodeChars(""));
    private static final String dateFormatPattern = decodeString(decodeChars(""));
    private static final String noExpirationText = decodeString(decodeChars(""));
    private static final String noHostText;
    private static final String[] columnNames;
    private final EventContext context;
    /**
     * Always 4 by 2. Cells that buildRows did not reach stay null.
     */
    private final Object[][] rows;
    public static int sharedCounter;

    static {
       hostLabel = decodeString(decodeChars(""));
       noHostText = decodeString(decodeChars(""));
       columnNames = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }

    public LicenseTableModel(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.rows = buildRows();
    }

    /**
     * Always 4, even when loading failed, because the array size is fixed before the license is
     * read.
     */
    public int getRowCount() {
        return this.rows.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Resolves the header on each call; a column index other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getColumnName(int column) {
        StringResource columnNameKey = new StringResource(this.context, columnNames[column]);
        return columnNameKey.toString();
    }

    public Object getValueAt(int row, int column) {
        return rows[row][column];
    }

    /**
     * If getLicense throws, an ErrorEvent is fired and every cell stays null. A failure part way
     * keeps the earlier rows: if reading the locale throws, rows 0 to 2 and the row 3 label are
     * set, and only the row 3 value stays null.
     */
    private Object[][] buildRows() {
        Object[][] rows = new Object[4][2];

        try {
            License license = ManagerConfigurationSet.getInstance(context).getLicense();

            rows[0][0] = new StringResource(context, ownerLabel).toString();
            rows[0][1] = license.getOwner();

            rows[1][0] = new StringResource(context, typeLabel).toString();
            rows[1][1] = license.getType();

            rows[2][0] = new StringResource(context, hostLabel).toString();
            rows[2][1] = (license.getHost() != null ? license.getHost() : new StringResource(context, noHostText).toString());

            rows[3][0] = new StringResource(context, expirationLabel).toString();
            // The pattern comes from the string table, and the locale comes from the client's
            // configured language.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new ClientSettings(context).getGeneralSettings().getLanguage().getLocale());
            rows[3][1] = (license.getExpirationDate() != null ? dateFormat.format(license.getExpirationDate()) : new StringResource(context, noExpirationText).toString());
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }

        return rows;
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] decodeChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 11;
        }

        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;

        for (int index = 0; arrayLength > index; ++index) {

            char c = array[index];
            int keyValue;

            // Each character's key is chosen by index % 5; for example, index 7 takes the case-2
            // value, 25.
            switch (index % 5) {
                case 0: {
                    keyValue = 1;
                    break;
                }

                case 1: {
                    keyValue = 119;
                    break;
                }

                case 2: {
                    keyValue = 25;
                    break;
                }

                case 3: {
                    keyValue = 108;
                    break;
                }

                default: {
                    keyValue = 11;
                }
            }

            array[index] = (char) (c ^ keyValue);
        }

        return new String(key).intern();
    }
}
