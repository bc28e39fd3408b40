/*
 * Holds a dialog that pairs an editor panel, built for an action class, with a single OK button,
 * and returns the action context the editor holds. The constructor builds the editor from the
 * requested class and the context's own action class, then attaches the context. It then wires the
 * OK button to an InsertVariableAction that carries the names of the given properties. onOKAction
 * hides the dialog only while the editor reports valid input, and leaves the canceled flag false
 * for the caller to read. The two static helpers at the bottom produce every text constant when
 * the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionPropertiesDialog extends StandardDialog {

    private static final String title;
    private static final Dimension defaultSize;

    private final ConfigurablePanel editor;
    private final InsertVariableAction okAction;

    private static final String[] labels = new String[]{decode(toXorChars("")),decode(toXorChars(""))};

    public ActionPropertiesDialog(EventContext context, ActionContext actionContext, Class actionClass, ObjectProperty [] properties) {
        // The content panel uses a BorderLayout with a 12-pixel vertical gap between the button
        // row and the editor.
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout(0, 12)), context);

        // The editor is given both the requested class and the class already recorded in
        // actionContext, and create() and save() are chained on it. Only after that is the context
        // attached on the next line.
        this.editor = new PropertyEditorPanel(this.context,
                actionClass, actionContext.getActionClass()).create().save();
        this.editor.setActionContext(actionContext);

        this.okAction = new InsertVariableAction(this.context, propertyNames(properties));
        JButton okButton = new JButton(this.okAction);
        okButton.addFocusListener(new DeleteAction(this));

        JPanel buttons = UITools.createButtonsPanel(new JButton[]{okButton}, 2);

        // labels holds the BorderLayout constraint strings for the button row and for the editor.
        // Both are produced by the decode helpers when the class loads.
        getContent().add(buttons, labels[0]);
        getContent().add(this.editor, labels[1]);

        // packed is set to false and the fixed 500 by 450 defaultSize is applied.
        this.packed = false;
        setSize(defaultSize);
    }

    public ActionContext getActionContext() {
        return editor.getActionContext();
    }

    /**
     * Invalid editor input leaves the dialog visible and its canceled state unchanged. Only a
     * valid editor clears canceled and hides the dialog.
     */
    protected void onOKAction() {
        if (editor.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Copies each property's name, keeping the order. An empty array gives an empty result, and a
     * null element throws NullPointerException when getName is called on it.
     */
    private String[] propertyNames(ObjectProperty [] properties) {
        String[] result = new String[properties.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = properties[i].getName();
        }
        return result;
    }

    /**
     * Static accessor that lets code in the same package reach the dialog's OK action.
     */
    static InsertVariableAction getOkAction(ActionPropertiesDialog dialog) {
        return dialog.okAction;
    }

    static {

        title = decode(toXorChars(""));
        defaultSize = new Dimension(500, 450);
    }

    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        // Only a one-character array is changed; empty and longer arrays are returned untouched.
        if (chars.length == 1)
            chars[0] ^= 109;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String decode(char [] x){
        // Works in place on the passed array. Each char is XORed with a key chosen by its index
        // modulo 5, so positions 0, 5 and 10 share a key. The result is interned, so equal
        // constants share one String instance.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 109;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }


}
