package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple class for logging.
 */
public class Logger {
    private final SharedStream handler;
    private Logger.Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;
            
    public Logger(Level level, PrintStream out) {
        ArgChecks.checkNotNull(level);
        ArgChecks.checkNotNull(out);
        this.level = level;
        this.handler = SharedStream.forStream(out);
    }

    public Logger(PrintStream out) {
        this(Level.OFF, out);
    }

    public synchronized void close() {
        handler.close();
    }
    
    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    public synchronized Level getLevel() {
        return level;
    }

    public synchronized void setLevel(Level level) {
        ArgChecks.checkNotNull(level);
        this.level = level;
    }

    public synchronized void log(Level level, String msg) {
        ArgChecks.checkNotNull(level);
        if (isClosed() || level.equals(Level.OFF) || this.level.compareTo(level) > 0) {
            return;
        }
        String hdr = "";
        if (showTimestamp) {
            Date now = new Date(System.currentTimeMillis());
            DateFormat df = new SimpleDateFormat(formatParts[0]);
            hdr += df.format(now) + " ";
        }

        if (showLevel) {
            hdr += level + " ";
        }
        hdr += msg;
        handler.println(hdr);
    }

    public synchronized void fine(String msg) {
        log(Level.FINE, msg);
    }

    public synchronized void info(String msg) {
        log(Level.INFO, msg);
    }

    public synchronized void error(String msg) {
        log(Level.ERROR, msg);
    }

    public synchronized void error(String msg, Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String text = msg;
        if (text == null) {
            text = e.getMessage() != null ? e.getMessage() : "";
        }
        error(text + " " + sw.toString());
    }

    public synchronized void error(Throwable e) {
        error(e.getMessage(), e);
    }

    public PrintStream getStream() {
        return handler.getStream();
    }

    @Override
    public synchronized String toString() {
        return formatParts[1] + level + formatParts[2];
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

    public static final class Level implements Comparable {
        public static final Level FINE;
        public static final Level INFO;
        public static final Level ERROR;
        public static final Level OFF;

        private String name;
        private int value;

        static {
            String[] names = new String[4];
            java.util.Arrays.fill(names, "");
            int index = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0004';
            int pos = -1;
            int key = 60;
            boolean secondPart = false;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 127;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 19;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                names[index++] = new String(chars).intern();
                if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                if (secondPart) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                key = 5;
                secondPart = true;
            }
            FINE = new Level(names[3], 1);
            INFO = new Level(names[0], 2);
            ERROR = new Level(names[1], 3);
            OFF = new Level(names[2], 4);
        }

        protected Level(String name, int value) {
            ArgChecks.checkNotNull((Object) name);
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int compareTo(Object obj) {
            Level o = (Level)obj;
            return value > o.value ? 1 : (value < o.value ? -1 : 0);
        }
    }

    private static final String[] formatParts;

    static {
        String[] parts = new String[3];
        java.util.Arrays.fill(parts, "");
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0013';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (11 ^ mask));
            }
            parts[index++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        formatParts = parts;
    }
}
