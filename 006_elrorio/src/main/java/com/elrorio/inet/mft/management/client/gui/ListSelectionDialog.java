/*
 * A dialog listing the given strings for single selection, with the first entry preselected.
 * Double clicks go to a DoubleClickListener built with the dialog, and pressOk runs the dialog's
 * OK handling from outside the instance. getSelection returns the chosen entry's text. The dialog
 * has a fixed 400 by 270 size, is built with a null owner and is disposed on close.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public final class ListSelectionDialog extends StandardDialog {

    private final JList list;
    private static final String title;
    private static final Dimension size;
    private static final String label = decodeChars(stringToChars(""));

    public ListSelectionDialog(EventContext context, String[] items) {
        // The title is resolved through StringResource with the caller's context before the
        // superclass builds the dialog.
        super(null, new StringResource(context, title).toString(),
                new JPanel(new BorderLayout()), context);
        list = new JList(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselecting index 0 gives getSelection a value even without a click; with an empty
        // items array nothing is selected, getSelectedValue returns null, and getSelection throws
        // NullPointerException.
        list.setSelectedIndex(0);
        list.addMouseListener(new DoubleClickListener(this));
        getContent().add(new JScrollPane(list), label);
        packed = false;
        // packed is cleared and then the fixed static size is applied.
        setSize(size);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public String getSelection() {
        // The empty strings on either side add nothing, so the result equals the selected value's
        // toString.
        return (new StringBuffer()).append("").append(list.getSelectedValue().toString()).append("").toString();
    }

    static void pressOk(ListSelectionDialog dialog) {
        dialog.onOKAction();
    }
    // Decodes an obfuscated string constant.
    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4e);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'P' : i % 5 == 1 ? '0' : i % 5 == 2 ? '!' : i % 5 == 3 ? '}' : 'N'));
        }
        return new String(chars).intern();
    }
    static {
        title = decodeChars(stringToChars(""));
        size = new Dimension(400, 270);
    }
}
