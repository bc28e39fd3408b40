/*
 * Request failure for a missing file. It passes the SSH_FX_NO_SUCH_FILE status code and one fixed
 * message, decoded at class load, to RequestException. The filename is kept separately because the
 * message is not formatted with it.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Marker;

@Marker
public class SftpFileNotFoundException extends RequestException {

    /**
     * Shared by every instance. No per-file text is added to it.
     */
    private static final String notFoundMessage = decode("".toCharArray());

    private String filename;

    public SftpFileNotFoundException(String filename) {
        super(StatusCode.SSH_FX_NO_SUCH_FILE.code, notFoundMessage);
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    // Undoes the XOR mask the message text is stored with
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 27;
                    break;
            }
            // Each char is XORed with 6 combined with a mask that repeats every seven positions,
            // and the array passed in is changed in place.
            chars[i] = (char) (chars[i] ^ (6 ^ mask));
        }
        return new String(chars).intern();
    }
}
