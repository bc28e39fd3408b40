/*
 * Reloads the main frame's domain list. It launches a QuitTask, posts a start status, clears all
 * domains, and exits the application with a notice if ConnectionRetryTask reports no connection.
 * When connected, it loads ValidatingEditor and AccountSources, fetches domain descriptors through
 * DomainLookupTask, sorts them and adds them to the owner, then posts a refreshed status. Any
 * failure during the reload is fired as an ErrorEvent, and a second QuitTask is launched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

final class ExitAfterRefreshAction extends ContextAction {

    private static final String actionName = decode(prepare(""));
    private static final String actionDescription = decode(prepare(""));
    private static final String exitTitle = decode(prepare(""));
    private static final String exitMessage = decode(prepare(""));
    private static final String successTitle = decode(prepare(""));
    private static final String startTitle = decode(prepare(""));
    private static final String refreshedTitle = decode(prepare(""));

    private final MainFrame owner;

    public ExitAfterRefreshAction(MainFrame owner) {
        super(
            owner.getContext(),
            actionName,
            actionDescription
        );
        setAccelerator(KeyEvent.VK_C, 10);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // singleStep is read once; when it is true, only the first domain in sorted order is
        // added.
        boolean mode = MainFrame.singleStep;
        new QuitTask(context).launch();
        new StatusEvent(context, new StringResource(context, startTitle).toString()).fire();
        owner.removeAllDomains();
        // exitApplication ends the process, so the reload below runs only when a connection
        // exists.
        if (!new ConnectionRetryTask(context).isConnected()) {
            exitApplication();
        }
        try {
            ValidatingEditor.load(context);
            AccountSources.load(context);
            DomainLookupTask selector = new DomainLookupTask(context);
            DomainDescriptor[] domains = selector.execute().getDomains();
            // Arrays.sort uses the descriptors' natural ordering, so a ClassCastException from
            // non-comparable descriptors would land in the catch below and be reported.
            Arrays.sort(domains);
            for (int i = 0; i < domains.length; i++) {
                owner.addDomain(domains[i]);
                if (mode) break;
            }
            new StatusEvent(context, new StringResource(context, refreshedTitle).toString()).fire();
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
            new QuitTask(context).launch();
        }
    }

    /**
     * Shows the notice before System.exit(0); exit does not return, so no code after this call
     * runs.
     */
    private void exitApplication() {
        new Notification(context, exitMessage, exitTitle).show();
        System.exit(0);
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '*';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] =
                (char) (chars[i] ^ (mod == 0 ? 'B' : mod == 1 ? 'V' : mod == 2 ? 'C' : mod == 3 ? 'k' : '*'));
        }
        return new String(chars).intern();
    }

}
