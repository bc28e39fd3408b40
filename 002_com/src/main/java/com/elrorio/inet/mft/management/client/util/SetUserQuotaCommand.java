/*
 * Command-line tool that sets the quotas of one account. main parses the arguments into the shared
 * static CMD, and createCommand reads the domain, the user and the quota options from it into
 * Quota objects. It then builds an instance and runs it with execute. process loads the account,
 * replaces its quotas through setQuotas and stores it back with manager.setAccount. setQuotas
 * keeps the transfer quota and the upload and download quotas mutually exclusive on the account.
 * The static helpers all read CMD, so setArguments must run before createCommand or quotaSet.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, HELP_OPT,
            UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT, TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT});

    /**
     * Every quota value is multiplied by this before it goes into a Quota, so an option value of 5
     * becomes 5,242,880.
     */
    private static final int QUOTA_FACTOR = 1024 * 1024;
    /**
     * Passed as the default to getLongValue for every reset period, so it applies whenever a quota
     * is known.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * Worked in int arithmetic, this is 86,400,000 and fits before it is widened to long; the
     * default period of 10 becomes 864,000,000.
     */
    private static final long TIME_FACTOR = 1000 * 60 * 60 * 24;

    private String domain;
    private String account;
    /**
     * A null quota is still written in setQuotas, where it clears that quota on the account.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    /**
     * Looked up by index throughout the class, so reordering entries changes which text each call
     * prints.
     */
    private static final String[] messages = {decodeString(toChars("")),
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
            decodeString(toChars("")),
    };

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before createCommand, so usage prints without a domain or user being
            // required, and the process ends with status 1.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[12] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[23]);
        System.out.println();
        System.out.println(messages[17]);
        System.out.println();
        System.out.println(messages[14]);
        System.out.println(messages[18]);
        System.out.println(messages[22]);
        System.out.println(messages[21]);
        System.out.println(messages[19]);
        System.out.println(messages[13]);
        System.out.println(messages[15]);
        System.out.println(messages[16]);
        System.out.println(messages[20]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[9]);
        String account = getStringValue(CMD, USER_OPT, messages[4]);

        // There are two modes. If no quota option was given, each quota is fetched through
        // getLongValue with a null default. Otherwise only the options actually present are parsed
        // with new Long, and the rest stay null.
        Long uploadQuota = !quotaSet() ? getLongValue(CMD, UPLOAD_QUOTA_OPT, messages[6], null) :
                CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null;
        // A reset period is read only for a quota that exists, and it falls back to
        // DEFAULT_RESET_PERIOD.
        Long uploadReset = uploadQuota != null ? getLongValue(CMD, UPLOAD_RESET_OPT, messages[5], DEFAULT_RESET_PERIOD) : null;

        Long downloadQuota = !quotaSet() ? getLongValue(CMD, DOWNLOAD_QUOTA_OPT, messages[7], null) :
                CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null;
        Long downloadReset = downloadQuota != null ? getLongValue(CMD, DOWNLOAD_RESET_OPT, messages[11], DEFAULT_RESET_PERIOD) : null;

        // When no quota option was given, a transfer quota is sought only if both the upload and
        // download lookups returned null. When options were given, a transfer option is used even
        // alongside upload or download ones.
        Long transferQuota = !quotaSet() && uploadQuota == null && downloadQuota == null ?
                getLongValue(CMD, TRANSFER_QUOTA_OPT, messages[10], null) : CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null;
        Long transferReset = transferQuota != null ? getLongValue(CMD, TRANSFER_RESET_OPT, messages[8], DEFAULT_RESET_PERIOD) : null;

        // Here the units are scaled. For example, an upload quota of 5 with no reset option
        // becomes Quota(5,242,880, 864,000,000), and a null Long stays a null Quota.
        return new SetUserQuotaCommand(getConfigFile(), domain, account,
                uploadQuota != null ? new Quota(uploadQuota.longValue() * QUOTA_FACTOR, uploadReset.longValue() * TIME_FACTOR) : null,
                downloadQuota != null ? new Quota(downloadQuota.longValue() * QUOTA_FACTOR, downloadReset.longValue() * TIME_FACTOR) : null,
                transferQuota != null ? new Quota(transferQuota.longValue() * QUOTA_FACTOR, transferReset.longValue() * TIME_FACTOR) : null);
    }

    /**
     * True if any of the three quota options appears on the command line, which switches
     * createCommand to parsing only the given options.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetUserQuotaCommand(String configFileName, String domain, String account,
                               Quota uploadQuota, Quota downloadQuota, Quota transferQuota) throws ManagerException {
        super(configFileName);

        this.domain = domain;
        this.account = account;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    protected void process() throws Exception {
        System.out.println(messages[2]);
        try {
            // The local Account shadows the String field, so the account name is read as
            // this.account.
            Account account = getAccount(domain, this.account);

            setQuotas(account);
            // The quotas change only on the local object until this call stores it back.
            manager.setAccount(domain, account);

            System.out.println(messages[1] + this.account + messages[0]);
        } catch (NoSuchAccountException e) {
            System.out.println(messages[1] + this.account + messages[3]);
        }
    }

    private void setQuotas(Account account) {
        // A transfer quota takes precedence and clears both upload and download quotas.
        if (transferQuota != null) {
            account.setTransfersQuota(transferQuota);
            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
        } else {
            // Without a transfer quota, the upload and download values are written as they are, so
            // a null one removes that quota.
            account.setTransfersQuota(null);
            account.setUploadsQuota(uploadQuota);
            account.setDownloadsQuota(downloadQuota);
        }
    }
    /**
     * Copies the string into a char array. Only a one-character array has its character XORed with
     * 83; longer or shorter input comes back unchanged.
     */
    private static char[] toChars(String in) { char[] key = in.toCharArray(); if (key.length == 1) {
   key[0] ^= 83;
} return key;
}

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The array passed in is changed in place. The key cycles with i % 5, so positions 0, 5
        // and 10 all use 41.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
