/*
 * Loads a license file that is checked against a public key, runs a HostAccessCheck on the loaded
 * license, and only then hands the license to the caller's listener. The key is parsed once, in
 * the constructor, from an SSH public-key string; the two-argument constructor uses the class's
 * default key. Every failure during loading is logged and swallowed, so the listener is simply not
 * called. The constructor also binds the loader to the event context under a class looked up from
 * the strings table.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.licensing.LicenseException;
import com.elrorio.inet.mft.management.licensing.LicenseFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.keystore.SshPublicKeyString;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseFileLoader implements LicenseLoader {
    /**
     * Set in the static block below, before the strings table is filled.
     */
    private static final String defaultPublicKey;
    private final EventContext eventContext;
    private final File licenseFile;
    private final PublicKey publicKey;
    private final Logger logger;
    static Class listenerClass;
    /**
     * Used by index: 0 as the suffix of path-bearing log messages, 1 to 4 as log messages, 5 as
     * the logger name and 6 as the listener class name.
     */
    private static final String[] strings;

    static {
        String[] values = new String[7];
        defaultPublicKey = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        strings = values;
    }

    /**
     * Key parsing happens here, so a key string that cannot be parsed fails construction with
     * IOException rather than failing later during loading. eventContext and licenseFilePath are
     * asserted non-null, but publicKeyString is not.
     */
    public LicenseFileLoader(EventContext eventContext, String licenseFilePath, String publicKeyString) throws IOException {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(licenseFilePath);
        this.licenseFile = new File(licenseFilePath);
        this.publicKey = new SshPublicKeyString(publicKeyString).getPublicKey().getKey();
        this.logger = Logger.getLogger(strings[5]);
        eventContext.bind(listenerClass == null ? (listenerClass = classForName(strings[6])) : listenerClass, this);
    }

    /**
     * Delegates with defaultPublicKey as the key string.
     */
    public LicenseFileLoader(EventContext eventContext, String licenseFilePath) throws IOException {
        this(eventContext, licenseFilePath, defaultPublicKey);
    }

    /**
     * The order is load, then host check, then listener, so the listener only ever sees a license
     * that passed both steps. LicenseException, IOException and PermissionException are each
     * logged with the file's absolute path. Any other Throwable, errors included, is logged with
     * strings[1] and no path.
     */
    public void loadLicense(LicenseListener listener) {
        try {
            // The path is resolved to an absolute form before being passed to LicenseFile, so a
            // relative path depends on the process's working directory.
            License license = new LicenseFile(licenseFile.getAbsolutePath(), publicKey, null).load();
            new HostAccessCheck(eventContext, license).check();
            listener.licenseLoaded(license);
        } catch (LicenseException e) {
            logger.log(Level.WARNING, strings[4] + licenseFile.getAbsoluteFile() + strings[0]);
        }catch (IOException e) {
            logger.log(Level.WARNING, strings[3] + licenseFile.getAbsoluteFile() + strings[0]);
        }catch (PermissionException e) {
            logger.log(Level.WARNING, strings[2] + licenseFile.getAbsoluteFile() + strings[0]);
        }catch (Throwable t) {
            logger.log(Level.WARNING, strings[1]);
        }
    }

    // Resolves a class by name; callers cache the result in the static class fields.
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored strings.
    private static String decode(char[] chars) {
        // The key cycles with index modulo 5, for example index 6 uses the case-1 key. Each
        // character is XORed in place, and the interned String is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
