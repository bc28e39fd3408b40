/*
 * Turns on HTTPS in the web configuration from the command line, taking a host, a port and an
 * optional key. main parses the shared CMD options and prints usage for the help flag; otherwise
 * createCommand reads the options and execute runs process. process fetches the current
 * configuration and sets the HTTPS address, port, enabled flag and key alias. It then sends the
 * configuration back together with the fetched login resources and logo.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.ApplyWebConfigRequest;
import com.elrorio.inet.mft.management.WebConfigurationFetcher;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

public class EnableHttpsCommand extends AbstractCommand {

    private static final PairOption HOST_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] {HOST_OPT, KEY_OPT, PORT_OPT, HELP_OPT});

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Help ends the process with status 1 before the command is built.
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // Failures print messages[6] followed by the exception text; main then returns without
            // calling System.exit.
            System.out.println(messages[6] + e.getMessage());
        }
    }

    private static final String[] messages;
    static {
        String[] temp = new String[] {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        };
        for (int i = 0; i < temp.length; i++) {
            temp[i] = decodeString(toChars(temp[i]));
        }
        messages = temp;
    }

    private static void printUsage() {
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[0]);
        System.out.println(messages[5]);
        System.out.println(messages[2]);
        System.out.println(messages[4]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String host = getStringValue(CMD, HOST_OPT, messages[10]);
        // 443 is passed as the Long argument of getLongValue. intValue narrows the result, so
        // values beyond the int range wrap.
        int port = getLongValue(CMD, PORT_OPT, messages[9], new Long(443L)).intValue();
        // The key option is optional: when it is absent an empty string is stored, and process
        // still passes it through getKey to setKeyAlias.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";
        return new EnableHttpsCommand(getConfigFile(), host, port, key);
    }

    private final String host;
    private final int port;
    private final String key;

    public EnableHttpsCommand(String configFile, String host, int port, String key) throws ManagerException {
        super(configFile);
        this.host = host;
        this.port = port;
        this.key = key;
    }

    protected void process() throws Exception {
        boolean bF = earlyExit;
        System.out.println(messages[7]);
        CommonEventContext context = manager.getContext();
        WebConfigurationFetcher configFetcher = new WebConfigurationFetcher(context);
        // The fetcher is executed before its configuration, login resources and logo are read. All
        // four HTTPS settings are changed before the apply request is built from them.
        manager.executeRequest(configFetcher);
        WebConfiguration webConfig = configFetcher.getConfiguration();
        webConfig.setHttpsAddress(host);
        webConfig.setHttpsPort(port);
        webConfig.setHttpsEnabled(true);
        // getKey receives the raw option value, and its result becomes the key alias.
        webConfig.setKeyAlias(getKey(key));
        ApplyWebConfigRequest applyReq = new ApplyWebConfigRequest(context, webConfig, configFetcher.getLoginResources(),
            configFetcher.getLogo());
        manager.executeRequest(applyReq);
        System.out.println(messages[8]);
        if (bF)
            Event.toggled = !Event.toggled;
    }

    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1)
            c[0] ^= '%';
        return c;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char c[]) {
        // ac is the caller's array and is changed in place. Keys repeat every five characters, so
        // index 6 (6 % 5 = 1) is XORed with 'I'. A one-character string gets '%' (0x25) from
        // toChars and '`' (0x60) here, a net XOR of 0x45.
        char ac[] = c;
        for (int i = 0, l = ac.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                ac[i] ^= '`';
                break;
            case 1:
                ac[i] ^= 'I';
                break;
            case 2:
                ac[i] ^= 1;
                break;
            case 3:
                ac[i] ^= '!';
                break;
            default:
                ac[i] ^= '%';
                break;
            }
        }
        return new String(ac).intern();
    }
}
