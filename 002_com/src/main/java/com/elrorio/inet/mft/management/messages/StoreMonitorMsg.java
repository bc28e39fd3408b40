/*
 * A management message that pairs a domain name with a DirectoryMonitor, plus a nested Assembler
 * that moves it across a byte stream. createOutgoing obtains the id by firing a GetIdRequest on
 * the session, and Assembler.restore creates the message from an id given by its caller. The
 * encoded form is the domain name string followed by the monitor's XML form, and restore must read
 * in that same order. Dispatch runs through accept to the nested Handler, and the Assembler caches
 * the resolved message class in a static field of the outer class.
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
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Stores <code>DirectoryMonitor</code> to the specified domain.
 *
 */
public class StoreMonitorMsg extends ManagerMsg {

    /**
     * Non-null, checked by the constructor, and written before the monitor.
     */
    private final String domainName;
    private final DirectoryMonitor monitor;
    /**
     * Shared cache that Assembler.getMessageClass sets on its first call.
     */
    static Class monitorMsgClass;
    /**
     * As in StoreGroupMsg, index 0 gives the message name and index 1 the parameter prefix.
     */
    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Fires GetIdRequest synchronously to obtain the id before construction.
     */
    public static StoreMonitorMsg createOutgoing(Session session, String domainName, DirectoryMonitor monitor) {
        return new StoreMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitor);
    }

    /**
     * Both payload fields must be non-null, whether the message is built for sending or restored
     * from a stream.
     */
    public StoreMonitorMsg(Session session, long id,  String domainName, DirectoryMonitor monitor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getName() {
        return labels[0];
    }

    /**
     * Appends the id after labels[1], giving one string such as the label then 8 for id 8.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Casts to StoreMonitorMsg.Handler, so any other handler type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StoreMonitorMsg.Handler)handler).handle(this);
    }

    /**
     * Wraps a failed lookup in NoClassDefFoundError, keeping the original exception as the cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character string has its char XORed with the mask.
     */
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6f;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        // XORs position i with the key for i % 5, so a six-character input uses the case 0 key at
        // indices 0 and 5.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 111;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Assembles and disassembles <code>StoreMonitorMsg</code> message from the byte stream.
     *
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 is the BytesCodec2 label for the domain name and index 1 the name of the class
         * to load.
         */
        private static final String[] labels = {decode(prepare("")),
                decode(prepare(""))};

        /**
         * Fixed type code 140 returned for this assembler.
         */
        public int getMessageType() {
            return 140;
        }

        /**
         * The first call stores the loaded class in StoreMonitorMsg.monitorMsgClass, and later
         * calls return that cached value.
         */
        public Class getMessageClass() {
            if (StoreMonitorMsg.monitorMsgClass == null)
                return (StoreMonitorMsg.monitorMsgClass = StoreMonitorMsg.loadClass(labels[1]));
            else
                return StoreMonitorMsg.monitorMsgClass;
        }

        /**
         * Writes the domain name with labels[0] and then the monitor's XML form; restore expects
         * this order.
         */
        public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
            StoreMonitorMsg msg = (StoreMonitorMsg)msgObj;
            BytesCodec2.writeString(msg.getDomainName(), labels[0], outputStream);
            XmlObjectAssembler.store(msg.getMonitor(), outputStream);
        }

        /**
         * Reading out of order or finding another XML type causes a failure here, through the read
         * itself or the DirectoryMonitor cast.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, labels[0]);
            DirectoryMonitor monitor = (DirectoryMonitor)XmlObjectAssembler.restore(inputStream);
            return new StoreMonitorMsg(session, id, domainName, monitor);
        }

        /**
         * This nested class's own single-character mask.
         */
        private static char[] prepare(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x1d;
            }
            return cs;
        }

        // Reverses the per-character XOR masking of the string constants.
        private static String decode(char[] cs) {
            // Position-cycled XOR over five keys, separate from the outer class's set.
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 54;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 29;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Receivers implement this to handle StoreMonitorMsg instances passed through accept.
     */
    public interface Handler extends EventHandler {
        void handle(StoreMonitorMsg event);
    }
}
