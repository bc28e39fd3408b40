/*
 * Command-line tool that builds a License from options and writes it as a signed file.
 * createLicense first parses the arguments into the shared static CommandLine. It reads product,
 * owner and type directly, and maps the host and expiration options to null when they equal
 * NO_HOST or NO_DATE. It then loads the key pair from a PKCS8 key file and saves through
 * FileLicenseStore, which does the signing. Usage text is printed for bad arguments or runtime
 * failures, and an error message for anything else.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseGenerator {
    private static final String NO_DATE;
    private static final String DATE_FORMAT;
    private static final String NO_HOST;
    private static final String defaultFile;
    private static final PairOption productOption;
    private static final PairOption ownerOption;
    private static final PairOption typeOption;
    private static final PairOption hostOption;
    private static final PairOption expirationOption;
    private static final PairOption keyFileOption;
    private static final PairOption outputOption;
    private static final CommandLine commandLine;
    /**
     * Class named in the usage line; it is loaded from messages[1] on first use and reused
     * afterwards.
     */
    static Class cachedClass;
    private static final String[] messages;

    static {
        // In messages, index 0 starts the usage line, index 1 names the class to load and index 2
        // prefixes other error output.
        String[] strArr = new String[3];
        defaultFile = unscrambleString(scrambleChars(""));
        // These are the command-line spellings. FileLicenseStore keeps its own NO_DATE, NO_HOST
        // and DATE_FORMAT for the file, since only null or a Date passes between the two classes.
        NO_DATE = unscrambleString(scrambleChars(""));
        NO_HOST = unscrambleString(scrambleChars(""));
        DATE_FORMAT = unscrambleString(scrambleChars(""));
        strArr[0] = unscrambleString(scrambleChars(""));
        strArr[1] = unscrambleString(scrambleChars(""));
        strArr[2] = unscrambleString(scrambleChars(""));
        messages = strArr;
        productOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        ownerOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        typeOption = new PairOption(unscrambleString(scrambleChars("")),
                unscrambleString(scrambleChars("")),
                true, Integer.MAX_VALUE);
        hostOption = new PairOption(unscrambleString(scrambleChars("")),
                unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        expirationOption = new PairOption(unscrambleString(scrambleChars("")),
                unscrambleString(scrambleChars("")), true,
                Integer.MAX_VALUE);
        keyFileOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), true, Integer.MAX_VALUE);
        // outputOption is the only option built with false as its third argument, and
        // createLicense copes with its value being null or empty.
        outputOption = new PairOption(unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), false, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{productOption, ownerOption, typeOption, hostOption, expirationOption, keyFileOption, outputOption});
    }

    public static void createLicense(String[] args) {
        // parseArguments ends the JVM when the arguments do not parse, so nothing below runs in
        // that case.
        parseArguments(args);
        try {
            String product = commandLine.getOptionValue(productOption);
            String owner = commandLine.getOptionValue(ownerOption);
            String type = commandLine.getOptionValue(typeOption);
            String host = readHost();
            String outputDirectory = commandLine.getOptionValue(outputOption);
            Date expirationDate = parseExpirationDate(expirationOption);
            License license = new License(product, owner, type, host, expirationDate);
            String keyFile = commandLine.getOptionValue(keyFileOption);
            // Reads the kind of PKCS8 key-pair file that LicenseKeyGenerator writes; both halves
            // go on to FileLicenseStore for signing.
            KeyPairRecord keyPair = new PKCS8KeyPairFile(new File(keyFile)).getKeyPair();
            String file = defaultFile;
            // A non-empty output directory is put in front of defaultFile; a null or empty one
            // keeps defaultFile alone.
            if (outputDirectory != null && !outputDirectory.equals("")) {
                file = new StringBuffer().append(outputDirectory).append("").append(file).toString();
            }
            new FileLicenseStore(file, keyPair.getPublic(), keyPair.getPrivate()).save(license);
        } catch (RuntimeException e) {
            System.out.println(new StringBuffer().append(messages[0]).append(cachedClass == null ? (cachedClass = loadClass(messages[1])) : cachedClass).append(" ").append(commandLine).toString());
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append(messages[2]).append(t.getMessage()).toString());
        }
    }

    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(messages[0]).append(cachedClass == null ? (cachedClass = loadClass(messages[1])) : cachedClass).append(" ").append(commandLine).toString());
            // Exits with status 0 here, while LicenseKeyGenerator exits with status 1 on the same
            // kind of failure.
            System.exit(0);
        }
    }

    private static Date parseExpirationDate(Option option) throws ParseException {
        String expirationDateString = commandLine.getOptionValue(option);
        // A value equal to NO_DATE, ignoring case, means no expiry; any other value must match
        // DATE_FORMAT or parse throws a ParseException.
        return !expirationDateString.equalsIgnoreCase(NO_DATE) ? new SimpleDateFormat(DATE_FORMAT).parse(expirationDateString) : null;
    }

    private static String readHost() {
        String hostString = commandLine.getOptionValue(hostOption);
        // A value equal to NO_HOST, ignoring case, means the license is not tied to a host.
        return !hostString.equalsIgnoreCase(NO_HOST) ? hostString : null;
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError with the original as its cause, so
     * callers need no checked handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnf) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnf);
        }
    }

    /**
     * When the array is shorter than two chars, the first char is XORed with 'D'; longer arrays
     * come back unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 'D');
        }
        return arr;
    }

    // Decodes a string stored with a repeating five-key XOR.
    private static String unscrambleString(char[] array) {
        // For example, i = 3 gives 3 % 5 = 3, which selects '%'; index 4 of each cycle keeps the
        // default 'D'.
        int length = array.length;
        for (int i = 0; i < length; i++) {
            char key = 'D';
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 'J';
                    break;
                case 2:
                    key = 'h';
                    break;
                case 3:
                    key = '%';
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        // Interned so that equal constants share one instance.
        return new String(array).intern();
    }
}
