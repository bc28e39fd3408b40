/*
 * Writes formatted log lines to a PrintStream through a Logger.Handler and drops messages below
 * the current threshold. Each line is built from an optional timestamp, an optional level name and
 * the message, then passed to handler.print. Levels are ordered by their integer value in the
 * nested Level class, and OFF is both the highest threshold and a level that is never printed.
 * Logging and level access are synchronized on the logger, but the show flags and getStream are
 * not.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger with methods to extract log messages out from exceptions,
 * logging levels, timestamps, etc.
 *
 */
public class Logger {

    private final Logger.Handler handler;
    private Logger.Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    /**
     * Indexed by position: 0 and 1 wrap the level in toString, 2 is the SimpleDateFormat pattern,
     * and 3 and 4 surround the class name in error(Exception).
     */
    private static final String[] strings = new String[] {
        decryptString(prepareChars("")), //0
        decryptString(prepareChars("")), //1
        decryptString(prepareChars("")), //2
        decryptString(prepareChars("")), //3
            decryptString(prepareChars("")), //4
    };

    public Logger(Logger.Level level, PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);

        this.level = level;
        // The handler is final. close and isClosed delegate to it, and once it reports closed, log
        // returns without printing.
        handler = Logger.Handler.getInstanceFor(stream);
    }

    public Logger(PrintStream stream) {
        // At level OFF the threshold is above every printable level, so this logger prints nothing
        // until setLevel lowers it.
        this(Logger.Level.OFF, stream);
    }

    public synchronized void close() {
        handler.close();
    }

    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    public synchronized Logger.Level getLevel() {
        return level;
    }

    public synchronized void setLevel(Logger.Level newLevel) {
        Assert.notNull(newLevel);
        this.level = newLevel;
    }

    public synchronized void log(Logger.Level level, String message) {
        Assert.notNull(level);
        if (isClosed()) {
            return;
        }
        // Level does not override equals, so this is an identity check against the OFF constant.
        if (level.equals(Logger.Level.OFF)) {
            return;
        }
        // Drops messages below the threshold. With the logger at INFO (2), a FINE (1) message
        // gives compareTo 1 and is skipped, while an ERROR (3) message gives -1 and is printed.
        if (this.level.compareTo(level) > 0) {
            return;
        }

        final StringBuffer s = new StringBuffer();
        s.append(""); //$NON-NLS-1$

        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            // A new SimpleDateFormat is built for each message from the pattern in strings[2],
            // formatting the current time.
            DateFormat dateFormat = new SimpleDateFormat(strings[2]);
            s.append(dateFormat.format(date));
            s.append(" "); //$NON-NLS-1$
        }
        if (showLevel) {
            s.append(level);
            s.append(" "); //$NON-NLS-1$
        }
        s.append(message);

        handler.print(s.toString());
    }

    public synchronized void fine(String message) {
        log(Logger.Level.FINE, message);
    }

    public synchronized void info(String message) {
        log(Logger.Level.INFO, message);
    }

    public synchronized void error(String message) {
        log(Logger.Level.ERROR, message);
    }

    /**
     * log messages for exceptions.
     */
    public synchronized void error(Exception e) {
        if (e != null) {
            // A null exception logs nothing. Otherwise the line is built from the class name and
            // getMessage(), which appears as "null" when the exception has no message, and it
            // still passes through the ERROR threshold.
            error(new StringBuffer().append(strings[3]).append(e.getClass().getName()).append(strings[4]).append(e.getMessage()).toString());
        }
    }

    /**
     * @return print stream
     */
    public PrintStream getStream() {
        // Unlike the logging methods, this is not synchronized; it returns whatever stream the
        // handler holds.
        return handler.getStream();
    }

    public synchronized String toString() {
        return new StringBuffer().append(""). //$NON-NLS-1$
            append(strings[0]).append(level).append(strings[1]).toString();
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 56);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 70;
                break;
            case 1:
                key = 35;
                break;
            case 2:
                key = 45;
                break;
            case 3:
                key = 59;
                break;
            default:
                key = 56;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }

    /**
     * Orders levels by the int given at construction, from FINE 1 to OFF 4. hashCode returns that
     * int, while equals stays the identity test inherited from Object.
     */
    public final static class Level implements Comparable {
        public static final Level FINE = new Level(decryptString(prepareChars("")), 1);
        public static final Level INFO = new Level(decryptString(prepareChars("")), 2);
        public static final Level ERROR = new Level(decryptString(prepareChars("")), 3);
        public static final Level OFF = new Level(decryptString(prepareChars("")), 4);
        private String name;
        private int value;

        protected Level(String name, int value) {
            Assert.notNull(name);
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        public int hashCode() {
            return value;
        }

        public String toString() {
            return name;
        }

        public int compareTo(Object o) {
            // The cast means comparing with anything other than a Level throws ClassCastException.
            Level l = (Level) o;
            if (value > l.value) {
                return 1;
            } else if (value < l.value) {
                return -1;
            } else {
                return 0;
            }
        }

        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ (char) 8);
            }
            return chars;
        }

        // XORs each char with a key that repeats every five positions
        private static String decryptString(char[] charArray) {
            for (int i = 0, length = charArray.length; i < length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 8;
                    break;
                }
                charArray[i] ^= (char) key;
            }
            return new String(charArray).intern();
        }
    }
}
