/*
 * Carries an array of directory monitors as a management message bound to a session and request
 * id, with a nested assembler that writes the array to a stream and rebuilds a message from one.
 * Store hands the array to XmlObjectAssembler, and restore reads one object back, casts it to a
 * monitor array and pairs it with the session and id its caller supplies. Delivery goes through
 * accept, which hands the message to a handler that must implement the nested Handler interface.
 * The message class is looked up by name on first use and cached in a static field shared with the
 * assembler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg {

    /**
     * Kept exactly as passed in; getMonitors returns this same array rather than a copy.
     */
    private final DirectoryMonitor[] monitors;

    public DirectoryMonitorsMsg(Session session, long requestId, DirectoryMonitor[] monitors) {
        super(session, requestId);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    @Override public String getName() {
        return strings[1];
    }

    @Override public String getParametersString() {
        // The prefix from the static table followed by the inherited id, so an id of 7 yields the
        // prefix with "7" appended.
        return strings[0] + id;
    }

    /**
     * A handler that does not implement DirectoryMonitorsMsg.Handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Filled by Assembler.getMessageClass on its first call and reused after that.
     */
    static Class messageClass;
    /**
     * Built once at class load; index 1 serves getName and index 0 the parameter prefix.
     */
    private static final String[] strings =
    {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            // Turns the checked lookup failure into an unchecked error that keeps the original
            // exception as its cause, so getMessageClass needs no throws clause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= 0x15;
        return target;
    }

    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        // The key depends on position modulo 5: position 0 uses 119, position 1 uses 104, and
        // position 6 uses 104 again. Running the same loop twice gives back the input.
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?119:
                           i%5==1?104:
                           i%5==2?26:
                           i%5==3?93: 21);
        return (new String(target)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String className = decodeString(
            decodeChars(""));

        public int getMessageType() {
            // Fixed code that identifies this kind of message to whatever selects an assembler.
            return 152;
        }

        public Class getMessageClass() {
            // Returns the cached class if set; otherwise loads it by className and stores it for
            // later calls.
            return DirectoryMonitorsMsg.messageClass == null?
               (DirectoryMonitorsMsg.messageClass =
                    DirectoryMonitorsMsg.classForName(className)):
               DirectoryMonitorsMsg.messageClass;
        }

        public void store(ManagerMsg msg,OutputStream os)
            throws IOException {
            // Only the array is written; the session and request id are not part of this payload,
            // so restore must get them from its caller.
            XmlObjectAssembler.store(((DirectoryMonitorsMsg)msg).getMonitors(),os);
        }

        public ManagerMsg restore(Session session,long requestId,InputStream is)
            throws IOException {
            // A stream that holds anything other than a monitor array fails at this cast with
            // ClassCastException.
            DirectoryMonitor[] monitors =
             (DirectoryMonitor[])((DirectoryMonitor[])XmlObjectAssembler.restore(is));
            return new DirectoryMonitorsMsg(session,requestId,monitors);
        }

        // Strings are stored XOR-masked and unmasked at class load.
        private static char[] decodeChars(String s) {
            char[]target = s.toCharArray();
            if(target.length == 1) target[0] ^= 'S';
            return target;
        }
        private static String decodeString(char[] target) {
            int i;
            char []arr;
            int j = (arr=target).length;
            // Same positional scheme as the outer class, but with its own five keys.
            for(i=0; j>i; i++)
                arr[i] ^= (char)
                              (i%5==0?'[':
                               i%5==1?'`':
                               i%5==2?'o':
                               i%5==3?'I': 'S');
            return (new String(target)).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorsMsg event);
    }
}//End DirectoryMonitorsMsg
