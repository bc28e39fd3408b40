/*
 * Fetches the directory monitors configured for one named owner. execute clears the previous
 * result, opens a session, registers the GetDirectoryMonitorsMsg and DirectoryMonitorsMsg
 * assemblers, sends the request for ownerName and keeps the monitors from the reply. The reply
 * class is loaded by name on first need and then cached in directoryMonitorsMsgClass. getMonitors2
 * returns null until a run completes without throwing.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DirectoryMonitorsTask extends ManagerRequestTask {
    
    /**
     * With stopAfterFirst true only index 0, the request assembler, is registered, so this order
     * matters.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetDirectoryMonitorsMsg.Assembler(),
	new DirectoryMonitorsMsg.Assembler(),
    };
    
    private final String ownerName;

    private DirectoryMonitor[] monitors;

    public DirectoryMonitorsTask(EventContext eventContext, String ownerName) {
	super(eventContext);
	// Rejected here so a null owner fails at construction instead of inside execute.
	Assert.notNull(ownerName);
	this.ownerName = ownerName;
    }
        
    public DirectoryMonitor[] getMonitors2() {
	return monitors;
    }

    protected void execute() throws Exception {
	// Cleared first so a failed run leaves null instead of monitors from an earlier call.
	monitors = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// A reply of any other exact class, including an ErrorMsg, is turned into an exception by
	// checkResponse.
	DirectoryMonitorsMsg response = (DirectoryMonitorsMsg)sendRequestAs(
		GetDirectoryMonitorsMsg.createOutgoing(session, ownerName), directoryMonitorsMsgClass == null ? (directoryMonitorsMsgClass = loadDirectoryMonitorsMsgClass(directoryMonitorsMsgClassName)) : directoryMonitorsMsgClass);
	monitors = response.getMonitors();
    }

    static Class directoryMonitorsMsgClass;

    private static final String directoryMonitorsMsgClassName;
    /**
     * A ClassNotFoundException is chained into a NoClassDefFoundError, which rethrow passes on
     * without a throws clause.
     */
    static Class loadDirectoryMonitorsMsgClass(String className) {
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
directoryMonitorsMsgClassName = decodeString(toCharsForDecoding(""));
}


/**
 * Only a one-char input changes here (XOR 0x51); combined with decodeString's 0x4e at offset 0, c
 * becomes c ^ 0x1f.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x51;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// For example, offset 8 gives 8 % 5 = 3 and is XORed with 0x62.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x51;
						break;

					case 0: // '\0'
						d[offset] ^= 0x4e;
						break;

					case 1: // '\001'
						d[offset] ^= 0x3d;
						break;

					case 3: // '\003'
						d[offset] ^= 0x62;
						break;

					case 2: // '\002'
						d[offset] ^= 0x38;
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
