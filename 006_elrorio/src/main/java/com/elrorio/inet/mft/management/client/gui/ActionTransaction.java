/*
 * Guards a change to a named service that may be running. Construction asks the service's
 * statistics whether it is running; if it is, a confirmation is shown and, once confirmed, the
 * service is stopped and its statistics view refreshed. Callers check begin() before making their
 * change and call finish() afterwards. finish() acts only when this transaction was the one that
 * stopped the service.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.util.event.EventContext;

public class ActionTransaction {

    private static final String confirmTitle = decode(toChars(""));
    private static final String confirmMessage = decode(toChars(""));
    private final EventContext context;
    private final String serviceName;
    /**
     * Stays false only when the service was running and the user declined the confirmation;
     * begin() reports this flag.
     */
    private boolean allowed;
    /**
     * Set only after stopService() returns without throwing, so finish() never toggles a service
     * this transaction did not stop.
     */
    private boolean stopped;

    // constructors

    public ActionTransaction(EventContext context, String serviceName) throws Throwable {
        this.context = context;
        this.serviceName = serviceName;
        if (isServiceRunning()) {
            // Returning here leaves both flags false, so begin() reports false and finish() does
            // nothing.
            if (!confirmStop()) {
                return;
            }
            allowed = true;
            stopService();
            stopped = true;
            return;
        }
        allowed = true;
    }

    // public

    public boolean begin() {
        return allowed;
    }

    public void finish() {
        if (stopped) {
            // Fires the toggle action with a null event for the same service name; reached only
            // for a service stopped in the constructor.
            new ToggleServiceAction(context, serviceName).actionPerformed(null);
        }
    }

    // private

    private boolean isServiceRunning() throws Throwable {
        return new StatisticsTask(context, serviceName).run().getStatistics().isRunning();
    }

    private boolean confirmStop() {
        return new Confirmation(
                context,
                confirmTitle,
                confirmMessage,
                2,
                2
        ).show();
    }

    private void stopService() throws Throwable {
        new SingleServiceTask(context, serviceName).execute();
        // Runs after the stop task so the shown statistics reflect the state after stopping.
        new ShowStatisticsAction(context, serviceName).actionPerformed(null);
    }

    // strings are kept XOR-encoded and decoded when the class loads
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets this extra XOR before decode applies its positional key on
        // top.
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters by position; for example, index 7 gives 7 % 5
            // = 2 and so key 31.
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared canonical instance for equal text.
        return new String(chars).intern();
    }

}
