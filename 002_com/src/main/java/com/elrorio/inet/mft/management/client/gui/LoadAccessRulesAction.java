/*
 * Loads the IP access rules of the holder's target with an IpAccessRulesLoadTask, waits for the
 * result, and hands the rules to the DisplaySettings holder. Any failure is fired as an ErrorEvent
 * and no new rules are set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class LoadAccessRulesAction extends ContextAction {

    private static final String actionName = decode(prepare(""));
    private static final String actionDescription = decode(prepare(""));

    private final DisplaySettings rulesHolder;

    public LoadAccessRulesAction(EventContext context, DisplaySettings rulesHolder) {
        super(
            context,
            actionName,
            actionDescription
        );
        Assert.notNull(rulesHolder);
        this.rulesHolder = rulesHolder;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            IpAccessRulesLoadTask task = new IpAccessRulesLoadTask(context, rulesHolder.getTarget());
            // startAndWait returns only after the task completes, so getIpAccessRules reads a
            // finished result.
            IPAccessRule[] rules = task.startAndWait().getIpAccessRules();
            // setRules runs only when the load succeeded; an exception from the task skips it.
            rulesHolder.setRules(rules);
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    /**
     * A one-character input is XORed with '7' before decode runs.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '7';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        // The key repeats every five positions; for example, index 3 gives mod 3 and uses '\033'.
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] = (char) (chars[i] ^ (mod == 0 ? '@' : mod == 1 ? 't' : mod == 2 ? '^' : mod == 3 ? '\033' : '7'));
        }
        return new String(chars).intern();
    }

}
