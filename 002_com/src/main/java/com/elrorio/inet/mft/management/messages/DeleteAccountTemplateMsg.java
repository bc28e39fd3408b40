/*
 * Represents a request to delete one account template in a named domain, holding the domain and
 * template names alongside the session and id from ManagerMsg. createOutgoing first fires a
 * GetIdRequest on the session for a new id. The Assembler serializes the message as two
 * BytesCodec2 strings, domain then template, and restore reads them back in that order under a
 * caller-supplied id. accept routes the message to a DeleteAccountTemplateMsg.Handler. Static
 * tables built at class load give the display name, the parameter text, the class name to load and
 * the string argument used for the codec calls.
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

public class DeleteAccountTemplateMsg extends ManagerMsg {
    private final String domainName;
    private final String templateName;
    static Class messageClass;
    private static final String[] strings;

    public static DeleteAccountTemplateMsg createOutgoing(
            Session inSession, String domainName, String templateName) {
        // Obtains the id before construction; the constructor itself never requests one.
        long id = (new GetIdRequest(inSession)).fire().getId();
        return new DeleteAccountTemplateMsg(
                inSession, id, domainName, templateName);
    }

    public DeleteAccountTemplateMsg(Session inSession, long inId,
            String domainName, String templateName) {
        super(inSession, inId);
        // Each name is checked for null before it is stored; empty names are allowed.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getTemplateName() {
        return this.templateName;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The text is entry 1, id, entry 2, domain, entry 0, template; the indices differ from
        // those in DeleteAccountMsg, so each class's table is read against its own layout.
        return new StringBuffer().append(strings[1]).append(id)
                .append(strings[2]).append(this.domainName)
                .append(strings[0]).append(this.templateName).toString();
    }

    protected void accept(EventHandler handler) {
        ((DeleteAccountTemplateMsg.Handler)handler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 111;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            // For n = 3 the remainder is 3 and the key is 98; the cycle restarts at n = 5 with
            // 127.
            array[n] ^= (char) (n % 5) == 0 ? 127
                    : (char) (n % 5) == 1 ? 52 : (char) (n % 5) == 2
                            ? 116
                            : (char) (n % 5) == 3 ? 98 : 111;
            n++;
        }
        return new String(array).intern();
    }

    static {
        // Indices 0 to 2 feed getParametersString and index 3 feeds getName.
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars(""))};
    }

    public static class Assembler implements ManagerMsgAssembler {
        private static final String[] strings;

        public int getMessageType() {
            // Type code 45 distinguishes this format from the other assemblers here, such as 43
            // for account deletion.
            return 45;
        }

        public Class getMessageClass() {
            if (DeleteAccountTemplateMsg.messageClass == null) {
                // The first call loads and caches the class named by entry 0; later calls return
                // the cached Class.
                DeleteAccountTemplateMsg.messageClass = DeleteAccountTemplateMsg.loadClass(strings[0]);
            }
            return DeleteAccountTemplateMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
            DeleteAccountTemplateMsg deleteAccountTemplateMsg =
                (DeleteAccountTemplateMsg)msg;
            // Domain first, then template; the byte layout is just these two strings in this
            // order.
            BytesCodec2.writeString(deleteAccountTemplateMsg.getDomainName(),
                strings[1], inStream);
            BytesCodec2.writeString(deleteAccountTemplateMsg.getTemplateName(),
                strings[1], inStream);
        }

        public ManagerMsg restore(Session inSession, long id, InputStream inStream)
                throws IOException {
            // Reads in the same order store wrote, with the same second argument, so the fields
            // map back to the right names.
            String domainName = BytesCodec2.readString(inStream, strings[1]);
            String templateName = BytesCodec2.readString(inStream, strings[1]);
            return new DeleteAccountTemplateMsg(
                    inSession, id, domainName, templateName);
        }

        // Masks the first character of strings shorter than two characters.
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // A one-character input is XORed with 26 here and then with 120 at index 0 in
                // decodeChars.
                chars[0] ^= 26;
            }
            return chars;
        }

        // XORs every character with a five-entry cyclic key.
        private static String decodeChars(char[] array) {
            int n = 0;
            int length = array.length;
            while (length > n) {
                array[n] ^= (char) (n % 5) == 0 ? 120
                        : (char) (n % 5) == 1 ? 83 : (char) (n % 5) == 2
                                ? 56
                                : (char) (n % 5) == 3 ? 23 : 26;
                n++;
            }
            return new String(array).intern();
        }

        static {
            strings = new String[] {
                     decodeChars(prepareChars("")),
                     decodeChars(prepareChars("")) };
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountTemplateMsg event);
    }
}
