/*
 * Presents one named PublicKeyRecord both as a tree item and as a details panel. The constructor
 * stores the name and the record, builds a one-row table of key type and algorithm, asks the
 * context for an id, and adds the table as a tab titled with the name. toString, getText and the
 * tab title all yield that name. The icon is loaded once for the whole class, from a resource
 * looked up through a class resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class PublicKeyNode extends AbstractDetailsPanel implements ResourceItem, TreeItem, Identifiable {

    private static final String keyTypeLabel =      decode(xorChars(""));
    private static final String layoutConstraint =  decode(xorChars(""));
    private static final String columnHeaderName =  decode(xorChars(""));
    private static final String columnHeaderValue = decode(xorChars(""));

    private final String name;
    private final PublicKeyRecord record;
    private final JTable table;
    private final String id;

    /**
     * Runs at class initialization. The NoClassDefFoundError that loadClass may throw is an Error,
     * so it propagates unchanged and the class fails to initialize.
     */
    private static Icon icon = new ImageIcon((PublicKeyNode.classCache == null
            ? (classCache = loadClass(decode(xorChars(""))))
            : PublicKeyNode.classCache).getResource(decode(xorChars(""))), "");
    
    public PublicKeyNode(EventContext context, String name, PublicKeyRecord record) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(record);
        this.record = record;

        // record is assigned before this line because createTableData reads its key; the two
        // headers match the two cells of each data row.
        table = new JTable(createTableData(), new Object[] {
                new StringResource(this.context, columnHeaderName).toString(),
                new StringResource(this.context, columnHeaderValue).toString() });
        // Each node fires its own GetIdRequest, so the id comes from the context, not from the
        // record.
        id = new GetIdRequest(this.context).fire().getId().toString();

        // configureTable needs the table already built, and addToTabs uses toString, which needs
        // name to be set.
        configureTable();
        addToTabs();
    }

    public String getName() {
        return name;
    }

    public PublicKeyRecord getRecord() {
        return record;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    private void configureTable() {
        // Index 1 exists only because createTableData builds two cells per row; it is the value
        // column.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only; the selection settings above still apply if
        // it is enabled again.
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), layoutConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabs.addTab(toString(), panel);
    }

    private Object[][] createTableData() {
        // One row with two cells: the resolved key type label and the algorithm name of the
        // record's key.
        Object[][] data = new Object[1][2];
        data[0][0] = new StringResource(context, keyTypeLabel).toString();
        data[0][1] = record.getKey().getAlgorithm();

        return data;
    }

    // First step of decoding a masked string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5D;
        }
        return chars;
    }

    // Second step of decoding a masked string constant.
    private static String decode(char[] arr) {
        int n = arr.length;
        for (int i = 0; i<n; ++i) {            
            char c = arr[i];switch (i % 5) {
        case 0:c ^= 0x47;break;
        case 1:c ^= 0x6C;break;
        case 2:c ^= 0x69;break;
        case 3:c ^= 0x60;break;
        default:
            c ^= 0x5D;break;
        }
            arr[i] = c;
        }
        return new String(arr).intern();
    }

    static Class loadClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
    
    /**
     * Holds the class resolved in the icon initializer; it is null until that initializer runs.
     */
    static Class classCache;
}
