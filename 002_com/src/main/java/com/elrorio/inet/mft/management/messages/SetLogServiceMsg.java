/*
 * Carries a log service update for a named domain as a manager message bound to a session and id:
 * a domain name, a ServiceDescriptor and a LogConfiguration. createOutgoing obtains the id from a
 * GetIdRequest on the session, while restore passes in the id it was given. The Assembler writes
 * the domain name as a string and the two objects through XmlObjectAssembler, then reads them back
 * in the same order. accept routes the message to a SetLogServiceMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetLogServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        // The id is taken from the result of a GetIdRequest fired on the session, so each outgoing
        // message costs one request.
        return new SetLogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(session, id);
        // All three parts go through Assert.notNull before they are assigned.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Appends the id after the second table entry; an id of 7 gives that string followed by
        // "7".
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * The cast means a handler that does not implement SetLogServiceMsg.Handler fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetLogServiceMsg.Handler) handler).handle(this);
    }
    private static final String[] encodedStrings;
    /**
     * Cache for the message class, filled on the first getMessageClass call.
     */
    static Class logServiceMsgClass;
    static Class loadClass(String name){
		try {
			Class clazz = Class.forName(name);
			return clazz;
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error that keeps the original
			// exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
    static {
        // Filled once when the class loads; getName and getParametersString only read it.
        encodedStrings = new String[]{
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))
        };
    }
    private static char[] toCharArrayXor(String s) {
        char chars[] = s.toCharArray();
        // Only a one-character input gets this extra XOR; other lengths are returned untouched.
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 95);
        return chars;
    }
    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        // Overwrites the given array in place and returns an interned String.
        int k = chars.length;
        for(int i = 0; i < k; i++) {
            char c = chars[i];
            c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 95 : 59) : 53) : 125) : 82));
            chars[i] = c;
        }

        return (new String(chars)).intern();
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {


        public int getMessageType()
        {
            // Returns the same type code on every call for this message kind.
            return 133;
        }

        public Class getMessageClass()
        {
            // Inside Assembler, encodedStrings refers to the Assembler's own array, which shadows
            // the outer one; its second entry names the class that is loaded on the first call and
            // cached after that.
            return SetLogServiceMsg.logServiceMsgClass != null ? SetLogServiceMsg.logServiceMsgClass : (SetLogServiceMsg.logServiceMsgClass = SetLogServiceMsg.loadClass(encodedStrings[1]));
        }

        public void store(ManagerMsg msg, OutputStream stream)
            throws IOException
        {
            SetLogServiceMsg setLogServiceMsg1 = (SetLogServiceMsg)msg;
            // The second argument is the Assembler's first table entry; restore passes the same
            // value to readString, so both directions agree.
            BytesCodec2.writeString(setLogServiceMsg1.getDomainName(), encodedStrings[0], stream);
            // The descriptor is written before the configuration, and restore reads them back in
            // that order.
            XmlObjectAssembler.store(setLogServiceMsg1.getDescriptor(), stream);
            XmlObjectAssembler.store(setLogServiceMsg1.getConfiguration(), stream);
        }

        public ManagerMsg restore(Session session, long rid, InputStream stream)
            throws IOException
        {
            String domainName = BytesCodec2.readString(stream, encodedStrings[0]);
            // The casts assume the stream holds objects of these types in this order; any other
            // object would throw ClassCastException.
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(stream);
            LogConfiguration logConfiguration = (LogConfiguration)XmlObjectAssembler.restore(stream);
            return new SetLogServiceMsg(session, rid, domainName, serviceDescriptor, logConfiguration);
        }

        /**
         * This table is separate from the outer class's table and is filled by its own static
         * block.
         */
        private static final String[] encodedStrings;
        static {
            encodedStrings = new String[]{
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor(""))
            };
        }
        private static char[] toCharArrayXor(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char) (chars[0] ^ 99);
            return chars;
        }
        // Decodes an obfuscated literal by XOR with a repeating five-value key
        private static String decodeString(char chars[]) {
            // Uses its own key values, independent of the outer class's decodeString.
            int k = chars.length;
            for(int i = 0; i < k; i++) {
                char c = chars[i];
                c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 99 : 122) : 19) : 98) : 9));
                chars[i] = c;
            }

            return (new String(chars)).intern();
        }
    }

    /**
     * Implemented by receivers of log service updates; accept calls handle.
     */
    public interface Handler extends EventHandler {
        void handle(SetLogServiceMsg event);
    }
}
