/*
 * Defines a management message that carries a domain name and an audit Report, along with the
 * assembler that serializes it and the handler interface that receives it. createOutgoing obtains
 * an id from a GetIdRequest on the session and passes it to the constructor. Assembler.store
 * writes the domain name through BytesCodec2 and then the report as XML, and Assembler.restore
 * reads the same two parts in the same order before rebuilding the message with the given id. The
 * message class is loaded by name on first request and cached in the outer class's static field.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreReportMsg extends ManagerMsg {

	//===== FIELDS ===========================================================
	
	private final String domainName;
	private final Report report;
	/**
	 * Set by Assembler.getMessageClass on its first successful load and read back by every later
	 * call.
	 */
	static Class cachedMessageClass;
	/**
	 * Built at class load through the outer prepare and decode; index 0 is returned by getName and
	 * index 1 begins getParametersString.
	 */
	private static final String[] strings = {decode(prepare("")), decode(prepare(""))};
    
	//===== CONSTRUCTORS =====================================================
	
	public static StoreReportMsg createOutgoing(Session session, String domainName, Report report) {
		// A new id is fetched from the session through GetIdRequest, and only then is the message
		// constructed.
		return new StoreReportMsg(
			session, 
			new GetIdRequest(session).fire().getId(),
			domainName,
			report
		);
	}
	
	public StoreReportMsg(Session session, long id, String domainName, Report report) {
		super(session, id);
		// Assert.notNull checks each argument before the final field is set; the Assembler reads
		// both fields back.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(report);
		this.report = report;
 	}
	
	//===== ACCESSORS ========================================================
	
	public String getDomainName() {
		return domainName;
	}
	
	public Report getReport() {
		return report;
	}
	
	//===== API ==============================================================
	
	public String getName() {
		return strings[0];
	}
	 
    /**
     * An EventHandler that is not a StoreReportMsg.Handler fails the cast with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreReportMsg.Handler) eventHandler).handle(this);
    }
    
    public String getParametersString() {
        // With an id of 42, the result is the prefix string followed by "42".
        return strings[1] + id;
    }	

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A failed lookup surfaces as NoClassDefFoundError, with the original exception kept
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Just the one-character case is XORed here; inputs of every other length pass through.
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key for each position comes from the index modulo 5 and is XORed into the array
            // in place before the interned String is made.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
	

    /**
     * Uses its own prepare and decode with separate keys, which hide the outer pair within this
     * class.
     */
    public static class Assembler implements ManagerMsgAssembler {

    	/**
    	 * In this class index 1 is the class name and index 0 is the BytesCodec2 argument, the
    	 * reverse of the other assemblers.
    	 */
    	private static final String[] strings = {decode(prepare("")),
    			decode(prepare(""))};

    	public int getMessageType() {
            // Fixed type code reported for messages handled here.
            return 102;        
    	}

        public Class getMessageClass() {
            // Loads on the first call through the outer loadClass and caches the result; after a
            // failed load the field stays null, so loading is attempted again.
            if (StoreReportMsg.cachedMessageClass == null) {
                return StoreReportMsg.cachedMessageClass = StoreReportMsg.loadClass(strings[1]);
            } else {
                return StoreReportMsg.cachedMessageClass;
            }
        }

    	public void store(ManagerMsg message, OutputStream output) throws IOException {
    		StoreReportMsg storeReportMsg = (StoreReportMsg) message;
    		String domainName = storeReportMsg.getDomainName();
    		// Writes the domain name first; restore reads it with the same strings[0] before
    		// reading the XML.
    		BytesCodec2.writeString(domainName, strings[0], output);
    		Report report = storeReportMsg.getReport();
    		// The report follows as XML, making up the rest of the payload.
    		XmlObjectAssembler.store(report, output);
    	}

    	public ManagerMsg restore(Session session, long msgId, InputStream input) throws IOException {
    		String domainName = BytesCodec2.readString(input, strings[0]);
    		// The cast requires the XML to hold a Report; any other type raises
    		// ClassCastException.
    		Report report = (Report) XmlObjectAssembler.restore(input);
    		// Reuses the supplied msgId instead of asking the session for a new one.
    		return new StoreReportMsg(session, msgId, domainName, report);
    	}

        // Decodes the masked string constants.
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 4;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Receivers implement this to be called from accept with the typed message.
     */
    public interface Handler extends EventHandler {    
        void handle(StoreReportMsg msg);
    }
}
