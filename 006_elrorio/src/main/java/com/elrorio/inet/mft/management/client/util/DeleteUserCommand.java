/*
 * Deletes one user account from a domain after checking that an account with that login exists.
 * main parses arguments into the static CMD and prints usage when help is set. Otherwise
 * createCommand reads the domain and user options and executes the command. Its process step
 * prints a message and searches the domain's accounts with accountExists. When a match is found,
 * it calls deleteAccount and prints a result naming the account.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteUserCommand extends AbstractCommand {
    private static final String[] STRINGS = {stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")),
            stringDecode(stringChars("")), stringDecode(stringChars(""))};
    private static final PairOption DOMAIN_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final PairOption USER_OPT = new PairOption(stringDecode(stringChars("")), stringDecode(stringChars("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(stringDecode(stringChars("")), false, 2147483647);
    /**
     * CMD is assigned in the trailing static block, which runs after DOMAIN_OPT, USER_OPT and
     * HELP_OPT exist because static initializers execute in textual order.
     */
    private static final CommandLine CMD;
    private final String domain;
    private final String account;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Any exception is reported as a prefix plus its message, and main then returns
            // normally instead of rethrowing.
            System.out.println(STRINGS[8] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(STRINGS[4]);
        System.out.println();
        System.out.println(STRINGS[5]);
        System.out.println();
        System.out.println(STRINGS[7]);
        System.out.println(STRINGS[6]);
        System.out.println(STRINGS[2]);
        System.out.println(STRINGS[3]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[0]);
        String account = getStringValue(CMD, USER_OPT, STRINGS[1]);
        return new DeleteUserCommand(getConfigFile(), domain, account);
    }

    public DeleteUserCommand(String configFile, String domain, String account) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
    }

    /**
     * deleteAccount runs only when accountExists finds a matching login; otherwise no delete is
     * attempted and the last message names the account.
     */
    protected void process() throws Exception {
        System.out.println(STRINGS[10]);
        if (this.accountExists()) {
            this.manager.deleteAccount(this.domain, this.account);
            System.out.println(STRINGS[12] + this.account + STRINGS[9]);
            if (AbstractCommand.breakFlag == 0) {
                return;
            }
        }
        System.out.println(STRINGS[12] + this.account + STRINGS[11]);
    }

    /**
     * Loads every account of the domain through getAccounts and compares each getLogin value with
     * String.equals, so the match is exact and case-sensitive; no accounts returns false. A null
     * login on an account makes this throw NullPointerException.
     */
    private boolean accountExists() throws ManagerException {
        int flag = AbstractCommand.breakFlag;
        Account[] accounts = this.manager.getAccounts(this.domain);
        int i = 0;

        while (i < accounts.length) {
            if (accounts[i].getLogin().equals(this.account)) {
                return true;
            }
            i++;
            if (flag != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Only a single-character input is XORed with 0x25 here; longer or empty inputs are returned
     * unchanged.
     */
    private static char[] stringChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String stringDecode(char[] chars) {
        // Keys 38, 21, 121, 116 and 37 repeat by index mod 5; index 6 gives 6 % 5 = 1 and key 21.
        // The array is modified in place, and intern() lets equal decoded values share one
        // instance.
        int i = 0;
        int length = chars.length;

        while(length > i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 37;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        return (new String(chars)).intern();
    }

    static {
        CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, HELP_OPT});
    }
}
