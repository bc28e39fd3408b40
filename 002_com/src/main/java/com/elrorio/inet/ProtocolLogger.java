/*
 * Writes protocol events through the inherited Logger: start, stop and divider markers,
 * negotiation results, sent and received protocol lines, response and notice packets, and errors.
 * Each message is a fixed table entry followed by the object's string form. The info-level methods
 * check the current level first, so no string is built when it would be dropped.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Logger for protocol lines, packets and errors.
 */
public class ProtocolLogger extends Logger {
    public ProtocolLogger(PrintStream ps) {
        super(ps);
    }

    public ProtocolLogger(Logger.Level level, PrintStream out) {
        super(level, out);
    }

    public void logStart() {
        info(strings[4]);
    }

    public void logStop() {
        info(strings[5]);
    }

    public void logDivider() {
        info(strings[2]);
    }

    public void logCommand(AlgorithmNegotiationResult command) {
        // Returns early when the level compares above INFO, which skips building the StringBuffer.
        // The same guard is repeated in each of the following packet and line methods.
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info(new StringBuffer().append(strings[6]).append(command).toString());
    }

    public void logSent(ProtocolLine line) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info(new StringBuffer().append(strings[3]).append(line).toString());
    }

    public void logReceived(ProtocolLine line) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info(new StringBuffer().append(strings[1]).append(line).toString());
    }

    public void logResponse(Packet packet) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info(new StringBuffer().append(strings[8]).append(packet).toString());
    }

    public void logNotice(Packet packet) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
        info(new StringBuffer().append(strings[7]).append(packet).toString());
    }

    public void logError(Throwable throwable) {
        // Has no level guard, so the decision is left to error. A null throwable throws
        // NullPointerException when toString is called.
        error(new StringBuffer().append(strings[0]).append(throwable.toString()).toString());
    }

    private final static String[] strings;

    static {
        // Index use: 0 error, 1 received, 2 divider, 3 sent, 4 start, 5 stop, 6 command, 7 notice,
        // 8 response.
        String[] temp = new String[9];
        temp[0] = decryptString(prepareChars(""));
        temp[1] = decryptString(prepareChars(""));
        temp[2] = decryptString(prepareChars(""));
        temp[3] = decryptString(prepareChars(""));
        temp[4] = decryptString(prepareChars(""));
        temp[5] = decryptString(prepareChars(""));
        temp[6] = decryptString(prepareChars(""));
        temp[7] = decryptString(prepareChars(""));
        temp[8] = decryptString(prepareChars(""));
        strings = temp;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepareChars(String input) {
        // For a one-character input, 0x68 is applied here and 0x6b at index 0 in decryptString.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decryptString(char[] data) {
        // Changes the passed array in place and interns the output.
        char[] copy = data;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Example: index 3 selects key 0x76; index 5 wraps to 0 and key 0x6b.
            switch (i % 5) {
                default: key = 0x68; break;
                case 3: key = 0x76; break;
                case 1: key = 0x46; break;
                case 2: key = 0x5a; break;
                case 0: key = 0x6b; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}
