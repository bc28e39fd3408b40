/*
 * Wraps one failover service configuration as a management message and supplies the assembler that
 * writes and reads it. Callers can supply a request id to the constructor, or use createOutgoing,
 * which first gets a new id by firing a GetIdRequest on the same session. The assembler writes the
 * configuration as a single XML object and restores it by reading one object and casting it, then
 * builds a new message with the session and id given by the caller. Accept hands the message to a
 * handler implementing the nested Handler interface, and the message class is loaded by name once
 * and kept in a static field.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FailoverServiceConfigurationMsg extends ManagerMsg {

    /**
     * Non-null after construction; getConfiguration returns this same object.
     */
    private final FailoverServiceConfiguration configuration;

    public static FailoverServiceConfigurationMsg createOutgoing(Session                   session,
                                                                 FailoverServiceConfiguration fsc) {
        // Gets a fresh request id from a GetIdRequest fired on the session, then passes it to the
        // constructor along with the configuration.
        return new FailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), fsc);
    }

    public FailoverServiceConfigurationMsg(Session                   session,
                                           long                      requestId,
                                           FailoverServiceConfiguration configuration) {
        super(session, requestId);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override public String getName() {
        // The name is at index 0 of the string table; index 1 is the parameter prefix.
        return strings[0];
    }

    @Override public String getParametersString() {
        // The prefix followed by the inherited id, so an id of 12 gives the prefix with "12"
        // appended.
        return strings[1] + id;
    }

    /**
     * A handler without FailoverServiceConfigurationMsg.Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((FailoverServiceConfigurationMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass first resolves it.
     */
    static Class messageClass;
    /**
     * Both entries are computed once, when the class is initialized.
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
            // Unchecked wrapper that keeps the ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= '|';
        return target;
    }

    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        // The key cycles every five characters: index 0 uses ':', index 1 uses 'V', and index 5
        // uses ':' again.
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?':':
                           i%5==1?'V':
                           i%5==2?'\n':
                           i%5==3?'B': '|');
        return (new String(target)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String className = decodeString(
            decodeChars(""));

        public int getMessageType() {
            // Type code 27 for this message kind.
            return 27;
        }

        public Class getMessageClass() {
            // Resolves the class from className on first use and caches it for later calls.
            return FailoverServiceConfigurationMsg.messageClass == null?
               (FailoverServiceConfigurationMsg.messageClass =
                    FailoverServiceConfigurationMsg.classForName(className)):
               FailoverServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg,OutputStream os)
            throws IOException {
            // Only the configuration is written; the session and request id travel outside this
            // payload.
            XmlObjectAssembler.store(((FailoverServiceConfigurationMsg)msg).getConfiguration(),os);
        }

        public ManagerMsg restore(Session session,long requestId,InputStream is)
            throws IOException {
            // The single object read must be a FailoverServiceConfiguration, or this cast throws
            // ClassCastException.
            FailoverServiceConfiguration configuration =
             (FailoverServiceConfiguration)XmlObjectAssembler.restore(is);
            return new FailoverServiceConfigurationMsg(session,requestId,configuration);
        }

        // Strings are stored XOR-masked and unmasked at class load.
        private static char[] decodeChars(String s) {
            char[]target = s.toCharArray();
            if(target.length == 1) target[0] ^= 'm';
            return target;
        }
        private static String decodeString(char[] target) {
            int i;
            char []arr;
            int j = (arr=target).length;
            // Same index modulo 5 masking as the outer class, with this class's own keys.
            for(i=0; j>i; i++)
                arr[i] ^= (char)
                              (i%5==0?'X':
                               i%5==1?'\036':
                               i%5==2?'3':
                               i%5==3?'_': 'm');
            return (new String(target)).intern();
        }
    }

    /**
     * Implemented by receivers so that accept can call handle with this message.
     */
    public interface Handler extends EventHandler {
        void handle(FailoverServiceConfigurationMsg event);
    }
}//End FailoverServiceConfigurationMsg
