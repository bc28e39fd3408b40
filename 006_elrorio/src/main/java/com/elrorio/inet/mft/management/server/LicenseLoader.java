/*
 * Loads a license from a file when a LicenseBuilder asks for one. The constructor fixes the file,
 * parses the public key from SSH key text and binds itself to the event context so builder
 * requests reach it. loadLicense reads the file with that key, runs a LicenseStore step with the
 * license and only then hands it to the builder. Every failure is logged as a warning instead of
 * thrown.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.management.licensing.FileLicenseStore;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.licensing.LicenseException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.keystore.SshPublicKeyString;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseLoader implements LicenseBuilder.Handler {

    /**
     * Key text used by the two-argument constructor; it is derived once in the static block.
     */
    private static final String defaultPublicKey;
    private final EventContext context;
    private final File licenseFile;
    private final PublicKey publicKey;
    private final Logger logger;
    static Class eventContextClass;
    private static final String[] strings;

    static {
        String[] values = new String[7];
        defaultPublicKey = unscrambleString(scrambleChars(""));
        values[0] = unscrambleString(scrambleChars(""));
        values[1] = unscrambleString(scrambleChars(""));
        values[2] = unscrambleString(scrambleChars(""));
        values[3] = unscrambleString(scrambleChars(""));
        values[4] = unscrambleString(scrambleChars(""));
        values[5] = unscrambleString(scrambleChars(""));
        values[6] = unscrambleString(scrambleChars(""));
        strings = values;
    }

    public LicenseLoader(EventContext eventcontext, String licensePath, String publicKeyText) throws IOException {
        // The counter is read before the argument checks and written back only when
        // Event.debugFlag is set, so a failed check leaves the shared counter unchanged.
        int counter = LicenseStore.debugCounter;
        Assert.notNull(eventcontext);
        context = eventcontext;
        Assert.notNull(licensePath);
        licenseFile = new File(licensePath);
        // The key is parsed once here and reused for every load.
        publicKey = (new SshPublicKeyString(publicKeyText)).getPublicKey().getKey();
        logger = Logger.getLogger(strings[1]);
        eventcontext.bind(eventContextClass == null ? (eventContextClass = loadClass(strings[0])) :
                eventContextClass, this);
        if (Event.debugFlag) {
            counter++;
            LicenseStore.debugCounter = counter;
        }
    }

    public LicenseLoader(EventContext eventcontext, String licensePath) throws IOException {
        this(eventcontext, licensePath, defaultPublicKey);
    }

    /**
     * The builder receives the license only after both the load and LicenseStore.execute return
     * normally. LicenseException, IOException and PermissionException each log a message made of
     * its own prefix, the absolute file path and a common suffix. Any other Throwable logs a fixed
     * message without the path. In every failure case the builder is given no license.
     */
    public void loadLicense(LicenseBuilder licensebuilder) {
        try {
            License license = (new FileLicenseStore(licenseFile.getAbsolutePath(), publicKey, null)).load();
            (new LicenseStore(context, license)).execute();
            licensebuilder.setLicense(license);
        } catch (LicenseException licenseexception) {
            logger.log(Level.WARNING, (new StringBuffer()).append(strings[2]).append(licenseFile.getAbsoluteFile())
                    .append(strings[5]).toString());
        } catch (IOException ioexception) {
            logger.log(Level.WARNING, (new StringBuffer()).append(strings[3]).append(licenseFile.getAbsoluteFile())
                    .append(strings[5]).toString());
        } catch (PermissionException permissionexception) {
            logger.log(Level.WARNING, (new StringBuffer()).append(strings[6]).append(licenseFile.getAbsoluteFile())
                    .append(strings[5]).toString());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[4]);
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError and keeps it as the cause.
     */
    static Class loadClass(String className) {
        Class class1;
        try {
            class1 = Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    /**
     * When the input is shorter than two characters, its first element is XORed with a fixed
     * value; longer input is returned as is.
     */
    private static char[] scrambleChars(String s) {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if (i < 2) {
            ac[0] = (char) (ac[0] ^ 105);
        }
        return ac;
    }

    /**
     * Each character is XORed in place with the key value picked by its position modulo 5, and the
     * resulting String is interned.
     */
    private static String unscrambleString(char ac[]) {
        int i = (ac = ac).length;
        for (int j = 0; (i = i) > j; j++) {
            char[] data;
            char c = (data = ac)[j];
            int i1 = j % 5;
            char c1;
            switch (i1) {
                case 0:
                    c1 = '\034';
                    break;

                case 1:
                    c1 = 'f';
                    break;

                case 2:
                    c1 = '\036';
                    break;

                case 3:
                    c1 = '%';
                    break;

                default:
                    c1 = 'i';
                    break;
            }
            data[j] = (char) (c ^ c1);
        }
        return (new String(ac)).intern();
    }

}
