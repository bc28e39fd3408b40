package com.elrorio.inet.session;

import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.UnsignedInt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * An SFTP packet: its type byte and request id, then the fields its class writes.
 * Each class reads itself with a static readFrom(InputStream) (the type byte already read).
 */
public abstract class Message {

    protected final int type;
    protected long id;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSequenceNumber(long id) {
        setId(id);
    }

    public void writeTo(OutputStream out) throws IOException {
        UnsignedByte.writeByte(type, out);
        UnsignedInt.writeUInt(id, out);
    }

    /** Reads a packet of the given class (its readFrom); null type: an unknown packet type. */
    public static Message read(InputStream in, Class type) throws IOException {
        if (type == null)
            throw new IOException("unknown packet type");
        try {
            return (Message) type.getMethod("readFrom", new Class[] {InputStream.class}).invoke(null, new Object[] {in});
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException)
                throw (IOException) e.getCause();
            throw new IOException(String.valueOf(e.getCause()), e.getCause());
        } catch (Exception e) {
            throw new IOException(e.toString(), e);
        }
    }
}
