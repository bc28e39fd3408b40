/*
 * Fetches the IP access rules for one name from the management server and keeps them for getRules.
 * execute opens a new session through the inherited createConnection and registers the request and
 * reply assemblers on it. It then sends a request carrying the name and waits for a reply of the
 * response class, which is loaded by name on first use. getRules returns null until a run
 * completes, and after a run that fails.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetAccessRulesTask
        extends ManagerTask {

    /**
     * Static and shared by every instance; execute registers both assemblers on each new session
     * it opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetAccessRulesMsg.Assembler(), new com.elrorio.inet.mft.management.messages.AccessRulesMsg.Assembler()
    };
    private final String name;
    private IPAccessRule rules[];

    public GetAccessRulesTask(EventContext context, String name) {
        super(context);
        // The name is checked at construction because execute later puts it into the request.
        Assert.notNull(name);
        this.name = name;
    }

    public IPAccessRule[] getRules() {
        return this.rules;
    }

    protected void execute()
            throws Exception {
        // Cleared before connecting, so a run that fails part way leaves getRules returning null,
        // not the rules from an earlier run.
        rules = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetAccessRulesMsg getAccessRulesMsg = GetAccessRulesMsg.createOutgoing(session, name);
        // The expected class is resolved once and cached in responseClass. sendAndReceive throws
        // for any reply whose class is not exactly this one.
        AccessRulesMsg accessRulesMsg = (AccessRulesMsg)sendAndReceive(getAccessRulesMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        rules = accessRulesMsg.getRules();
    }

    /**
     * Shared by all instances; it stays null until the first execute fills it.
     */
    static Class responseClass;

    /**
     * Computed once at class initialization by running the key characters through toKeyChars and
     * then decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so callers
     * need not catch a checked exception.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Changes the array in place: each char is XORed with one of five constants picked by index
     * mod 5, so indexes 0, 5 and 10 share 'x'. The result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? 'x' : (i % 5 == 1 ? '\n' :
                    (i % 5 == 2 ? '\022' : (i % 5 == 3 ? 'V' : '\006')));
        }

        return new String(value).intern();
    }

    /**
     * Only a one-char input is changed, XORed with 6, the constant decodeXor uses at index 4;
     * empty and longer input pass through.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= 6;
        return a;
    }
}
