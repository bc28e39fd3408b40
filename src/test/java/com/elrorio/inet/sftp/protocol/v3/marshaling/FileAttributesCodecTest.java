/*
 * Reads a hand-built SFTP v3 attribute block with FileAttributesCodec.readValue and checks the
 * size, the modification time, and the type and permission bits taken from the mode word. It then
 * writes the result back with writeValue and requires the very same bytes. attrs builds the wire
 * form in the order the reader consumes it, so a change to field order or to how flags are chosen
 * on writing shows up as a byte mismatch. Both tests go through read and then write, which ties
 * the two directions of the codec together.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.util.file.UnixFileType;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SFTP v3 ATTRS (draft-ietf-secsh-filexfer-02, 5): the file type and permissions share the mode word. */
public class FileAttributesCodecTest {

    /**
     * Only fields whose flag is set follow the flags word, in flag order; flag 0x2 is left unset,
     * so no field is written for it.
     */
    private static byte[] attrs(int mode) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 0x1 | 0x4 | 0x8 is 0xD, and the writer must produce this same word from the decoded
        // attributes for the round trip to match.
        out.writeInt(0x1 | 0x4 | 0x8); // SIZE, PERMISSIONS, ACMODTIME
        out.writeLong(4096L);
        out.writeInt(mode);
        // These are the two time words under the ACMODTIME flag, access time first: the test reads
        // the second one, 2000, back as modificationTime.
        out.writeInt(1000);
        out.writeInt(2000);
        return bytes.toByteArray();
    }

    @Test
    public void directoryModeIsReadAndWrittenBack() throws Exception {
        // Octal 040751: the low nine bits 0751 give owner rwx, group r-x and other execute only,
        // and the bits above them, 040000, must decode as a directory.
        byte[] wire = attrs(040751);
        FileAttributes attributes = FileAttributesCodec.readValue(new ByteArrayInputStream(wire));
        assertEquals(UnixFileType.DIRECTORY, attributes.fileType);
        assertEquals(Long.valueOf(4096L), attributes.size);
        assertTrue(attributes.permissions.ownerCanWrite);
        assertTrue(attributes.permissions.groupCanExecute);
        assertFalse(attributes.permissions.groupCanWrite);
        assertFalse(attributes.permissions.otherCanRead);
        assertTrue(attributes.permissions.otherCanExecute);
        assertEquals(Integer.valueOf(2000), attributes.modificationTime);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileAttributesCodec.writeValue(attributes, out);
        // Byte equality needs the writer to set the same flags, keep the type bits in the mode and
        // write the times in the same order.
        assertArrayEquals(wire, out.toByteArray());
    }

    @Test
    public void symbolicLinkKeepsItsTypeBits() throws Exception {
        // 0120777 has every permission bit set, so only the type bits tell this apart from another
        // file type; they must survive the write unchanged.
        FileAttributes link = FileAttributesCodec.readValue(new ByteArrayInputStream(attrs(0120777)));
        assertEquals(UnixFileType.SYMBOLIC_LINK, link.fileType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileAttributesCodec.writeValue(link, out);
        assertArrayEquals(attrs(0120777), out.toByteArray());
    }
}
