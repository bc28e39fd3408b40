package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanWrapper;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String[] encodedStrings = {decryptString(xorToChars("")),
            decryptString(xorToChars(""))};

    public LicenseMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 17;
    }

    public Class getMessageClass()
    {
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
        BytesCodec.writeString(license.getProduct(), encodedStrings[0], out);
        BytesCodec.writeString(license.getOwner(), encodedStrings[0], out);
        BytesCodec.writeString(license.getType(), encodedStrings[0], out);
        String host = license.getHost();
        BytesCodec.writeString(host != null ? host : "", encodedStrings[0], out);
        byte expirationDate[] = storeDate(license.getExpirationDate());
        BytesCodec.writeBytes(expirationDate, out);
        storeDescriptors(licenseMsg.getAllowedDescriptors(), out);
        BooleanWrapper.writeFlag(licenseMsg.isClientKeysAllowed(), out);
        BooleanWrapper.writeFlag(licenseMsg.isAccountQuotaAllowed(), out);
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
        String product = BytesCodec.readString(in, encodedStrings[0]);
        String owner = BytesCodec.readString(in, encodedStrings[0]);
        String type = BytesCodec.readString(in, encodedStrings[0]);
        String host = BytesCodec.readString(in, encodedStrings[0]);
        byte abyte0[] = BytesCodec.readBytes(in);
        Date date = restoreDate(abyte0);
        License license = new License(product, owner, type, host.length() > 0 ? host : null, date);
        Class allowedDescriptors[] = restoreDescriptors(in);
        boolean clientKeysAllowed = BooleanWrapper.readFlag(in);
        boolean accountQuotaAllowed = BooleanWrapper.readFlag(in);
        NetworkInterfaceInfo interfaces[] = (NetworkInterfaceInfo[])(NetworkInterfaceInfo[])XmlObjectAssembler.restore(in);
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
        byte bytes[] = new byte[8];
        BigEndianBits.putLong(date.getTime(), bytes, 0);
        return bytes;
    }

    private Date restoreDate(byte bytes[])
    {
        return bytes.length > 0 ? new Date(BigEndianBits.getLong(bytes, 0)) : null;
    }

    private void storeDescriptors(Class descriptors[], OutputStream out)
        throws IOException
    {
        int i = XmlObjectAssembler.controlCounter;
        UnsignedInt.writeUInt((long) descriptors.length, out);
        int j = 0;
        do
        {
            if (j >= descriptors.length)
                return;
            String s = descriptors[j].getName();
            BytesCodec.writeString(s, encodedStrings[0], out);
            j++;
        } while (i == 0);
    }

    private Class[] restoreDescriptors(InputStream in)
        throws IOException
    {
        int i = XmlObjectAssembler.controlCounter;
        long count = UnsignedInt.readUInt(in);
        if (count < 0 || count > Integer.MAX_VALUE)
            throw new IOException("Invalid descriptor count: " + count);
        int size = (int)count;
        List descriptors = new ArrayList();
        ClassLoader loader = LicenseMsg$Assembler.class.getClassLoader();
        int i1 = 0;
        do
        {
            if (i1 >= size)
                return (Class[])descriptors.toArray(new Class[descriptors.size()]);
            try
            {
                descriptors.add(Class.forName(BytesCodec.readString(in, encodedStrings[0]), false, loader));
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw new IOException(classnotfoundexception.getMessage());
            }
            i1++;
        } while (i == 0);
        return (Class[])descriptors.toArray(new Class[descriptors.size()]);
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        if (data.length != 1);
        else
            data[0] ^= 0x2d;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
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
