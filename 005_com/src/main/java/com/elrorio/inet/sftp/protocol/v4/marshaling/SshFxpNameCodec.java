/*
 * Marshals a name reply: a uint32 request id, a uint32 entry count, then for each entry a UTF-8
 * filename followed by its attributes block. readEntries and writeEntries handle the repeated
 * part, so read and write deal only with the id.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpNameCodec implements StreamCodec<Message> {

    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        NameEntry[] entries = readEntries(in);
        return new SshFxpName(id, entries); 
    }

    public void write(Message message, OutputStream out) throws IOException {
        SshFxpName sshFxpName = (SshFxpName) message;
        Uint32Codec.writeValue(sshFxpName.id, out);
        writeEntries(sshFxpName.entries, out);
    }

    private NameEntry[] readEntries(InputStream in) throws IOException {
        // The uint32 count arrives in a signed int, so values of 2^31 and above come out negative
        // and are rejected. For example, 0xFFFFFFFF reads as -1 and the message reports
        // 4294967295. A count of zero yields an empty array.
        int count = Uint32Codec.readValue(in);
        if (count < 0) {
            throw new IOException("Invalid entry count: " + (count & 0xFFFFFFFFL));
        }
        // The list grows one entry at a time instead of being sized from count, so a large count
        // taken from the wire does not reserve space for entries before they are read.
        List<NameEntry> result = new ArrayList<NameEntry>();
        for (int index = 0; index < count; index++) {
            String filename = StringCodec.readUtf8Value(in);
            FileAttributes attributes = FileAttributesCodec.readValue(in);
            result.add(new NameEntry(filename, attributes));
        }
        return result.toArray(new NameEntry[result.size()]);
    }

    private void writeEntries(NameEntry[] entries, OutputStream out) throws IOException {
        // The count is taken from the array length, so read sees exactly as many entries as are
        // written after it.
        Uint32Codec.writeValue(entries.length, out);
        for (NameEntry entry : entries) {
            StringCodec.writeUtf8Value(entry.filename, out);
            FileAttributesCodec.writeValue(entry.attributes, out);
        }
    }
}
