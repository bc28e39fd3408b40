/*
 * Carries a request to apply a log configuration to one service of a named domain, and turns it to
 * and from a byte stream. Outgoing messages come from createOutgoing, which gets an id by firing a
 * GetIdRequest on the session before it builds the message. Incoming messages are rebuilt by
 * Assembler.restore with the id it is given. Assembler.store writes the domain name, the service
 * descriptor and the log configuration in that order, and restore reads them back in the same
 * order. Assembler.getMessageClass loads the message class once and caches it in the shared static
 * messageClass.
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

/**
 * Message that sets the log configuration of a service.
 */
public class SetLogServiceMsg extends ManagerMsg {

    /**
     * @param session Session
     * @param domainName String
     * @param descriptor ServiceDescriptor
     * @param configuration LogConfiguration
     * @return message
     */
    public static SetLogServiceMsg createOutgoing(final Session session,
                                                  String domainName,
                                                  ServiceDescriptor descriptor,
                                                  LogConfiguration configuration) {
        // The id is not chosen locally: a GetIdRequest is built on the same session and fired, and
        // the id it returns becomes this message's id.
        GetIdRequest getIdRequest = new GetIdRequest(session);
        long id = getIdRequest.fire().getId();
        return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
    }

    /**
     * Assigned once in the constructor and written first by Assembler.store.
     */
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    /**
     * @param session Session
     * @param id long
     * @param domainName String
     * @param descriptor ServiceDescriptor
     * @param configuration LogConfiguration
     */
    public SetLogServiceMsg(final Session session,
                            long id,
                            String domainName,
                            ServiceDescriptor descriptor,
                            LogConfiguration configuration) {
        // The superclass gets the session and id first, as Java requires, and each field argument
        // then goes through Assert.notNull before it is assigned.
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * @return String
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @return ServiceDescriptor
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * @return LogConfiguration
     */
    public LogConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Both entries are computed once, when the class loads, by passing an input through xorChars
     * and then decodeString; index 0 is returned as the name and index 1 is the prefix of the
     * parameter string.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        // The prefix in strings[1] is followed by the inherited id, so for id 42 the result is
        // that prefix with 42 appended.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * @param handler EventHandler
     */
    protected void accept(EventHandler handler) {
        ((SetLogServiceMsg.Handler) handler).handle(this);
    }

    /**
     * Shared cache for the loaded message class; it is null until Assembler.getMessageClass first
     * fills it.
     */
    static Class messageClass;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                // A missing class is turned into a NoClassDefFoundError that keeps the
                // ClassNotFoundException as its cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw only satisfies the compiler, and whatever was
            // caught leaves loadClass as it is.
            throw rethrow(thrown);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 124; empty or longer inputs come back as
     * an unchanged char array.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        // Each char is XORed with a key picked by its position modulo 5; position 7 gives 7 % 5 =
        // 2 and so key 108. The array is changed in place and the resulting string is interned.
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 120 : 1 == counter % 5 ? 76 : 2 == counter % 5 ? 108 : 3 == counter % 5 ? 6 : 124));
        }

        return new String(chars).intern();
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause at the call site; the declared return value is never produced.
     */
    private static  <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * strings[0] is passed to both writeString and readString so that both directions use the
         * same value, and strings[1] is the class name that getMessageClass loads.
         */
        private static final String[] strings = {(decodeString(xorChars(""))), (decodeString(xorChars("")))};

        public int getMessageType() {
            // A fixed type code for this message kind; the other two assemblers shown report 9 and
            // 137.
            return 133;
        }

        public Class getMessageClass() {
            // On the first call this loads the class through the outer loadClass and stores it in
            // messageClass, and later calls return the cached value.
            return SetLogServiceMsg.messageClass == null ?
                    (SetLogServiceMsg.messageClass = SetLogServiceMsg.loadClass(strings[1])) : SetLogServiceMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            SetLogServiceMsg request = (SetLogServiceMsg) message;
            // The field order must match restore: domain name, then descriptor, then
            // configuration.
            BytesCodec2.writeString(request.getDomainName(), strings[0], os);
            XmlObjectAssembler.store(request.getDescriptor(), os);
            XmlObjectAssembler.store(request.getConfiguration(), os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            String domainName = BytesCodec2.readString(is, strings[0]);
            // The casts expect the stream to hold a ServiceDescriptor and then a LogConfiguration;
            // an object of any other type fails with ClassCastException.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(is);
            // Going through the public constructor applies the same null checks to the decoded
            // fields.
            return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
        }

        private static char[] xorChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 105;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int size = chars.length;
            int limit = size;
            for (int counter = 0; limit > counter; counter++) {
                char v = chars[counter];
                chars[counter] = (char) (v ^ (0 == counter % 5 ? 76 : 1 == counter % 5 ? 32 : 2 == counter % 5 ? 95 : 3 == counter % 5 ? 41 : 105));
            }

            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept casts the given EventHandler to this
     * interface, so a handler of another type causes a ClassCastException.
     */
    public interface Handler extends EventHandler {

        public void handle(SetLogServiceMsg msg);

    }
}
