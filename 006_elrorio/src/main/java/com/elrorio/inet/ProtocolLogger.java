package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public ProtocolLogger(Logger.Level level, PrintStream stream) {
        super(level, stream);
    }

    public void logBanner() {
        info(strings[0]);
    }

    public ProtocolLogger(PrintStream logStream) {
        super(logStream);
    }

    public void logFooter() {
        info(strings[2]);
    }

    public void logShutdown() {
        info(strings[5]);
    }

    public void logDetails(AlgorithmNegotiation details) {

        if (getLevel().compareTo(Logger.Level.INFO) > 0){
            return;
        }

        info(strings[1] + details);
    }

    public void logEvent(Event2 event) {

        if (getLevel().compareTo(Logger.Level.INFO) > 0){
            return;
        }

        info(strings[8] + event);
    }

    public void logRecord(Event2 record) {

        if (getLevel().compareTo(Logger.Level.INFO) > 0){
            return;
        }

        info(strings[4] + record);
    }

    public void logStatus(AbstractMessage message) {

        if (getLevel().compareTo(Logger.Level.INFO) > 0){
            return;
        }

        info(strings[3] + message);
    }

    public void logNotice(AbstractMessage message) {

        if (getLevel().compareTo(Logger.Level.INFO) > 0){
            return;
        }

        info(strings[7] + message);
    }

    public void logError(Throwable error) {
        error(strings[6] + error.toString());
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\u000b';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 27;
                break;
            case 1:
                key = 32;
                break;
            case 2:
                key = 21;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 11;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
}
