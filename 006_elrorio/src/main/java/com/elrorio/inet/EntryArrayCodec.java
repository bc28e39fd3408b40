/*
 * Encodes and decodes the SFTP name reply: a request id, an entry count, and for each entry its
 * name bytes, long-name bytes and attributes. read mirrors the field order of write exactly, so a
 * change to one side must be made on the other.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP name reply (type 104): request id, count, then name, long name and attributes of each entry.
 */
public class EntryArrayCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 104;
    }

    public Class[] getClasses() {
        return new Class[] {ItemListCommand.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        ItemListCommand reply = (ItemListCommand) message;
        FileEntry3[] items = reply.getItems();
        UnsignedInt.writeUInt(reply.getRequestId(), out);
        // The count goes before the entries so that read can size its array before parsing them.
        UnsignedInt.writeUInt(items.length, out);
        for (int i = 0; i < items.length; i++) {
            BytesCodec2.write(items[i].getNameBytes(), out);
            BytesCodec2.write(items[i].getContentBytes(), out);
            items[i].getFileInfo().writeTo(out);
        }
    }

    public Command read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        long count = UnsignedInt.readUInt(in);
        // The count is unsigned 32-bit; a value such as 2147483648 would become -2147483648 when
        // cast to int and break the array allocation, so anything above Integer.MAX_VALUE fails as
        // an IOException.
        if (count > Integer.MAX_VALUE)
            throw new IOException();
        FileEntry3[] items = new FileEntry3[(int) count];
        for (int i = 0; i < items.length; i++) {
            byte[] name = BytesCodec2.read(in);
            byte[] longName = BytesCodec2.read(in);
            // Each entry is read as name, long name, then attributes, the order write uses.
            items[i] = new FileEntry3(name, longName, FileAttributes2.readFrom(in));
        }
        return new ItemListCommand(session, id, items);
    }
}
