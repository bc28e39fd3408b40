/*
 * Holds mutable logging and formatting settings with defaults, and builds objects from them.
 * createLogger hands the current level and output stream to a new ProtocolLogger, and createFormat
 * hands prefix, separator, suffix and footer to a new Event2, so each built object reflects the
 * settings at the moment of the call. Setters for level, output, formatter and handler reject null
 * through Assert, while the four string setters accept any value. The context map is read only as
 * a copy.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import com.elrorio.inet.keys.LogHandler;
import com.elrorio.util.Assert;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConnectionSettings {

    /**
     * Logging starts disabled until setLevel changes it.
     */
    private Logger.Level level = Logger.Level.OFF;
    private PrintStream output = System.out;
    private boolean verbose = false;
    private boolean debug = false;
    private String prefix = "";
    /**
     * Static fields are initialized when the class is initialized, before any instance exists, so
     * this initializer sees the filled defaults array even though it is declared further down.
     */
    private String separator = defaults[1];
    private String suffix = defaults[0];
    private String footer = "";
    /**
     * Wrapped with Collections.synchronizedMap so single operations on it are synchronized.
     */
    private final Map contextMap = Collections.synchronizedMap(new HashMap());
    private SshAlgorithmRegistry formatter = new SshAlgorithmRegistry();
    private LogHandler handler = new DefaultLogHandler();

    /**
     * Index 1 supplies the default separator and index 0 the default suffix.
     */
    private static final String[] defaults = new String[] {
            decryptString(prepareKey("")),
            decryptString(prepareKey(""))
    };

    public Logger.Level getLevel() {
        return level;
    }

    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getOutput() {
        return output;
    }

    public void setOutput(PrintStream output) {
        Assert.notNull(output);
        this.output = output;
    }

    public ProtocolLogger createLogger() {
        // A later setLevel or setOutput does not change loggers already returned, because the
        // values are passed at creation.
        return new ProtocolLogger(level, output);
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Event2 createFormat() {
        // Same as createLogger: the four strings are captured now, so later setter calls affect
        // only formats created afterwards.
        return new Event2(prefix, separator, suffix, footer);
    }

    public Map getContextMap() {
        // Returns a new HashMap, so changes made by the caller never reach the stored map.
        return new HashMap(contextMap);
    }

    public SshAlgorithmRegistry getFormatter() {
        return formatter;
    }

    public void setFormatter(SshAlgorithmRegistry formatter) {
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

    public LogHandler getHandler() {
        return handler;
    }

    public void setHandler(LogHandler handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] strChars = str.toCharArray();
        // Only a one-character input is changed here, XORed with 72 before decryptString masks
        // index 0.
        if (strChars.length == 1) {
            strChars[0] ^= 72;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask cycles by position modulo 5; for example, index 6 gives 6 % 5 = 1, so mask
            // 43.
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 72;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        return new String(strChars).intern();
    }
}
