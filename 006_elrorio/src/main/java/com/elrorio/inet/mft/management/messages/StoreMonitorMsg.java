/*
 * Defines a management message that carries a domain name and a DirectoryMonitor, along with the
 * assembler that moves it through byte streams and the handler interface it is dispatched to. An
 * outgoing message gets its id from a GetIdRequest fired on the session, while a restored one
 * keeps the id handed to Assembler.restore. The stream form is the domain name written by
 * BytesCodec2, followed by the monitor as XML. The Assembler's own prepare and decode build its
 * string constants, including the class name it loads and caches in the outer cachedMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreMonitorMsg extends ManagerMsg {

	//===== FIELDS ===========================================================
	
	private final String domainName;
	private final DirectoryMonitor monitor;
	/**
	 * Null until Assembler.getMessageClass first resolves the class; after that, every call
	 * returns this same reference.
	 */
	static Class cachedMessageClass;
	/**
	 * Decoded once during class initialisation; index 0 is the name returned by getName and index
	 * 1 prefixes the id in getParametersString.
	 */
	private static final String[] strings = {decode(prepare("")), decode(prepare(""))};
    
	//===== CONSTRUCTORS =====================================================
	
	public static StoreMonitorMsg createOutgoing(Session session, String domainName, DirectoryMonitor monitor) {
		// The extra round trip through GetIdRequest happens before the constructor runs, so the
		// message is built with an id the session supplied.
		return new StoreMonitorMsg(
			session, 
			new GetIdRequest(session).fire().getId(),
			domainName,
			monitor
		);
	}
	
	public StoreMonitorMsg(Session session, long id, String domainName, DirectoryMonitor monitor) {
		super(session, id);
		// Each argument passes through Assert.notNull before it is stored, and store later
		// dereferences both.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(monitor);
		this.monitor = monitor;
 	}
	
	//===== ACCESSORS ========================================================
	
	public String getDomainName() {
		return domainName;
	}
	
	public DirectoryMonitor getMonitor() {
		return monitor;
	}
	
	//===== API ==============================================================
	
	public String getName() {
		return strings[0];
	}
	 
    /**
     * Casting to StoreMonitorMsg.Handler makes any other kind of handler fail with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreMonitorMsg.Handler) eventHandler).handle(this);
    }
    
    public String getParametersString() {
        // Concatenates the prefix with the inherited id; an id of 3 produces the prefix followed
        // by "3".
        return strings[1] + id;
    }	

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an unchecked error while keeping it
            // as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // The single-character case gets one extra XOR; all other inputs go on to decode as they
        // are.
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Selects one of five keys by index modulo 5 and XORs it into the character in place,
            // so the keys cycle every five positions.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
	

    /**
     * Its nested prepare and decode take precedence over the outer ones here, so its strings come
     * from a different key set.
     */
    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Index 0 is the class name loaded by getMessageClass, and index 1 is the second argument
    	 * given to BytesCodec2 in both store and restore.
    	 */
    	private static final String[] strings = {decode(prepare("")),
    			decode(prepare(""))};

    	public int getMessageType() {
            // Fixed type code for messages this assembler serializes.
            return 140;        
    	}

        public Class getMessageClass() {
            // The class is loaded on the first call and stored in the outer static field, so later
            // calls return that stored value directly.
            if (StoreMonitorMsg.cachedMessageClass == null) {
                return StoreMonitorMsg.cachedMessageClass = StoreMonitorMsg.loadClass(strings[0]);
            } else {
                return StoreMonitorMsg.cachedMessageClass;
            }
        }

    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		StoreMonitorMsg storeMonitorMsg = (StoreMonitorMsg) message;
    		String domainName = storeMonitorMsg.getDomainName();
    		// The name goes first, using the same strings[1] that restore passes when reading.
    		BytesCodec2.writeString(domainName, strings[1], output);
    		DirectoryMonitor monitor = storeMonitorMsg.getMonitor();
    		// The monitor is written as XML after the name, and restore reads it in exactly this
    		// order.
    		XmlObjectAssembler.store(monitor, output);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream input) throws IOException {
    		String domainName = BytesCodec2.readString(input, strings[1]);
    		// A non-DirectoryMonitor object in the stream fails this cast with ClassCastException.
    		DirectoryMonitor monitor = (DirectoryMonitor) XmlObjectAssembler.restore(input);
    		// The caller's msgId is reused unchanged; no new id is requested.
    		return new StoreMonitorMsg(session, msgId, domainName, monitor);
    	}

        // Decodes the masked string constants.
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x79;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implementations receive the typed message when accept dispatches to them.
     */
    public interface Handler extends EventHandler {    
        void handle(StoreMonitorMsg msg);
    }
}
