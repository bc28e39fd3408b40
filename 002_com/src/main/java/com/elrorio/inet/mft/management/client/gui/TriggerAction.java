/*
 * Action that runs TriggerWizard2 to create a trigger and appends it to the TriggerTableModel
 * behind a JTable. Canceling the wizard ends the action without any change. When the entered
 * trigger is already in the model, a notification naming it is shown and, unless
 * FeatureFlags.enabled is set, the wizard is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class TriggerAction extends ContextAction {
    private final JTable table;
    
    private static final String[] strings = {
            xorToString(toXorChars("")),        // 0
            xorToString(toXorChars("")),        // 1
            xorToString(toXorChars("")),          // 2
            xorToString(toXorChars(""))      // 3
    };

    public TriggerAction(EventContext context, JTable table) {
        // strings[1] is the action name and strings[0] its description.
        super(context, strings[1], strings[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        boolean flag = FeatureFlags.enabled;
        // The cast needs the table to be backed by a TriggerTableModel.
        TriggerTableModel tableModel = (TriggerTableModel)table.getModel();
        // One wizard instance is reused for every retry, so it is shown again after each dispose.
        TriggerWizard2 wizard = new TriggerWizard2(context);
        Trigger trigger;
        // Ask again while the entered trigger is already in the table.
        do {
            if (runDialog(wizard)) {
                return;
            }
            trigger = wizard.buildTrigger();
            if (!tableModel.containsTrigger(trigger)) {
                break;
            }
            new Notification(context, strings[3], strings[2], 0).show(trigger.getName());
        } while (!flag);
        tableModel.addTrigger(trigger);
    }

    /**
     * Returns true when the user canceled; setVisible(true) returns only after the wizard closes,
     * assuming the wizard is modal.
     */
    private boolean runDialog(TriggerWizard2 wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }
    
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        int i = 0, len;
        if ((len = bytes.length) == 1) {
            bytes[i] ^= 0x4C;
        }
        return bytes;
    }
    
    // Unmasks the string constants with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        int i = 0, len;
        for (; i < (len = chars.length); i++) {
            // For example, index 9 gives 9 % 5 = 4 and is XORed with 0x4C.
            chars[i] ^= (i % 5) == 0 ? 0x3E : (i % 5) == 1 ? 0xD : (i % 5) == 2 ? 0x1B : (i % 5) == 3 ? 0x5E : 0x4C;
        }
        return new String(chars).intern();
    }
}
