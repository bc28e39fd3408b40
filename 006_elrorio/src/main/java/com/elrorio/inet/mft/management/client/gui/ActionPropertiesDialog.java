/*
 * Shows a dialog that hosts the editor panel for one workflow action, with a single submit button
 * beneath it. The constructor finds the editor by dispatching a HandlerLookupEvent built from the
 * requested action class and the context's own action class. It then hands the ActionContext to
 * that editor and wires the button to an InsertTextAction built from the property names. OK closes
 * the dialog only when the editor validates, and callers read the edited context back through
 * getActionContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionPropertiesDialog extends StandardDialog {

    private static final String titleKey = xorDecode(toXorChars(""));
    private static final String[] labels = {
                                            xorDecode(toXorChars("")),
                                            xorDecode(toXorChars(""))};
    private static final Dimension preferredSize = new Dimension(500, 450);

    private final EditorPanel form;
    private final InsertTextAction submitAction;

    public ActionPropertiesDialog(EventContext context, ActionContext actionContext, Class actionClass,
            ObjectProperty[] properties) {
        // The owner is null, the title comes from the string resource, and the content panel is a
        // BorderLayout with a 12 pixel vertical gap between the button row and the editor.
        super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout(0, 12)), context);
        form = new HandlerLookupEvent(this.context, actionClass, actionContext.getActionClass()).dispatch().getResult();
        form.setActionContext(actionContext);
        submitAction = new InsertTextAction(this.context, getPropertyNames(properties));
        JButton submitButton = new JButton(submitAction);
        submitButton.addFocusListener(new OwnerFocusAdapter(this));
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{submitButton}, FlowLayout.RIGHT);
        // The two labels entries serve as BorderLayout constraints: labels[1] places the button
        // row and labels[0] places the editor.
        getContent().add(buttonsPanel, labels[1]);
        getContent().add(form, labels[0]);
        // packed is cleared and the size is fixed at 500 by 450 pixels instead.
        packed = false;
        setSize(preferredSize);
    }

    public ActionContext getActionContext() {
        return form.getActionContext();
    }

    @Override
    protected void onOKAction() {
        if (form.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Returns one name per property in the same order; an empty properties array yields an empty
     * names array.
     */
    private String[] getPropertyNames(ObjectProperty[] properties) {
        String[] names = new String[properties.length];
        for (int i = 0; i < names.length; i++)
            names[i] = properties[i].getName();
        return names;
    }

    /**
     * Static accessor that lets other classes in this package reach the dialog's submit action.
     */
    static InsertTextAction getSubmitAction(ActionPropertiesDialog dialog) {
        return dialog.submitAction;
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x64);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x74); break;
                case 1: chars[i] = (char)(chars[i]^0x06); break;
                case 2: chars[i] = (char)(chars[i]^0x1F); break;
                case 3: chars[i] = (char)(chars[i]^0x04); break;
                default: chars[i] = (char)(chars[i]^0x64); break;
            }
        return new String(chars).intern();
    }

}
