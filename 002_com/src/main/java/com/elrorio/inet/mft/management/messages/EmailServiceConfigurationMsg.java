/*
 * Carries an email service configuration together with a Properties set as one management message,
 * and supplies an assembler that writes and reads both. A message is built either directly with a
 * known request id or through createOutgoing, which first gets a new id by firing a GetIdRequest
 * on the same session. Store writes the configuration and then the properties as two consecutive
 * XML objects, and restore must read them back in that same order, so both methods have to change
 * together. Accept delivers the message to a handler implementing the nested Handler interface,
 * and the message class is resolved by name once and cached.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailServiceConfigurationMsg extends ManagerMsg {
    /**
     * Both fields are non-null after construction and are returned as held, without copies.
     */
    private final EmailServiceConfiguration configuration;
    private final Properties                properties;

    public static EmailServiceConfigurationMsg createOutgoing(Session               session,
                                                              EmailServiceConfiguration configuration, Properties properties) {
        // The request id comes from firing a GetIdRequest on the given session, so each outgoing
        // message gets its own id before construction.
        return new EmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, properties);
    }

    public EmailServiceConfigurationMsg(Session session, long requestId, EmailServiceConfiguration configuration, Properties properties) {
        super(session, requestId);
        Assert.notNull(configuration);
        this.configuration = configuration;

        // Both arguments are checked in turn before being stored.
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override public String getName() {
        // Unlike some sibling messages, the name is at index 0 and the parameter prefix at index
        // 1.
        return strings[0];
    }

    @Override public String getParametersString() {
        // The prefix followed by the inherited id, such as the prefix then "3" when id is 3.
        return strings[1] + id;
    }

    /**
     * Throws ClassCastException unless the handler implements
     * EmailServiceConfigurationMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((EmailServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Cached by Assembler.getMessageClass after its first lookup.
     */
    static Class messageClass;
    private static final String[] strings =
    {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException ex)
        {
            // Rethrows the lookup failure as an unchecked error with the original as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= '\005';
        return target;
    }

    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        // For each index i the key is chosen by i modulo 5, so indexes 2 and 7 both use ','.
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?'(':
                           i%5==1?'\005':
                           i%5==2?',':
                           i%5==3?'\t': '\005');
        return (new String(target)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String className = decodeString(
            decodeChars(""));

        public int getMessageType() {
            // Type code 24 for this message kind.
            return 24;
        }

        public Class getMessageClass() {
            // Loads the class named by className only when the cache is still null.
            return EmailServiceConfigurationMsg.messageClass == null?
               (EmailServiceConfigurationMsg.messageClass =
                    EmailServiceConfigurationMsg.classForName(className)):
               EmailServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg,OutputStream os)
            throws IOException {
            EmailServiceConfigurationMsg emailServiceConfigurationMsg =
             ((EmailServiceConfigurationMsg)msg);
            // The order matters: configuration first, then properties, matching the reads in
            // restore.
            XmlObjectAssembler.store(emailServiceConfigurationMsg.getConfiguration(),os);
            XmlObjectAssembler.store(emailServiceConfigurationMsg.getProperties(),os);
        }

        public ManagerMsg restore(Session session,long requestId,InputStream is)
            throws IOException {
            // The first object in the stream must be the configuration; swapped objects fail at
            // these casts.
            EmailServiceConfiguration configuration =
             (EmailServiceConfiguration)XmlObjectAssembler.restore(is);
            Properties properties =
             (Properties)XmlObjectAssembler.restore(is);
            // The restored message takes the session and id from the caller, since neither is
            // written to the stream.
            return new EmailServiceConfigurationMsg(session,requestId,configuration,properties);
        }

        // Strings are stored XOR-masked and unmasked at class load.
        private static char[] decodeChars(String s) {
            char[]target = s.toCharArray();
            if(target.length == 1) target[0] ^= '|';
            return target;
        }
        private static String decodeString(char[] target) {
            int i;
            char []arr;
            int j = (arr=target).length;
            // Same position modulo 5 masking as the outer class, with this class's own keys.
            for(i=0; j>i; i++)
                arr[i] ^= (char)
                              (i%5==0?'=':
                               i%5==1?'H':
                               i%5==2?'^':
                               i%5==3?'\002': '|');
            return (new String(target)).intern();
        }
    }

    /**
     * Receivers implement this so that accept can call handle with the message.
     */
    public interface Handler extends EventHandler {
        void handle(EmailServiceConfigurationMsg event);
    }
}//End EmailServiceConfigurationMsg
