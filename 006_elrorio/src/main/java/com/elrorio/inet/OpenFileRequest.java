/*
 * A message of type 3 that asks to open a file, carrying a name, open flags, an access type and
 * attributes. readFrom reads, in order, a strict unsigned request id, the name through
 * BytesCodec2, one ProtocolFlags value, and the Attributes. It splits the ProtocolFlags value into
 * flags and access type. writeTo writes the base message, then the name, the flags and access type
 * together, and the attributes, in that same body order. accept hands the message to a Visitor,
 * and toString labels each field with a fixed fragment.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.AccessType;
import com.elrorio.inet.fs.OpenFlags;
import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenFileRequest extends Message {
    public static final int typeId = 3;

    protected final String fileName;
    protected final OpenFlags flags;
    protected final AccessType accessType;
    protected final Attributes attrs;

    /**
     * The request id comes before the body on the wire and is attached with setRequestId
     * afterwards, because the constructor takes no id.
     */
    public static Message readFrom(InputStream source) throws IOException {
        long reqId = UnsignedInt.readUIntStrict(source);
        String fileName = BytesCodec2.readString(source);
        // The flags and the access type travel as one ProtocolFlags value and are split with its
        // two getters.
        ProtocolFlags protocolFlags = ProtocolFlags.readFlags(source);
        Attributes attrs = Attributes.readFrom(source);
        Message message = new OpenFileRequest(fileName, protocolFlags.getFlags(), protocolFlags.getAccessType(), attrs);
        message.setRequestId(reqId);
        return message;
    }

    public OpenFileRequest(
        String fileName,
        OpenFlags flags,
        AccessType accessType,
        Attributes attrs)
    {
        super(typeId);
        // All four parts are checked for null here, so the getters, writeTo and toString use them
        // without further checks.
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attrs);
        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    public String getFileName()
    {
        return fileName;
    }

    public OpenFlags getFlags()
    {
        return flags;
    }

    public AccessType getAccessType()
    {
        return accessType;
    }

    public Attributes getAttrs()
    {
        return attrs;
    }

    /**
     * The body order here must match the order in readFrom, or a written request cannot be read
     * back.
     */
    public void writeTo(OutputStream target) throws IOException {
        super.writeTo(target);
        BytesCodec2.writeString(fileName, target);
        ProtocolFlags.writeFlags(flags, accessType, target);
        attrs.writeTo(target);
    }

    /**
     * visitor.visit(this) picks the Visitor overload for this class, and its result becomes the
     * return value.
     */
    public Message accept(Visitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // The fragments are used in the order 2, 4, 3, 1, 0; each one after the first is followed
        // by one field.
        result.append(strings[2]);
        result.append(strings[4]).append(fileName);
        result.append(strings[3]).append(flags);
        result.append(strings[1]).append(accessType);
        result.append(strings[0]).append(attrs);
        return result.toString();
    }    
    
    private static final String[] strings = 
    {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 76;
        }
        return data;
    }
    
    /**
     * Each character is XORed with a value picked by its position modulo 5, and the result is
     * interned.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 118 : (
                (i % 5 == 1) ? 116 : (
                (i % 5 == 2) ? 37 : (
                (i % 5 == 3) ? 104 : 76)))));
    
        }
        return new String(data).intern();
    }
}
