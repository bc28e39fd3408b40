/*
 * Encodes and decodes SSH_FXP_NAME replies: a uint32 id, a uint32 entry count, then that many
 * entries. Each entry holds a filename, a long name (both UTF-8) and file attributes. readEntries
 * and writeEntries mirror each other field by field, so the count written always matches the
 * number of entries that follow.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpNameCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        int id = Uint32Codec.readValue(input);
        NameEntry[] entries = readEntries(input);

        return new SshFxpName(id, entries);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        SshFxpName sshFxpMessage = (SshFxpName)message;

        Uint32Codec.writeValue(sshFxpMessage.id, output);
        writeEntries(sshFxpMessage.entries, output);
    }

    private NameEntry[] readEntries(InputStream input) throws IOException {
        // The count is read as a signed int, so wire values from 2^31 upward come out negative.
        int length = Uint32Codec.readValue(input);
        // Example: a wire count of 0xFFFFFFFF reads as -1 and is rejected. Masking with
        // 0xFFFFFFFFL makes the message show 4294967295 instead of -1.
        if (length < 0) {
            throw new IOException("Invalid entry count: " + (length & 0xFFFFFFFFL));
        }
        // The list is not presized from the count, so a large count does not allocate up front; it
        // grows only as entries are actually parsed.
        List<NameEntry> entries = new ArrayList<>();
        for (int index = 0; index < length; index++) {
            String fileName = StringCodec.readUtf8Value(input);
            String longName = StringCodec.readUtf8Value(input);
            FileAttributes attributes = FileAttributesCodec.readValue(input);

            entries.add(new NameEntry(fileName, longName, attributes));
        }

        // A count of zero yields an empty array, not null.
        return entries.toArray(new NameEntry[0]);
    }


    private void writeEntries(NameEntry[] entries, OutputStream output) throws IOException {
        // The count comes from the array length, so a reader gets exactly this many entries.
        Uint32Codec.writeValue(entries.length, output);
        for (NameEntry entry : entries) {
            StringCodec.writeUtf8Value(entry.filename, output);
            StringCodec.writeUtf8Value(entry.longName, output);
            FileAttributesCodec.writeValue(entry.attributes, output);
        }
    }
}
