/*
 * Fetches the accounts of one named owner, and a map of quotas, from the management server.
 * execute clears both results, opens a session, registers the GetAccountsMsg and AccountsMsg
 * assemblers, sends the request for ownerName and copies accounts and quotas out of the reply. The
 * reply class is loaded by name on first use and cached in accountsMsgClass. Both getters return
 * null before a run and after a run that threw.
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

public final class AccountsTask extends ManagerRequestTask {

    /**
     * Order matters: with stopAfterFirst set, only the request assembler at index 0 is registered.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetAccountsMsg.Assembler(),
	new AccountsMsg.Assembler(),
    };
    
    private final String ownerName;

    private Account [] accounts;
    
    private Map quotas;

    public AccountsTask(EventContext eventContext, String ownerName) {
	super(eventContext);
	Assert.notNull(ownerName);
	this.ownerName = ownerName;
    }
        
    public Account[] getAccounts() {
	return accounts;
    }

    public Map getQuotas() {
	return quotas;
    }

    protected void execute() throws Exception {
	accounts = null;
	// Both fields are cleared before any network work, so a failure anywhere below leaves neither
	// holding stale data from an earlier run.
	quotas = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// The expected class is loaded once; any reply of another exact class, including ErrorMsg,
	// makes checkResponse throw before the cast.
	AccountsMsg response = (AccountsMsg)sendRequestAs(
		GetAccountsMsg.createOutgoing(session, ownerName), accountsMsgClass == null ? (accountsMsgClass = loadAccountsMsgClass(accountsMsgClassName)) : accountsMsgClass);
	accounts = response.getAccounts();
	quotas = response.getQuotas();
    }
    
    static Class accountsMsgClass;
    private static final String accountsMsgClassName;
    /**
     * ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, and rethrow lets
     * it propagate without a throws clause.
     */
    static Class loadAccountsMsgClass(String className) {
try {
    try {
        return Class.forName(className);
    }
    catch(ClassNotFoundException cnfe) {
        throw (new NoClassDefFoundError()).initCause(cnfe);
    }
} catch(Throwable ex) {
        throw rethrow(ex);
}
}
static {
accountsMsgClassName = decodeString(toCharsForDecoding(""));
}


/**
 * A one-char input gets an extra XOR with 0x78 here; longer or empty inputs pass unchanged.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x78;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// For offsets 0 to 3 the XOR value is 0x3c, 0x19, 0x7f, 0x72; offset 4, 9 and so
				// on fall to the default 0x78.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x78;
						break;

					case 0: // '\0'
						d[offset] ^= 0x3c;
						break;

					case 1: // '\001'
						d[offset] ^= 0x19;
						break;

					case 3: // '\003'
						d[offset] ^= 0x72;
						break;

					case 2: // '\002'
						d[offset] ^= 0x7f;
						break;
					}

				return (new String(d)).intern();
			}
		}
}

// Rethrows any throwable without declaring it
@SuppressWarnings("all")
private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T)x;
	}
}
