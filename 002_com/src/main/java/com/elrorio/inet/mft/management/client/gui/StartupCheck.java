/*
 * Decides at construction whether work for the named service may go ahead. If a status request
 * reports the service running, the user is asked to confirm. On yes, the check is marked ready, an
 * event binding request and a ServiceActionRunner are invoked, and it is marked started. If the
 * service is not running, it is only marked ready. A declined prompt leaves both flags false.
 * runIfStarted later fires a ServiceStopAction only for a check that reached started.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class StartupCheck {

    private static final String title = unscramble(scrambleChars(""));
    private static final String message = unscramble(scrambleChars(""));

    private final EventContext context;
    private final String name;

    private boolean ready;
    private boolean started;

    public StartupCheck(EventContext context, String name) throws Throwable {
        this.context = context;
        this.name = name;
        if (isServiceRunning()) {
            if (confirmStart()) {
                ready = true;
                startServices();
                // started is set only after startServices returns, so runIfStarted stops only what
                // this check actually began.
                started = true;
            }
        } else {
            ready = true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void runIfStarted() {
        if (started) {
            // The stop action is run directly with a null event rather than through a UI control.
            new ServiceStopAction(context, name).actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        return new ServiceRequest(context, name).execute15().getStatistics().isRunning();
    }

    private boolean confirmStart() {
        // The two integer arguments are passed through to Confirmation unchanged, and show's
        // boolean result decides whether services are started.
        return new Confirmation(context, title, message, 2, 2).show();
    }

    private void startServices() throws Throwable {
        // The event binding request is made before the service action runner is invoked.
        new EventBindingRequest(context, name).execute18();
        new ServiceActionRunner(context, name).actionPerformed(null);
    }
    
    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] scrambleChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'G');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String unscramble(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 17; break;
                case 1: val = '0'; break;
                case 2: val = 4; break;
                case 3: val = 8; break;
                default: val = 'G';
            }
            // The key value is chosen by i % 5, so index 4 uses the same value as the
            // single-character XOR in scrambleChars.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
