package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message that sets the password service of a domain.
 */
public class SetPasswordServiceMsg extends ManagerMsg {

    /**
     * @param session Session
     * @param domainName String
     * @param descriptor ServiceDescriptor
     * @return message
     */
    public static SetPasswordServiceMsg createOutgoing(final Session session,
                                                  String domainName,
                                                  ServiceDescriptor descriptor) {
        GetIdRequest getIdRequest = new GetIdRequest(session);
        long id = getIdRequest.fire().getId();
        return new SetPasswordServiceMsg(session, id, domainName, descriptor);
    }

    private final String domainName;
    private final ServiceDescriptor descriptor;
    static Class messageClass;

    /**
     * @param session Session
     * @param id long
     * @param domainName String
     * @param descriptor ServiceDescriptor
     */
    public SetPasswordServiceMsg(final Session session,
                            long id,
                            String domainName,
                            ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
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

    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public String getName() {
        return strings[1];
    }


    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * @param handler EventHandler
     */
    protected void accept(EventHandler handler) {
        ((SetPasswordServiceMsg$Handler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 64 : 1 == counter % 5 ? 30 : 2 == counter % 5 ? 122 : 3 == counter % 5 ? 111 : 87));
        }

        return new String(chars).intern();
    }

    private static  <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
