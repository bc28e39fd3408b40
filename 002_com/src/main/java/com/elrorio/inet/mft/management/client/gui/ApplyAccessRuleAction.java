/*
 * When triggered, this context action checks whether the manager configuration contains a class
 * that is loaded by name. If it does, the action sends the access rules held by a DisplaySettings
 * source to that source's target through an IpAccessRuleTask, then reloads the source. If the
 * check is denied, a notification carrying the license type is shown and the task does not run.
 * Any Throwable raised on the way, including from the check or from loading the class, is fired as
 * an ErrorEvent on the context. The label texts and the class name are built once, when the class
 * loads, by the decoding helpers at the bottom.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ApplyAccessRuleAction extends ContextAction {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String[] labels = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };
    /**
     * Supplies both the rules and the target they are sent to, and is reloaded after a successful
     * send. It is never null after construction.
     */
    private final DisplaySettings ruleSource;
    /**
     * Filled lazily by checkPermission and reused on later calls. It stays null until a load
     * succeeds.
     */
    static Class cachedClass;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param context    EventContext implementation
     * @param ruleSource DisplaySettings
     */
    public ApplyAccessRuleAction(EventContext context, DisplaySettings ruleSource) {
        // Passes labels[2] and then labels[1] to ContextAction, in that order.
        super(context, labels[2], labels[1]);

        // Fails fast at construction, so actionPerformed can use ruleSource without null checks.
        Assert.notNull(ruleSource);
        this.ruleSource = ruleSource;
    }

    //--------------------------------------------------------------------
    // ContextAction super methods
    //--------------------------------------------------------------------

    /**
     * Processes action.
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        try {
            // A denied check has already shown its notification, so a silent return is the
            // expected outcome here, not an error.
            if (!checkPermission()) {
                return;
            }

            IPAccessRule[] rules = ruleSource.getRules();
            // The rules are read before the task is built, so the task sends exactly this
            // snapshot. Reload runs only if execute2 returns without throwing.
            new IpAccessRuleTask(context, ruleSource.getTarget(), rules).execute2();
            ruleSource.reload();
        } catch (Throwable throwable) {
            // Catching Throwable also covers the NoClassDefFoundError raised by loadClass, besides
            // any task failure.
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    //--------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------

    /**
     * Checks permission for a command.
     */
    private boolean checkPermission() throws Throwable {
        ManagerConfigurationSet cfg = ManagerConfigurationSet.getInstance(context);
        // On the first call cachedClass is null, so labels[0] is loaded and stored, and later
        // calls reuse it. If loading fails, the field stays null, the error goes up to
        // actionPerformed, and the next call tries again.
        if (!cfg.containsClass(cachedClass == null ? (cachedClass = loadClass(labels[0])) : cachedClass)) {
            showNotification(cfg.getLicense().getType());
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------
    // Notification
    //--------------------------------------------------------------------

    private void showNotification(String license) {
        // The license type string is the argument that show receives.
        new Notification(context, labels[4], labels[3], 0).show(license);
    }

    //--------------------------------------------------------------------
    // Utility methods
    //--------------------------------------------------------------------

    static Class loadClass(String cls) {
       try {
          return Class.forName(cls);
       } catch (ClassNotFoundException cnfe) {
          // Wraps the checked ClassNotFoundException in an unchecked error that keeps the original
          // as its cause. Callers need no throws clause and can still see why loading failed.
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
       }
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding. Inputs of any other length pass
        // through untouched.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys, chosen by its index modulo 5. For example,
     * index 7 takes the key from case 2. The array is changed in place, and the result is interned
     * so equal labels share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
