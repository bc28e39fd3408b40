/*
 * Runs the PGP encrypt action and then the decrypt action on one small file, with no keys set on
 * either, and checks that the decrypted bytes equal the original. Encryption is asked to compress,
 * write ASCII-armored output and delete the source, so the test also checks that the plain file is
 * gone and that the output starts with the armor header line.
 */
package com.elrorio.inet.mft.workflow.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PGP encrypt then decrypt through the workflow actions. Keys are optional in both actions; the program's
 * security-provider name is a hidden string, so the round trip runs without keys (compressed, armored data).
 */
public class PGPFileActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptThenDecryptGivesTheFileBack() throws Exception {
        // The trailing CRLF checks that line endings survive armor and compression byte for byte.
        byte[] data = "transfer report\r\n".getBytes("US-ASCII");
        File plain = folder.newFile("report.txt");
        Files.write(plain.toPath(), data);
        File packed = new File(folder.getRoot(), "report.txt.asc");
        File back = new File(folder.getRoot(), "back.txt");

        PGPEncryptFileAction encrypt = new PGPEncryptFileAction();
        encrypt.setLogAction(false);
        encrypt.setFile(plain.getPath());
        encrypt.setDestination(packed.getPath());
        encrypt.setCompress(true);
        encrypt.setUsePemFormat(true);
        // The source is deleted, so the original bytes are kept in data for the final comparison.
        encrypt.setDeleteSource(true);
        encrypt.run();
        assertNull(encrypt.getError());
        assertFalse(plain.exists());
        assertTrue(new String(Files.readAllBytes(packed.toPath()), "US-ASCII").startsWith("-----BEGIN PGP MESSAGE-----"));

        PGPDecryptFileAction decrypt = new PGPDecryptFileAction();
        decrypt.setLogAction(false);
        decrypt.setFile(packed.getPath());
        // Decrypt reads the armored file the encrypt step wrote; no compress or format flags are
        // set on this side.
        decrypt.setDestination(back.getPath());
        decrypt.run();
        assertNull(decrypt.getError());
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }
}
