/*
 * Action that opens a TriggerWizard2, builds a trigger from it and adds it to the table's
 * TriggerTableModel. If the model already contains the built trigger, an error notification naming
 * it is shown; while ControlFlags.flag is 0 the same wizard is then shown again. Cancelling the
 * wizard at any point returns without adding anything.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

final class TriggerAction extends ContextAction
{
    private final JTable table;

    public TriggerAction(EventContext context, JTable table)
    {
        super(context, triggerActionName, triggerActionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Read once per action, so changing the flag while the wizard is open does not affect this
        // loop.
        int mode = ControlFlags.flag;
        // The table model must be a TriggerTableModel, or this cast throws ClassCastException.
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        TriggerWizard2 wizard = new TriggerWizard2(context);
        Trigger trigger;
        do {
            // showDialog returns true when the user cancelled, so nothing is built or added.
            if (showDialog(wizard))
            {
                return;
            }
            trigger = wizard.buildTrigger();
            // A trigger the model does not yet contain leaves the loop and is added below.
            if (!model.containsTrigger(trigger)) {
                break;
            }
            Notification notification = new Notification(context, triggerErrorTitle, duplicateTriggerErrorMessage, JOptionPane.ERROR_MESSAGE);
            notification.show(trigger.getName());
        } while (mode == 0);
        model.addTrigger(trigger);
    }


    /**
     * Shows the wizard, disposes it once setVisible returns, then reports whether it was
     * cancelled.
     */
    private boolean showDialog(TriggerWizard2 wizard)
    {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private static final String triggerErrorTitle;
    private static final String triggerActionDescription;
    private static final String duplicateTriggerErrorMessage;
    private static final String triggerActionName;

    static {
        // Entries 0 to 3 become description, name, error title and duplicate message in that
        // order; the constructor relies on the name and description.
        String[] strings = new String[4];
        strings[0] = toXorChars(decodeString(""));
        strings[1] = toXorChars(decodeString(""));
        strings[2] = toXorChars(decodeString(""));
        strings[3] = toXorChars(decodeString(""));
        triggerActionDescription = strings[0];
        triggerActionName = strings[1];
        triggerErrorTitle = strings[2];
        duplicateTriggerErrorMessage = strings[3];
    }

    /**
     * Turns the text into a char array, XORing it with '\f' only when it is exactly one character
     * long.
     */
    private static char[] decodeString(String text){
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\f';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-mask cycle chosen by offset % 5, then interns the
     * result.
     */
    private static String toXorChars(char[] chars){
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0: mask = 41;
                    break;
                case 1: mask = 43;
                    break;
                case 2: mask = 82;
                    break;
                case 3: mask = 49;
                    break;
                default: mask = 12;
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }
}
