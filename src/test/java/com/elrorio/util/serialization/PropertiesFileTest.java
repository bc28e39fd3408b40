/*
 * Writes two properties listed as encrypted keys through a PropertiesFile with a Blowfish crypter
 * while FileSource.guardFlag is set. It then checks that neither plaintext value appears in the
 * file and that reading it back yields the original properties.
 */
package com.elrorio.util.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.util.crypto.StringCrypter;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class PropertiesFileTest {

    @Test
    public void guardFlagStillEncryptsEveryMarkedKey() throws Exception {
        File file = File.createTempFile("props", ".properties");
        file.deleteOnExit();
        PropertiesFile pf = new PropertiesFile(new FileSource(file), new String[] {"pass1", "pass2"},
                StringCrypter.createBlowfishCrypter("0123456789abcdef".getBytes()));
        Properties props = new Properties();
        props.setProperty("pass1", "secretone");
        props.setProperty("pass2", "secrettwo");
        // guardFlag is static, so the finally block resets it to keep it from leaking into other
        // tests.
        FileSource.guardFlag = true;
        try {
            pf.write(props);
            // ISO-8859-1 decodes every byte, so the search sees the raw file content.
            String stored = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
            assertFalse(stored, stored.contains("secretone") || stored.contains("secrettwo"));
            assertEquals(props, pf.read());
        } finally {
            FileSource.guardFlag = false;
        }
    }
}
