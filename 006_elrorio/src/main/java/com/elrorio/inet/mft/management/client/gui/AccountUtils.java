/*
 * Static helpers that dispatch AccountsEvent and GroupEvent on an event context and unwrap the
 * results handlers attach. getAccountLogins also filters the accounts it gets back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountUtils
{

    public static String[] getAccountLogins(String authMethod, EventContext context)
    {
        boolean singleStep = abortFlag;
        Account accounts[] = (new AccountsEvent(context, authMethod)).dispatch().getAccounts();
        List names = new LinkedList();
        for(int i = 0; i < accounts.length;)
        {
            Account account = accounts[i];
            // An account contributes its login only when getAdministration is non-null; other
            // accounts are skipped.
            if(account.getAdministration() != null)
                names.add(account.getLogin());
            i++;
            // If abortFlag was true on entry, the loop stops after the first account, so at most
            // one login is returned.
            if(singleStep)
                break;
        }

        return (String[])names.toArray(new String[names.size()]);
    }

    public static Group[] getGroups(String protocol, EventContext context)
    {
        return (new GroupEvent(context, protocol)).dispatch().getGroups();
    }

    private AccountUtils()
    {
    }

    public static boolean abortFlag;
}
