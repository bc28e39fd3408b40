/*
 * Retrieves the server's default configurations and exposes them through getConfigurations.
 * execute opens a fresh session and registers the request and reply assemblers on it. It then
 * sends the parameterless request and waits for a reply whose class must exactly match the lazily
 * loaded response class. A missing reply, an ErrorMsg or another class ends the run with an
 * exception, and the field stays null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.util.event.EventContext;

public final class GetDefaultConfigurationsTask
        extends ManagerTask {

    /**
     * Shared by all instances; registered again on every session that execute creates.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetDefaultConfigurationsMsg.Assembler(),
        new com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg.Assembler()
    };
    private Configuration configurations[];

    public GetDefaultConfigurationsTask(EventContext context) {
        super(context);
    }

    public Configuration[] getConfigurations() {
        return this.configurations;
    }

    protected void execute()
            throws Exception {
        // Cleared up front so getConfigurations never returns results from a previous run after a
        // failure.
        configurations = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetDefaultConfigurationsMsg getDefaultConfigurationsMsg = GetDefaultConfigurationsMsg.createOutgoing(session);
        // The response class is looked up on first use and stored in responseClass; the cast is
        // checked by sendAndReceive before it happens.
        DefaultConfigurationsMsg defaultConfigurationsMsg = (DefaultConfigurationsMsg)sendAndReceive(getDefaultConfigurationsMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        configurations = defaultConfigurationsMsg.getConfigurations();
    }

    static Class responseClass;

    /**
     * Set during class initialization by passing the key characters through toKeyChars and then
     * decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * Replaces the checked ClassNotFoundException with NoClassDefFoundError and keeps the original
     * as cause.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Runs in place over the array, XORing each char with '\n', 'x', 'K', '\027' or 'P' by index
     * mod 5; the interned string is returned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? '\n' : (i % 5 == 1 ? 'x' :
                    (i % 5 == 2 ? 'K' : (i % 5 == 3 ? '\027' : 'P')));
        }

        return new String(value).intern();
    }

    /**
     * Single-char input is XORed with 'P', which decodeXor also uses at index 4. Other input is
     * just copied to an array.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= 'P';
        return a;
    }
}
