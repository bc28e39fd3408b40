/*
 * Fetches the IP access rules of one named owner from the management server. execute clears the
 * previous result, opens a session, registers the request and reply assemblers, sends a
 * GetAccessRulesMsg for ownerName and stores the rules from the reply. The reply class is resolved
 * by name on first use and then reused from a static field. getRules2 returns null before any run
 * and after a run that threw.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class AccessRulesTask extends ManagerRequestTask {

    /**
     * Request assembler first: when ManagerRequestTask.stopAfterFirst is true, registerAssemblers
     * registers only index 0.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetAccessRulesMsg.Assembler(),
	new AccessRulesMsg.Assembler(),
    };
    
    private final String ownerName;

    private IPAccessRule [] rules;

    public AccessRulesTask(EventContext eventContext, String ownerName) {
	super(eventContext);
	Assert.notNull(ownerName);
	this.ownerName = ownerName;
    }
        
    public IPAccessRule[] getRules2() {
	return rules;
    }

    protected void execute() throws Exception {
	rules = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// checkResponse rejects any reply whose class is not exactly the one loaded here, so the cast
	// below cannot fail once this call returns.
	AccessRulesMsg response = (AccessRulesMsg)sendRequestAs(
		GetAccessRulesMsg.createOutgoing(session, ownerName), accessRulesMsgClass == null ? (accessRulesMsgClass = loadAccessRulesMsgClass(accessRulesMsgClassName)) : accessRulesMsgClass);
	rules = response.getRules();
    }
    
    static Class accessRulesMsgClass;
    
    private static final String accessRulesMsgClassName;
    /**
     * A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException as its
     * cause. The outer catch passes every throwable through rethrow, so no throws clause is
     * needed.
     */
    static Class loadAccessRulesMsgClass(String className) {
try {
    try {
        return Class.forName(className);
    }
    catch(ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError().initCause(cnfe);
    }
} catch(Throwable ex) {
        throw rethrow(ex);
}
}
static {
accessRulesMsgClassName = decodeString(toCharsForDecoding(""));	
}


/**
 * Only a one-char input is altered: it is XORed with 0x53, and decodeString then XORs offset 0
 * with 0x37, so a lone char c ends as c ^ 0x64.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x53;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// The XOR value comes from offset % 5, with offset 4 taking the default 0x53;
				// offset 7 gives 7 % 5 = 2, so it uses 66.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x53;
						break;

					case 0: // '\0'
						d[offset] ^= 0x37;
						break;

					case 1: // '\001'
						d[offset] ^= 0x1f;
						break;

					case 3: // '\003'
						d[offset] ^= 0xb;
						break;

					case 2: // '\002'
						d[offset] ^= 66;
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
