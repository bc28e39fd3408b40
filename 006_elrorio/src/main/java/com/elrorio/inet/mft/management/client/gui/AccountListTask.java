/*
 * Wraps a GetAccountsTask, built with the given string, in a ManagementLongTask whose title comes
 * from a StringResource lookup. It then exposes the accounts and the quota map that the task
 * collected. Callers run execute first and read the getters afterwards, because the getters only
 * read results that the wrapped operation holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.Map;

final class AccountListTask extends ManagementLongTask
{

    /**
     * Resource key, set once in the static block and resolved through StringResource in the
     * constructor.
     */
    private static final String ACCOUNTS_TITLE;

    public AccountListTask(EventContext context, String s)
    {
        super(context, new StringResource(context, ACCOUNTS_TITLE).toString(), new GetAccountsTask(context, s));
    }


    public Account[] getAccounts()
    {
        // The cast holds because the only constructor always passes a GetAccountsTask as the
        // operation.
        return ((GetAccountsTask)operation).getAccounts();
    }


    public Map getAccountMap()
    {
        // Despite the method name, this returns the task's quota map.
        return ((GetAccountsTask)operation).getQuotas();
    }

    public AccountListTask execute() throws Throwable
    {
        // Runs the operation and then checks its outcome, so a call chain such as new
        // AccountListTask(ctx, s).execute().getAccounts() reads results only after that check.
        start();
        assertSuccess();
        return this;
    }

    static 
    {
        ACCOUNTS_TITLE = xorToString(xorBytes(""));
    }

    private static char[] xorBytes(String s) {
        char[] bytes = s.toCharArray();
        // A single-character input is XORed with 61 here and again with 97 in xorToString, since
        // index 0 picks key 97.
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 61);
        return bytes;
    }

    private static String xorToString(char[] bytes) {
        // Each char is XORed with a key chosen by its index mod 5 (97, 80, 98, 57, else 61). For
        // example, index 7 gives 7 % 5 = 2, so key 98; the result is interned.
        char[] xorBytes = new char[bytes.length];
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 61;
            switch(i%5) {
                case 0: b = 97; break;
                case 1: b = 80; break;
                case 2: b = 98; break;
                case 3: b = 57; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }


}
