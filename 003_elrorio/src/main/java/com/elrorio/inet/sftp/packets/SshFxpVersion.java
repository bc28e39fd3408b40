/*
 * Models the SFTP version packet, carrying a protocol version and a map from extension name to raw
 * bytes. readFrom reads the version and then name/data pairs while the stream reports bytes
 * available. writeTo emits a type byte, the version and each pair, without calling the superclass
 * and without any id. When SftpFileAttributes.controlFlag is true, reading, writing and toString
 * all stop after the first extension.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion
        extends SftpPacket {

    public static final int TYPE = 2;

    private final int version;
    /**
     * The packet keeps its own HashMap, so the iteration order of extensions when writing or
     * printing is not fixed.
     */
    private final Map extensions = new HashMap();

    //////////////////////////////////////////////////////////////////////////

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The flag is read once at the start, so a change during the loop has no effect on this
        // call.
        boolean once = SftpFileAttributes.controlFlag;
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();
        do {
            // The loop ends when available() reports zero, so an empty remainder gives an empty
            // map; how much is reported depends on the stream passed in.
            if (in.available() <= 0) {
                break;
            }
            String name = SshString.readValue(in, encoding);
            byte[] data = SshString.readValue(in);
            // A name seen twice keeps only its later data, because put replaces the earlier entry.
            extensions.put(name, data);
            if (once) {
                break;
            }
        } while (true);
        return new SshFxpVersion(version, extensions);
    }

    public SshFxpVersion(int version, Map extensions) {
        super(TYPE);
        ArgChecks.checkNotNull(extensions);
        this.version = version;
        // Entries are copied into the internal map, so later changes to the caller's map do not
        // affect the packet; the byte arrays themselves are shared.
        this.extensions.putAll(extensions);
    }

    //////////////////////////////////////////////////////////////////////////

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        // A read-only view is returned, so callers cannot add or remove extensions.
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream to, String encoding) throws IOException {
        boolean once = SftpFileAttributes.controlFlag;
        ArgChecks.checkNotNull(to);
        // The type byte and version are written directly with no id, matching readFrom, which
        // reads none.
        SshByte.writeIntTo(type, to);
        SshUint32.writeIntTo(version, to);
        for (Iterator i = extensions.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            SshString.writeValue((String) entry.getKey(), encoding, to);
            SshString.writeValue((byte[]) entry.getValue(), to);
            if (once) {
                break;
            }
        }

    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        boolean once = SftpFileAttributes.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append(labels[0]).append(version);
        for (Iterator i = extensions.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            buffer.append(labels[2]).append(entry.getKey()).append(labels[3]);
            // Each byte is printed as a signed decimal, separated by spaces; for data {1, -2} this
            // yields "1 -2". With the flag set, the bytes are skipped and only the first name is
            // printed.
            if (!once) {
                byte data[] = (byte[]) entry.getValue();
                for (int b = 0; b < data.length; b++) {
                    buffer.append(data[b]);
                    if (!once) {
                        if (b < data.length - 1) {
                            buffer.append(' ');
                        }
                    }
                }

            }
            if (once) {
                break;
            }
        }

        return buffer.toString();
    }

    private static final String[] labels = {
            "".intern(), "".intern(), "".intern(), "".intern()
    };

}
