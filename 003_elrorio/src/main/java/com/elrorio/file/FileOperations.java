/*
 * Copies, appends, moves and deletes files and directory trees on the local file system, with
 * helpers that notify registered FileListener objects of copies, deletions and moves. The public
 * copy entry points dispatch into copyFileContents, copyFileIntoDir and the recursive
 * copyDirectory, which copy bytes and then carry over modification times. Moves are a copyAllInto
 * followed by deleteAll. Deletion runs through the recursive deleteFile, whose behaviour depends
 * on the age-check flag and day limit that the synchronized setters store. Notifications work on a
 * snapshot of the listener list cloned under the instance lock, and error messages and a file mode
 * come from a static table built once at class load.
 */
package com.elrorio.file;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.TextMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileOperations {

    /**
     * FileListener objects in registration order; changed only under the instance lock and cloned
     * before each notification so callbacks run without holding it.
     */
    private Vector listeners;
    /**
     * When true, deleteFile keeps files that isOlderThan rejects and keeps directories that are
     * not empty after their children are processed.
     */
    private boolean ageCheckEnabled;
    /**
     * Age limit in days passed to isOlderThan; with the default 0, any file whose modification
     * time is not later than the current time counts as old enough.
     */
    private int maxAgeDays;

    /**
     * Starts with no listeners and the age check off, so deleteFile removes everything it reaches.
     */
    public FileOperations() {
        super();
        listeners = new Vector();
        ageCheckEnabled = false;
        maxAgeDays = 0;
    }

    /**
     * Loads the whole file into memory one byte at a time through a buffered stream and returns
     * the bytes; an empty file gives an empty array.
     */
    public byte[] readBytes(File file) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.BufferedInputStream inStream = openInputStream(file);

        for (int b = -1; (b = inStream.read()) != -1; ) {
            bytes.write(b);
        }

        inStream.close();
        return bytes.toByteArray();
    }

    /**
     * Listeners are kept in the order added, and the same listener added twice is notified twice.
     */
    public synchronized void addListener(FileListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Appends the contents of source to the end of target rather than replacing it. A null source,
     * or a source that is not a regular file such as a missing path, returns silently, except that
     * a directory source or a directory target throws. Unlike copyFileContents this keeps the
     * target's existing bytes and sends no copy notification.
     */
    public void copyFile(File source, File target) throws IOException {
        if (source == null) {
            return;
        }
        if (!source.isFile() || target.isDirectory()) {
            if (source.isDirectory()) {
                throw new IOException(strings[9] + source.getAbsolutePath());
            }
            if (target.isDirectory()) {
                throw new IOException(strings[10] + target.getAbsolutePath());
            }
            return;
        }
        // the source contents are appended to the target
        byte[] buffer = new byte[1024];
        java.io.BufferedInputStream inStream = openInputStream(source);
        int len = -1;
        // Each chunk of at most 1024 bytes goes to appendBytes, which reopens target and seeks to
        // its end, so a 2500-byte source becomes three appends of 1024, 1024 and 452 bytes.
        while ((len = inStream.read(buffer)) != -1) {
            appendBytes(buffer, 0, len, target);
        }
        inStream.close();
    }

    public void appendBytes(byte[] bytes, File target) throws IOException {
        appendBytes(bytes, 0, bytes.length, target);
    }

    /**
     * Opens target as a RandomAccessFile with the mode held in strings[11], moves to its current
     * length and writes len bytes starting at offs, so repeated calls accumulate.
     */
    public void appendBytes(byte[] bytes, int offs, int len, File target) throws IOException {
        java.io.RandomAccessFile file = new java.io.RandomAccessFile(target, strings[11]);
        file.seek(file.length());
        file.write(bytes, offs, len);
        file.close();
    }

    /**
     * Appends every source in array order to the one target, so copyAll({a, b}, t) leaves t
     * holding its old bytes followed by a's and then b's; entries that copyFile skips add nothing.
     */
    public void copyAll(File source[], File target) throws IOException {
        for (int i = 0; i < source.length; i++) {
            copyFile(source[i], target);
        }

    }

    /**
     * Same as the array form, driven by an Enumeration whose elements must be File objects; a
     * failure stops the loop with the remaining elements unread.
     */
    public void copyAll(java.util.Enumeration source, File target) throws IOException {
        for (; source.hasMoreElements(); copyFile((File) source.nextElement(), target)) {
            ;
        }
    }

    /**
     * Passes a File built from the absolute directory path and each name from dir.list() to
     * deleteFile, so the age check and listener notifications apply; dir itself is not deleted.
     * Null, missing or non-directory input is ignored.
     */
    public void deleteContents(File dir) throws IOException {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        String dirPath = dir.getAbsolutePath();
        String files[] = dir.list();
        for (int i = 0; i < files.length; i++) {
            String name = files[i];
            String target = dirPath + "" + name;
            deleteFile(new File(target));
        }

    }

    /**
     * Chooses the copy by kind: a file to a non-directory overwrites target, a file to a directory
     * writes a same-named file inside it, and a directory to a directory copies the whole tree
     * under target/sourceName. A directory source with a non-directory target throws, as does a
     * missing source.
     */
    public void copyInto(File source, File target) throws IOException {
        if (source == null || !source.exists()) {
            throw new IOException(strings[3] + source.getAbsolutePath() + strings[4]);
        }
        if (source.isFile() && !target.isDirectory()) {
            copyFileContents(source, target);
        } else if (source.isFile() && target.isDirectory()) {
            copyFileIntoDir(source, target);
        } else if (source.isDirectory() && target.isDirectory()) {
            copyTreeInto(source, target);
        } else {
            throw new IOException(strings[6] + source.getAbsolutePath() + strings[5] + target.getAbsolutePath());
        }
    }

    /**
     * Runs copyInto for each element in order; a null array is ignored, and the first failure
     * stops the remaining copies.
     */
    public void copyAllInto(File source[], File target) throws IOException {
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.length; i++) {
            File src = source[i];
            copyInto(src, target);
        }
    }

    public void copyAllInto(java.util.Enumeration source, File target) throws IOException {
        for (; source.hasMoreElements(); copyInto((File) source.nextElement(), target)) {
            ;
        }
    }

    /**
     * With deep true the tree lands in a new child named after source, so copyDirectory(/a/src,
     * /b, true) writes /b/src/x.txt; with deep false the children go straight into target, giving
     * /b/x.txt. Subdirectories always recurse with deep true so they keep their names. A null,
     * missing or non-directory source does nothing.
     */
    public void copyDirectory(File source, File target, boolean deep) throws IOException {
        if (source == null || !source.exists() || !source.isDirectory()) {
            return;
        }
        File tgtDir = target;
        if (deep) {
            tgtDir = new File(target, source.getName());
        } else {
            tgtDir = target;
        }
        // The directory is created, and given source's modification time, only when it is missing;
        // an existing directory keeps its own time.
        if (!isExistingDirectory(tgtDir)) {
            tgtDir.mkdirs();
            copyLastModified(source, tgtDir);
        }
        // listFiles can return null, for example on an I/O error, in which case only the directory
        // itself has been made.
        File contents[] = source.listFiles();
        if (contents == null) {
            return;
        }
        for (int i = 0; i < contents.length; i++) {
            File subj = contents[i];
            if (subj.isFile() && tgtDir.isDirectory()) {
                copyFileIntoDir(subj, tgtDir);
                continue;
            }
            if (subj.isDirectory() && tgtDir.isDirectory()) {
                copyDirectory(subj, tgtDir, true);
                continue;
            }
            // Reached when an entry is neither a regular file nor a directory, or when tgtDir is
            // still not a directory; the whole copy stops with earlier entries already written.
            throw new IOException(strings[6] + source.getAbsolutePath() + strings[5] + target.getAbsolutePath());
        }

    }

    /**
     * Deletes each entry through deleteFile in order; the first failure throws and leaves later
     * entries untouched.
     */
    public void deleteAll(File files[]) throws IOException {
        for (int i = 0; i < files.length; i++) {
            deleteFile(files[i]);
        }

    }

    /**
     * Deletes the regular files directly inside dir whose names match spec, compiled after
     * normalizePath as a case-insensitive pattern; subdirectories are neither searched nor
     * deleted. A null dir becomes new File("").
     */
    public void deleteMatching(File dir, String spec) throws Exception {
        if (dir == null) {
            dir = new File("");
        }
        spec = normalizePath(spec);
        File files[] = dir.listFiles();
        // The pattern is compiled before the listing result is checked, so an invalid spec raises
        // its error even when there is nothing to list.
        TextMatcher test = (new DefaultRegexCompiler()).caseInsensitive().compile(spec);
        if (files == null) {
            return;
        }
        // Failed deletions are recorded rather than thrown so that every matching file is tried;
        // one IOException naming dir is raised at the end if any failed.
        boolean err = false;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isFile()) {
                continue;
            }
            if (test.matches(file.getName())) {
                try {
                    deleteFile(file);
                } catch (IOException ex) {
                    err = true;
                }
            }
        }

        if (err) {
            throw new IOException(strings[1] + dir.getAbsolutePath());
        } else {
            return;
        }
    }

    /**
     * Deletes a file, or a directory after recursively deleting its contents, notifying listeners
     * with the absolute path of each entry removed. A null or missing path does nothing; a delete
     * that returns false throws, which also ends the recursion for the remaining siblings.
     */
    public void deleteFile(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        // The path is taken before deletion so the notification can name the removed entry.
        String path = file.getAbsolutePath();
        if (file.isFile()) {
            // with the age check on, files that are not old enough are left in place
            if (ageCheckEnabled && !isOlderThan(file, maxAgeDays)) {
                return;
            }
            boolean deleted = file.delete();
            if (deleted) {
                notifyDeleted(path);
            } else {
                throw new IOException(strings[8] + path);
            }
        } else {
            // Children go first because File.delete removes only empty directories.
            File files[] = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }

            }
            // with the age check on, directories that still have entries are left in place
            if (ageCheckEnabled && file.listFiles().length != 0) {
                return;
            }
            boolean deleted = file.delete();
            if (deleted) {
                notifyDeleted(path);
            } else {
                throw new IOException(strings[8] + path);
            }
        }
    }

    /**
     * Moves a single entry by wrapping it in a one-element array for moveAll.
     */
    public void moveFile(File source, File target) throws IOException {
        moveAll(new File[]{
            source
        }, target);
    }

    /**
     * Moves by copying every entry with copyAllInto and only then deleting all sources with
     * deleteAll. A copy failure leaves every source in place, and a deletion failure leaves the
     * copies while some sources remain. With the age check on, recently modified sources survive
     * the delete step. A null array throws.
     */
    public void moveAll(File files[], File target) throws IOException {
        if (files == null) {
            throw new IOException(strings[12]);
        } else {
            copyAllInto(files, target);
            deleteAll(files);
            return;
        }
    }

    /**
     * Drains the Enumeration into a Vector and then into a File array, so every element must be a
     * File before moveAll runs.
     */
    public void moveAll(java.util.Enumeration files, File target) throws IOException {
        Vector v = new Vector();
        for (; files.hasMoreElements(); v.add(files.nextElement())) {
            ;
        }
        File arr[] = new File[v.size()];
        for (int i = 0; i < v.size(); i++) {
            arr[i] = (File) v.get(i);
        }

        moveAll(arr, target);
    }

    /**
     * Removes only the first occurrence; a listener that is not registered is ignored.
     */
    public synchronized void removeListener(FileListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Stores the day limit that deleteFile uses when the age check is on; it applies to later
     * deletions.
     */
    public synchronized void setMaxAgeDays(int days) {
        maxAgeDays = days;
    }

    public synchronized void setAgeCheckEnabled(boolean value) {
        ageCheckEnabled = value;
    }

    /**
     * Builds one NamePairEvent from both absolute paths and sends it to each listener in a
     * snapshot taken under the lock, so listeners may add or remove themselves during the callback
     * without affecting this round. A listener that throws stops delivery to the rest.
     */
    protected void notifyCopied(File source, File target) {
        NamePairEvent event = new NamePairEvent(this, source.getAbsolutePath(), target.getAbsolutePath());
        Vector v = new Vector();
        java.util.Vector snapshot = null;
        synchronized (this) {
            snapshot = (java.util.Vector) listeners.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            FileListener listener = (FileListener) snapshot.elementAt(i);
            listener.fileCopied(event);
        }
        // counter counts copy notifications only while ArgChecks.enabled is set.
        if (ArgChecks.enabled) {
            counter++;
        }

    }

    /**
     * Same snapshot delivery as notifyCopied, with a StringEvent carrying the deleted path to
     * fileDeleted.
     */
    protected void notifyDeleted(String path) {
        StringEvent event = new StringEvent(this, path);
        Vector v = new Vector();
        java.util.Vector snapshot = null;
        synchronized (this) {
            snapshot = (java.util.Vector) listeners.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            FileListener listener = (FileListener) snapshot.elementAt(i);
            listener.fileDeleted(event);
        }

    }

    /**
     * Same snapshot delivery, with a StringPairEvent holding the from and to paths passed to
     * fileMoved.
     */
    protected void notifyMoved(String from, String to) {
        StringPairEvent event = new StringPairEvent(this, from, to);
        Vector v = new Vector();
        java.util.Vector snapshot = null;
        synchronized (this) {
            snapshot = (java.util.Vector) listeners.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            FileListener listener = (FileListener) snapshot.elementAt(i);
            listener.fileMoved(event);
        }

    }

    private java.io.BufferedInputStream openInputStream(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    private java.io.BufferedOutputStream openOutputStream(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    /**
     * Tokenizes str with its delimiter set returned as tokens, copies non-empty tokens unchanged
     * and writes strings[2] in place of an empty one; a string that yields no tokens comes back
     * unchanged.
     */
    private static String replaceEmptyTokensFirst(String str) {
        java.util.StringTokenizer tokenizer = new StringTokenizer(str, "", true);
        if (!tokenizer.hasMoreElements()) {
            return str;
        }
        StringBuffer buf = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String current = tokenizer.nextToken();
            if (!current.equals("")) {
                buf.append(current);
                continue;
            }
            buf.append(strings[2]);
        }
        return buf.toString();
    }

    /**
     * Same pass as replaceEmptyTokensFirst, but it substitutes strings[0].
     */
    private static String replaceEmptyTokensSecond(String str) {
        java.util.StringTokenizer tokenizer = new StringTokenizer(str, "", true);
        if (!tokenizer.hasMoreElements()) {
            return str;
        }
        StringBuffer buf = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String current = tokenizer.nextToken();
            if (!current.equals("")) {
                buf.append(current);
                continue;
            }
            buf.append(strings[0]);
        }
        return buf.toString();
    }

    /**
     * Runs the strings[0] pass first and the strings[2] pass on its result, preparing a
     * deleteMatching spec for the pattern compiler.
     */
    private static String normalizePath(String original) {
        return replaceEmptyTokensFirst(replaceEmptyTokensSecond(original));
    }
    /**
     * Public static tally shared by all instances and raised in notifyCopied.
     */
    public static int counter = 0;

    private void copyTreeInto(File source, File target) throws IOException {
        copyDirectory(source, target, true);
    }

    /**
     * Gives target the same modification time as source; used after directory creation and after
     * file copies.
     */
    private void copyLastModified(File source, File target) throws IOException {
        target.setLastModified(source.lastModified());
    }

    /**
     * Copies to target/source.getName(), overwriting any file of that name.
     */
    private void copyFileIntoDir(File source, File target) throws IOException {
        copyFileContents(source, new File(target, source.getName()));
    }

    /**
     * Overwrites target with source's bytes, then copies the modification time and notifies
     * listeners. An existing read-only target is rejected before any stream is opened.
     */
    private void copyFileContents(File source, File target) throws IOException {

        if (target.exists() && !target.canWrite()) {
            throw new IOException(strings[7] + target.getAbsolutePath());
        }

        java.io.BufferedInputStream inStream = openInputStream(source);
        // FileOutputStream creates the target or truncates an existing one, so its earlier bytes
        // are replaced rather than appended to.
        java.io.BufferedOutputStream outStream = openOutputStream(target);

        // Byte-at-a-time loop; the two buffered streams keep it from becoming one system call per
        // byte.
        for (int b = -1; (b = inStream.read()) != -1; outStream.write(b)) {
            ;
        }

        // Streams are closed before the modification time is set, so no later write can change it
        // again.
        outStream.flush();
        outStream.close();
        inStream.close();
        copyLastModified(source, target);
        notifyCopied(source, target);
    }

    private boolean isExistingDirectory(File dir) {
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Moves a calendar for now back by days in Calendar field 6 (DAY_OF_YEAR) and calls the file
     * older when that cutoff is not before its modification time. Example: with days 7, a file
     * modified ten days ago lies three days before the cutoff, so the result is true; a file
     * modified yesterday gives false.
     */
    private boolean isOlderThan(File file, int days) {
        long fileDate = file.lastModified();
        java.util.Calendar fileCal = java.util.Calendar.getInstance();
        fileCal.setTime(new Date(fileDate));
        java.util.Calendar nowCal = java.util.Calendar.getInstance();
        nowCal.add(6, -days);
        boolean isOlder = nowCal.before(fileCal);
        isOlder = !isOlder;
        return isOlder;
    }
    /**
     * Thirteen message strings, indexes 0 to 12, filled once by the static block: 0 and 2 feed
     * normalizePath, 11 is the RandomAccessFile mode, and the rest prefix IOException messages.
     */
    private static final String strings[];

    static {
        // Each entry is produced by XOR-ing every character of its literal with a five-character
        // key chosen by position (i % 5), then interned.
        String as[] = new String[13];
        char ac[] = "".toCharArray();
        int i;
        for (i = 0; i < ac.length; i++) {
            char c = ac[i];
            char c1;
            switch (i % 5) {
                case 0:
                    c1 = '>';
                    break;

                case 1:
                    c1 = '~';
                    break;

                case 2:
                    c1 = 'c';
                    break;

                case 3:
                    c1 = '1';
                    break;

                default:
                    c1 = 'f';
                    break;
            }
            ac[i] = (char) (c1 ^ c);
        }
        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c2 = ac[i];
            char c3;
            switch (i % 5) {
                case 0:
                    c3 = '>';
                    break;

                case 1:
                    c3 = '~';
                    break;

                case 2:
                    c3 = 'c';
                    break;

                case 3:
                    c3 = '1';
                    break;

                default:
                    c3 = 'f';
                    break;
            }
            ac[i] = (char) (c3 ^ c2);
        }
        as[1] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c4 = ac[i];
            char c5;
            switch (i % 5) {
                case 0:
                    c5 = '>';
                    break;

                case 1:
                    c5 = '~';
                    break;

                case 2:
                    c5 = 'c';
                    break;

                case 3:
                    c5 = '1';
                    break;

                default:
                    c5 = 'f';
                    break;
            }
            ac[i] = (char) (c5 ^ c4);
        }
        as[2] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c6 = ac[i];
            char c7;
            switch (i % 5) {
                case 0:
                    c7 = '>';
                    break;

                case 1:
                    c7 = '~';
                    break;

                case 2:
                    c7 = 'c';
                    break;

                case 3:
                    c7 = '1';
                    break;

                default:
                    c7 = 'f';
                    break;
            }
            ac[i] = (char) (c7 ^ c6);
        }
        as[3] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c8 = ac[i];
            char c9;
            switch (i % 5) {
                case 0:
                    c9 = '>';
                    break;

                case 1:
                    c9 = '~';
                    break;

                case 2:
                    c9 = 'c';
                    break;

                case 3:
                    c9 = '1';
                    break;

                default:
                    c9 = 'f';
                    break;
            }
            ac[i] = (char) (c9 ^ c8);
        }
        as[4] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c10 = ac[i];
            char c11;
            switch (i % 5) {
                case 0:
                    c11 = '>';
                    break;

                case 1:
                    c11 = '~';
                    break;

                case 2:
                    c11 = 'c';
                    break;

                case 3:
                    c11 = '1';
                    break;

                default:
                    c11 = 'f';
                    break;
            }
            ac[i] = (char) (c11 ^ c10);
        }
        as[5] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c12 = ac[i];
            char c13;
            switch (i % 5) {
                case 0:
                    c13 = '>';
                    break;

                case 1:
                    c13 = '~';
                    break;

                case 2:
                    c13 = 'c';
                    break;

                case 3:
                    c13 = '1';
                    break;

                default:
                    c13 = 'f';
                    break;
            }
            ac[i] = (char) (c13 ^ c12);
        }
        as[6] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c14 = ac[i];
            char c15;
            switch (i % 5) {
                case 0:
                    c15 = '>';
                    break;

                case 1:
                    c15 = '~';
                    break;

                case 2:
                    c15 = 'c';
                    break;

                case 3:
                    c15 = '1';
                    break;

                default:
                    c15 = 'f';
                    break;
            }
            ac[i] = (char) (c15 ^ c14);
        }
        as[7] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c16 = ac[i];
            char c17;
            switch (i % 5) {
                case 0:
                    c17 = '>';
                    break;

                case 1:
                    c17 = '~';
                    break;

                case 2:
                    c17 = 'c';
                    break;

                case 3:
                    c17 = '1';
                    break;

                default:
                    c17 = 'f';
                    break;
            }
            ac[i] = (char) (c17 ^ c16);
        }
        as[8] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c18 = ac[i];
            char c19;
            switch (i % 5) {
                case 0:
                    c19 = '>';
                    break;

                case 1:
                    c19 = '~';
                    break;

                case 2:
                    c19 = 'c';
                    break;

                case 3:
                    c19 = '1';
                    break;

                default:
                    c19 = 'f';
                    break;
            }
            ac[i] = (char) (c19 ^ c18);
        }
        as[9] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c20 = ac[i];
            char c21;
            switch (i % 5) {
                case 0:
                    c21 = '>';
                    break;

                case 1:
                    c21 = '~';
                    break;

                case 2:
                    c21 = 'c';
                    break;

                case 3:
                    c21 = '1';
                    break;

                default:
                    c21 = 'f';
                    break;
            }
            ac[i] = (char) (c21 ^ c20);
        }
        as[10] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c22 = ac[i];
            char c23;
            switch (i % 5) {
                case 0:
                    c23 = '>';
                    break;

                case 1:
                    c23 = '~';
                    break;

                case 2:
                    c23 = 'c';
                    break;

                case 3:
                    c23 = '1';
                    break;

                default:
                    c23 = 'f';
                    break;
            }
            ac[i] = (char) (c23 ^ c22);
        }
        as[11] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (i = 0; i < ac.length; i++) {
            char c24 = ac[i];
            char c25;
            switch (i % 5) {
                case 0:
                    c25 = '>';
                    break;

                case 1:
                    c25 = '~';
                    break;

                case 2:
                    c25 = 'c';
                    break;

                case 3:
                    c25 = '1';
                    break;

                default:
                    c25 = 'f';
                    break;
            }
            ac[i] = (char) (c25 ^ c24);
        }
        as[12] = (new String(ac)).intern();
        // The field is assigned only after all thirteen slots are set.
        strings = as;
    }
}
