/*
 * Holds mutable logging and output settings, with defaults set in the constructor. createWriter
 * and createSettings build new objects from the current values. A setter call therefore affects
 * only objects built after it. setLevel, setOutput, setSink and setHandler reject null. The
 * setters for prefix, suffix, header, footer and the two flags accept any value. getEntries hands
 * out a copy of the synchronized entries map, never the map itself.
 */
package com.elrorio.inet;

import com.elrorio.inet.handler.Handler;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger.Level;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoggerConfig {

    private Level level;
    private PrintStream output;
    private boolean timestamps;
    private boolean verbose;
    private String prefix;
    private String suffix;
    private String header;
    private String footer;
    private final Map entries;
    private SshAlgorithmRegistry sink;
    private Handler handler;
    private static final String[] STRINGS;

    /**
     * The level starts at Level.OFF and output starts at System.out. Suffix and header come from
     * STRINGS. Sink and handler are fresh instances for each config, so two configs never share
     * them.
     */
    public LoggerConfig() {
        level = Level.OFF;
        output = System.out;
        timestamps = false;
        verbose = false;
        prefix = "";
        suffix = STRINGS[0];
        header = STRINGS[1];
        footer = "";
        // Wrapping the map in synchronizedMap makes each single map operation thread-safe. The
        // final field keeps the wrapper from ever being replaced.
        entries = Collections.synchronizedMap(new HashMap());
        sink = new SshAlgorithmRegistry();
        handler = new DefaultHandler();
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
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

    /**
     * Captures the level and output at call time. Changing the level later does not affect a
     * logger that has already been created.
     */
    public ProtocolLogger createWriter() {
        return new ProtocolLogger(level, output);
    }

    public boolean isTimestamps() {
        return timestamps;
    }

    public void setTimestamps(boolean timestamps) {
        this.timestamps = timestamps;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The string setters do not check for null, so a null can reach createSettings.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Passes prefix, suffix, header and footer, in that order, to a new ProtocolLine.
     */
    public ProtocolLine createSettings() {
        return new ProtocolLine(prefix, suffix, header, footer);
    }

    /**
     * Returns a new HashMap copy, so callers can change what they get back without touching the
     * internal map.
     */
    public Map getEntries() {
        return new HashMap(entries);
    }

    public SshAlgorithmRegistry getSink() {
        return sink;
    }

    /**
     * Rejects null, so getSink never returns null.
     */
    public void setSink(SshAlgorithmRegistry sink) {
        Assert.notNull(sink);
        this.sink = sink;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Rejects null, so getHandler always returns a usable handler.
     */
    public void setHandler(Handler handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    /**
     * Only a one-char input is XORed here, using the key from the default case of decodeStrings.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with a key chosen by index modulo 5, so indexes 0, 5 and 10
        // share one key. The result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 98;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }

    static {
        // Index 0 is the default suffix and index 1 is the default header. The constructor reads
        // both.
        STRINGS = new String[]{decodeStrings(toObfuscatedChars("")), decodeStrings(toObfuscatedChars(""))};
    }
}
