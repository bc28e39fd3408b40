/*
 * ManagerConnectTask connects to the manager as a LongTask. It first asks for login details when
 * no stored password passes StringTools.isValidString, then tries ConnectCallback in a loop. After
 * each failure the user is asked whether to retry and is then shown the settings dialog. Edited
 * host, port and password are written to the ManagerConfiguration and published through
 * ConfigurationChangeEvent before the next attempt.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigCallback;
import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.client.ConnectCallback;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ManagerConnectTask
        extends LongTask {

    private static final String title;
    private static final String settingsDialogTitle;
    private static final String loginDialogTitle;
    private static final String retryPrompt;
    private static final String connectingTitle;
    private final EventContext eventContext;

    public ManagerConnectTask(EventContext context) {
        super(new StringResource(context, connectingTitle).toString(), true);
        this.eventContext = context;
    }

    /**
     * Calls start and then reports success only when the inherited error field is null.
     */
    public boolean runSuccessfully() {
        start();
        return (error == null);
    }

    protected void work() throws Exception {
        if (isPasswordMissing()) {
            // A cancelled login aborts the task with a plain Exception before any connect attempt
            // is made.
            if (!editSettings(true)) {
                throw new Exception();
            }
        }

        // The loop ends only on a successful connect or when the caught HandleException is
        // rethrown.
        while (true) {
            try {
                new ConnectCallback(eventContext).execute();
                return;
            } catch (HandleException e) {
                // Because || short-circuits, the settings dialog opens only after the user
                // confirms a retry; declining either step rethrows the original failure.
                if (!confirmRetry() || !editSettings(false)) {
                    throw e;
                }
            }
        }

    }

    private boolean isPasswordMissing() {
        String password = new ConfigCallback(eventContext).execute().getConfiguration().getPassword();
        return !StringTools.isValidString(password);
    }

    private boolean confirmRetry() {
        Confirmation confirmation = new Confirmation(eventContext, retryPrompt, title, 0, 0);
        return confirmation.show();
    }

    /**
     * forceLogin selects the dialog title and is passed to ServerLoginPanel; the method returns
     * false on cancel without touching the configuration.
     */
    private boolean editSettings(boolean forceLogin) {
        ConfigCallback config = new ConfigCallback(eventContext).execute();
        ManagerConfiguration mgrConfig = config.getConfiguration();
        ServerLoginPanel loginPanel = new ServerLoginPanel(
                eventContext,
                mgrConfig.getHost(),
                mgrConfig.getPort(),
                mgrConfig.getPassword(),
                forceLogin
        );
        String dialogTitle = new StringResource(eventContext,
                (forceLogin ? loginDialogTitle : settingsDialogTitle)).toString();
        StandardDialog dialog = new StandardDialog(
                null,
                dialogTitle,
                loginPanel,
                eventContext
        );
        // showDialog returns true when the dialog was cancelled, so true here means abort.
        if (showDialog(dialog)) {
            return false;
        }

        mgrConfig.setHost(loginPanel.getHost());
        mgrConfig.setPort(loginPanel.getPort());
        mgrConfig.setPassword(loginPanel.getPassword());
        // The change event publishes the edited configuration together with the current settings,
        // so the next ConnectCallback attempt can use the new values.
        new ConfigurationChangeEvent(
                eventContext,
                mgrConfig, config.getSettings()
        ).execute();
        return true;
    }

    private boolean showDialog(StandardDialog dlg) {
        dlg.setVisible(true);
        dlg.dispose();
        // The cancel state is read after dispose, which this code relies on still being available.
        return dlg.isCanceled();
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = '\f';
                    break;
                case 1:
                    key = '|';
                    break;
                case 2:
                    key = '%';
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = 'S';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'S';
        }
        return chars;
    }

    static {
        title = xorDecode(toXorChars(""));
        settingsDialogTitle = xorDecode(toXorChars(""));
        loginDialogTitle = xorDecode(toXorChars(""));
        retryPrompt = xorDecode(toXorChars(""));
        connectingTitle = xorDecode(toXorChars(""));
    }
}
