/*
 * Sets a domain's upload, download or transfer quotas from command-line options. main loads the
 * arguments into the shared static parser CMD, and createCommand then reads that parser to build
 * Quota objects in bytes and milliseconds. The new SetDomainQuotaCommand is run through execute().
 * Its process() loads the domain's restriction service descriptors and drops the existing quota
 * descriptors. It then adds the new ones and writes the whole list back through the manager.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Quota;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    /**
     * Shared, class-level parser that main, createCommand and quotaSet all read, so main must call
     * setArguments on it before either of the others runs.
     */
    private static final CommandLine CMD;

    // quota values are given in megabytes, reset periods in days
    private static final int QUOTA_FACTOR = 1048576;
    /**
     * Boxed because it is passed as the fallback value to getLongValue whenever a quota is given
     * without its reset option.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * Milliseconds in one day, so a reset period of 10 days becomes 10 * 86400000 = 864000000 ms.
     */
    private static final long TIME_FACTOR = 86400000;

    private String domain;
    /**
     * A null quota means that kind of quota was not requested, and addNewQuotas skips it.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    static {
        CMD = new CommandLine(new Option[]{
                DOMAIN_OPT,
                HELP_OPT,
                UPLOAD_QUOTA_OPT,
                UPLOAD_RESET_OPT,
                DOWNLOAD_QUOTA_OPT,
                DOWNLOAD_RESET_OPT,
                TRANSFER_QUOTA_OPT,
                TRANSFER_RESET_OPT
        });
    }

    /**
     * The help option prints the usage text and ends the process before any argument is parsed as
     * a number.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any failure, such as a NumberFormatException from a non-numeric quota, is caught
            // here and printed as one line with its message.
            System.out.println(encodedStrings[22] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[7]);
        System.out.println();
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[12]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[13]);
        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[11]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[9]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[17]);

        // With no quota option on the command line, the value comes from getLongValue with a null
        // fallback. Otherwise only an option that is actually set is parsed, and an unset one
        // stays null.
        Long uploadQuota = !quotaSet() ?
                getLongValue(CMD, UPLOAD_QUOTA_OPT, encodedStrings[15], null)
                : CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null;

        // A reset period is looked up only when a quota exists, and defaults to
        // DEFAULT_RESET_PERIOD.
        Long uploadResetPeriod = uploadQuota != null ?
                getLongValue(CMD, UPLOAD_RESET_OPT, encodedStrings[18], DEFAULT_RESET_PERIOD) : null;

        Long downloadQuota = !quotaSet() ?
                getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encodedStrings[19], null)
                : CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null;

        Long downloadResetPeriod = downloadQuota != null ?
                getLongValue(CMD, DOWNLOAD_RESET_OPT, encodedStrings[21], DEFAULT_RESET_PERIOD) : null;

        // getLongValue is used for the transfer quota only when no quota option was given and
        // neither the upload nor the download lookup produced a value.
        Long transferQuota = !quotaSet() && uploadQuota == null && downloadQuota == null ?
                getLongValue(CMD, TRANSFER_QUOTA_OPT, encodedStrings[16], null)
                : CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null;

        Long transferResetPeriod = transferQuota != null ?
                getLongValue(CMD, TRANSFER_RESET_OPT, encodedStrings[20], DEFAULT_RESET_PERIOD) : null;

        // Converts megabytes and days to bytes and milliseconds. For example, an upload quota of 5
        // with the default period gives new Quota(5 * 1048576 = 5242880, 864000000).
        return new SetDomainQuotaCommand(getConfigFile(),
                domain,
                uploadQuota != null ? new Quota(uploadQuota.longValue() * QUOTA_FACTOR, uploadResetPeriod.longValue() * TIME_FACTOR) : null,
                downloadQuota != null ? new Quota(downloadQuota.longValue() * QUOTA_FACTOR, downloadResetPeriod.longValue() * TIME_FACTOR) : null,
                transferQuota != null ? new Quota(transferQuota.longValue() * QUOTA_FACTOR, transferResetPeriod.longValue() * TIME_FACTOR) : null
        );
    }

    /**
     * True once any of the three quota options appears, which switches createCommand from the
     * getLongValue lookups to reading the options directly.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetDomainQuotaCommand(String configFile, String domain,
                                 Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    protected void process() throws Exception {
        System.out.println(encodedStrings[1]);
        try {
            DomainDescriptor descriptor = getDomainDescriptor(domain);
            // The array is copied into a LinkedList because the list from Arrays.asList has a
            // fixed size, and the remove and add calls below would throw
            // UnsupportedOperationException.
            List descriptors = new LinkedList(Arrays.asList(descriptor.findServiceDescriptors(RESTRICTIONS_SERVICES)));

            // Old quota descriptors are removed before the new ones are added. Reversing the order
            // would delete the freshly added descriptors as well.
            removeOldQuotas(descriptors);
            addNewQuotas(descriptors);

            // The whole edited list is sent back in one call, so the non-quota restriction
            // services kept in the list are written back alongside the new quotas.
            manager.setRestrictionServices(domain, (ServiceDescriptor[] )
                    descriptors.toArray(new ServiceDescriptor[descriptors.size()]));
            System.out.println(encodedStrings[0] + domain + encodedStrings[2]);
        } catch (AbstractCommand.NoSuchDomainException e) {
            // An unknown domain is reported on the console and does not propagate, so main prints
            // no error for it.
            System.out.println(encodedStrings[3] + domain + encodedStrings[4]);
        }
    }

    /**
     * Walks the list with an explicit iterator so that matching quota descriptors can be deleted
     * through it.remove() without a ConcurrentModificationException.
     */
    private void removeOldQuotas(List descriptors) {
        boolean earlyExit = AbstractCommand.earlyExit;
        for (Iterator it = descriptors.iterator(); it.hasNext();) {
            ServiceDescriptor sd = (ServiceDescriptor) it.next();
            if (sd instanceof MaxUploadsServiceDescriptor
                    || sd instanceof MaxDownloadsServiceDescriptor
                    || sd instanceof MaxTransfersServiceDescriptor) {
                it.remove();
            }
            if (earlyExit) {
                break;
            }
        }
    }

    // a transfer quota replaces separate upload and download quotas
    private void addNewQuotas(List descriptors) {
        // When a transfer quota is set, the upload and download fields are ignored even if they
        // are also non-null.
        if (transferQuota != null) {
            descriptors.add(new MaxTransfersServiceDescriptor(
                    transferQuota.getBytes(), transferQuota.getResetPeriod()));
        } else {
            // Without a transfer quota, upload and download descriptors are added independently,
            // so either one, both or neither may be added.
            if (uploadQuota != null) {
                descriptors.add(new MaxUploadsServiceDescriptor(
                        uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                descriptors.add(new MaxDownloadsServiceDescriptor(
                        downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }

    // XOR-decodes an obfuscated string constant in place
    private static String decodeString(char [] value) {
        // chars is the same array as value, so the caller's array is changed in place.
        char [] chars = value;
        for (int i = 0, length = value.length; i < length; i++) {
            int decoder;
            // The XOR key repeats every five characters and is chosen by the position in the
            // string.
            switch (i % 5) {
                case 0: decoder = 0x004a; break;
                case 1: decoder = 0x0055; break;
                case 2: decoder = 0x0029; break;
                case 3: decoder = 0x0070; break;
                default: decoder = 0x007a;
            }
            chars[i] ^= decoder;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Splits a string into chars for decodeString. A single-character string gets an extra XOR
     * first, while longer strings pass through unchanged.
     */
    private static char [] toChars(String value) {
        char [] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * Initialized after the option constants in textual order. That causes no problem, because the
     * messages are only read from methods that run after class initialization completes.
     */
    private static final String[] encodedStrings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))
    };
}
