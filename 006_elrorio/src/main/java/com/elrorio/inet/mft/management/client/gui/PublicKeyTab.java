/*
 * A tab that shows one public key record as a read-only table with a single row: a localized label
 * and the key's algorithm name. The constructor checks the name and record, builds the table, and
 * gets an id by firing a GetIdRequest through the context. It then configures the table and adds
 * it as a tab. As a tree item its label, text and toString all return the given name, and every
 * instance shares one static icon. The header, label, layout-constraint and resource strings are
 * all decoded once, at class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class PublicKeyTab extends BaseTabPanel implements NameProvider, TreeItem, Identifiable {

    private static final String scrollConstraint = decrypt(toKeyChars(""));

    private static final String valueHeader = decrypt(toKeyChars(""));

    private static final String typeHeader = decrypt(toKeyChars(""));

    private static final String keyLabel = decrypt(toKeyChars(""));

    /**
     * The qualified name PublicKeyTab.firstUse is what allows this forward reference. firstUse is
     * declared further down with no initializer, so it is still null here and keeps the class
     * assigned by loadClass. The icon is loaded once per class through getResource on that class.
     */
    private static Icon icon = new ImageIcon((PublicKeyTab.firstUse == null
            ? (PublicKeyTab.firstUse = loadClass(decrypt(toKeyChars(""))))
            : PublicKeyTab.firstUse)
            .getResource(decrypt(toKeyChars("")))
        , "");
    private final String name;

    private final PublicKeyRecord keyRecord;
    private final JTable table;
    private final String id;

    public PublicKeyTab(EventContext context, String name, PublicKeyRecord keyRecord) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(keyRecord);
        this.keyRecord = keyRecord;

        // buildRows reads keyRecord and the inherited context, so both must be set before this
        // call.
        table = new JTable(
                buildRows(),
                new Object[] {
                        new StringResource(this.context, typeHeader).toString(),
                        new StringResource(this.context, valueHeader).toString()
                }
        );

        // The id is fired through the context, stored as a string, and fixed for the tab's
        // lifetime.
        id = new GetIdRequest(this.context).fire().getId().toString();

        // The table must already exist with its two header columns, because configureTable sets a
        // renderer on column 1.
        configureTable();
        addTabPanel();
    }

    public String getLabel() {
        return name;
    }

    public PublicKeyRecord getKeyRecord() {
        return keyRecord;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return PublicKeyTab.icon;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    private void configureTable() {
        // Column 1 holds the algorithm name produced by buildRows.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only.
        table.setEnabled(false);
    }

    private void addTabPanel() {
        JPanel keyPanel = new JPanel(new BorderLayout());
        keyPanel.add(new JScrollPane(table), scrollConstraint);
        keyPanel.setBorder(UITools.createRecommendedBorder());

        // tabs is inherited; the tab title is the name, through toString.
        tabs.addTab(toString(), keyPanel);
    }

    private Object[][] buildRows() {
        // Always exactly one row, with the localized key label in column 0 and the record key's
        // algorithm in column 1.
        Object[][] rows = new Object[1][2];
        rows[0][0] = new StringResource(context, keyLabel).toString();
        rows[0][1] = keyRecord.getKey().getAlgorithm();
        return rows;
    }

    static Class loadClass(String forName) {
        try {
            return Class.forName(forName);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Prepares the characters of an encoded string constant.
    private static char[] toKeyChars(String key) {
        final char[] ret = key.toCharArray();
        if (ret.length == 1) {
            // Only a one-character input gets this extra XOR before decrypt's position-0 value.
            ret[0] ^= 'i';
        }
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decrypt(char[] private_key) {
        char[] input = private_key;
        int size = private_key.length;
        int values = 75;
        for (int i = 0; i < size; ++i) {
            switch (i % 5) {
                case 0: {
                    values = 51;
                    break;
                }
                case 1: {
                    values = 37;
                    break;
                }
                case 2: {
                    values = 93;
                    break;
                }
                case 3: {
                    values = 23;
                    break;
                }
                case 4: {
                    values = 105;
                    break;
                }
            }
            // Each char is XORed in place with the value for i % 5; index 8, for example, uses 23.
            // The starting value 75 is never applied.
            input[i] ^= values;
        }
        return new String(input).intern();
    }
    static Class firstUse;
}
