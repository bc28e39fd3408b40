// Stand-in for the galbelor GUI's clipboard menu (the GUI is not in the repository): a right click on a
// text component opens Copy, Paste and Select All.
package com.galbelor.gui.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class CopyPasteClipboard extends MouseAdapter {

    private final JPopupMenu menu = new JPopupMenu();

    public CopyPasteClipboard(final JTextComponent text) {
        JMenuItem copy = new JMenuItem("Copy");
        copy.addActionListener(e -> text.copy());
        JMenuItem paste = new JMenuItem("Paste");
        paste.addActionListener(e -> text.paste());
        JMenuItem all = new JMenuItem("Select All");
        all.addActionListener(e -> text.selectAll());
        menu.add(copy);
        menu.add(paste);
        menu.add(all);
    }

    public void mousePressed(MouseEvent e) {
        popup(e);
    }

    public void mouseReleased(MouseEvent e) {
        popup(e);
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
