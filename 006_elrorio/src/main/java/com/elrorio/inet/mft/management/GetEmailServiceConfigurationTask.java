/*
 * Reads the email service configuration and its properties from the management server. execute
 * opens a new session, registers the request and reply assemblers, sends the parameterless request
 * and waits for a reply of the expected class. The configuration and properties from that reply
 * are then kept for the two getters. A missing reply, an ErrorMsg or an unexpected reply class
 * throws out of execute before either field is set from the reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class GetEmailServiceConfigurationTask
        extends ManagerTask {

    /**
     * Static and shared; both assemblers are registered on every session this task opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetEmailServiceConfigurationMsg.Assembler(), new com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg.Assembler()
    };
    private EmailServiceConfiguration configuration;
    private Properties properties;

    public GetEmailServiceConfigurationTask(EventContext context) {
        super(context);
    }

    public EmailServiceConfiguration getConfiguration() {
        return this.configuration;
    }

    public Properties getProperties() {
        return this.properties;
    }

    protected void execute()
            throws Exception {
        // Cleared before connecting, so getConfiguration returns null after a run that fails.
        configuration = null;
        Session session = createConnection();
        registerAssemblers(session, assemblers);
        GetEmailServiceConfigurationMsg getEmailServiceConfigurationMsg = GetEmailServiceConfigurationMsg.createOutgoing(session);
        // The reply class is loaded by name on the first run and cached in responseClass. The cast
        // relies on sendAndReceive having checked the exact class.
        EmailServiceConfigurationMsg emailServiceConfigurationMsg = (EmailServiceConfigurationMsg)sendAndReceive(getEmailServiceConfigurationMsg,
                responseClass == null ? (responseClass = classFor(className)) : responseClass);
        configuration = emailServiceConfigurationMsg.getConfiguration();
        properties = emailServiceConfigurationMsg.getProperties();
    }

    static Class responseClass;

    /**
     * Built during class initialization from toKeyChars and then decodeXor.
     */
    private static final String className = decodeXor(toKeyChars(""));

    /**
     * A missing class becomes NoClassDefFoundError, with the ClassNotFoundException kept as cause.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * XORs chars in place, cycling '!', '<', '$', '0' and '\031' by index mod 5, so index 5 again
     * uses '!'. The result is interned.
     */
    private static String decodeXor(char[] value) {
        for(int i = 0, len = value.length; i < len; i += 1) {
            value[i] ^= i % 5 == 0 ? '!' : (i % 5 == 1 ? '<' :
                    (i % 5 == 2 ? '$' : (i % 5 == 3 ? '0' : '\031')));
        }

        return new String(value).intern();
    }

    /**
     * Only single-char input is XORed, with '\031', the key decodeXor uses at index 4.
     */
    private static char[] toKeyChars(String value) {
        char[] a = value.toCharArray();
        if(a.length == 1) a[0] ^= '\031';
        return a;
    }
}
