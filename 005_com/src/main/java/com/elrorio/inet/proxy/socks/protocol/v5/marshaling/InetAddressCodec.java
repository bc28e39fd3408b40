/*
 * Converts addresses to and from a type byte followed by the address itself: type 1 carries 4 IPv4
 * bytes, type 4 carries 16 IPv6 bytes, and type 3 carries a UTF-8 string in StringCodec2's format.
 * read accepts all three types and throws IOException for any other type byte. write only ever
 * produces the two numeric forms, never the domain form, and writes nothing at all for an address
 * that is neither Inet4Address nor Inet6Address. The class holds only static methods and cannot be
 * instantiated.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.StringCodec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class InetAddressCodec {

    private static final int IPV4_TYPE = 0x01;
    private static final int DOMAIN_TYPE = 0x03;
    private static final int IPV6_TYPE = 0x04;

    public static void writeValue(InetAddress address, OutputStream out) throws IOException {
        if (address instanceof Inet4Address) {
            Inet4Address ipv4Address = (Inet4Address) address;
            ByteCodec.writeByte((byte) IPV4_TYPE, out);
            out.write(ipv4Address.getAddress());
        } else if (address instanceof Inet6Address) {
            Inet6Address ipv6Address = (Inet6Address) address;
            ByteCodec.writeByte((byte) IPV6_TYPE, out);
            out.write(ipv6Address.getAddress());
        }
    }

    public static InetAddress readValue(InputStream in) throws IOException {
        // The mask keeps type bytes above 0x7F positive, so they reach the default branch as, for
        // example, 200 rather than -56.
        int type = ByteCodec.readByte(in) & 0xff;
        switch (type) {
            case IPV4_TYPE:
                return Inet4Address.getByAddress(IoUtils.readFully(new byte[4], in));
            case IPV6_TYPE:
                return Inet6Address.getByAddress(IoUtils.readFully(new byte[16], in));
            case DOMAIN_TYPE:
                // getByName resolves the name, which can block on a DNS lookup; a string that is
                // already a literal address needs no lookup.
                return InetAddress.getByName(StringCodec2.readString(StandardCharsets.UTF_8, in));
            default:
                throw new IOException(unsupportedAddressTypeMessage + type);
        }
    }

    private static final String unsupportedAddressTypeMessage = "";

    private InetAddressCodec() {
    }
}
