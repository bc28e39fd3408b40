/*
 * Sends one DNS query over UDP to a name server and waits for the reply with the same id. It
 * checks the truncation bit and the response code, then hands the message to DnsResponse to
 * decode. Socket and parse failures reach the caller as DnsException.
 */
package com.elrorio.inet.dns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * Asks a name server one question over UDP (port 53, RFC 1035) and reads its answer.
 */
public class Dns {

    /**
     * One static generator is shared by all instances for the query ids.
     */
    private static final Random IDS = new Random();

    private int port = 53;

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @param ignoreLength accept a truncated reply (TC bit set) with the records it holds
     */
    public DnsResponse getResponse(DnsRequest request, boolean ignoreLength) throws DnsException {
        // The id fits the 16-bit id field of the header, 0 to 65535.
        int id = IDS.nextInt(0x10000);
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] query = query(id, request.getDomain(), request.getRecordType());
            socket.setSoTimeout(request.getTimeout());
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(request.getNameserver()), port));
            byte[] reply = new byte[65535];
            DatagramPacket packet = new DatagramPacket(reply, reply.length);
            // Packets shorter than the 12-byte header, or with another id, are dropped. Each
            // receive restarts the socket timeout, so the total wait can exceed the request's
            // timeout.
            do {
                socket.receive(packet);
            } while (packet.getLength() < 12 || (((reply[0] & 0xFF) << 8) | (reply[1] & 0xFF)) != id);
            // Bit 0x02 of the third header byte is the TC (truncated) flag.
            if ((reply[2] & 0x02) != 0 && !ignoreLength) {
                throw new DnsException("DNS reply truncated");
            }
            // The response code is the low four bits of the fourth header byte; code 3 is the RFC
            // 1035 name error.
            int rcode = reply[3] & 0x0F;
            if (rcode == 3) {
                throw new DnsException("no such domain: " + request.getDomain());
            }
            if (rcode != 0) {
                throw new DnsException("DNS error code " + rcode);
            }
            return new DnsResponse(reply, packet.getLength());
        } catch (SocketTimeoutException e) {
            throw new DnsException("DNS timeout", e);
        } catch (IOException e) {
            throw new DnsException(e.getMessage(), e);
        }
    }

    private static byte[] query(int id, String domain, int type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, id);
        // Flags 0x0100 set only recursion desired; next come a question count of 1 and zero
        // answer, authority and additional counts.
        writeShort(out, 0x0100);
        writeShort(out, 1);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        for (String label : domain.split("\\.")) {
            if (label.isEmpty()) {
                continue;
            }
            byte[] bytes = label.getBytes("ISO-8859-1");
            if (bytes.length > 63) {
                throw new IOException("DNS label too long: " + label);
            }
            out.write(bytes.length);
            out.write(bytes);
        }
        out.write(0);
        writeShort(out, type);
        // Question class 1 is IN.
        writeShort(out, 1);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Big-endian: 0x1234 is written as 0x12 then 0x34, since write keeps only the low eight
        // bits.
        out.write(value >> 8);
        out.write(value);
    }
}
