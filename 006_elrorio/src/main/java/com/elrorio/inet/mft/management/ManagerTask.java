/*
 * Base for management client tasks that each open a session to the server, send one request and
 * keep the reply. A subclass's execute calls createConnection, then registerAssemblers on the
 * returned session, then sendAndReceive with a request created on that session. sendAndReceive
 * holds the session's lock while it sends and reads the reply. checkResponse turns a missing
 * reply, a server ErrorMsg or a reply of the wrong class into an Exception whose text comes from
 * string resources. onStart clears the recorded failure and onError stores it, so getFailure and
 * isSuccess describe the latest run through these hooks.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.QueryEvent;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerTask
        extends AbstractTask {

    public static int counter;

    /**
     * Used both to build the client session and to look up message texts in string resources.
     */
    protected final EventContext context;
    /**
     * Null means no error has been recorded since the last onStart.
     */
    protected Throwable failure;

    protected ManagerTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return this.context;
    }

    public Throwable getFailure() {
        return this.failure;
    }

    public boolean isSuccess() {
        return this.failure == null;
    }

    protected void onStart() {
        this.failure = null;
    }

    protected void onError(Throwable e) {
        this.failure = e;
    }

    /**
     * A HandleException from connecting is replaced by an IOException carrying the resource text
     * for the first key; the original exception is not attached.
     */
    protected Session createConnection()
            throws Exception {
        try {
            ClientSession session = new ClientSession(this.context);
            return session.connect().getSession();
        } catch(HandleException e) {
            throw new IOException(new StringResource(
                    this.context, stringKeys[0]).toString());
        }
    }

    // Registers each assembler under its message type and its message class.
    protected void registerAssemblers(Session session, ManagerMsgAssembler[] assemblers) throws Exception {
        int flag = ManagerTask.flag;
        for (int i = 0;; i++) {
            if (i >= assemblers.length)
                break;
            ManagerMsgAssembler assembler = assemblers[i];
            session.setOption(new Integer(assembler.getMessageType()), assembler);
            session.setOption(assembler.getMessageClass(), assembler);
            if (flag != 0)
                break;
        }
    }

    /**
     * Same as sendAndReceive, but the expected reply class is loaded from the second key on the
     * first call and cached in cachedClass.
     */
    protected ManagerMsg send(ManagerMsg msg)
            throws Exception {
        return sendAndReceive(msg, cachedClass == null ?
                (cachedClass = loadClass(stringKeys[1])) : cachedClass);
    }

    protected ManagerMsg sendAndReceive(ManagerMsg outgoing, Class expectedClass)
            throws Exception {
        Session session = outgoing.getSession();
        // Holding the session's lock from send to receive stops other sendAndReceive calls on the
        // same session from interleaving their own request and reply.
        synchronized(session) {
            outgoing.send();
            QueryEvent query = new QueryEvent(session);
            // The query event is fired on the session and its message is taken as the reply; a
            // reply that is not a ManagerMsg fails the cast.
            ManagerMsg incoming = (ManagerMsg)query.fire().getMessage();
            checkResponse(incoming, expectedClass);
            return incoming;
        }
    }

    /**
     * Order of checks: a null reply, then exact class equality (a subclass does not match), then
     * ErrorMsg, then any other reply. If expectedClass is ErrorMsg itself, an error reply is
     * returned, not thrown.
     */
    protected void checkResponse(ManagerMsg msg, Class expectedClass)
            throws Exception {
        if (msg == null)
            throw new Exception(new StringResource(
                    this.context, stringKeys[0]).toString());
        else
        if (msg.getClass() == expectedClass)
            return;
        else
        if (msg instanceof ErrorMsg) {
            ErrorMsg errorMsg = (ErrorMsg)msg;
            // The error code picks the resource text, and the server's message is passed into it
            // when it is formatted.
            String message = new StringResource(context,
                    errorMsg.getCode()).toString(errorMsg.getMessage());
            throw new Exception(message);
        } else {
            throw new Exception(new StringResource(
                    this.context, stringKeys[2]).toString());
        }
    }

    /**
     * Filled lazily by send and shared by all subclasses.
     */
    static Class cachedClass;
    public static int flag = 0;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Three keys built at class load: index 0 for a failed connection or missing reply, 1 for the
     * class name send loads, and 2 for an unexpected reply.
     */
    private static final String[] stringKeys;
    static {
        stringKeys = new String[] { decodeXor(toKeyChars("")),
                decodeXor(toKeyChars("")), decodeXor(toKeyChars(
                ""))};
    }

    // Decodes an XOR-obfuscated string with a five-value repeating key.
    private static String decodeXor(char[] value) {
        // Each char is XORed in place with 86, 68, 44, 17 or 61 by index mod 5; for example, index
        // 7 uses 44.
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? 86 : (i % 5 == 1 ? 68 :
                    (i % 5 == 2 ? 44 : (i % 5 == 3 ? 17 : 61)));
        }

        return new String(value).intern();
    }

    /**
     * A one-char input is XORed with 61 ('='), the index-4 key of decodeXor; other lengths are
     * only converted to an array.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= '=';
        return a;
    }
}
