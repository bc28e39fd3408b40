/*
 * Runs a connection attempt as a long task and keeps asking the user for host, port and password
 * until a connect succeeds or the user gives up. work first asks for settings when no password is
 * stored. It then loops, and each failed ConnectRequestEvent leads to a retry confirmation and a
 * settings dialog. Entered settings are written back through a ConfigurationChangeEvent before the
 * next attempt. The current configuration is read fresh through a ConfigurationRequestEvent each
 * time.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.client.ConfigurationRequestEvent;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class ConnectionRetryTask extends LongTask {

    private final EventContext context;

    public ConnectionRetryTask(EventContext context) {
        super(new StringResource(context, connectTitle).toString(), true);
        this.context = context;
    }

    /**
     * Treats the connection as made when the inherited error is still null after start returns.
     */
    public boolean isConnected() {
        start();
        return error == null;
    }

    protected void work() throws Exception {
        if (hasNoPassword()) {
            // Cancelling this first prompt ends work with a plain Exception before any connect
            // attempt.
            if (!promptConnectionSettings(true)) throw new Exception();
        }

        while(true) {
            try {
                new ConnectRequestEvent(context).dispatch();
                return;
            } catch (HandleException e) {
                // Declining the retry skips the settings dialog because of short-circuit
                // evaluation. Declining either one rethrows the last HandleException and ends the
                // loop.
                if (!confirmRetry() || !promptConnectionSettings(false)) {
                    throw e;
                }
            }
        }
    }

    private boolean hasNoPassword() {
        // A stored password that fails StringTools.isValidString counts as no password.
        return !StringTools.isValidString(new ConfigurationRequestEvent(context).dispatch().getConfiguration().getPassword());
    }

    private boolean confirmRetry() {
        return new Confirmation(context, retryConfirmText, retryMessage, 0, 0).show();
    }

    private boolean promptConnectionSettings(boolean anonymousConnect) {
        // The panel's values are copied onto this configuration object. The change event then
        // carries it together with the settings from this same request.
        final ConfigurationRequestEvent event = new ConfigurationRequestEvent(context).dispatch();
        final ManagerConfiguration config = event.getConfiguration();
        final ConnectionSettingsPanel panel = new ConnectionSettingsPanel(context, config.getHost(),
                config.getPort(), config.getPassword(), anonymousConnect);
        final String titleText = new StringResource(context,
                anonymousConnect ? passwordPromptText : passwordErrorText).toString();
        if (isDialogCancelled(new StandardDialog(null, titleText, panel, context))) {
            return false;
        }
        config.setHost(panel.getHost());
        config.setPort(panel.getPort());
        config.setPassword(panel.getPassword());
        new ConfigurationChangeEvent(context, config, event.getSettings()).dispatch();

        return true;
    }

    private boolean isDialogCancelled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The canceled flag is read from the dialog object after dispose.
        return dialog.isCanceled();
    }

    private static final String connectTitle;
    private static final String passwordPromptText;
    private static final String passwordErrorText;
    private static final String retryConfirmText;
    private static final String retryMessage = fromXorChars(toXorChars(""));

    static {
        connectTitle = fromXorChars(toXorChars(""));
        passwordPromptText = fromXorChars(toXorChars(""));
        passwordErrorText = fromXorChars(toXorChars(""));
        retryConfirmText = fromXorChars(toXorChars(""));
    }

    private static char[] toXorChars(String str) {
        final char[] cs = str.toCharArray();
        // Only one-character strings get this extra xor with 51 before fromXorChars runs.
        if (cs.length == 1)    // no pattern: change the character a bit
            cs[0] ^= 51;
        return cs;
    }

    private static String fromXorChars(char[] carray) {
        int i;
        int len;
        char xor = 0;
        for (i = 0, len = carray.length; i < len; i++) {
            // Each character is xored with the key for its index modulo 5. For example, index 6
            // gives 6 % 5 = 1, so its key is 74.
            switch (i % 5) {
                case 0:  xor = 8; break;
                case 1:  xor = 74; break;
                case 2:  xor = 109; break;
                case 3:  xor = 111; break;
                default: xor = 51; break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }
}
