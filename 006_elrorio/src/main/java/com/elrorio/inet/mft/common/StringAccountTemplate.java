/*
 * Creates an Account from the domain template with the stored name. createAccount fetches the
 * template with an AccountTemplateQuery, copies its resources with local folders rebuilt around
 * filtered real paths, and then copies the template's settings and quotas onto the account.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

/**
 * The account template an authentication service names (its descriptor's accountTemplate): a new account
 * takes the domain's template of that name, with its local folders passed through the filter.
 */
public class StringAccountTemplate implements AccountTemplate {

    /**
     * Name of the domain template to look up; the constructor checks it with Assert.isValidString
     * before storing it.
     */
    private final String template;

    public StringAccountTemplate(String template) {
        Assert.isValidString(template);
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public Account createAccount(EventContext context, String login, String password, StringFilter filter)
            throws Exception {
        com.elrorio.inet.vfs.AccountTemplate t = new AccountTemplateQuery(context, template).fire().getTemplate();
        VirtualFileDescriptor[] resources = t.getResources();
        // This is a new array, so replacing local entries never alters the template's own list,
        // while non-local descriptors are shared by reference. Example: resources [local L, other
        // O] give own [copy of L with filter.apply(L's real path), O].
        VirtualFileDescriptor[] own = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            own[i] = resources[i];
            if (resources[i] instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor) resources[i];
                VirtualLocalFileDescriptor copy = new VirtualLocalFileDescriptor(local.getPath(),
                        local.getAccessPermissions(), filter.apply(local.getRealPath()), local.getCreateDirectory());
                // The descriptor constructor takes neither the secured nor the denied flag, so
                // both are copied here to keep the copy matching the template's entry.
                copy.setSecured(local.isSecured());
                copy.setDenied(local.isDenied());
                own[i] = copy;
            }
        }
        // The login is passed as both of the first two arguments; a null password throws
        // NullPointerException at toCharArray.
        Account account = new Account(login, login, password.toCharArray(), own, t.getExpirationDate());
        account.setOwner(t.getOwner());
        account.setGroupName(t.getGroupName());
        account.setEnabled(t.isEnabled());
        account.setSecured(t.isSecured());
        account.setEmailAddress(t.getEmailAddress());
        account.setPasswordChangingAllowed(t.isPasswordChangingAllowed());
        account.setEmailFileTransferAllowed(t.isEmailFileTransferAllowed());
        account.setAdministration(t.getAdministration());
        account.setUploadsQuota(t.getUploadsQuota());
        account.setDownloadsQuota(t.getDownloadsQuota());
        account.setTransfersQuota(t.getTransfersQuota());
        return account;
    }
}
