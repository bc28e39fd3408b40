/*
 * Asks the management server for its database driver strings and keeps them for getDrivers. The
 * request takes no parameters. execute connects, registers the two assemblers on the session,
 * sends the request, and reads the drivers from the checked reply. getDrivers stays null until a
 * run succeeds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.util.event.EventContext;

public final class GetDBDriversTask
        extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
        new GetDBDriversMsg.Assembler(), new com.elrorio.inet.mft.management.messages.DBDriversMsg.Assembler()
    };
    private String drivers[];

    public GetDBDriversTask(EventContext context) {
        super(context);
    }

    public String[] getDrivers() {
        return this.drivers;
    }

    protected void execute()
            throws Exception {
        // Reset first so a failed request cannot leave an earlier list in place.
        drivers = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetDBDriversMsg getDBDriversMsg = GetDBDriversMsg.createOutgoing(session);
        // responseClass is looked up by name on the first run only; later runs reuse the cached
        // class.
        DBDriversMsg dbDriversMsg = (DBDriversMsg)sendAndReceive(getDBDriversMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        drivers = dbDriversMsg.getDrivers();
    }

    static Class responseClass;

    /**
     * Resolved once at class initialization through toKeyChars and then decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * A missing class surfaces as NoClassDefFoundError, with the lookup exception as its cause.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Each char is XORed in place with a constant chosen by index mod 5; for example, index 7 uses
     * 'T'. The result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? '\022' : (i % 5 == 1 ? '\005' :
                    (i % 5 == 2 ? 'T' : (i % 5 == 3 ? 'X' : 'U')));
        }

        return new String(value).intern();
    }

    /**
     * A one-char input is XORed with 85, the index-4 constant of decodeXor; other lengths are
     * returned unchanged.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= 85;
        return a;
    }
}
