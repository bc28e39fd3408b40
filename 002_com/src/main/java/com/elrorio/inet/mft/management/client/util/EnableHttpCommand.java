/*
 * Turns on HTTP in the web configuration from the command line. main parses the shared CMD options
 * and prints usage for the help flag; otherwise createCommand reads the host and port, and execute
 * runs process. process fetches the current configuration through the manager and changes only the
 * HTTP address, port and enabled flag. It then sends the whole configuration back in one apply
 * request.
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

public class EnableHttpCommand extends AbstractCommand {

    private static final PairOption HOST_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toChars("")), decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[] {HOST_OPT, PORT_OPT, HELP_OPT});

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
            // Failures print messages[7] followed by the exception text; main then returns without
            // calling System.exit.
            System.out.println(messages[7] + e.getMessage());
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
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[5]);
        System.out.println(messages[2]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String host = getStringValue(CMD, HOST_OPT, messages[9]);
        // 80 is passed as the Long argument of getLongValue. The result is narrowed with intValue,
        // so a value above Integer.MAX_VALUE wraps: 2147483728 becomes -2147483568.
        int port = getLongValue(CMD, PORT_OPT, messages[8], new Long(80L)).intValue();
        return new EnableHttpCommand(getConfigFile(), host, port);
    }

    private final String host;
    private final int port;

    public EnableHttpCommand(String configFile, String host, int port) throws ManagerException {
        super(configFile);
        this.host = host;
        this.port = port;
    }

    protected void process() throws Exception {
        System.out.println(messages[0]);
        CommonEventContext context = manager.getContext();
        WebConfigurationFetcher configFetcher = new WebConfigurationFetcher(context);
        // The fetcher is executed before its configuration, login resources and logo are read from
        // it.
        manager.executeRequest(configFetcher);
        WebConfiguration webConfig = configFetcher.getConfiguration();
        webConfig.setHttpAddress(host);
        webConfig.setHttpPort(port);
        webConfig.setHttpEnabled(true);
        // The fetched login resources and logo are passed back with the edited configuration, so
        // the apply request carries them unchanged alongside the new HTTP settings.
        ApplyWebConfigRequest applyReq = new ApplyWebConfigRequest(context, webConfig, configFetcher.getLoginResources(),
            configFetcher.getLogo());
        manager.executeRequest(applyReq);
        System.out.println(messages[1]);
    }

    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1)
            c[0] ^= ' ';
        return c;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char c[]) {
        char ac[] = c;
        // ac is the caller's array and is changed in place. Keys repeat every five characters, so
        // index 8 (8 % 5 = 3) is XORed with 'o'. A one-character string gets ' ' (32) from toChars
        // and then 21 here, a net XOR of 53.
        for (int i = 0, l = ac.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                ac[i] ^= 21;
                break;
            case 1:
                ac[i] ^= '7';
                break;
            case 2:
                ac[i] ^= '\f';
                break;
            case 3:
                ac[i] ^= 'o';
                break;
            default:
                ac[i] ^= ' ';
                break;
            }
        }
        return new String(ac).intern();
    }
}
