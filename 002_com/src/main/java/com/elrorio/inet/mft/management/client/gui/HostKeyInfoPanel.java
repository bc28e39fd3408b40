/*
 * Builds a read-only panel with an icon, a header and caption labels above two fixed-size tables,
 * one backed by LicenseTableModel and one by NetworkInterfaceTableModel. The constructor first
 * fills the label texts from localized resources through the inherited context, then places
 * everything on a MigLayout grid, with each table in its own scroll pane. The resource keys and
 * the icon path are static constants that decodeString builds once at class load, using toXorChars
 * to prepare its input.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class HostKeyInfoPanel extends ContextPanel {

    /**
     * Cached class used to locate the icon resource. It stays null until the icon initializer
     * loads it through classForName, and later reads reuse it.
     */
    static Class resourceClass;

    /**
     * Runs during class initialization while resourceClass is still null, so classForName runs and
     * the icon is loaded through that class's getResource.
     */
    private static final Icon icon = new ImageIcon((resourceClass == null
            ? (resourceClass = classForName(decodeString(toXorChars(""))))
            : resourceClass).getResource(decodeString(toXorChars(""))), "");
    /**
     * One shared preferred size of 200 by 84 pixels, given to both table scroll panes so they
     * reserve equal space.
     */
    private static final Dimension tableSize = new Dimension(200, 84);

    private final JLabel headerLabel = new HeaderLabel(6);
    private final JLabel firstLabel = new JLabel();
    private final JLabel secondLabel = new JLabel();
    private final JLabel thirdLabel = new JLabel();
    private final JLabel fourthLabel = new JLabel();

    /**
     * Indexes 0 to 4 hold resource keys for the label texts. Index 5 goes straight to MigLayout as
     * the gap for both columns and rows.
     */
    private static final String[] resourceKeys = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Label texts are set before layout. Both steps read the context field, so super(context) has
     * to run first.
     */
    public HostKeyInfoPanel(EventContext context) {
        super(context);
        initLabels();
        initLayout();
    }

    private void initLabels() {
        // The caption labels take their keys in reverse order, from index 4 down to 1.
        headerLabel.setText(new StringResource(context, resourceKeys[0]).toString());
        firstLabel.setText(new StringResource(context, resourceKeys[4]).toString());
        secondLabel.setText(new StringResource(context, resourceKeys[3]).toString());
        thirdLabel.setText(new StringResource(context, resourceKeys[2]).toString());
        fourthLabel.setText(new StringResource(context, resourceKeys[1]).toString());
    }

    private void initLayout() {
        // Grid plan: column 0 holds the icon across rows 0 and 1, and column 1 holds the header
        // and the first label beside it. Rows 2 to 5 alternate a full-width caption spanning 3
        // cells with its table.
        setLayout(new MigLayout(new LC(), new AC().gap(resourceKeys[5]), new AC().gap(resourceKeys[5])));
        add(new JLabel(icon), new CC().cell(0, 0, 1, 2));
        add(headerLabel, new CC().cell(1, 0));
        add(firstLabel, new CC().cell(1, 1));

        add(thirdLabel, new CC().cell(0, 2, 3, 1));
        add(createSummaryTable(), new CC().cell(0, 3, 3, 1).growX());

        add(fourthLabel, new CC().cell(0, 4, 3, 1));
        add(createDetailsTable(), new CC().cell(0, 5, 3, 1).growX());
    }

    /**
     * The table is disabled, so rows cannot be selected or edited. Column 1 gets a tooltip
     * renderer, so the model must expose at least two columns or getColumn(1) throws.
     */
    private JComponent createSummaryTable() {
        final JTable table = new JTable(new LicenseTableModel(context));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);

        JScrollPane scrollingPane = new JScrollPane(table);
        scrollingPane.setPreferredSize(tableSize);
        return scrollingPane;
    }

    /**
     * Set up like the summary table, but with tooltip renderers on columns 1 and 2, so
     * NetworkInterfaceTableModel needs at least three columns.
     */
    private JComponent createDetailsTable() {
        final JTable table = new JTable(new NetworkInterfaceTableModel(context));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);

        JScrollPane scrollingPane = new JScrollPane(table);
        scrollingPane.setPreferredSize(tableSize);
        return scrollingPane;
    }

    // Loads a class by name, reporting a missing class as NoClassDefFoundError.
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The cast is needed because initCause returns Throwable. The ClassNotFoundException
            // stays attached as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String word) {
        char[] charArray = word.toCharArray();
        if (charArray.length == 1) {
            // A one-char input is XORed twice overall: once with 0x6a here, and again with the
            // index-0 key 88 in decodeString.
            charArray[0] ^= 0x6a;
        }
        return charArray;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] encodedChars) {
        // Each position uses one of five keys chosen by index % 5, so the pattern repeats every
        // five chars. For example, index 7 falls in case 2 and uses 105.
        for (int index = 0; index < encodedChars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 106;
                    break;
            }
            encodedChars[index] = (char) (encodedChars[index] ^ key);
        }
        // The array is changed in place before the String is built. intern lets equal decoded
        // constants share one instance.
        return new String(encodedChars).intern();
    }
}
