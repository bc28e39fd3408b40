/*
 * Retrieves the list of domain descriptors from the management server. The request needs no
 * parameters. execute connects, registers the request and reply assemblers on the new session,
 * sends the request and reads the descriptors from the checked reply. getDescriptors is null until
 * a run succeeds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.util.event.EventContext;

public final class GetDomainsTask
        extends ManagerTask {

    /**
     * Shared by every instance and registered on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new com.elrorio.inet.mft.management.messages.GetDomainsMsg.Assembler(), new com.elrorio.inet.mft.management.messages.DomainsMsg.Assembler()
    };
    private DomainDescriptor descriptors[];

    public GetDomainsTask(EventContext context) {
        super(context);
    }

    public DomainDescriptor[] getDescriptors() {
        return this.descriptors;
    }

    protected void execute()
            throws Exception {
        // Cleared first so a failed run leaves null rather than stale descriptors.
        descriptors = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetDomainsMsg getDomainsMsg = GetDomainsMsg.createOutgoing(session);
        // The expected reply class is resolved once and cached in responseClass. Replies of any
        // other class cause an exception before the cast.
        DomainsMsg domainsMsg = (DomainsMsg)sendAndReceive(getDomainsMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        descriptors = domainsMsg.getDescriptors();
    }

    static Class responseClass;

    /**
     * Set once at class initialization through toKeyChars and decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError, preserving the original as cause.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Each char is XORed in place by index mod 5; indexes 3 and 4 share the constant 'V'. The
     * result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? 'w' : (i % 5 == 1 ? '=' :
                    (i % 5 == 2 ? 'y' : (i % 5 == 3 ? 'V' : 'V')));
        }

        return new String(value).intern();
    }

    /**
     * A one-char input is XORed with 'V'. Empty or longer input passes through as a plain char
     * array.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= 'V';
        return a;
    }
}
