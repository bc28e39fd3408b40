/*
 * Holds one entry of an SFTP name listing: the raw file name, the raw long display name and the
 * attributes. readFrom parses two SSH strings followed by the attributes, and writeTo emits them
 * in the same order. Names are kept as bytes, and getFileName(charset) decodes them only when a
 * caller asks.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName {

    /**
     * Stored undecoded so that names in any charset are preserved byte for byte.
     */
    protected final byte[] fileName;

    protected final byte[] longName;

    protected final SftpFileAttributes attrs;

    private static final int[] TEXT_MASK = {45, 36, 43, 58, 94};
    private static final String[] TEXT = new String[3];

    static {
        TEXT[0] = decode("");
        TEXT[1] = decode("");
        TEXT[2] = decode("");
    }

    // XORs each character with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ TEXT_MASK[index % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * All three parts are required, and a null part is rejected.
     */
    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        ArgChecks.checkNotNull(fileName);
        this.fileName = fileName;

        ArgChecks.checkNotNull(longName);
        this.longName = longName;

        ArgChecks.checkNotNull(attrs);
        this.attrs = attrs;
    }

	public static SftpName readFrom(InputStream stream, String encoding) throws IOException {
        ArgChecks.checkNotNull(stream);

		// Both names are read as raw strings; the encoding is passed on only to the attributes,
		// for their extension names.
		byte[] fileName = SshString.readValue(stream);

        byte[] longName = SshString.readValue(stream);

        SftpFileAttributes attrs = SftpFileAttributes.readFrom(stream, encoding);

		return new SftpName(fileName, longName, attrs);
	}


    public byte[] getFileName() {
        return fileName;
    }


    public String getFileName(String charset) {
        return StringTools.decode(fileName, charset);
    }


    public byte[] getLongName() {
        return longName;
    }


    public SftpFileAttributes getAttrs() {
        return attrs;
    }


    public void writeTo(OutputStream stream, String charset) throws IOException {
        ArgChecks.checkNotNull(stream);

        SshString.writeValue(fileName, stream);
        SshString.writeValue(longName, stream);
        attrs.writeTo(stream, charset);
    }


    @Override
	public String toString() {
        // The byte names are shown as hex dumps rather than decoded text.
        return TEXT[1] + HexFormat.formatData(fileName) + TEXT[2] + HexFormat.formatData(longName) + TEXT[0] + attrs + '}';
	}
}
