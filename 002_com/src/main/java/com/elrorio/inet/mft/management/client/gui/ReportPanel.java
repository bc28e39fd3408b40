/*
 * Swing panel that lists a domain's audit reports in a sortable single-selection table, with a
 * button row and a popup menu for four report actions. The constructor creates the actions,
 * configures the table, adds it as a tab and adds the button row. It then loads reports from the
 * domain's report service descriptor into the ReportTableModel; setReports replaces them later.
 * The table, the sorter and all four actions share that one model instance. Static accessors
 * expose the table and the delete and edit actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ReportPanel extends AbstractServicePanel {
    /**
     * Loaded once per class: the resource path is resolved relative to a class named in the
     * decoded table, and that class is cached in imageClass.
     */
    private static final Icon icon = new ImageIcon((ReportPanel.imageClass == null
            ? (ReportPanel.imageClass = classForName(decode(prepare("")))) : ReportPanel.imageClass)
            .getResource(decode(prepare(""))), "");

    /**
     * Field initializers run after the superclass constructor, so context here is the one the
     * superclass has already stored.
     */
    private final ReportTableModel reportModel = new ReportTableModel(context);
    private final JTable reportTable = new JTable();

    private final Action exportAction;
    private final Action viewAction;
    private final Action deleteAction;
    private final Action editAction;

    public ReportPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // instanceCount is read at the start and written back one higher only when Event.enabled
        // is true; for example, 3 becomes 4 in that case and otherwise stays 3.
        int count = instanceCount;
        exportAction = new ReportAction(this.context, domainDescriptor.getName(), reportModel);
        viewAction = new ReportSelectionAction(this.context, domainDescriptor.getName(), reportModel);
        deleteAction = new ReportViewAction(this.context, reportTable, reportModel);
        // These two actions start disabled because the table has no selection when the panel is
        // built.
        deleteAction.setEnabled(false);
        editAction = new ReportEditAction(this.context, domainDescriptor.getName(), reportTable, reportModel);
        editAction.setEnabled(false);

        // Runs before the table is wrapped in its scroll pane; the tab label is the same string
        // that toString returns.
        configureTable();
        JComponent rootPanel = createTablePanel();
        tabbedPane.addTab(toString(), rootPanel);

        add(createButtonPanel(), strings[2]);

        // With no report service descriptor, loadReports yields an empty array, so the table
        // starts empty instead of failing.
        Report[] reports = loadReports(domainDescriptor);
        reportModel.setReports(reports);
        if (Event.enabled) {
            count++;
            instanceCount = count;
        }
    }
    
    public void setReports(Report[] reports)
    {
        reportModel.setReports(reports);
    }

    /**
     * Builds a fresh popup on each call with the items view, delete, edit, a separator, then
     * export, each in plain font. The items share the panel's action objects, so their enabled
     * state follows the actions.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(viewAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(item);
        item = new JMenuItem(deleteAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(item);
        item = new JMenuItem(editAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(item);
        contextMenu.addSeparator();
        item = new JMenuItem(exportAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(item);
        contextMenu.show(invoker, x, y);
    }

    /**
     * getText, toString and the tab title all return the same decoded label.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[1];
    }

    private void configureTable() {
        reportTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportTable.setIntercellSpacing(new Dimension(0, 0));
        reportTable.getTableHeader().setReorderingAllowed(false);
        // Column widths are set after the sorter becomes the model because setModel rebuilds the
        // column model. Indices 0 to 3 require the model to expose at least four columns.
        reportTable.setModel(new TableSorter(reportModel, reportTable.getTableHeader()));
        reportTable.getColumnModel().getColumn(0).setMinWidth(15);
        reportTable.getColumnModel().getColumn(0).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(1).setMinWidth(5);
        reportTable.getColumnModel().getColumn(1).setPreferredWidth(5);
        reportTable.getColumnModel().getColumn(2).setMinWidth(15);
        reportTable.getColumnModel().getColumn(2).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(3).setMinWidth(5);
        reportTable.getColumnModel().getColumn(3).setPreferredWidth(5);
        // The listener receives this panel, so it can reach the table and actions through the
        // static accessors below.
        reportTable.getSelectionModel().addListSelectionListener(
                new ReportSelectionListener(this));
    }

    private JComponent createTablePanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        JScrollPane jScrollPane = new JScrollPane(reportTable);
        jPanel.add(jScrollPane, strings[3]);
        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    private JPanel createButtonPanel() {
        JButton[] jButtons = new JButton[]{new JButton(viewAction),
                new JButton(deleteAction), new JButton(editAction)};
        // View, delete and edit share one button group and export sits in its own group; the
        // horizontal panel places the export group first, and the row gets a 12-pixel top gap.
        JPanel jPanel1 = UITools.createButtonsPanel(jButtons, 2);
        jButtons = new JButton[]{new JButton(exportAction)};
        JPanel jPanel2 = UITools.createButtonsPanel(jButtons, 0);
        JPanel jPanel3 = UITools.createHorizontalPanel(new JComponent[]{jPanel2, jPanel1}, 17, false);
        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel3;
    }

    private Report[] loadReports(DomainDescriptor domainDescriptor) {
        Report[] reports;
        // The descriptor is looked up by the report service class, resolved by name and cached in
        // reportServiceClass. The cast expects any match to be a ReportServiceDescriptor.
        ReportServiceDescriptor reportDescriptor = (ReportServiceDescriptor) domainDescriptor
                .findServiceDescriptor(reportServiceClass == null
                        ? (reportServiceClass = classForName(strings[0])) : reportServiceClass);
        reports = reportDescriptor != null ? reportDescriptor.getReports() : new Report[]{};
        return reports;
    }

    /**
     * Package-level static accessors let other classes in the package reach the private table and
     * actions without adding them to the instance API.
     */
    static JTable getReportTable(ReportPanel panel) {
        return panel.reportTable;
    }

    static Action getDeleteAction(ReportPanel panel) {
        return panel.deleteAction;
    }

    static Action getEditAction(ReportPanel panel) {
        return panel.editAction;
    }

    private static final String[] strings = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

	public static int instanceCount = 0;

    static Class reportServiceClass;

    static Class imageClass;

    /**
     * Turns a missing class into a NoClassDefFoundError, with the ClassNotFoundException as its
     * cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException unused) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(unused);
        }
    }
    /**
     * Only a one-char input is XORed with 13 before decoding.
     */
    private static char[] prepare(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants
    private static String decode(char[] chars) {
        for (int l = chars.length, i = 0; l > i; i++) {
            char c = chars[i];
            int cut = i % 5;
            switch (cut) {
                case 0:
                    c ^= 21;
                    break;
                case 1:
                    c ^= 105;
                    break;
                case 2:
                    c ^= 31;
                    break;
                case 3:
                    c ^= 2;
                    break;
                default:
                    c ^= 13;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}
