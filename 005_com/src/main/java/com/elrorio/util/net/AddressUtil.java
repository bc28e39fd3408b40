/*
 * Resolves and compares host names, steps to the next address, and expands a subnet in prefix form
 * into every address it covers. isSameHost resolves both names with InetAddress.getByName and
 * compares the results, falling back to a plain string comparison when a lookup fails.
 * isSameEndpoint and isSameAddress check the port before calling it. resolveAll either expands an
 * input that matches PATTERN into a contiguous array built by toInetAddress, or resolves the input
 * as one name. The static block must fill KEYS before it builds ERROR_MESSAGE and PATTERN, since
 * both come from XORing chars against KEYS.
 */
package com.elrorio.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.lang.Integer.parseInt;
import static java.net.InetAddress.getByAddress;
import static java.net.InetAddress.getByName;
import static java.util.regex.Pattern.compile;

/**
 * Utility class for IP address resolution and subnet expansion.
 */
public class AddressUtil {
    /**
     * Built in the static block; resolveAll reads groups 1 to 4 as the four octets and group 5 as
     * the prefix length.
     */
    private static final Pattern PATTERN;

    /**
     * Hosts match when they resolve to equal InetAddress values; if either lookup throws, the raw
     * strings are compared ignoring case, and in that branch a null host1 gives false.
     */
    public static boolean isSameHost(String host1, String host2) {
        try {
            return getByName(host1).equals(getByName(host2));
        } catch (Throwable e) {
            return host1 != null && host1.equalsIgnoreCase(host2);
        }
    }

    /**
     * The port is compared first, so the && skips both lookups when the ports differ.
     */
    public static boolean isSameEndpoint(String h1, int p1, String h2, int p2) {
        return p1 == p2 && isSameHost(h1, h2);
    }

    public static boolean isSameAddress(TransportAddress address1, TransportAddress address2) {
        return address1.getPort() == address2.getPort() &&
                isSameHost(address1.getHost(), address2.getHost());
    }

    public static InetAddress nextAddress(InetAddress address) throws UnknownHostException {
        byte[] addr = address.getAddress();

        int i = addr.length - 1;

        for (; i >= 0 && addr[i] == (byte) 0xFF; i--) {
            addr[i] = 0;
        }

        if (i < 0) {
            throw new UnknownHostException();
        } else {
            addr[i]++;
        }

        return getByAddress(addr);
    }

    public static InetAddress[] resolveAll(String host) throws UnknownHostException {
        Matcher matcher = PATTERN.matcher(host);
        if (matcher.matches()) {
            int hostAddress =
                    (parseInt(matcher.group(1)) & 0xff) << 24 |
                            (parseInt(matcher.group(2)) & 0xff) << 16 |
                            (parseInt(matcher.group(3)) & 0xff) << 8 |
                            (parseInt(matcher.group(4)) & 0xff);
            int maskBits = parseInt(matcher.group(5));
            // Clears the host bits; for a prefix of 24 the mask is 0xFFFFFF00.
            int networkAddress = hostAddress & (0xffffffff << (32 - maskBits));

            if (hostAddress != networkAddress) {
                throw new IllegalArgumentException(ERROR_MESSAGE);
            }

            // One slot per address in the block; prefix 24 gives 1 << 8 = 256 entries, .0 through
            // .255 inclusive.
            InetAddress[] addresses = new InetAddress[1 << (32 - maskBits)];

            for (int i = 0; i < addresses.length; i++) {
                addresses[i] = toInetAddress(hostAddress++);
            }

            return addresses;
        } else {
            // Input that does not match is resolved as a single host, and only the one address
            // from getByName is returned.
            return new InetAddress[]{getByName(host)};
        }
    }

    /**
     * Unpacks the int big-endian; >>> stops the sign bit from spreading into the shifted value,
     * and & 0xff trims each byte.
     */
    public static InetAddress toInetAddress(int ipv4) throws UnknownHostException {
        byte[] addr = new byte[]{
                (byte) ((ipv4 >>> 24) & 0xff),
                (byte) ((ipv4 >>> 16) & 0xff),
                (byte) ((ipv4 >>> 8) & 0xff),
                (byte) ((ipv4) & 0xff)
        };
        return getByAddress(addr);
    }

    /**
     * Returns the textual IP of the resolved host, or the input unchanged when resolution throws.
     */
    public static String resolveHostAddress(String address) {
        try {
            return getByName(address).getHostAddress();
        } catch (Throwable t) {
            return address;
        }
    }

    private AddressUtil() {
    }


    private static final String ERROR_MESSAGE;

    /**
     * Turns the string into a char array; a single-char input also gets an XOR with 0x75 before
     * the keyed pass.
     */
    private static char[] decode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x75;
        return chars;
    }

    // XOR-decodes a string constant with a repeating five-char key.
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= KEYS[i % 5];
        return new String(chars).intern();
    }

    /**
     * Its field initializer comes before the static block in the text, so the array exists when
     * the block fills it.
     */
    private static final char KEYS[] = new char[5];

    static {
        int i = 0;
        KEYS[i++] = 91;
        KEYS[i++] = 121;
        KEYS[i++] = 117;
        KEYS[i++] = 81;
        KEYS[i++] = 117;
        // Each constant chains decode(String) into decode(char[]), so these lines must stay after
        // the five KEYS assignments.
        ERROR_MESSAGE = decode(decode(""));
        PATTERN = compile(decode(decode("")));
    }
}
