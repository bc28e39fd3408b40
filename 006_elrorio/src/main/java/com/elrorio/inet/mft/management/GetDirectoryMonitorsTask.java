/*
 * Fetches the directory monitors for one name from the management server. execute opens a session,
 * registers the request and reply assemblers, sends a request carrying the name and waits for a
 * reply of the expected class. The monitors from that reply are stored for getMonitors. Until a
 * run completes, getMonitors returns null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetDirectoryMonitorsTask
        extends ManagerTask {

    /**
     * Static and shared; execute registers both on each new session so the request and its reply
     * can be handled there.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetDirectoryMonitorsMsg.Assembler(), new com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg.Assembler()
    };
    private final String name;
    private DirectoryMonitor monitors[];

    public GetDirectoryMonitorsTask(EventContext context, String name) {
        super(context);
        // Checked here because execute passes the name into the outgoing request.
        Assert.notNull(name);
        this.name = name;
    }

    public DirectoryMonitor[] getMonitors() {
        return this.monitors;
    }

    protected void execute()
            throws Exception {
        // Reset before connecting, so a failed run never exposes monitors from an earlier one.
        monitors = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetDirectoryMonitorsMsg getDirectoryMonitorsMsg = GetDirectoryMonitorsMsg.createOutgoing(session, name);
        // The first execute loads the reply class by name into responseClass. Later runs reuse it,
        // and any reply of another class makes sendAndReceive throw.
        DirectoryMonitorsMsg directoryMonitorsMsg = (DirectoryMonitorsMsg)sendAndReceive(getDirectoryMonitorsMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        monitors = directoryMonitorsMsg.getMonitors();
    }

    static Class responseClass;

    /**
     * Produced once at class initialization by toKeyChars then decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * Turns the checked lookup failure into NoClassDefFoundError with the cause attached.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * XORs each char in place with a five-step repeating key; for example, indexes 0 and 3 both
     * use 'X'. The result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? 'X' : (i % 5 == 1 ? '\017' :
                    (i % 5 == 2 ? ';' : (i % 5 == 3 ? 'X' : '\t')));
        }

        return new String(value).intern();
    }

    /**
     * Only a single char is changed, XORed with '\t', the index-4 key of decodeXor.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= '\t';
        return a;
    }
}
