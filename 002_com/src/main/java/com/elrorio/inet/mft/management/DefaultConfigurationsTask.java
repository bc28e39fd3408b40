/*
 * Retrieves the server's default configurations as an array of Configuration. execute clears the
 * previous array, opens a session, registers the GetDefaultConfigurationsMsg and
 * DefaultConfigurationsMsg assemblers and sends a request with no parameters. It then keeps the
 * reply's configurations. The reply class is resolved by name once and reused from
 * defaultConfigurationsMsgClass. getConfigurations2 is null before a run and after a run that
 * threw.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.util.event.EventContext;

public final class DefaultConfigurationsTask extends ManagerRequestTask {

    /**
     * The request assembler sits at index 0 because stopAfterFirst limits registration to that
     * entry.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
	new GetDefaultConfigurationsMsg.Assembler(),
	new DefaultConfigurationsMsg.Assembler(),
    };
    
    private Configuration[] configurations;

    public DefaultConfigurationsTask(EventContext eventContext) {
	super(eventContext);
    }
    
    public Configuration[] getConfigurations2() {
	return configurations;
    }

    protected void execute() throws Exception {
	// Reset before opening the connection, so an exception from any later step leaves the field
	// null.
	configurations = null;
	Session session = openConnection();
	registerAssemblers(session, assemblers);
	// sendRequestAs holds the session lock across send and receive, and it throws unless the
	// reply's class is exactly the lazily loaded one.
	DefaultConfigurationsMsg response = (DefaultConfigurationsMsg)sendRequestAs(
		GetDefaultConfigurationsMsg.createOutgoing(session), defaultConfigurationsMsgClass == null ? (defaultConfigurationsMsgClass = loadDefaultConfigurationsMsgClass(defaultConfigurationsMsgClassName)) : defaultConfigurationsMsgClass);
	configurations = response.getConfigurations();
    }
    
    static Class defaultConfigurationsMsgClass;
    private static final String defaultConfigurationsMsgClassName;
    /**
     * The nested try turns ClassNotFoundException into NoClassDefFoundError. The outer catch then
     * rethrows whatever arrives, unchecked, through rethrow.
     */
    static Class loadDefaultConfigurationsMsgClass(String className) {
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
defaultConfigurationsMsgClassName = decodeString(toCharsForDecoding(""));
}


/**
 * Inputs of any length other than one are returned as their char array unchanged; a single char is
 * XORed with 0x52.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 0x52;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// Each char is XORed in place with a value chosen by offset % 5 (0x6f, 0x66, 0x53,
				// 0x37, then default 0x52), and the result is interned.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 0x52;
						break;

					case 0: // '\0'
						d[offset] ^= 0x6f;
						break;

					case 1: // '\001'
						d[offset] ^= 0x66;
						break;

					case 3: // '\003'
						d[offset] ^= 0x37;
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
