package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Encodes an {@link ExtendedHostPort} the way RFC 2428 writes it (<code>|protocol|address|port|</code>, the
 * first character being the delimiter) and decodes such a text.
 */
public final class ExtendedHostPortCodec {

    private static final char DELIMITER = '|';

    private ExtendedHostPortCodec() {
    }

    /**
     * @param withProtocol write the network protocol (else the field stays empty)
     * @param withAddress write the address (else the field stays empty, as in the EPSV reply)
     */
    public static String encode(ExtendedHostPort hostPort, boolean withProtocol, boolean withAddress) {
        // With both flags false the text is |||port|, e.g. |||6446| for port 6446.
        StringBuffer buffer = new StringBuffer();
        buffer.append(DELIMITER);
        if (withProtocol) buffer.append(hostPort.getProtocol().getCode());
        buffer.append(DELIMITER);
        if (withAddress) {
            try {
                // getByAddress takes only 4 or 16 bytes. Other lengths raise UnknownHostException,
                // which is rethrown unchecked.
                buffer.append(InetAddress.getByAddress(hostPort.getAddress()).getHostAddress());
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        buffer.append(DELIMITER);
        buffer.append(hostPort.getPort());
        buffer.append(DELIMITER);
        return buffer.toString();
    }

    public static ExtendedHostPort decode(String text) throws UnknownHostException {
        // RFC 2428 lets the sender pick the delimiter, so it is read from the first character.
        // Shorter text has no fields to split.
        if (text.length() < 2) throw new IllegalArgumentException(text);
        // Fields 0, 1 and 2 are protocol, address and port. Any field after them is ignored.
        String[] fields = StringTools.split(text.substring(1), String.valueOf(text.charAt(0)), false);
        if (fields.length < 3) throw new IllegalArgumentException(text);
        MessageType2 protocol = MessageType2.fromCode(fields[0]);
        // An unknown protocol code is refused rather than given a default.
        if (protocol == null) throw new IllegalArgumentException(text);
        // getByName also accepts a host name and then resolves it.
        byte[] address = InetAddress.getByName(fields[1]).getAddress();
        // A port that is not a number raises NumberFormatException, which is an
        // IllegalArgumentException.
        return new ExtendedHostPort(address, Integer.parseInt(fields[2]), protocol);
    }
}
