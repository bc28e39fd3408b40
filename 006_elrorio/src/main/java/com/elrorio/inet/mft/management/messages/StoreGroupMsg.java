/*
 * Defines a management message that pairs a domain name with a Group, along with its stream
 * assembler and handler interface. createOutgoing fetches a new id from a GetIdRequest and then
 * builds the message. Assembler.store writes the domain name with BytesCodec2 and then the group
 * as XML, and Assembler.restore reads them back in that same order. The outer class and the
 * Assembler each build their own string constants with their own prepare and decode pair. The
 * Assembler caches the loaded message class in a static field of the outer class.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.vfs.Group;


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

public class StoreGroupMsg extends ManagerMsg {

	//===== FIELDS ===========================================================
	
	private final String domainName;
	private final Group group;
	/**
	 * Filled in lazily by Assembler.getMessageClass and shared by every Assembler instance.
	 */
	static Class cachedMessageClass;
	/**
	 * Here index 1 backs getName and index 0 is the parameters prefix, the reverse of the sibling
	 * message classes.
	 */
	private static final String[] strings = {decode(prepare("")),
			decode(prepare(""))};
		    
	//===== CONSTRUCTORS =====================================================
	
	public static StoreGroupMsg createOutgoing(Session session, String domainName, Group group) {
		// Asks the session for a fresh id through GetIdRequest before construction, so the caller
		// never supplies one.
		return new StoreGroupMsg(
			session, 
			new GetIdRequest(session).fire().getId(),
			domainName,
			group
		);
	}
	
	public StoreGroupMsg(Session session, long id, String domainName, Group group) {
		super(session, id);
		// Both references are checked with Assert.notNull before assignment, because
		// Assembler.store later reads each of them.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(group);
		this.group = group;
	}

	//===== ACCESSORS ========================================================
	
	public String getDomainName() {
		return domainName;
	}
	
	public Group getGroup() {
		return group;
	}
	
	//===== API ==============================================================
	
	public String getName() {
        return strings[1];
    }
	 
    /**
     * The cast means an EventHandler that is not a StoreGroupMsg.Handler raises ClassCastException
     * instead of being skipped.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreGroupMsg.Handler) eventHandler).handle(this);
    }
        
    public String getParametersString() {
        // For example, an id of 12 gives the prefix string with "12" appended.
        return strings[0] + id;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException reachable from the unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR touches a one-character input only; every other length is left for decode
        // alone.
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5, so characters 0 and 5 share a key; the
            // caller's array is overwritten and then wrapped in an interned String.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Inside this class, prepare and decode resolve to the nested versions with their own keys,
     * not the outer ones.
     */
    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * Index 0 is the class name for getMessageClass, and index 1 is the extra argument passed
    	 * to BytesCodec2 when writing and when reading.
    	 */
    	private static final String[] strings = {decode(prepare("")),
    			decode(prepare(""))};
    
        //===== API ==============================================================
	
    	public int getMessageType() {
            // Fixed type code reported for messages this assembler handles.
            return 52;        
    	}

        public Class getMessageClass() {
            // A null field means no class has been loaded yet. After one load, every later call
            // skips Class.forName and returns the stored value.
            if (StoreGroupMsg.cachedMessageClass == null) {
                return StoreGroupMsg.cachedMessageClass = StoreGroupMsg.loadClass(strings[0]);
            } else {
                return StoreGroupMsg.cachedMessageClass;
            }
        }

    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		StoreGroupMsg storeGroupMsg = (StoreGroupMsg) message;
    		String domainName = storeGroupMsg.getDomainName();
    		// The domain name is written before the group, and restore depends on this order to
    		// read the same bytes back.
    		BytesCodec2.writeString(domainName, strings[1], output);
    		Group group = storeGroupMsg.getGroup();
    		// The group follows as XML immediately after the encoded domain name.
    		XmlObjectAssembler.store(group, output);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream input) throws IOException {
    		// Must pass the same strings[1] that store used so that the name is decoded the same
    		// way it was written.
    		String domainName = BytesCodec2.readString(input, strings[1]);
    		// The XML object is cast to Group; any other type raises ClassCastException.
    		Group group = (Group) XmlObjectAssembler.restore(input);
    		// Keeps the msgId supplied by the caller rather than firing a new GetIdRequest.
    		return new StoreGroupMsg(session, msgId, domainName, group);
    	}

        // Decodes the masked string constants.
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x6a;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by receivers of this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {    
	
        void handle(StoreGroupMsg msg);
    
    }
}
