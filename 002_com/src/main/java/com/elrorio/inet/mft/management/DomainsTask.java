/*
 * Retrieves the list of domain descriptors from the management server. execute clears the previous
 * array, opens a session, registers the GetDomainsMsg and DomainsMsg assemblers and sends a
 * request with no parameters. It then keeps the descriptors from the reply. The reply class is
 * resolved by name once and cached in domainsMsgClass. getDomains returns null before a run and
 * after a run that threw.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.util.event.EventContext;

public final class DomainsTask extends ManagerRequestTask {

    /**
     * The request assembler comes first, since stopAfterFirst registers index 0 only.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetDomainsMsg.Assembler(),
	new DomainsMsg.Assembler(),
    };
    
    private DomainDescriptor[] domains;

    public DomainsTask(EventContext eventContext) {
	super(eventContext);
    }
    
    public DomainDescriptor[] getDomains() {
	return domains;
    }

    protected void execute() throws Exception {
	// Reset before any network step, so an exception leaves null rather than stale domains.
	domains = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// The cast is reached only after checkResponse has confirmed the reply's exact class.
	DomainsMsg response = (DomainsMsg)sendRequestAs(
		GetDomainsMsg.createOutgoing(session), domainsMsgClass == null ? (domainsMsgClass = loadDomainsMsgClass(domainsMsgClassName)) : domainsMsgClass);
	domains = response.getDescriptors();
    }
    
    static Class domainsMsgClass;
    private static final String domainsMsgClassName;
    /**
     * ClassNotFoundException becomes the cause of a NoClassDefFoundError, which is then thrown
     * unchecked through rethrow.
     */
    static Class loadDomainsMsgClass(String className) {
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
domainsMsgClassName = decodeString(toCharsForDecoding(""));
}


/**
 * A one-char input is XORed with 0x41 here; decodeString then applies 0x1a at offset 0, so c ends
 * as c ^ 0x5b.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x41;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// offset % 5 picks the XOR value; offsets 4, 9 and so on use the default 0x41.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x41;
						break;

					case 0: // '\0'
						d[offset] ^= 0x1a;
						break;

					case 1: // '\001'
						d[offset] ^= 0x2f;
						break;

					case 3: // '\003'
						d[offset] ^= 0x74;
						break;

					case 2: // '\002'
						d[offset] ^= 0x53;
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
