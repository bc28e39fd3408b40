/*
 * Adds an account template for one named account through a dialog. actionPerformed gathers the
 * account's logins and groups from AccountUtils, the certificate and public-key aliases from
 * AccountSources, and the resource descriptors returned by a ResourcesEvent, and hands them to a
 * Target panel inside a StandardDialog. An accepted template is passed to a CreateAccountTask run
 * by a TaskPerformer. It is then added to the shared AccountTemplateTableModel, and the model's
 * full template list is sent out in an AccountTemplatesEvent. Failures are reported as ErrorEvents
 * instead of propagating to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.CreateAccountTask;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TaskPerformer;

import com.elrorio.inet.vfs.AccountTemplate;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddAccountAction extends ContextAction {

    /**
     * Shared table model that holds the account's templates; it is checked for duplicates and
     * updated after each successful creation.
     */
    private final AccountTemplateTableModel handler;
    private final String accountName;

    /**
     * Text constants built once at class load by decodeString. Indexes 2 and 3 go to the
     * ContextAction constructor, 1 and 0 are resolved through StringResource as the dialog and
     * task titles, and 4 and 5 feed the duplicate notification.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    public AddAccountAction(EventContext context,
                            String accountName,
                            AccountTemplateTableModel handler) {
        // Both arguments are checked with Assert.notNull before being stored, and the action keeps
        // them for its whole lifetime.
        super(context, strings[3], strings[2]);
        Assert.notNull(handler);
        this.handler = handler;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public void actionPerformed(ActionEvent event) {
        boolean abortFlag = AccountUtils.abortFlag;
        try {
            // All four lookups run before the dialog is built; a failure in any of them goes to
            // the outer handler and ends the action without showing the dialog.
            String[] logins = AccountUtils.getAccountLogins(accountName, context);
            Group[] groups = AccountUtils.getGroups(accountName, context);
            AccountSources sources = AccountSources.load(context);
            // The ResourcesEvent is dispatched for this account, and the descriptors are read from
            // the object that dispatch returns.
            ResourceDescriptor[] descriptors = new ResourcesEvent(context, accountName).dispatch().getDescriptors();
            Target dialogPanel =
                    new Target(context,
                            logins,
                            groups,
                            collectAliases(sources),
                            descriptors);
            // A null owner is passed, so the dialog is not tied to a parent window.
            StandardDialog dialog = new StandardDialog(null,
                    new StringResource(context, strings[1]).toString(), dialogPanel, context);
            // the dialog is shown again until it is cancelled or the template is stored
            while (!showDialog(dialog)) {
                // Errors in a single attempt are caught here, so the loop reopens the dialog and
                // the user can retry; only errors thrown before the loop reach the outer handler.
                try {
                    AccountTemplate template = dialogPanel.getAccountTemplate();
                    // A template the model already holds triggers a notification naming it; the
                    // loop then goes back to the dialog unless abortFlag was set when the action
                    // started.
                    if (handler.containsTemplate(template)) {
                        showNotification(template);
                        if(!abortFlag) {
                            continue;
                        }
                    }
                    // The task runs before the model is touched, so if it throws, the model and
                    // listeners stay unchanged and the dialog reopens.
                    runCreateTask(template);
                    handler.addTemplate(template);
                    // The event carries the list read after the addition, so listeners see the new
                    // template.
                    new AccountTemplatesEvent(context, accountName, handler.getTemplates()).dispatch();
                    return;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Wraps one CreateAccountTask for this account in a TaskPerformer titled from strings[0]; an
     * ExecutionException from start reaches the retry handler in actionPerformed.
     */
    private void runCreateTask(AccountTemplate template)
            throws TaskPerformer.ExecutionException {
        TaskPerformer performer =
                new TaskPerformer(new StringResource(context, strings[0]).toString(),
                        true, new AbstractTask[] {new CreateAccountTask(context, accountName, template)});
        performer.start();
    }

    /**
     * Returns true when the user cancelled. dispose only frees the window's native resources, so
     * the same dialog and panel can be shown again on the next loop pass.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();

    }

    private void showNotification(AccountTemplate template) {
        new Notification(context, strings[5], strings[4]).show(template.getName());
    }

    /**
     * Puts the certificate aliases first, followed by the public-key aliases; an alias present in
     * both maps appears twice, so ["a"] and ["b","a"] yield ["a","b","a"].
     */
    private String[] collectAliases(AccountSources sources) {
        List list = new ArrayList(Arrays.asList(sources.getCertificateMap().getAliases()));
        list.addAll(Arrays.asList(sources.getPublicKeyMap().getAliases()));
        return (String[]) list.toArray(new String[list.size()]);
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        // Only a one-character input is changed here, by XOR with 32, before decodeString applies
        // its own keys.
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 32;
        return c;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5. Positions 0 to 4 use 48,
     * 111, 88, 91 and 32, so index 7 uses 7 % 5 = 2, key 88. The result is interned, so equal
     * constants share one String.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 48;
                    break;
                case 1:
                    b = 111;
                    break;
                case 2:
                    b = 88;
                    break;
                case 3:
                    b = 91;
                    break;
                default:
                    b = 32;
            }
            c[i] = (char) (c[i] ^ b);
        }
        return new String(c).intern();
    }

}
