/*
 * Runs a reduced file-transfer console. main builds TransferSettings from the arguments, prompts
 * for a missing user name or password, then constructs the shell, which connects the transfer and
 * registers a shorter command set sharing that one transfer. The static initializer fills the
 * shell name and messages through decode before main runs. Input lines are read until prompt
 * returns null, with exit status 0 on that path and 1 after a printed error.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.choice.ConsoleReader;

public class MinimalFtclShell extends FtclBase {

    /**
     * Set once during class initialization; getShellName returns it.
     */
    private static final String shellName;

    /**
     * As in the default shell, index 0 is the password prompt, 1 the error prefix and 2 the
     * user-name prompt.
     */
    private static final String[] messages;

    static {
        // messages is published only once all three decoded values are in place.
        String[] decoded = new String[3];
        shellName = decode("");
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        messages = decoded;
    }

    // Stored strings are masked with a repeating five-value XOR key.
    private static String decode(String masked) {
        // The key cycles through five values by index modulo 5. For example, index 3 gives 3 % 5 =
        // 3 and key 18, while indexes 0 and 1 both use 92. XORing again with the same key restores
        // the input.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The decoded text is interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    public static void main(String[] args) throws Exception {
        try {
            ConsoleReader reader = new ConsoleReader();
            TransferSettings settings = new TransferSettings(args);

            // Missing credentials are requested here: the name with messages[2], and the password
            // through promptSecret with messages[0].
            if (settings.getUsername() == null) {
                settings.setUsername(reader.prompt(messages[2]));
            }

            if (settings.getPassword() == null) {
                settings.setPassword(reader.promptSecret(messages[0]));
            }

            // Connecting happens in this constructor, so failures to connect reach the generic
            // catch below.
            CommandRegistry registry = new MinimalFtclShell(settings.createTransfer());

            String line;
            // The prompt is fixed before the loop, so setName calls do not change the text shown.
            String prompt = registry.getName();

            // The loop ends only when prompt returns null. Non-empty trimmed lines go to setName,
            // and blank ones are ignored.
            while ((line = reader.prompt(prompt)) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    registry.setName(line);
                }
            }
            // Exit status 0 is used only when the loop ends normally. The status-1 exit after the
            // catches covers every error path.
            System.exit(0);
        } catch (SettingsException ex) {
            // Settings errors show only their own message.
            System.out.print(ex.getMessage());
        } catch (Exception ex) {
            // Any other exception is shown after the messages[1] prefix.
            System.out.print(messages[1] + ex.getMessage());
        }
        System.exit(1);
    }

    /**
     * Connects, then registers 30 commands. Unlike the other two shells, it has no PutCommand,
     * RmdirCommand or VerboseCommand, and it registers MkdirCommand after MgetCommand.
     */
    public MinimalFtclShell(FileTransfer transfer) throws FileTransferException {
        transfer.connect();
        addCommand(new com.elrorio.ftcl.command.AsciiCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.BinaryCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.CdCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.CdupCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.CloseCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.DeleteCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.DebugCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.DirCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.DisconnectCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.GetCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.HelpCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.LcdCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.LdirCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.LpwdCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.LsCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.MdeleteCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.MgetCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.MkdirCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.MputCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.OpenCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.PassiveCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.PwdCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.QuitCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.RenameCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.SiteCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.StatusCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.TimeoutCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.TypeCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.UserCommand(transfer));
        addCommand(new com.elrorio.ftcl.command.VersionCommand(transfer));
    }

    /**
     * Returns name of the FTCL shell.
     *
     * @return name of the FTCL shell
     */
    public String getShellName() {
        return shellName;
    }
}
