/*
 * Carries a license description, the descriptor classes it allows, two permission flags and a list
 * of network interfaces, plus the codec that moves all of them over a stream. Assembler.store
 * writes product, owner, type, host, expiration date, descriptor names, the client-keys flag, the
 * account-quota flag and the interfaces in that order, and restore reads them back in the same
 * order to rebuild the License and the message. A null host is sent as an empty string and comes
 * back as null. A null expiration date is sent as a zero-length byte array and comes back as null.
 * Descriptor classes travel as names and are resolved with the assembler's class loader.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BooleanWrapper;
import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.event.Event;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg extends ManagerMsg
{

    private final License license;
    /**
     * Stored by reference and returned as is by its getter, so later changes to the caller's array
     * show up in the message.
     */
    private final Class allowedDescriptors[];
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    /**
     * Also kept by reference. The constructor only rejects null, so an empty array is allowed.
     */
    private final NetworkInterfaceInfo interfaces[];

    static Class licenseMsgClass;
    /**
     * Index 0 is the message name. Index 1 is the prefix placed before the id in
     * getParametersString.
     */
    private static final String encodedStrings[] = {decryptString(xorToChars("")), decryptString(xorToChars(""))};

    public LicenseMsg(Session session, long id, License license, Class allowedDescriptors[], boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo interfaces[])
    {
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

    public License getLicense()
    {
        return license;
    }

    public Class[] getAllowedDescriptors()
    {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed()
    {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed()
    {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces()
    {
        return interfaces;
    }

    public String getName()
    {
        return encodedStrings[0];
    }

    public String getParametersString()
    {
        // Only the id follows the prefix. License details and flags are left out of this text.
        return (new StringBuffer(encodedStrings[1])).append(id).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement LicenseMsg.Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((LicenseMsg.Handler)handler).handle(this);
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(String s)
    {
        // The NoClassDefFoundError built from initCause is typed as Throwable, so the outer catch
        // sends it out unchanged through rethrow.
        try
        {
            try
            {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw (new NoClassDefFoundError()).initCause(classnotfoundexception);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        // Only a single-character input is changed, by XOR with 0x72.
        if (data.length != 1);
        else
            data[0] ^= 0x72;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
        int length = str.length;
        // The key cycles every five positions through 38, 10, 82, 125 and 114. Index 6 uses 10
        // because 6 % 5 = 1.
        for (int i = 0; i < length; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 38;
                break;

            case 1: // '\001'
                k = 10;
                break;

            case 2: // '\002'
                k = 82;
                break;

            case 3: // '\003'
                k = 125;
                break;

            default:
                k = 114;
                break;
            }
            str[i] = (char)(c ^ k);
        }

        return (new String(str)).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The erased cast lets a checked throwable leave without a throws clause.
        throw (T) thrown;
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        /**
         * Index 0 is the second argument of every BytesCodec2 string call in this assembler. Index
         * 1 is the class name that getMessageClass loads.
         */
        private static final String[] encodedStrings = {decryptString(xorToChars("")),
                decryptString(xorToChars(""))};

        public Assembler()
        {
        }

        public int getMessageType()
        {
            // A fixed constant that the assembler reports as its message type.
            return 17;
        }

        public Class getMessageClass()
        {
            // Loads the class once and caches it in the outer static field. Later calls return the
            // cached reference.
            return LicenseMsg.licenseMsgClass == null
                ? (LicenseMsg.licenseMsgClass = LicenseMsg.classForName(encodedStrings[1]))
                : LicenseMsg.licenseMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
            throws IOException
        {
            int i = XmlObjectAssembler.controlCounter;
            LicenseMsg licenseMsg = (LicenseMsg)msg;
            License license = licenseMsg.getLicense();
            // Product, owner and type are written as they are. Only host gets null handling before
            // it is written.
            BytesCodec2.writeString(license.getProduct(), encodedStrings[0], out);
            BytesCodec2.writeString(license.getOwner(), encodedStrings[0], out);
            BytesCodec2.writeString(license.getType(), encodedStrings[0], out);
            String host = license.getHost();
            // A null host is written as an empty string, because restore treats an empty host as
            // null.
            BytesCodec2.writeString(host != null ? host : "", encodedStrings[0], out);
            // storeDate gives 8 bytes for a date and zero bytes for null. writeBytes then frames
            // the array so readBytes in restore gets the same length back.
            byte expirationDate[] = storeDate(license.getExpirationDate());
            BytesCodec2.writeBytes(expirationDate, out);
            // Writes a count followed by that many class names.
            storeDescriptors(licenseMsg.getAllowedDescriptors(), out);
            BooleanWrapper.writeFlag(licenseMsg.isClientKeysAllowed(), out);
            BooleanWrapper.writeFlag(licenseMsg.isAccountQuotaAllowed(), out);
            // The interface array is handed to XmlObjectAssembler as one object. restore casts it
            // back to NetworkInterfaceInfo[].
            XmlObjectAssembler.store(licenseMsg.getInterfaces(), out);
            if (Event.controlFlag)
            {
                i++;
                XmlObjectAssembler.controlCounter = i;
            }
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
        {
            int i = XmlObjectAssembler.controlCounter;
            // Reads the strings in the order that store wrote them: product, owner, type, host.
            String product = BytesCodec2.readString(in, encodedStrings[0]);
            String owner = BytesCodec2.readString(in, encodedStrings[0]);
            String type = BytesCodec2.readString(in, encodedStrings[0]);
            String host = BytesCodec2.readString(in, encodedStrings[0]);
            byte abyte0[] = BytesCodec2.readBytes(in);
            Date date = restoreDate(abyte0);
            // Reverses the host mapping made in store: an empty string becomes null.
            License license = new License(product, owner, type, host.length() > 0 ? host : null, date);
            Class allowedDescriptors[] = restoreDescriptors(in);
            boolean clientKeysAllowed = BooleanWrapper.readFlag(in);
            boolean accountQuotaAllowed = BooleanWrapper.readFlag(in);
            // A stream whose object is not a NetworkInterfaceInfo[] fails here with
            // ClassCastException.
            NetworkInterfaceInfo interfaces[] = (NetworkInterfaceInfo[])(NetworkInterfaceInfo[])XmlObjectAssembler.restore(in);
            // The constructor rejects a null descriptor array or interface array that has been
            // decoded.
            LicenseMsg licenseMsg = new LicenseMsg(session, id, license, allowedDescriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
            if (i != 0)
                Event.controlFlag = !Event.controlFlag;
            return licenseMsg;
        }

        // An absent date is stored as an empty byte array.
        private byte[] storeDate(Date date)
        {
            if (date == null)
                return new byte[0];
            // The millisecond value from getTime is written by BigEndianBits.putLong at offset 0.
            // restoreDate reads it back with getLong at the same offset.
            byte bytes[] = new byte[8];
            BigEndianBits.putLong(date.getTime(), bytes, 0);
            return bytes;
        }

        private Date restoreDate(byte bytes[])
        {
            // A zero-length array maps back to null, matching storeDate's encoding of an absent
            // date.
            return bytes.length > 0 ? new Date(BigEndianBits.getLong(bytes, 0)) : null;
        }

        private void storeDescriptors(Class descriptors[], OutputStream out)
            throws IOException
        {
            int i = XmlObjectAssembler.controlCounter;
            // The count goes first so restoreDescriptors knows how many names follow. An empty
            // array writes only the count 0.
            UnsignedInt.writeUInt((long) descriptors.length, out);
            int j = 0;
            do
            {
                if (j >= descriptors.length)
                    return;
                // Class.getName gives the form that Class.forName accepts in restoreDescriptors.
                String s = descriptors[j].getName();
                BytesCodec2.writeString(s, encodedStrings[0], out);
                j++;
            } while (i == 0);
        }

        private Class[] restoreDescriptors(InputStream in)
            throws IOException
        {
            int i = XmlObjectAssembler.controlCounter;
            long count = UnsignedInt.readUInt(in);
            // readUInt returns a long. Values outside the int range are rejected before the
            // narrowing cast, so 4294967295 raises IOException instead of wrapping to a negative
            // size.
            if (count < 0 || count > Integer.MAX_VALUE)
                throw new IOException("Invalid descriptor count: " + count);
            int size = (int)count;
            List descriptors = new ArrayList();
            // Classes are resolved through the assembler's own class loader. Class.forName is
            // called with initialize set to false, so descriptor static initializers do not run
            // while decoding.
            ClassLoader loader = Assembler.class.getClassLoader();
            int i1 = 0;
            do
            {
                // The returned array is sized to the number of classes actually read.
                if (i1 >= size)
                    return (Class[])descriptors.toArray(new Class[descriptors.size()]);
                try
                {
                    descriptors.add(Class.forName(BytesCodec2.readString(in, encodedStrings[0]), false, loader));
                }
                catch (ClassNotFoundException classnotfoundexception)
                {
                    // A name that cannot be resolved becomes an IOException with the same message.
                    // The original exception is not attached as the cause.
                    throw new IOException(classnotfoundexception.getMessage());
                }
                i1++;
            } while (i == 0);
            return (Class[])descriptors.toArray(new Class[descriptors.size()]);
        }

        private static final char[] xorToChars(String s)
        {
            char data[] = s.toCharArray();
            // Only a one-character input is changed, by XOR with 0x2d.
            if (data.length != 1);
            else
                data[0] ^= 0x2d;
            return data;
        }

        // Decodes an entry of the obfuscated string table.
        private static final String decryptString(char str[])
        {
            // The key cycles every five positions through 90, 35, 123, 126 and 45. Index 8 uses
            // 126 because 8 % 5 = 3.
            for (int length = str.length, i = 0; length > i; i++)
            {
                char c = str[i];
                int k;
                switch (i % 5)
                {
                case 0: // '\0'
                    k = 90;
                    break;

                case 1: // '\001'
                    k = 35;
                    break;

                case 2: // '\002'
                    k = 123;
                    break;

                case 3: // '\003'
                    k = 126;
                    break;

                default:
                    k = 45;
                    break;
                }
                str[i] = (char)(c ^ k);
            }

            return (new String(str)).intern();
        }
    }

    /**
     * Receivers implement this to get license messages. accept casts to this type.
     */
    public interface Handler extends EventHandler {
        void handle(LicenseMsg event);
    }
}
