package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetEventServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new SetEventServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return messageStrings[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(messageStrings[0]).append(id).toString();
    }

    protected void accept(final EventHandler handler) {
        ((SetEventServiceMsg$Handler) handler).handle(this);
    }

    private static final String[] messageStrings;
    static Class eventServiceMsgClass;

    static {
        messageStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    static  Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmask(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ k(i % 5));
        }
        return new String(chars).intern();
    }

    private static int k(final int n) {
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 81 : ((n == 3) ? 62 : 12)) : 88) : 69;
    }
}
