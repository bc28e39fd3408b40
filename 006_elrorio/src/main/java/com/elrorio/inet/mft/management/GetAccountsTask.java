/*
 * Fetches the accounts and a quotas map for one name from the management server. execute opens a
 * new session, registers the request and reply assemblers, sends a request built from the name and
 * waits for a reply of the expected class. The accounts and quotas are then read from that reply.
 * Both getters return null until a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public final class GetAccountsTask extends ManagerTask {

    /**
     * Static and shared; both assemblers are registered on every session that execute opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new com.elrorio.inet.mft.management.messages.GetAccountsMsg.Assembler(),
        new com.elrorio.inet.mft.management.messages.AccountsMsg.Assembler()
    };
    private final String name;
    private Account accounts[];
    private Map quotas;

    public GetAccountsTask(EventContext context, String name) {
        super(context);
        // Null is refused here because execute sends the name in the request.
        Assert.notNull(name);
        this.name = name;
    }

    public Account[] getAccounts() {
        return this.accounts;
    }

    public Map getQuotas() {
        return this.quotas;
    }

    protected void execute()
            throws Exception {
        // Both results are reset before connecting, so a failed run leaves no values from a
        // previous run.
        accounts = null;
        quotas = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetAccountsMsg getAccountsMsg = GetAccountsMsg.createOutgoing(session, name);
        // The reply class is loaded by name once and cached in responseClass. An ErrorMsg or any
        // other class makes sendAndReceive throw before the cast.
        AccountsMsg accountsMsg = (AccountsMsg)sendAndReceive(getAccountsMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        accounts = accountsMsg.getAccounts();
        quotas = accountsMsg.getQuotas();
    }

    static Class responseClass;

    /**
     * Built once at class initialization by toKeyChars followed by decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, keeping it as the
     * cause.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * XORs chars in place with a key that repeats every five positions, so indexes 1 and 6 both
     * use '('. The result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? '\003' : (i % 5 == 1 ? '(' :
                    (i % 5 == 2 ? '\035' : (i % 5 == 3 ? 'G' : '\024')));
        }

        return new String(value).intern();
    }

    /**
     * Only single-char input is altered, XORed with '\024', the key decodeXor applies at index 4.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= '\024';
        return a;
    }
}
