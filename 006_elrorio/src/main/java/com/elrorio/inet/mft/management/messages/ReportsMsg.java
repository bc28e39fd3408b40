/*
 * Wraps an array of audit Report objects as a manager message bound to a session and request id,
 * and hands itself to a matching Handler through accept. The nested Assembler moves the message
 * through streams: store writes only the report array through XmlObjectAssembler, and restore
 * reads one object back, casts it to Report[] and builds a new message around it. Name and
 * parameter text come from static constants decoded once at class initialization.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show
     * through getReports.
     */
    private final Report[] reports;
    /**
     * Stays null until Assembler.getMessageClass first resolves the class, then serves as its
     * cache.
     */
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public ReportsMsg(Session session, long requestId, Report[] reports) {
        super(session, requestId);

        Assert.notNull(reports);
        this.reports = reports;
    }

    public Report[] getReports() {
        return reports;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + id;
    }

    /*-[ Event Handler Interface ]-------------------------------------------------------------------------------------*/

    protected void accept(EventHandler eventHandler) {
        ((ReportsMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError with the
     * original as its cause, so it can be called inside an expression with no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode applies its positional key;
        // longer inputs pass through untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats by position: index 7 gives 7 % 5 = 2 and so the third key, and index
            // 10 starts the cycle again.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * store and restore must agree on the stream layout, which here is a single XML object holding
     * the whole report array.
     */
    public static class Assembler implements ManagerMsgAssembler {

        private static final String className = decode(toChars(""));

        public int getMessageType() {
            return 101;
        }

        /**
         * Class.forName runs only while the cached field is null; after one successful lookup
         * every call returns that same Class.
         */
        public Class getMessageClass() {
            return ReportsMsg.messageClass == null
                    ? (ReportsMsg.messageClass = ReportsMsg.classForName(className)) : ReportsMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            ReportsMsg msg = (ReportsMsg)message;
            XmlObjectAssembler.store(msg.getReports(), out);
        }

        public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
            // Throws ClassCastException if the stream yields an object that is not a Report array.
            Report[] reports = (Report[])XmlObjectAssembler.restore(in);
            return new ReportsMsg(session, requestId, reports);
        }

        // Masked string constants are decoded with a repeating five-value XOR key.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x34;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept casts the incoming handler to this type, so a handler that does not implement it
     * fails with ClassCastException.
     */
    public interface Handler extends EventHandler {

    	public void handle(ReportsMsg response);
    }
}
