package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Ticks or unticks the entry of a check box list that is clicked (or chosen with the space bar).
 */
public class SelectableListListener extends MouseAdapter {

    protected final JList list;

    public SelectableListListener(JList list) {
        this.list = list;
        // Registers itself, so constructing it is enough.
        list.addMouseListener(this);
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Space toggles the selected entry; with no selection the index is -1, which
                // toggle ignores.
                if (e.getKeyCode() == KeyEvent.VK_SPACE) toggle(SelectableListListener.this.list.getSelectedIndex());
            }
        });
    }

    public void mouseClicked(MouseEvent e) {
        // Clicks on a disabled list change nothing. locationToIndex gives -1 for an empty list.
        if (list.isEnabled()) toggle(list.locationToIndex(e.getPoint()));
    }

    /** Whether the entry may change; all may by default. */
    protected boolean changeAllowed(SelectableElement element) {
        // Subclasses override this to lock entries.
        return true;
    }

    private void toggle(int index) {
        if (index < 0) return;
        SelectableElement element = (SelectableElement) list.getModel().getElementAt(index);
        if (changeAllowed(element)) {
            element.onClick();
            // onClick changes the element without a model event, so the list is repainted here.
            list.repaint();
        }
    }
}
