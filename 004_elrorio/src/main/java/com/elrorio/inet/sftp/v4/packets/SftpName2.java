package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a <code>com.elrorio.inet.sftp.packets.SftpName</code> packet implemented in Version 4 of the Sftp protocol.
 *
 */
public class SftpName2 extends SftpName {
    
    /**
     * Reads the packet using the protocol specified and returns a SftpName packet. 
     * @param in stream to read from.
     * @param encoding is the character encoding to use.
     * @return the returned packet.
     * @throws IOException if an IO problem occurs.
     */
    public static SftpName readFrom(InputStream in, String encoding) throws IOException {
        ArgChecks.checkNotNull(in);
       
        byte[] fileName = SshString.readValue(in);
        SftpFileAttributes2 attrs = (SftpFileAttributes2)SftpFileAttributes2.readFrom(in, encoding);
        return new SftpName2(fileName, attrs);
    }

        /**
        * Construct a <code>SftpName2</code> with the filename and file attributes.
        * @param filename the name of the file.
        * @param attrs the attributes of the file.
        */
        public SftpName2(byte[] filename, SftpFileAttributes2 attrs) {
        super(filename, filename, attrs);
    }
   
    /**
     * Writes the packet to the output stream using the protocol and encoding specified.
     * @param out stream to write to.
     * @param encoding is the character encoding to use.
     * @throws IOException if an IO problem occurs.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        ArgChecks.checkNotNull(out);
        
        SshString.writeValue(fileName, out);
        attrs.writeTo(out, encoding);
    }
    
    /**
     * Return a string representation of the packet.
     * @return string representation of the packet.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]).append(fileName);
        sb.append(strings[0]).append(attrs);
        return sb.toString();
    }

    private static final String[] strings = {
        decode(""),
        decode(""), };

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
