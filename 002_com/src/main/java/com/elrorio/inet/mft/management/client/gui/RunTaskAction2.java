/*
 * Drops a provider from a manager as a task and then refreshes the owning PasswordPolicyPanel2.
 * The manager and provider names are read from the owner when the action runs, and the task runs
 * through a TaskPerformer whose title comes from a string resource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DropProviderTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class RunTaskAction2 extends ContextAction {

    private final PasswordPolicyPanel2 owner;

    public RunTaskAction2(EventContext context, PasswordPolicyPanel2 owner) {
        // strings[1] and strings[2] are passed as the action's title and description, and
        // strings[0] is used for the task title.
        super(context, strings[1], strings[2]);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            String title = new StringResource(context, strings[0]).toString();
            AbstractTask dropProvider = new DropProviderTask(context, owner.getManagerName(), owner.getProviderName());
            new TaskPerformer(title, true, new AbstractTask[] { dropProvider }).start();
            // The refresh is reached only when starting the task does not throw. Any failure skips
            // it and is reported through an ErrorEvent instead.
            owner.refresh();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private static final String[] strings;

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x2a;
      }
      return s;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
      int[] xor = {123, 92, 91, 85, 42};
      for (int i = 0; i < s.length; i++) {
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }

    static {
      strings = new String[] {xorToString(toXorChars("")),
              xorToString(toXorChars("")),
              xorToString(toXorChars(""))};
    }
}
