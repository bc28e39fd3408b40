/*
 * Compresses a single file into gzip format and restores it, copying data through BUF_SIZE buffers
 * and notifying every registered ArchiveListener after each successful operation. The one-argument
 * methods write next to the input file, in its parent folder. Construction throws a
 * RuntimeException carrying the checker's log when the license check fails.
 */
package com.elrorio.zip;

import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses and decompresses files in gzip format.
 *
 * @see Archive
 * @see ArchiveListener
 *
 */

public class Gzip implements Archive {

    public static final int BUF_SIZE = 16384;

    /**
     * Creates a new <code>Gzip</code> instance.
     */
    public Gzip() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            throw new RuntimeException(checker.getLog());
        }
    }

    @Override
    public void compress(final File file) throws ArchiveException {
        try {
            // getParent returns null for a bare file name, and new File(null) then throws, which
            // is reported as an ArchiveException.
            File outputFolder = new File(file.getParent());
            compress(file, outputFolder);
            File compressedFile = new File(outputFolder.getPath() + File.separator + file.getName() + strings[0]);
        } catch (Exception e) {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void compress(final File file, final File outputFile) throws ArchiveException {
        File destination;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // A directory receives the input's name plus the suffix. A file path whose name lacks
            // the suffix gets the suffix appended, so out/data becomes out/data plus the suffix.
            // Otherwise the path is used as given.
            if (outputFile.isDirectory()) {
                destination = new File(outputFile, file.getName() + strings[1]);
            } else if (!outputFile.getName().contains(strings[1])) {
                destination = new File(outputFile.getAbsolutePath() + strings[1]);
            } else {
                destination = outputFile;
            }

            // fos and fis are assigned inside these expressions so that the finally block can
            // close the raw streams even if a wrapper constructor or the copy loop throws.
            GZIPOutputStream gzipOutput = new GZIPOutputStream(new BufferedOutputStream(fos = new FileOutputStream(destination)));
            byte[] buf = new byte[BUF_SIZE];
            int bytesRead = 0;
            BufferedInputStream bis = new BufferedInputStream(fis = new FileInputStream(file), BUF_SIZE);
            while ((bytesRead = bis.read(buf, 0, BUF_SIZE)) != -1) {
                gzipOutput.write(buf, 0, bytesRead);
            }

            // Closing gzipOutput writes the gzip trailer before the event fires. Any exception in
            // this sequence becomes an ArchiveException.
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(gzipOutput);
            fireCompressedEvent(new ArchiveCompressedEvent(this, file));
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
    }

    @Override
    public void decompress(final File file) throws ArchiveException {
        File outputFolder = new File(file.getParent());
        decompress(file, outputFolder);
    }

    @Override
    public void decompress(final File file, final File outputFolder) throws ArchiveException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            GZIPInputStream gzipStream = new GZIPInputStream(new BufferedInputStream(fis));
            String fileName = file.getName();
            // The output name drops the last three characters, so data.txt.gz becomes data.txt. A
            // name shorter than three characters makes substring throw, which is reported as an
            // ArchiveException.
            fileName = fileName.substring(0, fileName.length() - 3);
            File outputFile = new File(outputFolder, fileName);
            byte[] buf = new byte[BUF_SIZE];
            int bytesRead = 0;
            BufferedOutputStream bos = new BufferedOutputStream(fos = new FileOutputStream(outputFile), BUF_SIZE);
            while ((bytesRead = gzipStream.read(buf, 0, BUF_SIZE)) != -1) {
                bos.write(buf, 0, bytesRead);
            }

            bos.flush();
            IoUtils.closeQuietly(gzipStream);
            IoUtils.closeQuietly(bos);
            // Decompression events carry the output file, while compression events carry the input
            // file.
            fireDecompressedEvent(new ArchiveDecompressedEvent(this, outputFile));
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
    }

    @Override
    public void addArchiveListener(final ArchiveListener listener) {
        // The list accepts duplicates, so a listener added twice is notified twice, and each
        // remove drops only one occurrence.
        listeners.add(listener);
    }

    @Override
    public void removeArchiveListener(final ArchiveListener listener) {
        listeners.remove(listener);
    }

    protected void fireCompressedEvent(final ArchiveCompressedEvent compressedEvent) {
        // Iteration runs over a snapshot of the list, so a listener added or removed during
        // delivery affects only later events. An exception thrown by a listener stops delivery and
        // surfaces from compress or decompress as an ArchiveException.
        for (final ArchiveListener listener : listeners) {
            listener.compressed(compressedEvent);
        }
    }

    protected void fireDecompressedEvent(final ArchiveDecompressedEvent decompressedEvent) {
        for (final ArchiveListener listener : listeners) {
            listener.decompressed(decompressedEvent);
        }
    }

    private final transient List<ArchiveListener> listeners = new CopyOnWriteArrayList<ArchiveListener>();

    private static final String[] strings;

    // Decodes the length-prefixed encoded string table.
    static {
        // Builds the two-entry suffix table used by the compress methods. Each chunk is XORed
        // against a seven-position key cycle, and the char after a chunk sets the next chunk's
        // length.
        String[] decoded = new String[2];
        int count = 0;
        String string = "";
        int n = string.length();
        int j = 3;
        int k = -1;
        while (true) {
            k++;
            char[] data = string.substring(k, Math.min(k + j, string.length())).toCharArray();
            for (int m = 0; m < data.length; m++) {
                int key = m % 7 == 0 ? 24 : m % 7 == 1 ? 28 : m % 7 == 2 ? 120 : m % 7 == 3 ? 18 : m % 7 == 4 ? 26 : m % 7 == 5 ? 108 : 11;
                data[m] = (char) (data[m] ^ (120 ^ key));
            }
            decoded[count++] = new String(data).intern();
            if ((k += j) >= n) {
                break;
            }
            j = string.charAt(k);
        }
        strings = decoded;
    }
}
