package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A form: a column of labels and a column of fields (a field may be followed by a button), laid out
 * one row after the other; finish() closes the form with a filler row.
 */
public class StandardPanel extends JPanel {

    /**
     * The row the next call fills; each add method uses exactly one row.
     */
    private int row;

    public StandardPanel() {
        super(new GridBagLayout());
    }

    public void useEmptyBorder() {
        // An empty margin of 12 px on every side.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }

    /** A label and a field; further components (a browse button) follow the field. */
    public void addTextField(JComponent label, JComponent field, JComponent... more) {
        // addTextField(label, field, browse) puts the label in column 0, the field in column 1 and
        // the button in column 2.
        addRow(label, field, more);
    }

    public void addComboBox(JComponent label, JComponent comboBox) {
        addRow(label, comboBox, new JComponent[0]);
    }

    public void addSpinner(JComponent label, JComponent spinner, JComponent... more) {
        addRow(label, spinner, more);
    }

    public void addComponent(JComponent label, JComponent component) {
        addRow(label, component, new JComponent[0]);
    }

    /** A component over the whole width. */
    public void addComponent(JComponent component) {
        // Column 0 with REMAINDER spans every column.
        GridBagConstraints c = constraints(0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(component, c);
        row++;
    }

    public void addTextArea(JComponent label, JTextArea area) {
        GridBagConstraints c = constraints(0);
        // Keeps the label at the top beside a tall area.
        c.anchor = GridBagConstraints.NORTHWEST;
        add(label, c);
        c = constraints(1);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The area grows both ways. Its weighty of 1 also claims spare height, which it shares
        // with finish()'s filler row.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        add(new JScrollPane(area), c);
        row++;
    }

    /** A check box over the whole width, or a check box with its field and button. */
    public void addCheckBox(JComponent checkBox, JComponent... more) {
        // With no extras the box spans the full width. Otherwise the box takes the label column,
        // more[0] the field column and the rest follow it.
        if (more.length == 0) addComponent(checkBox);
        else addRow(checkBox, more[0], tail(more));
    }

    public void addLabel(JLabel label) {
        addComponent(label);
    }

    /** A row of buttons of equal width, right-aligned. */
    public void addButtons(JButton[] buttons) {
        addButtons(UITools.createButtonsPanel(buttons, SwingConstants.RIGHT));
    }

    public void addButtons(JComponent buttons) {
        GridBagConstraints c = constraints(0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // No fill here, so the panel keeps its own width and sits at the right edge.
        c.anchor = GridBagConstraints.EAST;
        add(buttons, c);
        row++;
    }

    /** Ends the form: the rows keep to the top. */
    public void finish() {
        GridBagConstraints c = constraints(0);
        // The empty filler takes all spare height so the rows above stay at the top. Call it last,
        // because rows added later go below the filler.
        c.weighty = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(new JPanel(), c);
        row++;
    }

    private void addRow(JComponent label, JComponent field, JComponent[] more) {
        add(label, constraints(0));
        GridBagConstraints c = constraints(1);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        // With no extras the field spans to the end. Otherwise the last extra gets REMAINDER.
        if (more.length == 0) c.gridwidth = GridBagConstraints.REMAINDER;
        add(field, c);
        for (int i = 0; i < more.length; i++) {
            // Extras keep their preferred width; only the field gets the spare width.
            c = constraints(2 + i);
            if (i == more.length - 1) c.gridwidth = GridBagConstraints.REMAINDER;
            add(more[i], c);
        }
        row++;
    }

    private GridBagConstraints constraints(int column) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        // 5 px above every row but the first and left of every column but the first.
        c.insets = new Insets(row == 0 ? 0 : 5, column == 0 ? 0 : 5, 0, 0);
        return c;
    }

    private static JComponent[] tail(JComponent[] components) {
        // Needs at least one element, since an empty array gives a negative size; addCheckBox only
        // calls this when more is not empty.
        JComponent[] rest = new JComponent[components.length - 1];
        System.arraycopy(components, 1, rest, 0, rest.length);
        return rest;
    }
}
