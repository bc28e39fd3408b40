/*
 * Compresses one file into a gzip file and expands it back, and tells registered ArchiveListeners
 * about each finished file. The constructor runs a LicenseCheck and throws if it fails, so no
 * instance exists without a passing check. compress and decompress work out a target next to the
 * source and delegate to compressTo and decompressTo, which stream the data in 8192-byte chunks
 * and then call fireCompressed or fireDecompressed. Each of these reads the static
 * ZipArchiver.depth at its start, and a nonzero value ends each copy loop and notify loop after
 * its first pass. Failures are wrapped in ArchiveException.
 */
package com.elrorio.a;

import com.elrorio.zip.ArchiveException;
import com.elrorio.zip.ArchiveListener;

import com.elrorio.util.LicenseCheck;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipArchiver implements ArchiveOperations {
    /**
     * Matches the 8192-byte buffers and read sizes used by the copy loops.
     */
    public static final int BUFFER_SIZE = 8192;
    /**
     * Registered listeners; a Vector, so add, remove and clone each lock the list.
     */
    private final transient Vector<ArchiveListener> listeners = new Vector();
    /**
     * Suffix added to output names and searched for in target names.
     */
    private static final String archiveSuffix = decode(toXorChars(""));

    public GzipArchiver() {
        LicenseCheck license = new LicenseCheck();
        if (!license.isValid()) {
            throw new RuntimeException(license.getMessage());
        }
    }

    public void compress(File srcFile) throws ArchiveException {
        // depth is read once per call, so a change made during the call does not alter this run.
        boolean oc = ZipArchiver.depth != 0;
        try {
            // Output goes beside the source. getParent returns null for a bare relative name,
            // which makes the File constructor throw NullPointerException, and that is reported as
            // ArchiveException.
            File parent = new File(srcFile.getParent());
            this.compressTo(srcFile, parent);
            File gzip = new File(parent.getPath() + File.separator + srcFile.getName() + archiveSuffix);
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }
        // Reached only after a successful compressTo, because any failure throws first.
        if (oc) {
            Event.flag = !Event.flag;
        }
    }

    public void compressTo(File srcFile, File targetFile) throws ArchiveException {
        boolean oc = ZipArchiver.depth != 0;

        try {
            File gzip = null;
            // A directory target receives the source name plus the suffix inside it; a name that
            // lacks the suffix anywhere gets it appended; otherwise the target is used as given.
            // For example, target "out/data" becomes "out/data" followed by the suffix.
            if (targetFile.isDirectory()) {
                gzip = new File(targetFile, srcFile.getName() + archiveSuffix);
            } else if (targetFile.getName().indexOf(archiveSuffix) == -1) {
                gzip = new File(targetFile.getAbsolutePath() + archiveSuffix);
            } else {
                gzip = targetFile;
            }

            FileOutputStream fos = new FileOutputStream(gzip);
            GZIPOutputStream gos = new GZIPOutputStream(new BufferedOutputStream(fos));
            byte[] buffer = new byte[8192];
            int read;
            FileInputStream in = new FileInputStream(srcFile);
            BufferedInputStream bin = new BufferedInputStream(in, 8192);

            // read returns -1 at end of stream, and each pass writes only the count actually read.
            while((read = bin.read(buffer, 0, 8192)) != -1) {
                gos.write(buffer, 0, read);
                if (oc) {
                    break;
                }
            }

            in.close();

            try {
                // Closing the GZIP stream writes the gzip trailer and closes the file stream below
                // it; an IOException at this point is dropped.
                gos.close();
            } catch (IOException ignored) {
            }

            // Listeners receive the source file, not the gzip file that was written.
            this.fireCompressed(new CompressedEvent(this, srcFile));
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }
    }

    public void decompress(File srcFile) throws ArchiveException {
        this.decompressTo(srcFile, new File(srcFile.getParent()));
    }

    public void decompressTo(File srcFile, File targetDir) throws ArchiveException {
        boolean oc = ZipArchiver.depth != 0;

        try {
            FileInputStream fis1 = new FileInputStream(srcFile);
            BufferedInputStream bis1 = new BufferedInputStream(fis1);
            GZIPInputStream gzin = new GZIPInputStream(bis1);
            String gzFileName = srcFile.getName();
            // Drops the last three characters, so "log.txt.gz" gives "log.txt"; a name shorter
            // than three characters makes substring throw, which surfaces as ArchiveException.
            gzFileName = gzFileName.substring(0, gzFileName.length() - 3);
            File targetFile = new File(targetDir, gzFileName);
            byte[] buffer = new byte[8192];
            int read;
            FileOutputStream fos1 = new FileOutputStream(targetFile);
            BufferedOutputStream bos1 = new BufferedOutputStream(fos1, 8192);

            while((read = gzin.read(buffer, 0, 8192)) != -1) {
                bos1.write(buffer, 0, read);
                if (oc) {
                    break;
                }
            }

            // Flushing first moves the bytes still held in bos1 into fos1; closing fos1 alone
            // would leave them unwritten.
            bos1.flush();
            fos1.close();

            try {
                gzin.close();
            } catch (IOException ignored) {
            }

            // Listeners receive the extracted file.
            this.fireDecompressed(new DecompressedEvent(this, targetFile));
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }
    }

    public void addListener(ArchiveListener a) {
        this.listeners.addElement(a);
    }

    public void removeListener(ArchiveListener a) {
        this.listeners.removeElement(a);
    }

    /**
     * Being synchronized, with iteration over a clone, lets a callback add or remove listeners
     * without affecting this pass.
     */
    protected synchronized void fireCompressed(CompressedEvent e) {
        boolean oc = ZipArchiver.depth != 0;
        if (this.listeners.size() > 0) {
            Vector targets = (Vector)this.listeners.clone();
            Enumeration elements = targets.elements();

            while(elements.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)elements.nextElement();
                l.onCompressed(e);
                if (oc) {
                    break;
                }
            }
        }

    }

    protected synchronized void fireDecompressed(DecompressedEvent e) {
        boolean oc = ZipArchiver.depth != 0;
        if (this.listeners.size() > 0) {
            Vector targets = (Vector)this.listeners.clone();
            Enumeration elements = targets.elements();

            while(elements.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)elements.nextElement();
                l.onDecompressed(e);
                if (oc) {
                    break;
                }
            }
        }

    }

    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            // Only a one-character argument is changed, by XOR with 13.
            ca[0] ^= 13;
        }

        return ca;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] ca) {
        int caLen = ca.length;

        // The mask repeats every five positions (40, 28, 4, 83, 13) and is applied in place, so
        // index 3 uses 83.
        for(int i = 0; i < caLen; ++i) {
            byte mask;
            switch(i % 5) {
            case 0:
                mask = 40;
                break;
            case 1:
                mask = 28;
                break;
            case 2:
                mask = 4;
                break;
            case 3:
                mask = 83;
                break;
            default:
                mask = 13;
            }

            ca[i] = (char)(ca[i] ^ mask);
        }

        return (new String(ca)).intern();
    }
}
