/*
 * Shows a read-only, vertically scrolling text in an AWT dialog with a single OK button that
 * disposes it, positioned relative to the given component and owned by the nearest enclosing
 * Frame.
 */
package com.sun.sunscreen.efs.internal.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;

/**
 * A message window with an OK button, opened over the window that holds the given component.
 */
public class GetTextDialog {

    public static void popup(Component over, String title, boolean modal, String text) {
        Component c = over;
        // Walks up the parent chain to the first Frame; if no ancestor is a Frame, c ends as null
        // and the dialog gets no owner.
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        Dialog d = new Dialog((Frame) c, title, modal);
        TextArea area = new TextArea(text, 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
        area.setEditable(false);
        d.add(area, BorderLayout.CENTER);
        Button ok = new Button(SunScreenApplet.getMessage("OK"));
        ok.addActionListener(e -> d.dispose());
        Panel p = new Panel();
        p.add(ok);
        d.add(p, BorderLayout.SOUTH);
        // Packing first gives the dialog its size, which setLocationRelativeTo needs to center it
        // over the component.
        d.pack();
        d.setLocationRelativeTo(over);
        d.setVisible(true);
    }
}
