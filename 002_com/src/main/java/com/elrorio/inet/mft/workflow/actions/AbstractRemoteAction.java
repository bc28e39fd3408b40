/*
 * Shared base for remote transfer actions. It holds the connection settings (host, port, user
 * name, password), the transfer-mode string and an optional debug file path, all set through bean
 * accessors. It also provides two helpers that the FTP, FTPS and SFTP subclasses use when building
 * clients: createDebugStream for protocol logging and createRegex for name matching.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.AnyMatcher;
import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.RegexCompiler;
import com.elrorio.util.regex.TextMatcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {
    /**
     * Protected transfer-mode names for subclasses. The subclasses' setTransferMode methods
     * compare against their own private tables instead.
     */
    protected static final String BINARY = decodeString(decodeChars(""));
    protected static final String ASCII = decodeString(decodeChars(""));
    protected static final String AUTO = decodeString(decodeChars(""));
    /**
     * A single static compiler is shared by every action instance.
     */
    protected static final RegexCompiler REGEX_FACTORY = new DefaultRegexCompiler();

    protected String hostname;
    /**
     * The port stays 0 until setPort is called; no default port is chosen here.
     */
    protected int port;
    protected String username;
    protected String password;
    /**
     * Read by each subclass's setTransferMode; a null value leaves the client on its own default
     * mode.
     */
    protected String transferMode;
    protected String debugFile;

    public static boolean skipRest = false;
    public static boolean alternateFlow, controlFlag, earlyExit, flowFlag, singlePass, stopEarly, stopRequested;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Returns null unless debugFile passes StringTools.isValidString. The file is opened in append
     * mode, so successive sessions add to one log instead of overwriting it. Each call opens a new
     * stream that the caller's client then writes to, and a file that cannot be opened raises an
     * IOException.
     */
    protected PrintStream createDebugStream() throws IOException {
        PrintStream stream = null;
        if (StringTools.isValidString(debugFile)) {
            stream = new PrintStream(new FileOutputStream(debugFile, true));
        }
        return stream;
    }
    
    /**
     * An empty or otherwise rejected pattern yields an AnyMatcher instead of being compiled.
     * Compile failures from the regex compiler propagate to the caller.
     */
    protected TextMatcher createRegex(String pattern) throws Exception {
        return StringTools.isValidString(pattern) ? REGEX_FACTORY.compile(pattern) : new AnyMatcher();
    }
    
    // Applies the single-character key to one-character strings before decoding.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '0';
        }
        return chars;
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String decodeString(char[] input) {
        char[] array = input;
        int len = array.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    array[i] ^= 0x30;
                }
                break;
                case 1: {
                    array[i] ^= 0x73;
                }
                break;
                case 2: {
                    array[i] ^= 0x77;
                }
                break;
                case 3: {
                    array[i] ^= 0x32;
                }
                break;
                default: {
                    array[i] ^= 0x30;
                }
                break;
            }
        }
        return new String(array).intern();
    }

}
