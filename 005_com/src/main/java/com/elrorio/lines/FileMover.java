/*
 * Copies, moves, appends, deletes and reads files and directory trees, and tells registered
 * listeners about each copy and each deletion. A move is a full copy of every source followed by a
 * full delete. A directory copy recurses through copyTree, which copies each file with its
 * modification time. Deletion recurses through directories. When the age check is switched on, it
 * keeps files newer than maxAgeDays and any directory that is left non-empty. Error messages come
 * from a static table of fifteen strings that is built once, when the class loads.
 */
package com.elrorio.lines;

import com.elrorio.util.IoUtils;
import com.elrorio.util.filter.PatternMatcherFactory;
import com.elrorio.util.filter.StringMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileMover {

    /**
     * A copy-on-write set lets notify methods iterate while other threads add or remove listeners.
     * Adding the same listener twice still gives it only one callback.
     */
    private Set<FileListener> listeners = new CopyOnWriteArraySet<FileListener>();

    /**
     * Both age settings are volatile, so a change made on one thread is seen by a delete running
     * on another thread.
     */
    private volatile boolean ageCheckEnabled = false;
    private volatile int maxAgeDays = 0;

    /**
     * Appends each file to the same output in array order. The first exception stops the files
     * after it.
     */
    public void appendAll(File[] files, File output) throws IOException {
        for (File file : files) {
            appendToFile(file, output);
        }
    }

    public void appendAll(Enumeration files, File output) throws IOException {
        while (files.hasMoreElements()) {
            appendToFile((File) files.nextElement(), output);
        }
    }

    /**
     * Opens the destination in append mode, so the bytes go after any existing content.
     */
    public void writeBytes(byte[] buffer, File dest) throws IOException {
        OutputStream outputStream = new FileOutputStream(dest, true);
        IoUtils.writeBytes(buffer, outputStream);
    }

    /**
     * Appends only buffer[offset, offset+length). The finally block closes the stream even when
     * write throws.
     */
    public void writeBytes(byte[] buffer, int offset, int length, File dest) throws IOException {
        OutputStream outputStream = new FileOutputStream(dest, true);
        try {
            outputStream.write(buffer, offset, length);
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    public void addListener(FileListener listener) {
        listeners.add(listener);
    }

    /**
     * A null source is ignored.
     */
    public void appendToFile(File file, File output) throws IOException {
        if (file == null) {
            return;
        }

        // This is the normal path: a regular file is appended to a non-directory output, which is
        // created if it is missing.
        if (file.isFile() && !output.isDirectory()) {
            IoUtils.sendFile(file, new FileOutputStream(output, true));
            return;
        }

        // A source directory is reported before a directory output is checked. If the source
        // neither exists nor is a directory and the output is not a directory, the method returns
        // without doing anything.
        if (file.isDirectory()) {
            throw new IOException(strings[4] + file.getAbsolutePath());
        }

        if (output.isDirectory()) {
            throw new IOException(strings[3] + output.getAbsolutePath());
        }
    }

    public void copy(File file, File dest) throws IOException {
        // A missing source fails at once. A null file still builds a message from strings[10] in
        // place of a path.
        if (file == null || !file.exists()) {
            throw new IOException(strings[9] + (file != null ? file.getAbsolutePath() : strings[10]) + strings[11]);
        }
        // The case is chosen by the kinds of source and destination. File to non-directory copies
        // directly. File to directory copies to dest/name. Directory to directory becomes
        // dest/srcName. Every other pairing throws.
        if (file.isFile() && !dest.isDirectory()) {
            copyFile(file, dest);
        } else if (file.isFile() && dest.isDirectory()) {
            copyIntoDirectory(file, dest);
        } else {
            if (file.isDirectory() && dest.isDirectory()) {
                copyDirectory(file, dest);
                return;
            }
            throw new IOException(strings[6] + file.getAbsolutePath() + strings[5] +
                    dest.getAbsolutePath());
        }

    }

    /**
     * Each delete follows the age check. With the check on, some files may silently stay.
     */
    public void deleteAll(File[] files) throws IOException {
        for (File oldFile : files) {
            delete(oldFile);
        }
    }

    /**
     * Drains the enumeration into an array so the array overload can copy everything before
     * deleting anything.
     */
    public void moveAll(Enumeration files, File dir) throws IOException {
        List<Object> fileList = new Vector<Object>();
        while (files.hasMoreElements()) {
            fileList.add(files.nextElement());
        }
        File[] fileArray = new File[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            fileArray[i] = (File) fileList.get(i);
        }
        moveAll(fileArray, dir);
    }

    /**
     * Deletes every entry inside aDir but keeps aDir itself. A null, missing or non-directory
     * argument is ignored. The local strings array hides the static message table here.
     */
    public void clearDirectory(File aDir) throws IOException {
        if (aDir != null && aDir.exists() && aDir.isDirectory()) {
            aDir.getAbsolutePath();
            String[] strings = aDir.list();
            if (strings != null) {
                for (String file : strings)
                    delete(new File(aDir, file));
            }
        }
    }

    public byte[] readBytes(File file) throws IOException {
        return IoUtils.readBytes(file);
    }

    /**
     * Deletes the regular files directly in dir whose names match the case-insensitive pattern.
     * Subdirectories are never touched.
     */
    public void deleteMatching(File dir,
                               String matching)
            throws Exception {
        boolean fail;
        if (dir == null) {
            dir = new File("");
        }

        fail = false;
        // The pattern goes through toPattern before it is compiled.
        matching = toPattern(matching);
        File[] files = dir.listFiles();
        StringMatcher matcher = new PatternMatcherFactory().caseInsensitive().compile(matching);
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && matcher.matches(file.getName()))
                    try {
                        delete(file);
                    } catch (IOException e) {
                        fail = true;
                    }
            }
        }
        if (fail) {
            //if at least one failed to delete, then this is an error
            throw new IOException(strings[2] + dir.getAbsolutePath());
        }

    }

    /**
     * Copies all the files first, then deletes them. If a copy throws, no source has been removed
     * yet. A null array throws, unlike copyAll, which returns quietly on null.
     */
    public void moveAll(File[] files, File dir) throws IOException {
        if (files != null) {
            copyAll(files, dir);
            deleteAll(files);
        } else {
            throw new IOException(strings[12]);
        }

    }

    public void removeListener(FileListener listener) {
        listeners.remove(listener);
    }

    /**
     * allows a maximum age of a file to be specified and then have delete only delete files that are older than max age
     */
    public void setMaxAgeDays(int maxAgeDays) {
        this.maxAgeDays = maxAgeDays;
    }

    public void setAgeCheckEnabled(boolean status) {
        this.ageCheckEnabled = status;
    }

    /**
     * A null array is a no-op. Each entry is handled by copy, so files and directories can be
     * mixed.
     */
    public void copyAll(File[] files, File dir) throws IOException {
        if (files == null) {
            return;
        }
        for (File file1 : files) {
            copy(file1, dir);
        }
    }

    public void copyAll(Enumeration files, File dir) throws IOException {
        while (files.hasMoreElements()) {
            copy((File) files.nextElement(), dir);
        }
    }

    /**
     * Missing or null paths are not errors. The absolute path is taken before deletion, because
     * the listener event needs it after the file is gone.
     */
    public void delete(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return;
        }

        String fullPath = dir.getAbsolutePath();

        if (dir.isFile()) {
            boolean status;
            // With the age check on, a file that is too young returns quietly. No event is sent
            // and nothing is thrown.
            if (ageCheckEnabled) {
                if (isOlderThan(dir, maxAgeDays)) {
                    status = dir.delete();
                } else {
                    return;
                }
            } else {
                status = dir.delete();
            }

            if (status) {
                notifyDeleted(fullPath);
            } else {
                throw new IOException(strings[0] + fullPath);
            }

        } else {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            File[] contents = dir.listFiles();

            if (contents != null) {
                for (File aFileList : contents) {
                    delete(aFileList);
                }
            }
            boolean status;
            if (ageCheckEnabled) {
                // a directory that still holds files too young to delete is kept
                if (dir.listFiles().length != 0) {
                    return;
                }
                status = dir.delete();
            } else {
                status = dir.delete();
            }
            if (status) {
                notifyDeleted(fullPath);
            } else {
                throw new IOException(strings[0] + fullPath);
            }
        }
    }

    /**
     * With preserveDirStructure true, the copy lands in destDir/srcName. With it false, the
     * contents go straight into destDir. For example, copying src/a to dest gives dest/a/... when
     * true and dest/... when false.
     */
    public void copyTree(File srcDir, File destDir, boolean preserveDirStructure) throws
            IOException {
        if (srcDir == null || !srcDir.exists() || !srcDir.isDirectory()) {
            return;
        }

        File targetDir;
        if (preserveDirStructure) {
            targetDir = new File(destDir, srcDir.getName());
        } else {
            targetDir = destDir;
        }

        // Only a directory created here gets the source directory's timestamp. An existing target
        // keeps its own.
        if (!isExistingDirectory(targetDir)) {
            if (!targetDir.mkdirs()) {
                throw new IOException(strings[7]);
            }
            preserveTimestamp(srcDir, targetDir);
        }

        File[] contents = srcDir.listFiles();

        if (contents != null) {

            for (int i = 0; i < contents.length; i++) {
                File file = contents[i];

                if (file.isFile() && targetDir.isDirectory()) {
                    copyIntoDirectory(file, targetDir);
                } else if (file.isDirectory() && targetDir.isDirectory()) {
                    // Recursion always passes true, so each subdirectory is rebuilt under its own
                    // name inside targetDir.
                    copyTree(file, targetDir, true);
                } else {
                    // An entry that is neither a regular file nor a directory stops the copy.
                    // Entries copied before it stay in place.
                    throw new IOException(strings[6] + srcDir.getAbsolutePath() + strings[5] +
                            destDir.getAbsolutePath());
                }
            }

        }
    }

    /**
     * Wraps the single file so it follows the copy-then-delete order of moveAll. With the age
     * check on, a young source survives the move.
     */
    public void move(File file, File dir) throws IOException {
        File[] files = new File[1];
        files[0] = file;
        moveAll(files, dir);
    }

    /**
     * Each listener is called synchronously, in the order the set iterates. A listener that throws
     * stops the ones after it.
     */
    protected void notifyDeleted(String filename) {
        DeleteEvent event = new DeleteEvent(this, filename);

        for (FileListener listener : listeners) {
            listener.fileDeleted(event);
        }
    }

    protected void notifyRenamed(String from, String to) {
        Flags event = new Flags(this, from, to);

        for (FileListener listener : listeners) {
            listener.fileRenamed(event);
        }
    }

    protected void notifyCopied(File from, File to) {
        CopyEvent event = new CopyEvent(this, from.getAbsolutePath(), to.getAbsolutePath());
        for (FileListener listener : listeners) {
            listener.fileCopied(event);
        }
    }

    /**
     * Tokenizes with an empty delimiter set and returns tokens as given. Only a token equal to ""
     * is swapped for strings[1].
     */
    private static String escapeEmptyTokens(String toEncode) {
        StringTokenizer strTokenizer = new StringTokenizer(toEncode, "", true);

        if (strTokenizer.hasMoreElements()) {
            StringBuilder buffer = new StringBuilder();
            String token;

            while (strTokenizer.hasMoreTokens()) {
                token = strTokenizer.nextToken();
                if (token.equals("")) {
                    buffer.append(strings[1]);
                } else {
                    buffer.append(token);
                }
            }

            return buffer.toString();
        }

        return toEncode;
    }

    /**
     * Works the same way as escapeEmptyTokens but substitutes strings[14].
     */
    private static String encodeEmptyTokens(String toEncode) {
        StringTokenizer strTokenizer = new StringTokenizer(toEncode, "", true);
        StringBuilder buffer;
        String token;

        if (strTokenizer.hasMoreElements()) {
            buffer = new StringBuilder();

            while (strTokenizer.hasMoreTokens()) {
                token = strTokenizer.nextToken();
                if (token.equals("")) {
                    buffer.append(strings[14]);
                } else {
                    buffer.append(token);
                }
            }

            return buffer.toString();
        }

        return toEncode;
    }

    /**
     * Encoding runs before escaping, so the escape pass sees the encoded text.
     */
    private static String toPattern(String str) {
        String toPattern = encodeEmptyTokens(str);
        toPattern = escapeEmptyTokens(toPattern);
        return toPattern;
    }

    private void copyDirectory(File src, File dest) throws IOException {
        copyTree(src, dest, true);
    }

    /**
     * Fails loudly when the filesystem refuses to set the modification time, for example on a
     * read-only target.
     */
    private void preserveTimestamp(File src, File dest) throws IOException {
        if (!dest.setLastModified(src.lastModified())) {
            throw new IOException(strings[13]);
        }

    }

    private void copyIntoDirectory(File file, File dest) throws IOException {
        copyFile(file, new File(dest, file.getName()));
    }

    private void copyFile(File src, File dest) throws IOException {
        File existingFile;

        // An existing read-only destination is rejected before any bytes are written. A new
        // destination is always allowed.
        if (dest.exists() && !dest.canWrite()) {
            throw new IOException(strings[8] + dest.getAbsolutePath());
        } else {
            existingFile = src;
        }
        IoUtils.copyFile(existingFile, dest);
        // The time is copied after the content, because writing the file would reset it.
        preserveTimestamp(src, dest);
        notifyCopied(src, dest);
    }

    private boolean isExistingDirectory(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    /**
     * The cutoff is now minus moreThan days, and the result is true when the file was modified at
     * or before that cutoff. With moreThan 7, a file modified 10 days ago is before the cutoff and
     * counts as old. A file modified 3 days ago does not count. With 0, any file not dated in the
     * future counts.
     */
    private boolean isOlderThan(File file, int moreThan) {
        long lastModified = file.lastModified();
        Calendar fileDate = Calendar.getInstance();
        fileDate.setTime(new Date(lastModified));
        Calendar checkDate = Calendar.getInstance();
        checkDate.add(Calendar.DAY_OF_YEAR, -moreThan);
        boolean result = !checkDate.before(fileDate);
        return result;
    }


    /**
     * Fifteen messages indexed 0 to 14, assigned once by the static initializer below.
     */
    private static final String[] strings;

    static {
        int length;
        String[] decoded = new String[15];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Each pass XORs every character of encoded with a five-value mask that repeats by
        // position. At pos 7, pos % 5 is 2, so the mask value is 77. The result is interned and
        // stored at index.
        decode:
        while (true) {
            String value = encoded;
            char[] chars = value.toCharArray();
            length = chars.length;
            for (int pos = 0; length > pos; ++pos) {
                char[] cs = chars;
                int at = pos;
                char ch = cs[at];
                int[] mask = new int[]{97, 92, 77, 61, 53};
                cs[at] = (char) (ch ^ mask[pos % 5]);
            }
            value = new String(chars).intern();
            // State starts at -1, so the default branch fills slot 0 first. Each case then fills
            // the next slot and moves state and index forward by one. Case 13 fills slot 14 and
            // publishes the table, for fifteen passes in all.
            switch (state) {
                case 0:
                    decoded[index] = value;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                case 1:
                    decoded[index] = value;
                    encoded = "";
                    state = 2;
                    index = 3;
                    break;
                case 2:
                    decoded[index] = value;
                    encoded = "";
                    state = 3;
                    index = 4;
                    break;
                case 3:
                    decoded[index] = value;
                    encoded = "";
                    state = 4;
                    index = 5;
                    break;
                case 4:
                    decoded[index] = value;
                    encoded = "";
                    state = 5;
                    index = 6;
                    break;
                case 5:
                    decoded[index] = value;
                    encoded = "";
                    state = 6;
                    index = 7;
                    break;
                case 6:
                    decoded[index] = value;
                    encoded = "";
                    state = 7;
                    index = 8;
                    break;
                case 7:
                    decoded[index] = value;
                    encoded = "";
                    state = 8;
                    index = 9;
                    break;
                case 8:
                    decoded[index] = value;
                    encoded = "";
                    state = 9;
                    index = 10;
                    break;
                case 9:
                    decoded[index] = value;
                    encoded = "";
                    state = 10;
                    index = 11;
                    break;
                case 10:
                    decoded[index] = value;
                    encoded = "";
                    state = 11;
                    index = 12;
                    break;
                case 11:
                    decoded[index] = value;
                    encoded = "";
                    state = 12;
                    index = 13;
                    break;
                case 12:
                    decoded[index] = value;
                    encoded = "";
                    state = 13;
                    index = 14;
                    break;
                case 13:
                    decoded[index] = value;
                    strings = decoded;
                    break decode;
                default:
                    decoded[index] = value;
                    encoded = "";
                    state = 0;
                    index = 1;
            }
        }
    }
}
