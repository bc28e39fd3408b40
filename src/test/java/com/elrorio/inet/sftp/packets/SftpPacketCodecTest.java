/*
 * Writes SFTP packets to bytes and reads them back, checking that each field survives the wire
 * format unchanged. The first test covers a SETSTAT request with a non-ASCII path and a size
 * beyond 32 bits, the second a version 4 name entry with its attributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SftpName2;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SftpPacketCodecTest {

    @Test
    public void setstatRoundTripsThroughTheWireFormat() throws Exception {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // 1234567890123 is beyond the int range, so the size must travel as 64 bits.
        attrs.setSize(1234567890123L);
        // A Java octal literal: regular-file type bits plus rw-r--r-- permissions.
        attrs.setPermissions(new JFilePermissions(0100644));
        attrs.setAtime(1000);
        attrs.setMtime(2000);
        SshFxpSetstat sent = new SshFxpSetstat("/home/u/f\u00e9.txt", attrs);
        sent.setId(77);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The path holds é, which takes two bytes in UTF-8, so the encoded length differs from the
        // character count.
        sent.writeTo(out, "UTF-8");
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // writeTo puts the type byte first; it is consumed here before readFrom parses the rest.
        assertEquals(SshFxpSetstat.TYPE, in.read());
        SshFxpSetstat read = (SshFxpSetstat) SshFxpSetstat.readFrom(in, "UTF-8");

        assertEquals(77, read.getId());
        assertEquals("/home/u/f\u00e9.txt", read.getPath());
        assertEquals(1234567890123L, read.getAttrs().getSize());
        assertEquals(0100644, read.getAttrs().getPermissions().intValue());
        assertEquals(1000, read.getAttrs().getAtime());
        assertEquals(2000, read.getAttrs().getMtime());
        // No uid or gid was set, so that flag stays off after the round trip.
        assertFalse(read.getAttrs().getFlags().isUidGidPresent());
        // The reader used exactly the bytes written, leaving none behind.
        assertEquals(-1, in.read());
    }

    @Test
    public void version4NameCarriesItsAttributes() throws Exception {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.setSize(42);
        attrs.setMtime(1700000000L);
        byte[] name = "report.csv".getBytes("UTF-8");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SftpName2(name, attrs).writeTo(out, "UTF-8");
        SftpName read = SftpName2.readFrom(new ByteArrayInputStream(out.toByteArray()), "UTF-8");

        assertArrayEquals(name, read.getFileName());
        assertEquals(42, read.getAttrs().getSize());
        assertEquals(1700000000L, read.getAttrs().getMtime());
        // Atime was never set and reads back as 0.
        assertEquals(0, read.getAttrs().getAtime());
    }
}
