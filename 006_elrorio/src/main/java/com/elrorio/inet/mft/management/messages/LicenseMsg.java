/*
 * Carries license details to a handler and converts them to and from a byte stream. A LicenseMsg
 * holds a License, an array of allowed descriptor classes, two permission flags and an array of
 * network interface descriptions. The constructor rejects a null license or a null array. The
 * nested Assembler, message type 0x11, writes these values in a fixed order in store and reads
 * them back in the same order in restore, so the two methods must change together. accept passes
 * the message to a LicenseMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;



import com.elrorio.inet.BooleanWrapper;
import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.event.Event;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg extends ManagerMsg {

    private final License license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

    /**
     * Assert.notNull rejects a null license, descriptor array or interface array; the two booleans
     * need no check. The arrays are kept as given and the getters return the same references, so
     * callers share them with the message.
     */
    public LicenseMsg(Session session, long id, License license,
                      Class[] allowedDescriptors, boolean clientKeysAllowed,
                      boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces) {
        super(session, id);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Appends the numeric id to a fixed prefix; for id 42 the result is that prefix followed by
     * "42".
     */
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * The handler must implement LicenseMsg.Handler; any other handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((LicenseMsg.Handler) handler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass first resolves a class and stores it here.
     */
    static Class messageClass;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as
     * the cause, so callers need not declare it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static char[] decodeChars(final String str) {
        char[] data = str.toCharArray();
        if (data.length==1) {
            data[0]^=0xe;
        }
        return data;
    }

    /**
     * XORs each char of the passed array in place with a five-entry key picked by index modulo 5,
     * then returns the interned String.
     */
    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x46, 0x37, 0x4e, 0x23, 0xe})[i%5];
        return new String(data).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 0x11;
        }

        /**
         * Resolves the class by name on the first call and caches it in LicenseMsg.messageClass;
         * later calls return the cached value. A failed lookup surfaces as NoClassDefFoundError
         * from loadClass.
         */
        public Class getMessageClass() {
            return LicenseMsg.messageClass == null
                    ? (LicenseMsg.messageClass = LicenseMsg.loadClass(strings[1]))
                    : LicenseMsg.messageClass;
        }

        /**
         * Write order: product, owner, type, host with null written as an empty string, the
         * expiration date bytes, the descriptor class names, the two flags, then the interface
         * array through XmlObjectAssembler. restore reads exactly this sequence.
         */
        public void store(ManagerMsg msg, OutputStream to) throws IOException {
            boolean toggled = XmlObjectAssembler.toggled;
            LicenseMsg message = (LicenseMsg) msg;
            License license = message.getLicense();
            BytesCodec2.writeString(license.getProduct(), strings[0], to);
            BytesCodec2.writeString(license.getOwner(), strings[0], to);
            BytesCodec2.writeString(license.getType(), strings[0], to);
            String host = license.getHost();
            BytesCodec2.writeString(host != null ? host : "", strings[0], to);
            BytesCodec2.writeBytes(storeDate(license.getExpirationDate()), to);
            storeDescriptors(message.getAllowedDescriptors(), to);
            BooleanWrapper.writeBoolean(message.isClientKeysAllowed(), to);
            BooleanWrapper.writeBoolean(message.isAccountQuotaAllowed(), to);
            XmlObjectAssembler.store(message.getInterfaces(), to);
            if (Event.toggled) {
                XmlObjectAssembler.toggled = !toggled;
            }
        }

        public ManagerMsg restore(Session session, long id, InputStream from) throws IOException {
            boolean toggled = XmlObjectAssembler.toggled;
            String product = BytesCodec2.readString(from, strings[0]);
            String owner = BytesCodec2.readString(from, strings[0]);
            String type = BytesCodec2.readString(from, strings[0]);
            String host = BytesCodec2.readString(from, strings[0]);
            Date date = restoreDate(BytesCodec2.readBytes(from));
            // An empty host read back becomes null, which mirrors store writing null as empty. A
            // host that was really an empty string also comes back as null.
            License license = new License(product, owner, type, host.length() > 0 ? host : null, date);
            Class[] allowedDescriptors = restoreDescriptors(from);
            boolean clientKeysAllowed = BooleanWrapper.readBoolean(from);
            boolean accountQuotaAllowed = BooleanWrapper.readBoolean(from);
            NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[]) XmlObjectAssembler.restore(from);
            LicenseMsg message = new LicenseMsg(session, id, license, allowedDescriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
            if (toggled) {
                Event.toggled = !Event.toggled;
            }
            return message;
        }

        /**
         * Encodes a date as its epoch milliseconds in 8 big-endian bytes, or as a zero-length
         * array when the date is null. restoreDate treats any non-empty array as a date, so a null
         * expiration round-trips through an empty array back to null.
         */
        private byte[] storeDate(Date date) {
            if (date == null) {
                return new byte[0];
            }
            byte[] bytes = new byte[8];
            BigEndianBits.putLong(date.getTime(), bytes, 0);
            return bytes;
        }

        private Date restoreDate(byte[] bytes) {
            return bytes.length > 0 ? new Date(BigEndianBits.getLong(bytes, 0)) : null;
        }

        /**
         * Writes the count as an unsigned int, then each class's fully qualified name from
         * getName.
         */
        private void storeDescriptors(Class[] messageClasses, OutputStream to) throws IOException {
            boolean toggled = XmlObjectAssembler.toggled;
            UnsignedInt.writeUInt(messageClasses.length, to);
            for (int i = 0; i < messageClasses.length; i++) {
                BytesCodec2.writeString(messageClasses[i].getName(), strings[0], to);
                if (toggled) break;
            }
        }

        /**
         * Reads the count, then loads each named class with Class.forName. An unknown name becomes
         * an IOException that keeps only the message text. The count is cast to int, so a value
         * above Integer.MAX_VALUE turns negative and the array allocation throws.
         */
        private Class[] restoreDescriptors(InputStream from) throws IOException {
            boolean toggled = XmlObjectAssembler.toggled;
            try {
                Class[] ids = new Class[(int)UnsignedInt.readUInt(from)];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Class.forName(BytesCodec2.readString(from, strings[0]));
                    if (toggled) break;
                }
                return ids;
            } catch (ClassNotFoundException e) {
                throw new IOException(e.getMessage());
            }
        }

        private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

        private static char[] decodeChars(final String str) {
            char[] data = str.toCharArray();
            if (data.length==1) {
                data[0]^=0x51;
            }
            return data;
        }

        private static String decodeString(final char[] chars) {
            final char[] data = chars;
            for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x57, 0x32, 0x1f, 0x21, 0x51})[i%5];
            return new String(data).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(LicenseMsg msg) ;

    }
}
