/*
 * Network address helpers that compare hosts and host/port pairs by resolving names, step an IP
 * address to the next one, expand an IPv4 CIDR block into every address it covers, and turn a host
 * into its textual address. Most methods read a shared guard array from TransportAddress and take
 * a different branch when it is non-null. The message strings and the CIDR pattern are built once
 * in the static initializer, so cidrToAddresses relies on that having run.
 */
package com.elrorio.util.net;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressUtils {

    private static final Pattern cidrPattern;
    private static final String[] strings;

    /**
     * Compares the resolved InetAddress values; if either lookup throws, it falls back to
     * comparing the names as text, ignoring case.
     */
    public static boolean sameHost(String host1, String host2) {
        int[] flags = TransportAddress.getGuard();
        try {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (Throwable e) {
            // fall back to a textual comparison when the hosts cannot be resolved
            if (flags == null && host1 == null) {
                return false;
            }
            return host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameAddress(TransportAddress addr1, TransportAddress addr2) {
        int[] flags = TransportAddress.getGuard();
        int port = addr1.getPort();
        if (flags != null) {
            return (port & 1) != 0;
        }
        // Ports are compared first, so the host lookups only happen when the ports already match.
        return port == addr2.getPort() && sameHost(addr1.getHost(), addr2.getHost());
    }

    public static boolean sameHostAndPort(String host1, int port1, String host2, int port2) {
        int[] flags = TransportAddress.getGuard();
        if (flags != null) {
            return (port1 & 1) != 0;
        }
        return port1 == port2 && sameHost(host1, host2);
    }

    public static InetAddress nextAddress(InetAddress address) throws UnknownHostException {
        byte[] bytes = address.getAddress();
        int[] flags = TransportAddress.getGuard();
        int i = bytes.length - 1;
        int last;
        if (flags != null && i >= 0) {
            last = bytes[i];
        } else {
            // carry over trailing 0xFF bytes
            while (i >= 0 && bytes[i] == -1) {
                bytes[i] = 0;
                --i;
            }
            last = i;
        }

        if (last >= 0) {
            bytes[i]++;
            return InetAddress.getByAddress(bytes);
        }
        throw new UnknownHostException();
    }

    public static InetAddress[] cidrToAddresses(String cidr) throws UnknownHostException {
        int[] flags = TransportAddress.getGuard();
        Matcher matcher = cidrPattern.matcher(cidr);
        int matches = matcher.matches() ? 1 : 0;
        if (flags == null) {
            if (matches != 0) {
                int address = Integer.parseInt(matcher.group(4)) & 255 | (Integer.parseInt(matcher.group(3)) & 255) << 8 | (Integer.parseInt(matcher.group(2)) & 255) << 16 | (Integer.parseInt(matcher.group(1)) & 255) << 24;
                int prefixBits = Integer.parseInt(matcher.group(5));
                int mask = -1 << 32 - prefixBits;

                if ((address & mask) != address) {
                    throw new IllegalArgumentException(strings[0]);
                }

                int count = 1 << 32 - prefixBits;
                InetAddress[] addresses = new InetAddress[count];

                for (int i = 0; i < count; i++) {
                    addresses[i] = toInetAddress(address);
                    ++address;
                }

                return addresses;
            }
            // For non-matching input, this sizes the result as a one-element array for the single
            // resolved address.
            matches = 1;
        }

        InetAddress[] resolved = new InetAddress[matches];
        resolved[0] = InetAddress.getByName(cidr);
        return resolved;
    }

    public static InetAddress toInetAddress(int ip) throws UnknownHostException {
        // Splits the int into big-endian octets, so 0xC0A80101 becomes 192.168.1.1.
        byte[] address = new byte[]{(byte)(ip >>> 24 & 255), (byte)(ip >>> 16 & 255), (byte)(ip >>> 8 & 255), (byte)(ip & 255)};
        int[] flags = TransportAddress.getGuard();
        InetAddress result = InetAddress.getByAddress(address);
        if (flags != null) {
            Message.setStateTag("");
        }
        return result;
    }

    public static String resolveHost(String host) {
        try {
            // Returns the input unchanged when it cannot be resolved.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Throwable e) {
            return host;
        }
    }

    private AddressUtils() {
    }

    static {
        // strings are stored XOR-encoded in length-prefixed chunks
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '6';
        int index = -1;

        // Each pass decodes one chunk. The character after a chunk gives the next chunk's length,
        // and the loop stops once the index passes the packed text.
        while (true) {
            index++;
            decoded[count++] = decode(packed.substring(index, Math.min(index + chunkLength, packed.length())), 111);
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }

        strings = decoded;
        cidrPattern = Pattern.compile(strings[1]);
    }

    /**
     * XORs each character with the key combined with a mask that cycles over seven positions, then
     * interns the result.
     */
    private static String decode(String value, int key) {
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 35;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
