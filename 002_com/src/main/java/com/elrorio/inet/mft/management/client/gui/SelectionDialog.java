/*
 * A dialog listing the given names in a single-selection list with the first entry preselected;
 * getSelection returns the chosen entry's text. The list gets a MoveUpAction mouse listener built
 * on this dialog, and invokeOk lets package code run the OK handling of a given instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public final class SelectionDialog extends StandardDialog {

    private static final String title = decode(toXorChars(""));
    private static final Dimension size = new Dimension(400, 270);
    private final JList list;
    private static final String contentConstraint = decode(toXorChars(""));

    public SelectionDialog(EventContext context, String[] names) {
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout()), context);

        list = new JList(names);
        // Mode 0 is single selection, and index 0 is preselected so a selection exists whenever
        // names is not empty.
        list.setSelectionMode(0);
        list.setSelectedIndex(0);

        list.addMouseListener(new MoveUpAction(this));

        getContent().add(new JScrollPane(list), contentConstraint);
        // The inherited packed flag is cleared and a fixed 400 by 270 size applied; closing
        // disposes the dialog.
        packed = false;
        setSize(size);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public String getSelection() {
        // Needs a selected entry: with no selection getSelectedValue returns null and the toString
        // call throws.
        return new StringBuffer().append("").append(list.getSelectedValue().toString()).append("").toString();
    }

    /**
     * Static helper that calls onOKAction on the given dialog.
     */
    static void invokeOk(SelectionDialog dialog) {
        dialog.onOKAction();
    }

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 32;
        }
        return buf;
    }

    private static String decode(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 32;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
