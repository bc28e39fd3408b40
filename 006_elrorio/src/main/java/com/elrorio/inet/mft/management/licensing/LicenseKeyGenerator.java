/*
 * Command-line tool that creates the signing key pair. generateKeys parses the algorithm and
 * output-prefix options and registers the BouncyCastle provider. It then generates a pair with the
 * chosen algorithm from the provider named by messages[0]. The whole pair is written as a PKCS8
 * file and the public key alone as an SSH public key file, both named from the prefix. Argument
 * errors print usage and exit with status 1; any later error prints messages[2] with the error
 * text.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LicenseKeyGenerator {
    private static final PairOption algorithmOption;
    private static final PairOption outputOption;
    private static final CommandLine commandLine;
    static Class cachedClass;
    /**
     * In messages, index 0 is the provider name, indexes 1 and 3 are the file-name suffixes for
     * the public-key and key-pair files, index 2 is the error prefix, index 4 is the usage prefix
     * and index 5 is the class shown in usage.
     */
    private static final String[] messages = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

    static {
        algorithmOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        outputOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{algorithmOption, outputOption});
    }

    public static void generateKeys(String[] args) {
        parseArguments(args);
        // Runs on every call; Security.addProvider leaves the provider list unchanged when a
        // provider with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        try {
            String function = commandLine.getOptionValue(algorithmOption);
            // An unknown algorithm or provider throws here and is reported by the catch below.
            KeyPair keyPair = KeyPairGenerator.getInstance(function, messages[0]).generateKeyPair();
            String prefix = commandLine.getOptionValue(outputOption);
            // The PKCS8 file keeps both halves, which LicenseGenerator reads back with getKeyPair;
            // the second file holds only the public key.
            new PKCS8KeyPairFile(new File(new StringBuffer().append(prefix).append(messages[3]).toString())).setKeyPair(new KeyPairRecord(keyPair));
            new SshPublicKeyFile(new File(new StringBuffer().append(prefix).append(messages[1]).toString())).setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append(messages[2]).append(t.getMessage()).toString());
        }
    }

    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable cause) {
            // Catches Throwable, wider than LicenseGenerator's Exception, so errors thrown during
            // parsing also print usage and exit with status 1.
            System.out.println(new StringBuffer().append(messages[4]).append(cachedClass == null ? (cachedClass = loadClass(messages[5])) : cachedClass).append(" ").append(commandLine).toString());
            System.exit(1);
        }
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnf) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnf);
        }
    }

    /**
     * When the array is shorter than two chars, the first char is XORed with 21; longer arrays
     * come back unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 21);
        }
        return arr;
    }

    // Decodes a string stored with a repeating five-key XOR.
    private static String unscrambleString(char[] array) {
        int length = array.length;
        for (int i = 0; i < length; i++) {
            // The default key 21 applies at index 4 of each cycle. For example, i = 6 gives 6 % 5
            // = 1, which selects ','.
            char key = 21;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = ',';
                    break;
                case 2:
                    key = 'J';
                    break;
                case 3:
                    key = '!';
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        // Interned so that equal constants share one instance.
        return new String(array).intern();
    }
}
