/*
 * Writes audit log entries to a file in a directory chosen by a rotation strategy. It switches to
 * a fresh file whenever the strategy says the current one is due, and it answers queries about
 * what has been written. The constructor opens the first file, then binds the writer to its
 * domain's events. writeEntry appends and flushes each entry, fires LogUpdatedEvent and checks for
 * rotation; rotate swaps in the strategy's next file and fires LogRotatedEvent. Entry events get
 * the tail of the current file, and file queries get the files whose date ranges overlap the
 * request.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;

import com.elrorio.inet.mft.common.LogEntry;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public final class RotatingLogWriter extends AbstractAuditLogger implements DomainListener, LogFileQueryHandler, LogEntryEventHandler {

    /**
     * Strings used by index. Entries 0–2 are class names for event binding, 5 is the charset for
     * tail text, 7 and 8 are the toString parts, and 3, 4, 6 and 9 are messages.
     */
    private static final String[] strings;
  private final LogFileParser recordWriter;
  /**
   * Decides when to rotate and names each new file.
   */
  private final LogStrategy rotationPolicy;
  /**
   * The current log file; rotate replaces it. It is shared with the synchronized handlers, which
   * read it.
   */
  private File logFile;
  private OutputStream output;
    /**
     * Event classes are loaded on the first bind or unbind and cached for all instances.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class enclosedEventClass;

    /**
     * Order matters here. The first file and its directory must exist, and output must be open,
     * before bindEvents, so any event that arrives after binding finds an open file.
     */
    public RotatingLogWriter(MftDomain mftDomain, LogSink sink) throws IOException {
        super(mftDomain, sink.isVerbose());
        recordWriter = sink.getParser();
        Assert.notNull(recordWriter);
        rotationPolicy = sink.createStrategy();
        Assert.notNull(rotationPolicy);
        logFile = rotationPolicy.nextLogFile();
        ensureDirectory();
        openOutput();
        logger.log(Level.INFO, (new StringBuffer())
                .append(strings[6])
                .append(domain)
                .toString());
        bindEvents();
    }

    public String getLogDirectory() {
        // The absolute path of the current log file's parent directory.
        return logFile.getParentFile().getAbsolutePath();
    }

    public void accept(LogSink visitor) {
        // Hands this writer's parser and strategy to the visitor, the reverse of how the
        // constructor took them from a sink.
        visitor.setParser(recordWriter);
        visitor.applyStrategy(rotationPolicy);
    }

    public void handle(DomainDestroyedEvent event) {
        // Compares by identity, so only the destruction of this writer's own domain destroys it.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    public synchronized void handle(LogEntryEvent event) {
        // Rotates first if due, so the tail is read from the current file. The tail starts from
        // the event's sequence, and its bytes are decoded with the charset named in strings[5].
        // Any failure is logged as a warning and leaves the event's message unset.
        try {
            if (rotationPolicy.shouldRotate(logFile)) {
                rotate();
            }
            String message = new String(
                    FileTools.getTail(logFile.getAbsolutePath(), event.getSequence(), LogFileParser.LINE_SEPARATOR),
                    strings[5]);
            event.setMessage(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    public synchronized void handle(LogFileQuery query) {
        // Synchronized so that the directory scan sees a stable logFile. The result wraps the
        // matched files together with the shared parser.
        File[] files = findFiles(query.getStartDate(), query.getEndDate());
        query.setResult(new LogFileSequence(recordWriter, files));
    }

    public void destroy() {
        // Base-class cleanup runs before the output stream is closed.
        super.destroy();
        IOTools.close(output);
    }

    public String toString() {
        return (new StringBuffer())
                .append(strings[8])
                .append(logFile.getParent())
                .append(strings[7])
                .toString();
    }

    // Binds all event handlers
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Each conditional loads the class on first use and stores it in the static field; later
        // calls reuse the cached class.
        domain.bind(firstEventClass
                        == null ? (firstEventClass = loadClass(strings[0]))
                        : firstEventClass,
                this);
        domain.bind(secondEventClass
                        == null ? (secondEventClass = loadClass(strings[2]))
                        : secondEventClass,
                this);
        EventContext enclosedContext = domain.getEnclosedContext();
        // The enclosed context is optional, so the handler is bound there only when the domain has
        // one.
        if (enclosedContext != null) {
            enclosedContext.bind(enclosedEventClass
                            == null ? (enclosedEventClass = loadClass(strings[1]))
                            : enclosedEventClass,
                    this);
        }
    }

    // Unbinds all event handlers
    protected synchronized void unbindEvents() {
        domain.unbind(firstEventClass
                        == null ? (firstEventClass = loadClass(strings[0]))
                        : firstEventClass,
                this);
        domain.unbind(secondEventClass
                        == null ? (secondEventClass = loadClass(strings[2]))
                        : secondEventClass,
                this);
        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(enclosedEventClass
                            == null ? (enclosedEventClass = loadClass(strings[1]))
                            : enclosedEventClass,
                    this);
        }
        // The base unbind runs last, mirroring bindEvents, which calls it first.
        super.unbindEvents();
    }

    protected synchronized void writeEntry(LogEntry entry) {
        try {
            recordWriter.write(entry, output);
            // The flush comes before the event and the rotation check. That way, listeners reading
            // the file and the size check in shouldRotate both see this entry on disk.
            output.flush();
            new LogUpdatedEvent(domain, entry).fire();
            // The check comes after writing, so an entry that pushes a file past a size limit
            // stays in that file. For example, with a 1000-byte limit, a file at 990 bytes takes a
            // 50-byte entry, reaches 1040, and only then rotates.
            if (rotationPolicy.shouldRotate(logFile)) {
                rotate();
            }
        } catch (IOException e) {
            // On a write failure, the stream is closed and a warning is logged; the exception is
            // not rethrown.
            IOTools.close(output);
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    private void ensureDirectory() {
        File dir = logFile.getParentFile();
        if (!dir.exists()) {
            // If mkdirs returns false, the Assert fails with strings[9].
            Assert.isTrue(dir.mkdirs(),
                    strings[9]);
        }
    }

    private void openOutput() throws IOException {
        // Opens in append mode, so restarting on an existing file keeps its contents.
        output = new BufferedOutputStream(new FileOutputStream(logFile, true));
        // FileOutputStream has already created the file, so length 0 means the file is new or
        // empty. The header is written only in that case, so it is not repeated in a file that
        // already has content.
        if (logFile.length() == 0) {
            recordWriter.writeHeader(output);
            output.flush();
        }
    }

    // Closes the current output, switches to the policy's next log file (moving aside any file already
    // there), reopens the output and fires a LogRotatedEvent.
    private synchronized void rotate() throws IOException {
        IOTools.close(output);
        String tmpFile = logFile.getAbsolutePath(); // Log file before rotation
        logFile = rotationPolicy.nextLogFile(); // Log file after rotation
        if (logFile.exists()) {  // Move the existing file out of the way, or delete it
            // Creates a file with a unique name beside the log, which reserves a free name for the
            // backup.
            File backupFile = File.createTempFile("", logFile.getName(), logFile.getParentFile());
            // The placeholder is removed so that renameTo can move the log onto that name.
            backupFile.delete();
            if (!logFile.renameTo(backupFile)) {
                // If the move fails, the existing file is deleted instead.
                logFile.delete();
            }
        }
        openOutput();
        // Listeners get both the path from before the rotation and the new one.
        new LogRotatedEvent(domain, tmpFile, logFile.getAbsolutePath()).fire();
    }

    // Returns the files that could contain entries between specified dates
    private File[] findFiles(Date fromDate, Date toDate) {
        List files = new ArrayList();
        // Only names accepted by LogFileSuffixFilter in the current log directory are considered.
        for (String fileName : logFile.getParentFile().list(new LogFileSuffixFilter())) {
            try {
                // A file whose LogFileInfo cannot be built is skipped silently.
                files.add(new LogFileInfo(new File(logFile.getParent(), fileName), recordWriter));
            } catch (Throwable ignore) {
            }
        }
        // filterOlder keeps files that end on or after fromDate, and filterNewer keeps those that
        // start on or before toDate. A null bound keeps every file. For example, a file covering
        // days 1–3 survives a query for days 2–5, while a file covering days 6–7 does not.
        return toFileArray(filterNewer(toDate, filterOlder(fromDate, files)));
    }

    private List filterNewer(Date date, List fileInfos) {
        if (date == null) {
            return fileInfos;
        }
        List newerFiles = new ArrayList();
        for (int i = 0, size = fileInfos.size(); i < size; i++) {
            LogFileInfo fileInfo = ((LogFileInfo) fileInfos.get(i));
            if (fileInfo.startsOnOrBefore(date)) {
                newerFiles.add(fileInfo);
            }
        }
        return newerFiles;
    }

    private List filterOlder(Date date, List fileInfos) {
        if (date == null) {
            return fileInfos;
        }
        List olderFiles = new ArrayList();
        for (int i = 0, size = fileInfos.size(); i < size; i++) {
            LogFileInfo fileInfo = ((LogFileInfo) fileInfos.get(i));
            if (fileInfo.endsOnOrAfter(date)) {
                olderFiles.add(fileInfo);
            }
        }
        return olderFiles;
    }

    private File[] toFileArray(List fileInfos) {
        File[] files = new File[fileInfos.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = ((LogFileInfo) fileInfos.get(i)).getFile();
        }
        return files;
    }

    static Class loadClass(String className) {
        // Turns a missing class into a NoClassDefFoundError with the original exception as its
        // cause, so callers need not catch a checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] encode(String src) {
        // Only a one-character input is changed, by XOR with the fifth key of decode.
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'x');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char in place with one of five keys picked by index mod 5, and returns the
        // interned result.
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'P' :
                    i % 5 == 1 ? 'v' :
                            i % 5 == 2 ? 'S' :
                                    i % 5 == 3 ? 'i' :
                                            'x'));
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[]{
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode(""))
        };
    }
}
