/*
 * Defines a management message that carries a DomainDescriptor, along with the assembler that
 * writes it to and reads it from byte streams and the handler interface it is delivered to. A
 * sender builds it with createOutgoing, which first gets a fresh id by firing a GetIdRequest on
 * the session. A receiver rebuilds it with Assembler.restore from the XML form that
 * Assembler.store wrote, and accept then hands it to a StoreDomainMsg.Handler. The Assembler
 * resolves the message class by name on first use and caches it in a static field of the outer
 * class.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreDomainMsg extends ManagerMsg {

	//===== FIELDS ===========================================================
	
	private final DomainDescriptor descriptor;
	/**
	 * Class object filled in by Assembler.getMessageClass; it stays null until the first
	 * successful call and is then reused.
	 */
	static Class cachedMessageClass;
	/**
	 * Built once when the class loads, through the outer prepare and decode; index 0 backs getName
	 * and index 1 is the prefix used by getParametersString.
	 */
	private static final String[] strings = {decode(prepare("")),
			decode(prepare(""))};
    
	//===== CONSTRUCTORS =====================================================
	
	public static StoreDomainMsg createOutgoing(Session session, DomainDescriptor descriptor) {
		// The id is obtained by firing a GetIdRequest on the same session before the message is
		// constructed.
		return new StoreDomainMsg(
			session, 
			new GetIdRequest(session).fire().getId(),
			descriptor
		);
	}
	
	public StoreDomainMsg(Session session, long id, DomainDescriptor descriptor) {
		super(session, id);
		// The descriptor is checked with Assert.notNull before it is kept; getDescriptor and
		// Assembler.store both read this field.
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
 	}
	
	//===== ACCESSORS ========================================================
	
    public DomainDescriptor getDescriptor() {
		return descriptor;
	}
    
	//===== API ==============================================================
	
	public String getName() {
        return strings[0];
    }
	 
    /**
     * Double dispatch: the caller passes a general EventHandler, and the cast makes a handler that
     * does not implement StoreDomainMsg.Handler raise ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreDomainMsg.Handler) eventHandler).handle(this);
    }
    
    public String getParametersString() {
        // Appends the inherited id to a fixed prefix, so an id of 7 yields the prefix followed by
        // "7".
        return strings[1] + id;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError that carries the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has that character XORed with an extra key; inputs of any
        // other length reach decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys picked by its position modulo 5, so
            // the key sequence repeats every five characters; the array is changed in place.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share a single String instance.
        return new String(chars).intern();
    }
	

    /**
     * Its own prepare and decode use different keys and hide the outer pair inside this class, so
     * className is produced by these nested versions.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
    	//===== FIELDS ===========================================================
    	private static final String className = decode(prepare(""));
	
    	//===== API ==============================================================

        public int getMessageType() {
            // Fixed type code reported for every message this assembler handles.
            return 32;        
        }

        public Class getMessageClass() {
            // The first call loads the class by name through the outer loadClass and stores it,
            // and later calls return the stored Class. A failed load leaves the field null, so the
            // next call tries again.
            if (StoreDomainMsg.cachedMessageClass == null) {
                return StoreDomainMsg.cachedMessageClass = StoreDomainMsg.loadClass(className);
            } else {
                return StoreDomainMsg.cachedMessageClass;
    		}
        }

        public void store(ManagerMsg message, OutputStream output)
            throws IOException
        {
            // The cast assumes a StoreDomainMsg; any other ManagerMsg raises ClassCastException.
            StoreDomainMsg storeDomainMsg = (StoreDomainMsg) message;
    		DomainDescriptor descriptor = storeDomainMsg.getDescriptor();
    		// The descriptor is the entire payload, and restore must read back exactly this XML
    		// form.
    		XmlObjectAssembler.store(descriptor, output);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream input)
            throws IOException
        {
            // A stream holding an object of another type fails this cast with ClassCastException.
            DomainDescriptor descriptor = 
                (DomainDescriptor) XmlObjectAssembler.restore(input);
        
    		// Reuses the msgId it was given instead of requesting a new id as createOutgoing does.
    		return new StoreDomainMsg(session, msgId, descriptor);
    	}

        // Decodes the masked string constants.
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 3;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    
    }

    /**
     * Receivers implement this so that accept can call them with the typed message.
     */
    public interface Handler extends EventHandler {    
	
        void handle(StoreDomainMsg msg);
    
    }
}
