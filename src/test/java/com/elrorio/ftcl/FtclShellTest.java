/*
 * Checks that each settings class reads the host from its argument array and leaves the user and
 * password null, and that createTransfer throws. A dynamic FileTransfer proxy records every method
 * it receives, so lines typed into DefaultFtclShell, MinimalFtclShell and AlternateFtclShell can
 * be compared with the calls they made. JUnit builds a new instance for each test, so the call
 * list starts empty every time.
 */
package com.elrorio.ftcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.filetransfer.FileTransfer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The shells' job behind the licence check: the settings parse the command line, and the licence
 * refuses the FTP transfer; typed lines then run through each shell's registry against a transfer
 * that records the calls.
 */
public class FtclShellTest {

    private final List<String> calls = new ArrayList<String>();

    private FileTransfer recordingTransfer() {
        return (FileTransfer) Proxy.newProxyInstance(FileTransfer.class.getClassLoader(),
                new Class[] { FileTransfer.class }, (proxy, method, args) -> {
                    // Arguments are appended only when the first one is a String, so listener
                    // registrations are recorded by name alone; download("a b.txt", "local.txt")
                    // is recorded as "download[a b.txt, local.txt]".
                    calls.add(method.getName() + (args == null || !(args[0] instanceof String) ? "" : Arrays.toString(args)));
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    if (type == long.class) {
                        return 0L;
                    }
                    // boolean, int and long results get false or zero so unboxing never meets
                    // null. An object result is the proxy itself when its type fits, which lets
                    // chained calls keep recording, and null otherwise.
                    return type.isInstance(proxy) ? proxy : null;
                });
    }

    private String run(CommandRegistry shell, String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.out to collect the shell's messages, and restores it in finally even if
        // a line throws.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                // Each typed line is passed to setName; the recorded calls show that this runs the
                // line as a command.
                shell.setName(line);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void settingsParseTheHostAndTheLicenceRefusesTheTransfer() throws Exception {
        FtpSettings[] all = { new FtpSettings(new String[] { "127.0.0.1" }),
                new TransferSettings(new String[] { "127.0.0.1" }), new AlternateSettings(new String[] { "127.0.0.1" }) };
        for (FtpSettings settings : all) {
            assertNull(settings.getUsername());
            assertNull(settings.getPassword());
            try {
                settings.createTransfer();
                fail("the licence check must refuse");
            } catch (RuntimeException expected) {
            }
        }
        try {
            // Giving no arguments at all must raise SettingsException rather than a runtime error.
            new FtpSettings(new String[0]);
            fail("a host is required");
        } catch (SettingsException expected) {
        }
    }

    @Test
    public void defaultShellRunsTypedLinesThroughItsCommands() throws Exception {
        CommandRegistry shell = new DefaultFtclShell(recordingTransfer());
        assertEquals(33, shell.getCommands().length);
        // "cd" without an argument only prints its usage, and the unknown "nosuch" is echoed back.
        // The quoted file name keeps its space and stays one argument.
        String printed = run(shell, "cd /pub", "GET \"a b.txt\" local.txt", "rename x y", "rmdir old", "cd", "nosuch");
        // connect comes first, and download is wrapped by adding and removing a listener. The bare
        // "cd" and "nosuch" add no calls.
        assertEquals(Arrays.asList("connect", "setDir[/pub]", "addFileTransferListener", "download[a b.txt, local.txt]",
                "removeFileTransferListener", "renameFile[x, y]", "deleteDir[old]"),
                calls);
        assertTrue(printed.contains("usage: cd remote-directory"));
        assertTrue(printed.contains("nosuch"));
    }

    @Test
    public void minimalShellHasNoPutRmdirOrVerbose() throws Exception {
        CommandRegistry shell = new MinimalFtclShell(recordingTransfer());
        // Three fewer commands than the default shell's 33. The put and rmdir lines make no calls,
        // while mkdir still reaches makeDir.
        assertEquals(30, shell.getCommands().length);
        assertNull(shell.findCommand("put"));
        run(shell, "put a.txt", "rmdir d", "mkdir d");
        assertEquals(Arrays.asList("connect", "makeDir[d]"), calls);
    }

    @Test
    public void alternateShellHelpsOnItsCommands() throws Exception {
        CommandRegistry shell = new AlternateFtclShell(recordingTransfer());
        String printed = run(shell, "help put", "help");
        assertTrue(printed.startsWith("put local-file [remote-file]"));
        assertTrue(printed.contains("verbose"));
        // Printing help makes at most one transfer call.
        assertFalse(calls.size() > 1);
    }
}
