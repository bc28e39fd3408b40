/*
 * Asks the management server for its list of database driver names and keeps the reply's array.
 * execute clears the old array, opens a session, registers the GetDBDriversMsg and DBDriversMsg
 * assemblers and sends a request that takes no parameters. The reply class is loaded by name on
 * first use and cached in dbDriversMsgClass. getDrivers2 returns null until a run succeeds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.util.event.EventContext;

public final class DBDriversTask extends ManagerRequestTask {

    /**
     * Only index 0 is registered when stopAfterFirst is true, so the request assembler comes
     * first.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetDBDriversMsg.Assembler(),
	new DBDriversMsg.Assembler(),
    };
    
    private String[] drivers;

    public DBDriversTask(EventContext eventContext) {
	super(eventContext);
    }
    
    public String[] getDrivers2() {
	return drivers;
    }

    protected void execute() throws Exception {
	// Cleared first so a run that throws leaves null rather than the previous list.
	drivers = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// checkResponse throws unless the reply's class equals the cached class exactly.
	DBDriversMsg response = (DBDriversMsg)sendRequestAs(
		GetDBDriversMsg.createOutgoing(session), dbDriversMsgClass == null ? (dbDriversMsgClass = loadDbDriversMsgClass(dbDriversMsgClassName)) : dbDriversMsgClass);
	drivers = response.getDrivers();
    }
    
    static Class dbDriversMsgClass;
    private static final String dbDriversMsgClassName;
    /**
     * Failure to find the class is rethrown unchecked as a NoClassDefFoundError with the original
     * cause.
     */
    static Class loadDbDriversMsgClass(String className) {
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
dbDriversMsgClassName = decodeString(toCharsForDecoding(""));
}


/**
 * A single char is XORed with 0x7e before decodeString, which then applies 0x0f at offset 0, so c
 * becomes c ^ 0x71.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x7e;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// offset % 5 selects the XOR value; for example, offset 6 gives 1 and uses 0x26.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x7e;
						break;

					case 0: // '\0'
						d[offset] ^= 0xf;
						break;

					case 1: // '\001'
						d[offset] ^= 0x26;
						break;

					case 3: // '\003'
						d[offset] ^= 0x6b;
						break;

					case 2: // '\002'
						d[offset] ^= 0x71;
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
