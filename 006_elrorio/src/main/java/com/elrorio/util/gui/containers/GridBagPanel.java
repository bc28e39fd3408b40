package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of lines: each line a label and its fields side by side; the last field takes the rest of the width
 * while fill is on.
 */
public class GridBagPanel extends JPanel {

    private int line;

    private boolean useFill = true;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void addLine(JComponent... components) {
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.gridy = line;
            c.anchor = GridBagConstraints.WEST;
            // 5 px above every line but the first and left of every column but the first, so the
            // panel has no outer margin.
            c.insets = new Insets(line == 0 ? 0 : 5, i == 0 ? 0 : 5, 0, 0);
            // Only the last of two or more components spans to the end. For addLine(label, field)
            // the field at gridx 1 takes the spare width. A lone component stays one plain cell.
            if (i == components.length - 1 && i > 0) {
                c.gridwidth = GridBagConstraints.REMAINDER;
                if (useFill) {
                    c.fill = GridBagConstraints.HORIZONTAL;
                    c.weightx = 1.0;
                }
            }
            add(components[i], c);
        }
        // Every call uses up one line, even with no components.
        line++;
    }
}
