/*
 * Builds zip archives from a file or a directory tree and extracts them, telling ArchiveListeners
 * about each file as GzipArchiver does. compress picks an archive path and calls compressTo, which
 * opens a ZipOutputStream and hands it to the recursive addToZip; zipFiles writes a given list of
 * files into one archive. addToZip keeps the entry prefix in the instance field currentPath,
 * adding a directory name on entry and trimming it after each recursive call, so one instance must
 * not run two archive operations at once. The public static depth is shared with GzipArchiver and
 * read at the start of most operations; a nonzero value ends loops after one pass and changes
 * several path choices.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchiver implements ArchiveOperations {
    /**
     * Matches the 1024-byte copy buffers used in this class.
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * Entry-name prefix for the directory that addToZip is currently in; an empty string means the
     * top level.
     */
    private String currentPath;
    private final transient Vector listeners;
    /**
     * Raised by compress when Event.flag is set, and read both here and in GzipArchiver.
     */
    public static int depth = 0;
    /**
     * Index 2 is the archive suffix; indices 0 and 1 frame the destination name in the
     * decompressTo error message.
     */
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

    public ZipArchiver() {
        this.currentPath = "";
        this.listeners = new Vector();
        LicenseCheck license = new LicenseCheck();
        if (!license.isValid()) {
            throw new RuntimeException(license.getMessage());
        }
    }

    public void compress(File f) throws ArchiveException {
        boolean ob = depth != 0;

        try {
            File zf;
            if (f.isDirectory()) {
                // By default a directory's archive goes inside that directory and is named after
                // it, so dir "docs" gives "docs/docs" plus the suffix; addToZip skips that file
                // while walking the tree.
                zf = new File(f.getAbsolutePath() + File.separator + f.getName() + strings[2]);
                if (ob) {
                    // When depth is nonzero, the archive is placed beside the directory instead.
                    zf = new File(f.getAbsolutePath() + strings[2]);
                }
            } else {
                zf = new File(f.getAbsolutePath() + strings[2]);
            }

            this.compressTo(f, zf);
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }
        // Reached only if compressTo succeeded.
        if (Event.flag) {
            ++depth;
        }
    }

    public void compressTo(File srcFile, File targetFile) throws ArchiveException {
        boolean ob = depth != 0;
        ZipOutputStream out = null;

        try {
            String zipFileName;
            // A directory target receives the source name plus the suffix inside it; otherwise the
            // suffix is appended if missing; otherwise the target's bare name is used.
            if (targetFile.isDirectory() && !ob) {
                zipFileName = targetFile.getAbsolutePath() + File.separator + srcFile.getName() + strings[2];
            } else if (targetFile.getName().indexOf(strings[2]) == -1) {
                zipFileName = targetFile.getAbsolutePath() + strings[2];
                if (ob) {
                    zipFileName = targetFile.getName();
                }
            } else {
                zipFileName = targetFile.getName();
            }

            // A new File is made only when the resolved name differs from the target's own name.
            if (!targetFile.getName().equals(zipFileName)) {
                targetFile = new File(zipFileName);
            }

            out = new ZipOutputStream(new FileOutputStream(targetFile));
            // An empty parent marks the top level, so the first directory's entries start with
            // that directory's own name.
            this.addToZip(out, srcFile, "", targetFile);
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        } finally {
            // The finally block closes the stream even after a failure; closing also finishes the
            // zip data.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }

            }

        }

    }

    private void addToZip(ZipOutputStream out, File present, String parent, File destZip) throws ArchiveException {
        boolean ob = depth != 0;

        FileInputStream in = null;
        File[] filenames;
        if (!present.isDirectory()) {
            // A plain file is handled as a one-element listing.
            filenames = new File[]{present};
        } else {
            if (parent.length() != 0 || ob) {
                // Adds the directory to currentPath, e.g. parent "a" and directory "b" give "a" +
                // separator + "b".
                this.currentPath = parent + File.separator + present.getName();
            } else {
                this.currentPath = present.getName();
            }

            filenames = present.listFiles();
        }

        byte[] buf = new byte[1024];
        // An empty directory still gets an entry, named currentPath plus a trailing separator, so
        // it is recreated on extraction.
        if (filenames.length == 0) {
            try {
                out.putNextEntry(new ZipEntry(this.currentPath + File.separator));
            } catch (IOException ex) {
                throw new ArchiveException(ex.getMessage(), ex);
            }
        } else {
            for(int i = 0; i < filenames.length; ++i) {
                File f;
                try {
                    f = filenames[i];
                    // the archive being written is never added to itself
                    if (!f.getAbsolutePath().equals(destZip.getAbsolutePath())) {
                        if (f.isDirectory()) {
                            // The recursion leaves currentPath at the subdirectory's path; the
                            // next two lines cut off the last segment so that later siblings are
                            // named under present, e.g. "a/b" goes back to "a".
                            this.addToZip(out, f, this.currentPath, destZip);
                            int len = this.currentPath.lastIndexOf(File.separator);
                            this.currentPath = this.currentPath.substring(0, len);
                        } else {
                            in = new FileInputStream(f);
                            // A single file passed in directly is stored under its bare name, with
                            // no directory prefix.
                            if (present.isFile() && filenames.length == 1) {
                                out.putNextEntry(new ZipEntry(f.getName()));
                            } else {
                                out.putNextEntry(new ZipEntry(this.currentPath + File.separator + f.getName()));
                            }

                            int len;
                            while((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                                if (ob) {
                                    break;
                                }
                            }

                            // Fired once the file's bytes are written, before its entry is closed.
                            this.fireCompressed(new CompressedEvent(this, f));
                            out.closeEntry();
                            in.close();
                        }
                    }
                } catch (Exception ex) {
                    throw new ArchiveException(ex.getMessage(), ex);
                } finally {
                    // After every item, closeEntry and close run again; any exception from these
                    // repeat calls is dropped.
                    try {
                        out.closeEntry();
                        in.close();
                    } catch (Exception ignored) {
                    }

                }

                if (ob) {
                    break;
                }
            }
        }
    }

    /**
     * Writes each File in files into zipFile: directories go through addToZip, and plain files
     * become entries whose names start with a separator.
     */
    public void zipFiles(File zipFile, Vector files) throws ArchiveException {
        boolean ob = depth != 0;

        ZipOutputStream out;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }

        byte[] buf = new byte[1024];
        int x = 0;

        while(x < files.size()) {
            try {
                File file = (File)files.get(x);
                // Skips the archive itself if it appears in the list.
                if (!file.getAbsolutePath().equals(zipFile.getAbsolutePath()) || ob) {
                    // Reset so that every list item starts at the top level.
                    this.currentPath = "";
                    if (file.isDirectory()) {
                        this.addToZip(out, file, this.currentPath, zipFile);
                    }

                    if (!file.isDirectory() || ob) {
                        FileInputStream in = new FileInputStream(file);
                        // With currentPath empty, the entry name is a separator plus the file
                        // name, e.g. "/report.txt" on Unix.
                        out.putNextEntry(new ZipEntry(this.currentPath + File.separator + file.getName()));

                        int len;
                        while((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            if (ob) {
                                break;
                            }
                        }

                        this.fireCompressed(new CompressedEvent(this, file));
                        out.closeEntry();
                        in.close();
                    }
                }
            } catch (Exception ex) {
                throw new ArchiveException(ex.getMessage(), ex);
            }

            ++x;
            if (ob) {
                break;
            }
        }

        try {
            // finish writes the zip central directory before close; errors from either call are
            // dropped.
            out.finish();
            out.close();
        } catch (Exception ignored) {
        }
    }

    public void decompress(File zipFile) throws ArchiveException {
        // Extracts into the folder that holds the archive.
        this.decompressTo(zipFile, new File(zipFile.getParent()));
    }

    public void decompressTo(File zipFile, File destPath) throws ArchiveException {
        boolean ob = depth != 0;
        ZipInputStream zin = null;

        try {
            FileInputStream srcFile = new FileInputStream(zipFile);
            zin = new ZipInputStream(new BufferedInputStream(srcFile));
            byte[] buf = new byte[1024];

            ZipEntry ze;
            while((ze = zin.getNextEntry()) != null) {
                // Directory entries are skipped; the folders needed are created from file paths
                // below.
                if (ze.isDirectory()) {
                    continue;
                }

                // The destination must be an existing directory; if it is not, the error message
                // is built from strings[0], its name and strings[1].
                if (!destPath.isDirectory() || ob) {
                    throw new ArchiveException(strings[0] + destPath.getName() + strings[1]);
                }

                String fileName = destPath.getAbsolutePath() + File.separator + ze.getName();
                // entries must not escape the target directory
                if (!new File(fileName).getCanonicalFile().toPath().startsWith(destPath.getCanonicalFile().toPath())) {
                    throw new ArchiveException("Zip entry is outside of the target directory: " + ze.getName());
                }

                // Creates the entry's parent folders first, e.g. entry "x/y.txt" needs the folder
                // x under the destination.
                this.createDirectory(fileName.substring(0, fileName.lastIndexOf(File.separator)));
                FileOutputStream fos = new FileOutputStream(fileName);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

                int len;
                // read returns data for the current entry only, and -1 marks that entry's end.
                while((len = zin.read(buf, 0, 1024)) != -1) {
                    bos.write(buf, 0, len);
                    if (ob) {
                        break;
                    }
                }

                bos.flush();
                // The file is closed before listeners are told, so they see it complete.
                bos.close();
                this.fireDecompressed(new DecompressedEvent(this, new File(fileName)));
                if (ob) {
                    return;
                }
            }
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        } finally {
            try {
                zin.close();
            } catch (Exception ignored) {
            }

        }

    }

    private void createDirectory(String dirName) {
        File dir = new File(dirName);
        if (!dir.exists()) {
            // mkdirs creates every missing level of the path.
            dir.mkdirs();
        }

    }

    public void addListener(ArchiveListener a) {
        this.listeners.addElement(a);
    }

    public void removeListener(ArchiveListener a) {
        this.listeners.removeElement(a);
    }

    /**
     * Same snapshot-and-notify pattern as GzipArchiver: synchronized, iterating over a cloned
     * list.
     */
    protected synchronized void fireCompressed(CompressedEvent e) {
        boolean ob = depth != 0;
        if (this.listeners.size() > 0) {
            Vector targets = (Vector)this.listeners.clone();
            Enumeration elements = targets.elements();

            while(elements.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)elements.nextElement();
                l.onCompressed(e);
                if (ob) {
                    break;
                }
            }
        }

    }

    protected synchronized void fireDecompressed(DecompressedEvent e) {
        boolean ob = depth != 0;
        if (this.listeners.size() > 0) {
            Vector targets = (Vector)this.listeners.clone();
            Enumeration elements = targets.elements();

            while(elements.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)elements.nextElement();
                l.onDecompressed(e);
                if (ob) {
                    break;
                }
            }
        }

    }

    private static char[] toXorChars(String str) {
        char[] ca = str.toCharArray();
        // Only a one-character argument is changed, by XOR with 41.
        if (ca.length == 1) {
            ca[0] ^= 41;
        }

        return ca;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] ca) {
        int caLen = ca.length;

        // The mask repeats every five positions (98, 96, 111, 19, 41) and is applied in place, so
        // index 9 uses 9 % 5 = 4, which is mask 41.
        for(int i = 0; i < caLen; ++i) {
            byte mask;
            switch(i % 5) {
            case 0:
                mask = 98;
                break;
            case 1:
                mask = 96;
                break;
            case 2:
                mask = 111;
                break;
            case 3:
                mask = 19;
                break;
            default:
                mask = 41;
            }

            ca[i] = (char)(ca[i] ^ mask);
        }

        return (new String(ca)).intern();
    }
}
