/*
 * Presents the server's network interfaces as table rows with three columns: name, display name,
 * and all addresses combined into one string. The interface list is loaded once in the
 * constructor, so later changes on the server are not reflected until a new model is built. Column
 * headers are resolved through StringResource on every call to getColumnName.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

    private NetworkInterfaceInfo interfaces[];
    private final EventContext context;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        try {
            // Any failure to load leaves an empty array, so the table shows zero rows instead of
            // failing to build.
            interfaces = ValidatingEditor.load(this.context).getNetworkInterfaces();
        } catch(Throwable throwable) {
            interfaces = new NetworkInterfaceInfo[0];
        }
    }

    public int getRowCount() {
        return interfaces.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int i) {
        // i must be 0, 1 or 2; any other value fails on the columnNames array.
        return new StringResource(context, columnNames[i]).toString();
    }

    public Object getValueAt(int i, int j) {
        switch(j) {
        case 0:
            return interfaces[i].getName();

        case 1:
            return interfaces[i].getDisplayName();

        case 2:
            // StringTools.combine merges the address list for one row into a single cell string.
            return StringTools.combine(interfaces[i].getAddresses(), "");
        }
        // A column outside 0 to 2 reaches this throw; a bad row index fails earlier on the array
        // access.
        throw new IndexOutOfBoundsException();
    }

    private static final String columnNames[];

    static {
        String as[] = new String[3];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        as[2] = xorToString(xorBytes(""));
        columnNames = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // Only a one-character input is changed here.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x67);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // The XOR key is chosen by index mod 5, and the decoded string is interned.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 1;
		break;
	case 1:
		r = 16;
		break;
	case 2:
		r = 11;
		break;
	case 3:
		r = 68;
		break;
	default:
		r = 103;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
