/*
 * Handles the version message: a 32-bit version number followed by any number of name/data string
 * pairs carrying extensions. read collects the pairs into an insertion-ordered map, and write
 * emits them in that map's iteration order. No pair count is sent, so the list ends only where the
 * message body ends.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpVersion;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SshFxpVersionCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        int version = Uint32Codec.readValue(in);
        Map<String, String> extensionData = readExtensionData(in);
        return new SshFxpVersion(version, extensionData);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpVersion version = (SshFxpVersion) message;
        Uint32Codec.writeValue(version.version, out);
        writeExtensionData(version.extensionData, out);
    }

    /**
     * Reads pairs while the stream reports bytes available, so the stream given should hold only
     * this message's body. A repeated name keeps the later data at the position where the name
     * first appeared.
     */
    private Map<String, String> readExtensionData(InputStream in) throws IOException {
        Map<String, String> extensionData = new LinkedHashMap<String, String>();
        while (in.available() > 0) {
            String name = StringCodec.readUtf8Value(in);
            String data = StringCodec.readUtf8Value(in);
            extensionData.put(name, data);
        }
        return extensionData;
    }

    /**
     * An empty map writes nothing after the version number, and read decodes that back to an empty
     * map.
     */
    private void writeExtensionData(Map<String, String> extensionData, OutputStream out) throws IOException {
        Iterator<Map.Entry<String, String>> iter = extensionData.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            StringCodec.writeUtf8Value(entry.getKey(), out);
            StringCodec.writeUtf8Value(entry.getValue(), out);
        }
    }

}
