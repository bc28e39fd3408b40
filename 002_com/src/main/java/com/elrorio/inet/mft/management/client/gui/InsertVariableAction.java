/*
 * Context action that lets the user pick one of a fixed list of variables in a SelectionDialog and
 * inserts the choice into a target text component at its caret. The target is set separately
 * through setTargetComponent and may change between invocations. If it is unset or not a
 * JTextComponent, the chosen value is dropped. The action's name and description are restored at
 * class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public final class InsertVariableAction extends ContextAction {
    private static final String actionName = xorToString(toXorChars(""));
    private static final String actionDescription = xorToString(toXorChars(""));

    private final String[] variables;
    private Component targetComponent;

    public InsertVariableAction(EventContext context, String[] variables) {
        super(context, actionName, actionDescription);

        // A null variable list is rejected at construction.
        Assert.notNull(variables);
        this.variables = variables;
    }

    public void setTargetComponent(Component targetComponent) {
        this.targetComponent = targetComponent;
    }

    public void actionPerformed(ActionEvent e) {
        // A new dialog is created on every invocation.
        SelectionDialog dialog = new SelectionDialog(context, variables);
        // showDialog returns true when the user cancelled, so the action stops before reading a
        // selection.
        if (showDialog(dialog)) {
            return;
        }

        String selection = dialog.getSelection();
        // This check comes after the dialog closes, so a non-text target still shows the dialog
        // but ignores the result.
        if (!(targetComponent instanceof JTextComponent)) {
            return;
        }

        JTextComponent textComponent;
        textComponent = (JTextComponent) targetComponent;

        int caret = textComponent.getCaretPosition();
        Document document = textComponent.getDocument();

        try {
            // Inserting at the caret keeps the existing text on both sides, and the null attribute
            // set adds plain text.
            document.insertString(caret, selection, null);
            // The caret then moves to the end of the document, not just past the insert. For
            // example, 4 chars inserted at 2 in a 10-char text put the caret at 14.
            textComponent.setCaretPosition(document.getLength());
            textComponent.requestFocus();
        } catch (Exception el) {
        }
    }

    private boolean showDialog(SelectionDialog dialog) {
        // Shows the dialog, then disposes of it. The result is the dialog's cancel flag, where
        // true means cancelled.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets XOR 114 here and 0x37 in xorToString, a net mask of 0x45.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 114);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // The mask cycles by index % 5. For example, index 8 uses case 3, 0x4c.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x37;
                    break;
                case 1:
                    chars[i] ^= 0x29;
                    break;
                case 2:
                    chars[i] ^= 0x24;
                    break;
                case 3:
                    chars[i] ^= 0x4c;
                    break;
                case 4:
                    chars[i] ^= 0x72;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
