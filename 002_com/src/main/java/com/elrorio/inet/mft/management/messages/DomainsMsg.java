/*
 * Wraps an array of domain descriptors as a management message for one session and request id, and
 * supplies an assembler that serializes it. Store passes the whole descriptor array to
 * XmlObjectAssembler as a single object, and restore reads that object back and builds a fresh
 * message around it with the session and id the caller supplies. Receivers get the message through
 * accept, which requires the handler to implement the nested Handler interface.
 * Assembler.getMessageClass resolves the message class by name once and keeps it in a shared
 * static field.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg {

    /**
     * Never null once constructed; the getter hands out this array itself.
     */
    private final DomainDescriptor[] descriptors;

    public DomainsMsg(Session session, long requestId, DomainDescriptor[] descriptors) {
        super(session, requestId);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override public String getName() {
        // Index 1 of the string table is the display name; index 0 is kept for the parameter text.
        return strings[1];
    }

    @Override public String getParametersString() {
        // The stored prefix followed by the inherited id, for example the prefix then "42" when id
        // is 42.
        return strings[0] + id;
    }

    /**
     * The cast throws ClassCastException for a handler that lacks DomainsMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((DomainsMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Shared cache for the resolved message class; null until the assembler first asks for it.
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
            // Reports a missing class as NoClassDefFoundError, keeping the ClassNotFoundException
            // as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    // Strings are stored XOR-masked and unmasked at class load.
    private static char[] decodeChars(String s) {
        char[]target = s.toCharArray();
        if(target.length == 1) target[0] ^= 'o';
        return target;
    }

    private static String decodeString(char[] target) {
        int i;
        char []arr;
        int j = (arr=target).length;
        // Each character is XORed with one of five keys picked by its index modulo 5, so indexes 0
        // and 5 both use 61.
        for(i=0; j>i; i++)
            arr[i] ^= (char)
                          (i%5==0?61:
                           i%5==1?28:
                           i%5==2?107:
                           i%5==3?3: 111);
        return (new String(target)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String className = decodeString(
            decodeChars(""));

        public int getMessageType() {
            // Type code 31 for this message kind.
            return 31;
        }

        public Class getMessageClass() {
            // Lazy lookup: the first call stores the class from className in
            // DomainsMsg.messageClass, and later calls return that value.
            return DomainsMsg.messageClass == null?
               (DomainsMsg.messageClass =
                    DomainsMsg.classForName(className)):
               DomainsMsg.messageClass;
        }

        public void store(ManagerMsg msg,OutputStream os)
            throws IOException {
            // Writes the descriptors as one object, which is what restore expects to read.
            XmlObjectAssembler.store(((DomainsMsg)msg).getDescriptors(),os);
        }

        public ManagerMsg restore(Session session,long requestId,InputStream is)
            throws IOException {
            DomainDescriptor[] descriptors =
             (DomainDescriptor[])((DomainDescriptor[])XmlObjectAssembler.restore(is));
            return new DomainsMsg(session,requestId,descriptors);
        }

        // Strings are stored XOR-masked and unmasked at class load.
        private static char[] decodeChars(String s) {
            char[]target = s.toCharArray();
            if(target.length == 1) target[0] ^= ' ';
            return target;
        }
        private static String decodeString(char[] target) {
            int i;
            char []arr;
            int j = (arr=target).length;
            // Uses the same index modulo 5 rule as the outer class, but with this class's own
            // keys.
            for(i=0; j>i; i++)
                arr[i] ^= (char)
                              (i%5==0?'n':
                               i%5==1?'I':
                               i%5==2?'\003':
                               i%5==3?'/': ' ');
            return (new String(target)).intern();
        }
    }

    /**
     * Callback type that accept casts to before calling handle.
     */
    public interface Handler extends EventHandler {
        void handle(DomainsMsg event);
    }
}//End DomainsMsg
