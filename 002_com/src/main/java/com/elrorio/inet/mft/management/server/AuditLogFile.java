/*
 * Appends log entries to one audit file and reads them back. The constructor opens an append-mode
 * stream that stays open for the object's life. writeRecord encodes each entry through a
 * LogFileParser shared by every instance, while queryRecords reads the same file through a
 * separate LogFileSequence. deleteFile closes the stream before removing the file, and closeStream
 * releases the stream when the file is kept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.LogFileParser;
import com.elrorio.inet.mft.audit.logging.LogFileSequence;
import com.elrorio.inet.mft.audit.logging.LogEntryIterator;
import com.elrorio.inet.mft.common.LogEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

final class AuditLogFile {
    private static final LogFileParser auditLogger = new LogFileParser();
    private static final String deleteErrorFormat = unmask(toMaskedChars(""));
    private final File file;
    private final OutputStream stream;

    public AuditLogFile(File file) throws IOException {
        Assert.notNull(file);
        this.file = file;
        // Append mode keeps the existing content, so the length check below sees only what was
        // already on disk; a file created by this call has length 0 and gets the header.
        stream = new FileOutputStream(this.file, true);
        if (this.file.length() == 0L) {
            auditLogger.writeHeader(stream);
        }
    }

    public File getFile() {
        return file;
    }

    public void writeRecord(LogEntry record) throws IOException {
        auditLogger.write(record, stream);
        // Flushing after each record lets queryRecords, which reads the file on its own, see the
        // entry at once.
        stream.flush();
    }

    public LogEntryIterator queryRecords() {
        return new LogFileSequence(auditLogger, new File[]{
                file
        });
    }

    public void deleteFile() throws PermissionException {
        // The stream is closed first so the file is not held open while it is deleted; after this
        // call, writing through this object throws IOException.
        closeStream();
        // File.delete reports failure only by returning false. That result becomes a
        // PermissionException whose message is deleteErrorFormat with the absolute path formatted
        // in through MessageFormat.
        if (!file.delete())
            throw new PermissionException(new MessageFormat(deleteErrorFormat).format(new Object[]{
                    file.getAbsolutePath()
            }));
        else
            return;
    }

    public void closeStream() {
        IOTools.close(stream);
    }

    private static char[] toMaskedChars(String text) {
        char maskedText[] = text.toCharArray();
        // A one-character input gets an extra XOR here before unmask; longer inputs pass through
        // unchanged.
        if (maskedText.length == 1)
            maskedText[0] ^= 0x3a;
        return maskedText;
    }

    private static String unmask(char maskedChars[]) {
        char unmaskedChars[] = maskedChars;
        for (int i = 0; i < unmaskedChars.length; i++) {
            char c = unmaskedChars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;

                case 1:
                    key = 19;
                    break;

                case 2:
                    key = 79;
                    break;

                case 3:
                    key = 55;
                    break;

                default:
                    key = 58;
                    break;
            }
            unmaskedChars[i] = (char) (c ^ key);
        }

        return (new String(unmaskedChars)).intern();
    }
}
