/*
 * Holds one SFTP name entry: a short file name, a long display name and its attributes. readFrom
 * reads the two strings and then the attribute block, and writeTo writes them in the same order
 * and format, so one's output is the other's input. forFile builds an entry from a local JFile,
 * using its toString as the long name.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName {

    protected final String fileName;
    protected final String longName;
    protected final SftpFileAttributes attrs;

    private static final int[] STRING_MASK = {43, 70, 92, 123, 44};

    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_MASK[i % STRING_MASK.length]);
        }
        return new String(chars).intern();
    }

    public static SftpName readFrom(InputStream in) throws IOException {

        ArgChecks.notNull(in);

        // Both names are read with the same strings[0] argument that writeTo passes when writing
        // them.
        String fileName = SshString.readValue(in, strings[0]);

        String longName = SshString.readValue(in, strings[0]);

        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in);

        return new SftpName(fileName, longName, attrs);
    }

    public static SftpName forFile(JFile file) {

        // Attribute groups the file cannot supply are left absent and are not written.
        return new SftpName(
                file.getFilename(),
                file.toString(),
                SftpFileAttributes.forFile(file));
    }

    public SftpName(String fileName, String longName, SftpFileAttributes attrs) {

        // All three parts must be non-null, so writeTo and toString never meet a null member.
        ArgChecks.notNull((Object) fileName);
        ArgChecks.notNull((Object) longName);
        ArgChecks.notNull(attrs);

        this.fileName = fileName;
        this.longName = longName;
        this.attrs = attrs;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {

        ArgChecks.notNull(out);

        SshString.writeValue(fileName, strings[0], out);
        SshString.writeValue(longName, strings[0], out);
        attrs.writeTo(out);
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append(strings[2]).append(fileName);
        sb.append(strings[3]).append(longName);
        // The attributes contribute their own toString text.
        sb.append(strings[1]).append(attrs);

        return sb.toString();
    }

}
