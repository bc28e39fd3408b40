/*
 * Writes audit records for one domain to an append-mode file in the archive's directory, and
 * switches to a fresh archive file when the archive reports the current one expired. The
 * constructor picks the file, ensures its folder exists, opens the stream and only then binds
 * event listeners. writeEntry, tail and rotate share the file and output fields under the instance
 * lock. Queries list the files in the same folder, wrap each one, keep those inside the requested
 * date range and return their File objects.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.ftp2.TransferWorkflow;

import com.elrorio.inet.mft.common.DestroyableListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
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

public final class FileAuditLogger extends AbstractAuditLogger implements DestroyableListener, RenameWorkflow, LogRequestHandler {

    /**
     * Writes the header of each new file and every record after it.
     */
    private final LogFormat format;
    private final ArchiveWorkflow archive;
    /**
     * file and output are replaced together by rotate; tail, getLocation and toString read file,
     * so they see the current archive file.
     */
    private File file;
    private OutputStream output;

    /**
     * Built once at class load. Indexes 0, 1 and 3 are log text, 2 is the charset used to decode
     * tail bytes, 4 to 6 are class names loaded by bindEvents and unbindEvents, 7 is the mkdirs
     * failure text, and 8 and 9 wrap toString.
     */
    private final static String[] messages = {
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars("")),
        decryptString(toChars(""))
    };

    public FileAuditLogger(MftDomain domain, FileAuditLoggerSettings settings) throws IOException {
        super(domain, settings.getBaseSettings());

        format = settings.getFormat();
        Assert.notNull(format);

        archive = settings.getArchive();
        Assert.notNull(archive);

        // Order matters: the file must be chosen before createDirectory and openOutput use its
        // parent and path, and events are bound last so that no record arrives before output is
        // open.
        file = archive.newFile();
        createDirectory();
        openOutput();

        logger.log(Level.INFO, messages[3] + this.domain);

        bindEvents();
    }

    /**
     * Returns the absolute path of the folder that holds the log, not of the current file.
     */
    public String getLocation() {
        return file.getParentFile().getAbsolutePath();
    }

    public void configure(LoggerConfiguration configuration) {
        configuration.setFormat(format);
        configuration.setArchive(archive);
    }

    public void handle(DomainDestroyedEvent event) {
        // Compares domains by identity, so only the destruction of this logger's own domain
        // destroys it.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    public synchronized void tail(LogTailRequest request) {
        try {
            // Checking expiry before reading means a tail request on an idle logger can still
            // rotate; the tail is then read from the new file.
            if (archive.isExpired(file)) {
                rotate();
            }
            // Reads the tail of the current file through FileTools, split on the format's line
            // separator, and decodes the bytes with the charset in messages[2].
            request.setContent(new String(FileTools.getTail(file.getAbsolutePath(), request.getSize(), LogFormat.LINE_SEPARATOR), messages[2]));
        } catch (Exception e) {
            // A failure is only logged; the request's content is then not set by this call.
            logger.log(Level.WARNING, messages[1] + file.getAbsolutePath(), e);
        }
    }

    public synchronized void query(LogQuery query) {
        // from and to are passed to the filters, where null for either one disables that bound.
        File[] files = listArchiveFiles(query.getFrom(), query.getTo());
        query.setResult(new LogQueryResult(new LogFileReader(), files));
    }

    public void destroy() {
        super.destroy();
        // The output stream is closed after the base class teardown.
        IOTools.close(output);
    }

    public String toString() {
        return messages[9] + file.getParent() + messages[8];
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        // Each event class is loaded by name on first use and cached in a static field; loadClass
        // turns a missing class into NoClassDefFoundError.
        domain.bind(primaryEventClass != null ? primaryEventClass : (primaryEventClass = loadClass(messages[6])), this);
        domain.bind(secondaryEventClass != null ? secondaryEventClass : (secondaryEventClass = loadClass(messages[5])), this);
        EventContext enclosedContext = domain.getEnclosedContext();
        // The enclosed context is optional; when it is null, only the two domain bindings are
        // made.
        if (null != enclosedContext) {
            enclosedContext.bind(enclosedEventClass != null ? enclosedEventClass : (enclosedEventClass = loadClass(messages[4])), this);
        }
    }

    protected synchronized void unbindEvents() {
        domain.unbind(primaryEventClass != null ? primaryEventClass : (primaryEventClass = loadClass(messages[6])), this);
        domain.unbind(secondaryEventClass != null ? secondaryEventClass : (secondaryEventClass = loadClass(messages[5])), this);
        EventContext enclosedContext = domain.getEnclosedContext();
        if (null != enclosedContext) {
            enclosedContext.unbind(enclosedEventClass != null ? enclosedEventClass : (enclosedEventClass = loadClass(messages[4])), this);
        }
        // The mirror of bindEvents: this class's bindings are removed first, then the base
        // class's.
        super.unbindEvents();
    }

    protected synchronized void writeEntry(LogRecord entry) {
        try {
            format.write(entry, output);
            // Flushing after each record makes it visible on disk, which tail relies on when it
            // reads the file.
            output.flush();

            // The update event fires after the write and before any rotation, so it always follows
            // the write to the file that holds the entry.
            new LogUpdatedEvent(domain, entry).fire();

            if (archive.isExpired(file)) {
                rotate();
            }
        } catch (IOException e) {
            // On an I/O failure the stream is closed and the error is logged; no exception reaches
            // the caller.
            IOTools.close(output);
            logger.log(Level.WARNING, messages[0] + file.getAbsolutePath(), e);
        }
    }

    private void createDirectory() {
        File folder = file.getParentFile();
        if (!folder.exists()) {
            // If mkdirs fails, Assert gets the folder's absolute path in its message.
            Assert.isTrue(
                folder.mkdirs(),
                messages[7] + folder.getAbsolutePath()
            );
        }
    }

    private void openOutput() throws IOException {
        // Append mode keeps existing content. The header is written only when the file is empty,
        // so reopening an existing log never duplicates it.
        output = new BufferedOutputStream(new FileOutputStream(file, true));
        if (0 == file.length()) {
            format.writeHeader(output);
            output.flush();
        }
    }

    private synchronized void rotate() throws IOException {
        // The old stream is closed and the old path recorded before file changes, so the rotated
        // event can report both paths.
        IOTools.close(output);
        String oldFilePath = file.getAbsolutePath();
        file = archive.newFile();
        // If the new name is already taken, that file is renamed to a reserved temporary name in
        // the same folder, or deleted if the rename fails; openOutput then starts an empty file
        // and writes the header.
        if (file.exists()) {
            File tmpFile = File.createTempFile("", file.getName(), file.getParentFile());
            // The temporary file is deleted so that its name is free as a rename target.
            tmpFile.delete();
            if (!file.renameTo(tmpFile)) {
                file.delete();
            }
        }
        openOutput();

        new LogRotatedEvent(domain, oldFilePath, file.getAbsolutePath()).fire();
    }

    private File[] listArchiveFiles(Date from, Date to) {
        // Takes names from the current file's folder through LogFileFilter and wraps each one with
        // the logger's format.
        String[] names = file.getParentFile().list(new LogFileFilter(null));
        List<TransferWorkflow> result = new ArrayList<TransferWorkflow>();
        for (String name : names) {
            try {
                result.add(new TransferWorkflow(new File(file.getParent(), name), format));
            } catch (Throwable e) {
                // skip files that cannot be read as logs
            }
        }
        // The lower bound is applied first, then the upper bound; the order of the listing is
        // kept.
        return toFiles(filterBefore(to, filterAfter(from, result)));
    }

    private List filterBefore(Date date, List source) {
        // A null date returns the same list instance without filtering; otherwise only entries
        // whose isBefore(date) is true are kept.
        if (null == date) {
            return source;
        }
        List<TransferWorkflow> result = new ArrayList<TransferWorkflow>();
        for (int i = 0, len = source.size(); i < len; i++) {
            TransferWorkflow log = (TransferWorkflow)source.get(i);
            if (log.isBefore(date)) {
                result.add(log);
            }
        }
        return result;
    }

    private List filterAfter(Date date, List source) {
        // A null date returns the input list unchanged; otherwise only entries whose isAfter(date)
        // is true are kept.
        if (null == date) {
            return source;
        }
        List<TransferWorkflow> result = new ArrayList<TransferWorkflow>();
        for (int i = 0, len = source.size(); i < len; i++) {
            TransferWorkflow log = (TransferWorkflow)source.get(i);
            if (log.isAfter(date)) {
                result.add(log);
            }
        }
        return result;
    }

    private File[] toFiles(List source) {
        // Unwraps each entry back to its File, keeping list order.
        File[] result = new File[source.size()];
        for (int i = 0, len = result.length; i < len; i++) {
            result[i] = ((TransferWorkflow)source.get(i)).getFile();
        }
        return result;
    }

    static Class primaryEventClass;
    static Class secondaryEventClass;
    static Class enclosedEventClass;

    /**
     * Used for the lazy static class caches; ClassNotFoundException becomes NoClassDefFoundError
     * with the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * XORs a single-character input with 0x2a; empty or longer input is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the
     * resulting string.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
