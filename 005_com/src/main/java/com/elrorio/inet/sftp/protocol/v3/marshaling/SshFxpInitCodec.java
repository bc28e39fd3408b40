/*
 * Encodes and decodes SSH_FXP_INIT, which carries a uint32 version followed by zero or more name
 * and value UTF-8 string pairs. The pairs have no count on the wire, so reading stops only at the
 * end of the input.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpInit;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SshFxpInitCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream input) throws IOException {
        // The first field is a protocol version, not a request id as in the other messages.
        int version = Uint32Codec.readValue(input);
        Map<String, String> entries = readEntries(input);

        return new SshFxpInit(version, entries);
    }


    @Override
    public void write(Message message, OutputStream output) throws IOException {
        SshFxpInit sshFxpMessage = (SshFxpInit)message;

        Uint32Codec.writeValue(sshFxpMessage.version, output);
        writeEntries(sshFxpMessage.extensionData, output);
    }

    private Map<String, String> readEntries(InputStream input) throws IOException {
        // LinkedHashMap keeps wire order, so write re-emits the pairs in the order they were read.
        // A duplicate name keeps its first position but takes the last value.
        Map<String, String> entries = new LinkedHashMap<>();
        // Reads pairs until available() reports zero. This relies on the input reporting all
        // remaining bytes, as a bounded in-memory stream does; a stream that reports zero early
        // ends the list early.
        while(input.available() > 0){
            String name = StringCodec.readUtf8Value(input);
            String value = StringCodec.readUtf8Value(input);

            entries.put(name, value);
        }

        return entries;
    }


    private void writeEntries(Map<String, String> entries, OutputStream output) throws IOException {
        // An empty map writes nothing after the version.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            StringCodec.writeUtf8Value(entry.getKey(), output);
            StringCodec.writeUtf8Value(entry.getValue(), output);
        }
    }
}
