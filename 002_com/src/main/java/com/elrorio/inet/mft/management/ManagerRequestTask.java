/*
 * Base for tasks that send one request to the management server and wait for one reply. A
 * subclass's execute calls openConnection, then registerAssemblers with its request and reply
 * assemblers, then sendRequestAs (or sendRequest) with a built message. sendRequestAs sends, reads
 * the reply through a QueryEvent on the same session and validates it in checkResponse. A failure
 * is thrown as an exception whose message comes from a StringResource. onStart clears error and
 * onError stores the throwable, so isSuccessful and getError report on the latest run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.QueryEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerRequestTask extends AbstractTask {
    
    protected final EventContext eventContext;
    
    /**
     * Null until onError stores a throwable, and reset by onStart.
     */
    protected Throwable error;
    
    /**
     * Holds the default reply class for sendRequest, resolved from messageKeys[2] on first use.
     */
    static Class cachedClass;
    
    /**
     * Public and mutable: when true, registerAssemblers stops after the first assembler of every
     * task.
     */
    public static boolean stopAfterFirst = false;
    
    /**
     * Index 0 is the message for a reply of the wrong class, index 1 the message for a failed
     * connection or missing reply, and index 2 the class name used by sendRequest.
     */
    private static final String [] messageKeys;
    
    static {
	messageKeys = new String [] {
	    decodeString(toCharsForDecoding("")),
	    decodeString(toCharsForDecoding("")),
	    decodeString(toCharsForDecoding(""))};
    }

    protected ManagerRequestTask(EventContext eventContext) {
	Assert.notNull(eventContext);
	this.eventContext = eventContext;
    }

    public EventContext getEventContext() {
	return eventContext;
    }
    
    public Throwable getError() {
	return error;
    }
    
    /**
     * Also true before any run, since error starts as null.
     */
    public boolean isSuccessful() {
	return error == null;
    }

    protected void onStart() {
	error = null;
    }

    protected void onError(Throwable e) {
	error = e;
    }
    
    protected Session openConnection() throws Exception {
	try {
	    // A HandleException from building or opening the session becomes an IOException with the
	    // messageKeys[1] text. The original exception is not attached.
	    return new BuildFlags(eventContext).build().openSession();
	} catch (HandleException e) {
	    throw new IOException(new StringResource(eventContext, messageKeys[1]).toString());
	}
    }
    
    protected void registerAssemblers(Session session, ManagerMsgAssembler [] assemblers) throws Exception {
	boolean stopAfterFirst1 = stopAfterFirst;
	for (int i = 0; i < assemblers.length; i++) {
	    ManagerMsgAssembler assembler = assemblers[i];
	    // Each assembler is registered twice, under its message type as an Integer and under its
	    // message class. This suggests the session can find it from either key.
	    session.setOption(new Integer(assembler.getMessageType()), assembler);
	    session.setOption(assembler.getMessageClass(), assembler);
	    // Read once into a local so a change to the static field partway through cannot alter this
	    // loop.
	    if(stopAfterFirst1)break;
	}
    }
    
    protected ManagerMsg sendRequest(ManagerMsg request) throws Exception {
	Class expectedResponse = cachedClass;
	if(expectedResponse == null)
	    expectedResponse = cachedClass = resolveClass(messageKeys[2]);
	return sendRequestAs(request, expectedResponse);
    }
    
    protected ManagerMsg sendRequestAs(ManagerMsg request, Class expectedResponse) throws Exception {
	Session session = request.getSession();
	// Locking the session keeps this send and the following read paired, so another thread's
	// request on the same session cannot take this reply.
	synchronized (session) {
	    request.send();
	    ManagerMsg response = (ManagerMsg)new QueryEvent(session).fire().getMessage();
	    checkResponse(response, expectedResponse);
	    return response;
	}
    }
    
    protected void checkResponse(ManagerMsg response, Class expectedResponse) throws Exception {
	// A null reply gets the same messageKeys[1] text as a failed connection.
	if (response == null) {
	    throw new Exception(new StringResource(eventContext, messageKeys[1]).toString());
	} else if (response.getClass() != expectedResponse) {
	    if (response instanceof ErrorMsg) {
		ErrorMsg errorMsg = (ErrorMsg)response;
		// The server's error code is used as the resource key, and the server's message is passed
		// to toString when the text is built.
		String errorMessage = new StringResource(eventContext, errorMsg.getCode()).toString(errorMsg.getMessage());
		throw new Exception(errorMessage);
	    } else {
		throw new Exception(new StringResource(eventContext, messageKeys[0]).toString());
	    }
	}
    }

/**
 * ClassNotFoundException is chained into a NoClassDefFoundError and then thrown unchecked via
 * rethrow, so callers need no throws clause.
 */
static Class resolveClass(String className) {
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

/**
 * Only a one-char input is XORed here (with 5); any other length passes through as its plain char
 * array.
 */
private static char[] toCharsForDecoding(String value) {
	char[] chars = value.toCharArray();
	if(chars.length != 1) {
		return chars;
	} else {
		chars[0] ^= 5;
		return chars;
	}
}

// Decodes an XOR-obfuscated string with a repeating five-value key
private static String decodeString(char[] chars) {
	char[] d = chars;
		int l = d.length;
		int offset = 0; {
			{
				// Each char is XORed in place with a value chosen by offset % 5; offset 2, for
				// example, uses 32, and offset 4 falls to the default 5.
				for(; offset < l; offset++)
					switch(offset % 5)
					{
					default:
						d[offset] ^= 5;
						break;

					case 0: // '\0'
						d[offset] ^= 65;
						break;

					case 1: // '\001'
						d[offset] ^= 67;
						break;

					case 3: // '\003'
						d[offset] ^= 3;
						break;

					case 2: // '\002'
						d[offset] ^= 32;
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
