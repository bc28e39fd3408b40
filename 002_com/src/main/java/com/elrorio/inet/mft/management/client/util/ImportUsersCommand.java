/*
 * Imports user accounts into one domain from a delimited text file, run from the command line.
 * main parses the options and builds the command, whose inherited execution runs process; process
 * reads the file line by line and turns each line into an Account through restoreAccount. Before a
 * line is used, its password is checked against the domain's password service settings. A line
 * that fails to parse or validate is either reported and skipped or stops the import, depending on
 * the skip option. The option names and messages come from the strings table, built once when the
 * class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor.BadPasswordException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Every field is fixed in the constructor, so one instance imports one file into one domain with
 * one set of parsing rules.
 */
public class ImportUsersCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption FILE_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    
    private static final SingleOption SKIP_BAD_LINES_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);

    /**
     * The parser shared by main and createCommand; it must hold the arguments before createCommand
     * reads any option value.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, FILE_OPT, HELP_OPT, SKIP_BAD_LINES_OPT});
    
    private static final char DEFAULT_QUOTE_SYMBOL = '"';

    /**
     * Passed to splitQuoted as the field delimiter for every line.
     */
    private static final String SEPARATOR = "";

    private final String domain;

    private final String file;

    private final String separator;

    private final char quoteSymbol;

    private final boolean skipBadLines;
    
    /**
     * Cached Class used to look up the domain's password service; it is filled on first use in
     * getPasswordServiceDescriptor and reused for every later line.
     */
    static Class passwordServiceDescriptorClass;

    /**
     * Messages and the service class name, looked up by index throughout the class; index 17 is
     * the class name passed to loadClass.
     */
    private static final String[] strings = new String[] { decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")) };

    /**
     * Any exception from parsing or import is printed as a single message line instead of a stack
     * trace.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // The help request ends the process here, so no command is built or run.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(strings[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[16]);
        System.out.println();
        System.out.println(strings[13]);
        System.out.println();
        System.out.println(strings[15]);
        System.out.println(strings[11]);
        System.out.println(strings[14]);
        System.out.println(strings[12]);
    }

    /**
     * The domain and file are required values read through getStringValue, each with its own
     * message from the strings table; the skip behaviour is on only when its flag is present.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[9]);
        String file = getStringValue(CMD, FILE_OPT, strings[10]);
        boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);
        return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, skipBadLines);
    }

    private ImportUsersCommand(String configFile, String domain, String file, String separator, char quoteSymbol, boolean skipBadLines) throws Exception {
        super(configFile);
        this.domain = domain;
        this.file = file;
        this.separator = separator;
        this.quoteSymbol = quoteSymbol;
        this.skipBadLines = skipBadLines;
    }

    /**
     * {@inheritDoc}
     */
    protected void process() throws Exception {
        // The file is read with the platform default charset, one account per line.
        System.out.println(strings[5]);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            // An exception from manager.addAccount is not a ParseException, so it escapes this
            // loop and ends the whole import even when bad lines are being skipped.
            while ((line = reader.readLine()) != null) {
                try {
                    Account account = restoreAccount(line);
                    manager.addAccount(domain, account);
                    System.out.println(strings[6] + account.getLogin() + strings[4]);
                } catch (ParseException e) {
                    processError(line, e);
                }
            }
            System.out.println(strings[7]);
        } finally {
            IOTools.close(reader);
        }
    }

    /**
     * With skipping on, the line is printed and the loop moves to the next one; otherwise the
     * ParseException propagates out of process and stops the import.
     */
    private void processError(String line, ParseException e) throws Exception {
        if (skipBadLines) {
            System.out.println(strings[3] + line);
        } else {
            throw e;
        }
    }

    /**
     * Expected fields, by position: two text fields, password, a path for the account's local file
     * descriptor, then optional email and optional group.
     */
    private Account restoreAccount(String line) throws Exception {
        try {
            // Quoted fields may contain the separator. For example, a line with fields a, b,
            // P@ss1, /home/a yields four fields and no email or group.
            String[] fields = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
            
            // Fewer than four fields means there is no path. A three-field line such as a, b,
            // P@ss1 is rejected here before the password is checked.
            if (fields.length < 4) {
                throw new ParseException(strings[0]);
            }
            // The password is not trimmed, so surrounding spaces are part of it and count toward
            // the length and character class checks.
            char[] password = fields[2].toCharArray();
            verifyPassword(password);
            Account account = new Account(fields[0].trim(), fields[1].trim(), password,
                new VirtualFileDescriptor[] {new VirtualLocalFileDescriptor("",
                                                                 new AccessPermissions(),
                                                                 fields[3].trim(),
                                                                 true)},
                                                                 null);
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);
            // An empty fifth field is kept as an empty string, while a missing one gives null.
            account.setEmailAddress(fields.length > 4 ? fields[4] : null);
            // An empty group field is treated the same as no group.
            if (fields.length > 5 && fields[5].length() > 0)
            {
                // check that group exists prior setting it. If group doesnt exist throw the exception
                getGroup(domain, fields[5]);
                account.setGroupName(fields[5]);
            }
            return account;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Each assertion throws on the first rule the password breaks, so later rules are not checked
     * once one fails.
     */
    private void verifyPassword(char[] password) throws ManagerException, BadPasswordException {
        PasswordServiceDescriptor passwordServiceDescriptor = getPasswordServiceDescriptor();
        passwordServiceDescriptor.assertLengthValid(password);
        passwordServiceDescriptor.assertUppercaseIncluded(password);
        passwordServiceDescriptor.assertLowercaseIncluded(password);
        passwordServiceDescriptor.assertNumericIncluded(password);
        passwordServiceDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * This runs for every line and fetches all domains from the manager each time. If the domain
     * has no password service configured, a new PasswordServiceDescriptor with its own default
     * rules is used.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
        DomainDescriptor domainDescriptor = findCurrentDomainDescriptor();

        PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor) domainDescriptor
            .findServiceDescriptor(passwordServiceDescriptorClass == null ? (passwordServiceDescriptorClass = loadClass(strings[17]))
                            : passwordServiceDescriptorClass);
        return (passwordServiceDescriptor != null) ? passwordServiceDescriptor : new PasswordServiceDescriptor();
    }

    /**
     * Matches the domain name exactly; if no domain matches, a ManagerException is thrown, which
     * restoreAccount turns into a ParseException.
     */
    private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
        DomainDescriptor[] domains = manager.getAllDomains();

        for (int i = 0; i < domains.length; i++) {
            if (domain.equals(domains[i].getName())) { return domains[i]; }
        }
        throw new ManagerException(strings[1] + domain + strings[2]);
    }
    
    /**
     * A missing class is rethrown as a NoClassDefFoundError with the original exception as its
     * cause, so callers do not have to declare the checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is pre-masked with 53; longer inputs pass through unchanged to
     * decodeString.
     */
    private static char[] toChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 53;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, so the key sequence
     * repeats every five characters; the input array is modified.
     */
    private static String decodeString(char[] chars) {
        char maskChars[] = chars;
        int length = maskChars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
            case 0: // '\0'
                maskChars[i] ^= ',';
                break;

            case 1: // '\001'
                maskChars[i] ^= '0';
                break;

            case 2: // '\002'
                maskChars[i] ^= 'n';
                break;

            case 3: // '\003'
                maskChars[i] ^= '6';
                break;

            default:
                maskChars[i] ^= '5';
                break;
            }
        }

        // Interning makes equal results share one String instance.
        return (new String(maskChars)).intern();
    }

}
