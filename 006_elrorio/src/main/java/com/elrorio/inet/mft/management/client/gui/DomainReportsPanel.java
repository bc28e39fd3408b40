/*
 * Shows a domain's reports in a sortable, single-selection table. View, edit, delete and export
 * actions are offered both as buttons under the table and through a popup menu. The constructor
 * builds the actions over one shared ReportTableModel, lays out the table and buttons, then fills
 * the model with the reports from the domain's report service descriptor; setReports later
 * replaces them. Buttons and menu items wrap the same Action objects, so enabling or disabling an
 * action changes both at once. Package-level static accessors hand the table and the edit and
 * delete actions to other classes in this package.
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

public final class DomainReportsPanel extends ReportsPanelBase {

    /**
     * Instance initializers run after the superclass constructor returns, so this.context here is
     * whatever that constructor stored. The table, the sorter and each of the four actions receive
     * this one model.
     */
    private final ReportTableModel reportModel = new ReportTableModel(this.context);
    private final JTable reportTable = new JTable();
    private final Action exportAction;
    private final Action viewAction;
    private final Action editAction;
    private final Action deleteAction;

    /**
     * Decoded once at class load. Index 0 is the panel title, indexes 1 and 2 are passed as add
     * constraints, and index 3 names the service descriptor class that findReports looks up.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    /**
     * Built during class initialization; if the named class cannot be found, classForName throws
     * an Error and the class fails to initialize.
     */
    private static final Icon icon = new ImageIcon(classForName(xorDecode(toXorChars(""))).getResource(xorDecode(toXorChars(""))), "");
 public static boolean checked;

    public DomainReportsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        boolean bv = checked;
        exportAction = new ReportGenerateAction(this.context, descriptor.getName(), reportModel);
        viewAction = new ViewAction(this.context, descriptor.getName(), reportModel);
        editAction = new EditReportAction(this.context, reportTable, reportModel);
        // Edit and delete start disabled while the table has no selection; package code reaches
        // them through getEditAction and getDeleteAction.
        editAction.setEnabled(false);
        deleteAction = new DeleteReportAction(this.context, descriptor.getName(), reportTable, reportModel);
        deleteAction.setEnabled(false);
        // The table is configured before createScrollPanel wraps it. The model is filled last,
        // after the sorter and column widths are in place.
        configureTable();
        tabs.addTab(toString(), createScrollPanel());
        add(createButtonPanel(), strings[1]);
        reportModel.setReports(findReports(descriptor));
        if (Event.flag)
            checked = !bv;
    }
    
    /**
     * Replaces the rows; the actions hold this same model, so they work on the new reports too.
     */
    public void setReports(Report[] reports) {
        reportModel.setReports(reports);
    }

    /**
     * Builds a fresh popup on each call: view, edit and delete, a separator, then export. Each
     * item wraps the same Action as its button, so a disabled action shows as a disabled entry.
     * Items get a plain font derived from their default one.
     */
    public void showMenu(Component caller, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem(viewAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        item = new JMenuItem(editAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        item = new JMenuItem(deleteAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        popup.addSeparator();
        item = new JMenuItem(exportAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        popup.show(caller, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Wraps the model in a TableSorter bound to the header so header clicks sort the view.
     * setModel must come first because the columns are rebuilt from the model, and the width calls
     * then need at least four columns (indexes 0 to 3). Columns 0 and 2 prefer 15 and columns 1
     * and 3 prefer 5.
     */
    private void configureTable() {
        reportTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportTable.setIntercellSpacing(new Dimension(0, 0));
        reportTable.getTableHeader().setReorderingAllowed(false);
        reportTable.setModel(new TableSorter(reportModel, reportTable.getTableHeader()));
        reportTable.getColumnModel().getColumn(0).setMinWidth(15);
        reportTable.getColumnModel().getColumn(0).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(1).setMinWidth(5);
        reportTable.getColumnModel().getColumn(1).setPreferredWidth(5);
        reportTable.getColumnModel().getColumn(2).setMinWidth(15);
        reportTable.getColumnModel().getColumn(2).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(3).setMinWidth(5);
        reportTable.getColumnModel().getColumn(3).setPreferredWidth(5);
        reportTable.getSelectionModel().addListSelectionListener(new RowSelectionListener2(this));
    }

    private JComponent createScrollPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(reportTable), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Export sits in its own group apart from view, edit and delete. The empty border adds 12
     * pixels above the buttons only, in the order top, left, bottom, right.
     */
    private JPanel createButtonPanel() {
        JPanel management = UITools.createButtonsPanel(new JButton[] {
                new JButton(viewAction),
                new JButton(editAction),
                new JButton(deleteAction) }, 2);
        JPanel instances = UITools.createButtonsPanel(new JButton[] { new JButton(exportAction) }, 0);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[] { instances, management }, 17, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Looks up the report service descriptor by the class named in strings[3]. A domain without
     * one yields an empty array, so this path never hands null to the model.
     */
    private Report[] findReports(DomainDescriptor domain) {
        Class aClass = classForName(strings[3]);
        ReportServiceDescriptor descriptor = (ReportServiceDescriptor) domain.findServiceDescriptor(aClass);
        return descriptor != null ? descriptor.getReports() : new Report[0];
    }

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the original exception as its
     * cause, so callers and static initializers need no checked-exception handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            throw (Error) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Static accessors that give other classes in this package access to private fields.
     */
    static JTable getReportTable(DomainReportsPanel panel) {
        return panel.reportTable;
    }

    static Action getEditAction(DomainReportsPanel panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(DomainReportsPanel panel) {
        return panel.deleteAction;
    }

    /**
     * Returns a fresh array on each call, which matters because xorDecode changes it in place. A
     * one-char string is XORed with 2 here and again with 73 in xorDecode, a net key of 75.
     */
    private static char[] toXorChars(String s) {
        char[] decode = s.toCharArray();
        // Strings shorter than two chars get their first char xored
        if ((decode.length == 1))
            decode[0] ^= 2;

        return decode;
    }

    /**
     * Each char is XORed with a key chosen by its position modulo 5, cycling 73, 110, 60, 3, 2;
     * index 7, for example, falls in case 2 and uses 60. The result is interned, so equal decoded
     * strings share one instance.
     */
    private static String xorDecode(char[] s) {
        char[] decode = s;
        for (int n = decode.length, i = 0; n > i; i++) {
            switch (i % 5) {
                case 0:
                    decode[i] ^= 73;
                    break;
                case 1:
                    decode[i] ^= 110;
                    break;
                case 2:
                    decode[i] ^= 60;
                    break;
                case 3:
                    decode[i] ^= 3;
                    break;
                default:
                    decode[i] ^= 2;
                    break;
            }
        }
        return new String(decode).intern();
    }
}
