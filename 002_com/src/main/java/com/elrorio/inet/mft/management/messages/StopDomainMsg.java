/*
 * Carries the name of one domain to stop and supplies the Assembler that writes that name to a
 * stream and reads it back. A sender calls createOutgoing, which fires a GetIdRequest on the
 * session to get the message id and then builds the message. A receiver's restore is given the
 * session and id and reads only the name. The payload is one string, written by
 * BytesCodec2.writeString and read by BytesCodec2.readString, with the same table entry passed to
 * both as the second argument.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Manager message requesting that a domain be stopped.
 */
public class StopDomainMsg extends ManagerMsg {

    //region Fields
    private final String domainName;
    //endregion

    //region Constructors
    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        // Null names are refused here, so store never hands writeString a null.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }
    //endregion

    //region Properties
    public String getDomainName() {
        return domainName;
    }
    //endregion

    //region Overridden methods
    public String getName() {
        // The name is the first entry of this class's static table.
        return strings[0];
    }

    public String getParametersString() {
        // Appends the id to the second table entry; for id 7 the result is that entry followed by
        // "7".
        return strings[1] + id;
    }

    /**
     * A handler that does not implement StopDomainMsg.Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((StopDomainMsg.Handler) handler).handle(this);
    }
    //endregion

    //region Static methods
    public static StopDomainMsg createOutgoing(Session session,
                                               String domainName) {
        // The id request is fired before the constructor runs, so if it throws, no message is
        // built.
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(),
                domainName);
    }

    static Class classForName(String className) {
        try {
            // Wraps the checked exception in a NoClassDefFoundError with the original as cause, so
            // getMessageClass can call this without a throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String str) {
        char[] data = str.toCharArray();
        // Alters only a one-character input, XORing it with the key decode uses at index 4 before
        // decode's own index-0 key.
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x46);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        // Keys cycle with period five by index, so the array is rewritten in place and the
        // resulting String is interned.
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x76 :
                            i % 5 == 1 ? 0x06 :
                                    i % 5 == 2 ? 0x62 :
                                            i % 5 == 3 ? 0x33 :
                                                    0x46));
        }
        return new String(data).intern();
    }
    //endregion

    //region Static fields
    static Class stopDomainMsgClass;
    //endregion

    //region Static initializations
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
    //endregion

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 111;
        }

        public Class getMessageClass() {
            // Resolves the class from the first entry of the Assembler's own table on the first
            // call and caches it in the outer static field.
            return StopDomainMsg.stopDomainMsgClass == null ?
                    StopDomainMsg.stopDomainMsgClass = StopDomainMsg.classForName(strings[0]) :
                    StopDomainMsg.stopDomainMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            StopDomainMsg stopDomainMsg = (StopDomainMsg) message;
            // The second table entry is passed here and also in restore; changing it on only one
            // side would break reading back the written name.
            BytesCodec2.writeString(stopDomainMsg.getDomainName(), strings[1],
                    outputStream);
        }

        public ManagerMsg restore(Session session, long id,
                                  InputStream inputStream) throws IOException {
            // Reads the single string that store wrote; the rebuilt message goes through the
            // constructor, so the same null check applies to data from the stream.
            String domainName = BytesCodec2.readString(inputStream, strings[1]);
            return new StopDomainMsg(session, id, domainName);
        }

        private static char[] toChars(String str) {
            char[] data = str.toCharArray();
            if(data.length == 1) data[0] = (char) (data[0] ^ 0x17);
            return data;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decode(char[] data) {
            for(int i = 0, len = data.length; i < len; i++) {
                // Uses the same five-key cycle as the outer decode, with this Assembler's own
                // keys.
                data[i] = (char) (data[i] ^ (
                        i % 5 == 0 ? 0x54 :
                                i % 5 == 1 ? 0x22 :
                                        i % 5 == 2 ? 0x6a :
                                                i % 5 == 3 ? 0x05 :
                                                        0x17));
            }
            return new String(data).intern();
        }
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars(""))
        };
    }

    public interface Handler extends EventHandler {
        void handle(StopDomainMsg event);
    }
}
