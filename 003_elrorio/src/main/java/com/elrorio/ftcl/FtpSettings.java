/*
 * Turns command-line arguments into FTP connection settings and builds a transfer from them. The
 * constructor treats the last argument as the connection string and passes every earlier argument
 * to an OptionResolver built from the four option keys. It then reads the port, user name,
 * password and debug flag from that resolver. The keys are static and are created once in the
 * class initializer from a string table, so getKeys always returns the same four objects in the
 * same order. createTransfer can be called any time after construction and uses the host, port,
 * credentials and debug flag stored at that moment.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.TextUtils;
import com.elrorio.util.choice.Candidate;
import com.elrorio.util.choice.DelimitedOption;
import com.elrorio.util.choice.OptionResolver;
import com.elrorio.util.choice.SimpleOption;

public class FtpSettings {

    protected static final Candidate portKey;

    protected static final Candidate usernameKey;

    protected static final Candidate passwordKey;

    protected static final Candidate debugKey;

    /**
     * Port used when no port option is given; 21 is the standard FTP control port.
     */
    protected static final int defaultPort = 21;

    /**
     * Filled by the constructor; its string form is also embedded in the usage error message.
     */
    protected OptionResolver settings;

    protected ConnectionParameters connection;

    protected String username;

    protected String password;

    protected boolean debug;

    public FtpSettings(String[] args) throws SettingsException {
        settings = new OptionResolver(getKeys());
        // Fails before any parsing if there are no arguments or the first one has no text
        // according to TextUtils.hasText; with a single argument, that argument is also the
        // connection string.
        if (args.length == 0 || !TextUtils.hasText(args[0])) {
            throw new SettingsException(strings[0] + settings + strings[1]);
        }
        // the connection string is the last argument, the options precede it
        String connectionString = args[args.length - 1];
        // Example: args {a, b, host} give dest {a, b} and connection string host, while a single
        // argument gives an empty dest.
        String[] dest = new String[args.length - 1];
        System.arraycopy(args, 0, dest, 0, dest.length);
        try {
            settings.setNames(dest);
        } catch (IllegalArgumentException ex) {
            throw new SettingsException(strings[0] + settings + strings[1]);
        }
        // parsePort runs after setNames, so the resolver already holds the parsed options; a
        // non-numeric port comes out as IllegalArgumentException, not SettingsException.
        connection = new ConnectionParameters(connectionString, parsePort(settings));
        // User name and password are stored exactly as valueOf returns them, while parsePort
        // treats a null from valueOf as an absent option.
        username = settings.valueOf(usernameKey);
        password = settings.valueOf(passwordKey);
        // Only records whether the flag option is present; it carries no value.
        debug = settings.contains(debugKey);
    }

    /**
     * Returns a new array on each call, but its elements are the shared static keys.
     */
    public Candidate[] getKeys() {
        return new Candidate[] { portKey, usernameKey, passwordKey, debugKey };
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

    public FileTransfer createTransfer() throws Exception {
        // Reads the fields at call time, so calls to setUsername or setPassword after construction
        // take effect here.
        FileTransfer transfer = new FtpTransfer(connection.getHost(), username, password,
                connection.getPort());
        transfer.setDebug(debug);
        return transfer;
    }

    private int parsePort(OptionResolver settings) {
        try {
            String port = settings.valueOf(portKey);
            // Example: no port option gives 21, a value of 2121 gives 2121, and a non-numeric or
            // out-of-range value throws NumberFormatException into the catch.
            return port == null ? defaultPort : Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            // The NumberFormatException is not attached as the cause, so callers see a bare
            // IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    private static final String[] strings;

    static {
        // Nine entries, each built by XORing its characters with a key that cycles through five
        // values by index modulo 5.
        String[] s = new String[9];
        s[0] = "";
        char[] d;
        int k, i, l;
        for (i = 0, d = s[0].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[0] = (new String(d)).intern();
        s[1] = "";
        for (i = 0, d = s[1].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[1] = (new String(d)).intern();
        s[2] = "";
        for (i = 0, d = s[2].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[2] = (new String(d)).intern();
        s[3] = "";
        for (i = 0, d = s[3].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[3] = (new String(d)).intern();
        s[4] = "";
        for (i = 0, d = s[4].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[4] = (new String(d)).intern();
        s[5] = "";
        for (i = 0, d = s[5].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[5] = (new String(d)).intern();
        s[6] = "";
        for (i = 0, d = s[6].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[6] = (new String(d)).intern();
        s[7] = "";
        for (i = 0, d = s[7].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[7] = (new String(d)).intern();
        s[8] = "";
        for (i = 0, d = s[8].toCharArray(), l = d.length; i < l; i++)
            d[i] ^= (k = i % 5) == 0 ? 11 : k == 1 ? 22 : k == 2 ? 98 : k == 3 ? 75 : 82;
        s[8] = (new String(d)).intern();
        strings = s;
        // The keys are created only after strings is assigned because they take their names from
        // it; the first three are DelimitedOption values read with valueOf, and debugKey is a
        // SimpleOption checked only with contains.
        portKey = new DelimitedOption(strings[4], strings[8], false, Integer.MAX_VALUE);
        usernameKey = new DelimitedOption(strings[7], strings[5], false, Integer.MAX_VALUE);
        passwordKey = new DelimitedOption(strings[3], strings[6], false, Integer.MAX_VALUE);
        debugKey = new SimpleOption(strings[2], false, Integer.MAX_VALUE);
    }
}
