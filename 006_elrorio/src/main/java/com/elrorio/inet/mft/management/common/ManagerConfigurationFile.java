/*
 * Reads and writes a ManagerConfiguration as a properties file. The constructor uses a
 * transactional file source when a FileResourceManager is given and a plain file source otherwise,
 * and wraps it in a PropertiesFile given the password key and the Blowfish crypter. write flattens
 * the configuration into five keyed properties with the password encrypted. read turns stored
 * properties back into a configuration and fills in defaults for any missing key. The keys, the
 * default host and the crypter are static and set at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class ManagerConfigurationFile implements DataFile {
    private static final String HOST_KEY;

    private static final String PORT_KEY;

    private static final String PASSWORD_KEY;

    private static final String TIMEOUT_KEY;

    private static final String LOG_KEY;

    /**
     * Blowfish crypter shared by every instance, created in the static block from two decoded
     * strings joined by StringTools.encode.
     */
    private static final StringCrypter CRYPTER;

    private final DataFile file;

    public ManagerConfigurationFile(String filePath, FileResourceManager resourceManager) {
        FileSource source;

        if (resourceManager != null) {
            // With a resource manager, file access goes through its transactions; with null, the
            // file is used directly.
            source = new TransactedFileSource(new File(filePath), resourceManager);
        } else {
            source = new FileSource(new File(filePath));
        }

        this.file = new PropertiesFile(source, new String[] { PASSWORD_KEY }, CRYPTER);
    }

    public boolean isAvailable() {
        return this.file.isAvailable();
    }

    public void write(Object data) throws IOException {
        // The argument must be a ManagerConfiguration, or the cast throws ClassCastException.
        this.file.write(config2Properties((ManagerConfiguration) data));
    }

    public Object read() throws IOException {
        return properties2Config((Properties) this.file.read());
    }

    private Properties config2Properties(ManagerConfiguration config) {
        DataProperties props = new DataProperties();

        props.setProperty(HOST_KEY, config.getHost());
        props.setProperty(PORT_KEY, config.getPort());
        // The password goes into the properties encrypted, and properties2Config decrypts it again
        // on read.
        props.setProperty(PASSWORD_KEY, CRYPTER.encrypt(config.getPassword()));
        props.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        props.setProperty(LOG_KEY, config.getDebug());
        return props;
    }

    private ManagerConfiguration properties2Config(Properties props) throws IOException {
        DataProperties dpropr = new DataProperties(props);

        String h, pw;
        int p, ct;
        boolean l;
        // Missing keys fall back to defaultHost, port 10880, an empty password, timeout 0 and
        // debug off.
        h = dpropr.getProperty(HOST_KEY, defaultHost);
        p = dpropr.getProperty(PORT_KEY, 10880);
        pw = CRYPTER.decrypt((dpropr.getProperty(PASSWORD_KEY, "")));
        // The timeout is read as an int and widened to long when passed to the constructor.
        ct = dpropr.getProperty(TIMEOUT_KEY, 0);
        l = dpropr.getProperty(LOG_KEY, false);

        // Using the constructor means stored values skip the setter checks, so for example a port
        // of 0 in the file is kept.
        return new ManagerConfiguration(h, p, pw, ct, l);
    }

    /**
     * Static fields and the static block run in textual order at class load, so this is set before
     * any instance exists.
     */
    private static final String defaultHost = decodeString(toMaskedChars(""));

    static {
        PORT_KEY = decodeString(toMaskedChars(""));
        TIMEOUT_KEY = decodeString(toMaskedChars(""));
        HOST_KEY = decodeString(toMaskedChars(""));
        PASSWORD_KEY = decodeString(toMaskedChars(""));
        LOG_KEY = decodeString(toMaskedChars(""));
        CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(decodeString(toMaskedChars("")),
                decodeString(toMaskedChars(""))));
    }

    private static char[] toMaskedChars(String input) {
        char[] chars = input.toCharArray();
        // XORs the character with 0x6 only for a one-character input.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x6);
        return chars;
    }

    // Reverses the XOR masking of an embedded string.
    private static String decodeString(char[] chars) {
        int sLen = chars.length;
        for (int sPos = 0; sLen > sPos; sPos++) {
            char curChar = chars[sPos];
            final int keyChar;

            switch(sPos % 5) {
                case 0:
                    keyChar = 0x7;
                    break;
                case 1:
                    keyChar = 0x11;
                    break;
                case 2:
                    keyChar = 0x6f;
                    break;
                case 3:
                    keyChar = 0x2c;
                    break;
                default:
                    keyChar = 0x6;
            }

            chars[sPos] = (char) (curChar ^ keyChar);
        }
        return (new String(chars)).intern();
    }
}
