/*
 * Wraps a java.util.logging Logger around exactly one StreamLogHandler, writing to the console or
 * to an appended file, and keeps the logger and handler levels in step. A static silenced flag is
 * set at class load and is read by this package's handlers and formatter. The flag decides whether
 * handlers filter by level and how stack traces are formatted. setOutput swaps the stream and
 * carries over the current level.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger extends Logger {

    private StreamLogHandler handler;

    private static boolean silenced;

    public static AppLogger forConsole(Level lev) {
        return new AppLogger(new StreamLogHandler(System.out, new SimpleFormatter()), lev);
    }

    /**
     * Opens the file in append mode, so earlier content is kept.
     */
    public static AppLogger forFile(File file, Level lev) throws Exception {
        return new AppLogger(new StreamLogHandler(new FileOutputStream(file, true), new SimpleFormatter()), lev);
    }

    public static AppLogger forPath(Path path, Level lev) throws Exception {
        return forFile(path.toFile(), lev);
    }

    public AppLogger(StreamLogHandler stream, Level lev) {
        super(UUID.randomUUID().toString(), null);
        removeDefaultHandlers();
        super.addHandler(stream);
        // Must be assigned before setLevel, because the overridden setLevel also sets this
        // handler's level.
        this.handler = stream;
        setLevel(lev);
    }

    /**
     * These overrides are no-ops, so callers cannot add or remove handlers; internal code calls
     * super directly.
     */
    @Override
    public void addHandler(Handler handler) throws SecurityException {
    }

    @Override
    public void removeHandler(Handler handler) throws SecurityException {
    }

    @Override
    public void setLevel(Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
        this.handler.setLevel(newLevel);
    }

    public void setOutput(OutputStream out) {
        ArgChecks.notNull(out);
        handler.close();
        super.removeHandler(handler);
        boolean enabled = isEnabled();
        handler = new StreamLogHandler(out, new SimpleFormatter());
        Level level = getLevel();
        try {
            // The handler gets the logger's level when logging is enabled; otherwise it gets that
            // level, or OFF when the logger has none of its own.
            handler.setLevel(enabled ? level : level != null ? level : Level.OFF);
            super.addHandler(handler);
            if (enabled) {
                Message.setState("");
            }
        } catch (SecurityException ex) {
            throw ex;
        }
    }

    public OutputStream getOutput() {
        return handler.getStream();
    }

    public void closeOutput() {
        IoUtils.closeQuietly(getOutput());
    }

    private void removeDefaultHandlers() {
        boolean ended = isSilenced();
        for (Handler handler : getHandlers()) {
            try {
                super.removeHandler(handler);
                if (!ended) {
                    return;
                }
            } catch (SecurityException ex) {
                throw ex;
            }
        }
        // Stops records from also being passed to a parent logger's handlers.
        setUseParentHandlers(false);
    }

    public static void setSilenced(boolean status) {
        silenced = status;
    }

    public static boolean isSilenced() {
        return silenced;
    }

    public static boolean isEnabled() {
        try {
            return !isSilenced();
        } catch (SecurityException ex) {
            throw ex;
        }
    }

    static {
        // Runs at class load: silenced starts false, so isEnabled is true and the flag becomes
        // true. isEnabled then stays false until setSilenced or SimpleFormatter.format changes it.
        if (isEnabled()) {
            setSilenced(true);
        }
    }

}
