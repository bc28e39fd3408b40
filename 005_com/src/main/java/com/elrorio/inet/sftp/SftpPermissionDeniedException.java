/*
 * Request failure for denied access. The SSH_FX_PERMISSION_DENIED status code goes to
 * RequestException together with a message made by formatting a decoded template with the
 * resource, which is also kept for getResource.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Marker;

@Marker
public class SftpPermissionDeniedException extends RequestException {

    /**
     * Decoded once at class load. String.format is given the resource as its only argument.
     */
    private static final String deniedMessageFormat = decode("".toCharArray());

    private String resource;

    public SftpPermissionDeniedException(String resource) {
        super(StatusCode.SSH_FX_PERMISSION_DENIED.code, String.format(deniedMessageFormat, resource));
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    // Undoes the XOR mask the message text is stored with
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 115;
                    break;
            }
            // XORs each char with 119 combined with a mask that repeats every seven positions, and
            // changes the array passed in.
            chars[i] = (char) (chars[i] ^ (119 ^ mask));
        }
        return new String(chars).intern();
    }
}
