package com.elrorio;

import com.elrorio.file.FileListener;
import com.elrorio.file.NamePairEvent;
import com.elrorio.file.StringEvent;
import com.elrorio.file.StringPairEvent;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Provides file operations (copying, moving, deleting files and directories).
 *
 */
public class FileOperations {

    /**
     * Vector of {@link FileListener} objects
     */
    private Vector listeners = new Vector();

    /**
     * If true, will only delete files older than a certain number of days,
     * and only empty folders.
     */
    private boolean ageFilterEnabled = false;

    /**
     * The number of days that you will allow -- if a file is older, it can be
     * deleted, but if it is younger, it can't be.
     */
    private int ageFilterDays = 0;

    public static int stopFlag = 0;

    private static final String[] messages = {
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars("")),
        decryptToString(stringToChars(""))
    };

    public byte[] readFileBytes(File srcFile) throws IOException {
        int flag = FileOperations.stopFlag;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = openInputStream(srcFile);
        for(int toto = -1;  (toto = bis.read()) !=  -1; ) {
            bos.write(toto);
                        if (flag != 0) {
                                break;
                        }
        }
        bis.close();
        return bos.toByteArray();
    }

    /**
     * Adds the listener.
     *
     * @param listener
     *            the listener
     */
    public synchronized void addListener(FileListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Appends one file to another.
     *
     * @param appender
     *            the appender
     * @param baseFile
     *            the base file
     * @throws IOException
     *             the iO exception
     */
    public void appendFileTo(File appender, File baseFile) throws IOException {
        int flag = FileOperations.stopFlag;

        if (appender == null) {
            return;
        }
        if (appender.isFile() && !baseFile.isDirectory()) {
            byte[] buffer = new byte[1024];
            BufferedInputStream in = openInputStream(appender);
            for(int toto = -1;  (toto = in.read(buffer)) !=  -1; ) {
                appendRange(buffer, 0, toto, baseFile);
                if (flag != 0){
                    break;
                }
            }
            in.close();
            if (flag == 0){
                return;
            }
        }
        if (appender.isDirectory()) {
            throw new IOException(messages[4]
                    + appender.getAbsolutePath());
        }
        if (baseFile.isDirectory()) {
            throw new IOException(messages[3]
                    + baseFile.getAbsolutePath());
        }
    }

    /**
     * Appends bytes to a file.
     *
     * @param bytes
     *            the bytes
     * @param baseFile
     *            the base file
     * @throws IOException
     *             the iO exception
     */
    public void appendBytes(byte[] bytes, File baseFile) throws IOException {
        appendRange(bytes, 0, bytes.length, baseFile);
    }

    /**
     * Appends a range of bytes to a file.
     *
     * @param bytes
     *            byte array containing data to be appended.
     * @param start
     *            where in the array to start appending.
     * @param length
     *            the number of bytes to append after "start"
     * @param baseFile
     *            the file to which the data is appended
     * @throws IOException
     *             the iO exception
     */
    public void appendRange(byte[] bytes, int start, int length, File baseFile)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(baseFile, messages[1]);
        f.seek(f.length());
        f.write(bytes, start, length);
        f.close();
    }

    /**
     * Appends files to a file.
     *
     * @param appenders
     *            the appenders
     * @param baseFile
     *            the base file
     * @throws IOException
     *             the iO exception
     */
    public void appendFiles(File[] appenders, File baseFile) throws IOException {
        int flag = FileOperations.stopFlag;

        for (int toto = 0; toto < appenders.length; toto++) {
            appendFileTo(appenders[toto], baseFile);
            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Appends files to a file.
     *
     * @param appenders
     *            the appenders
     * @param baseFile
     *            the base file
     * @throws IOException
     *             the iO exception
     */
    public void appendFiles(Enumeration appenders, File baseFile)
            throws IOException {
        int flag = FileOperations.stopFlag;

        while (appenders.hasMoreElements()) {
            appendFileTo((File) appenders.nextElement(), baseFile);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Deletes the contents of a directory, but not the directory itself.
     *
     * @param item
     *            the item
     * @throws IOException
     *             the iO exception
     */
    public void deleteContents(File item) throws IOException {
        int flag = FileOperations.stopFlag;

        if (item == null) {
            return;
        }
        if (!item.exists()) {
            return;
        }
        if (!item.isDirectory()) {
            return;
        }

        final String base = item.getAbsolutePath();
        String[] contents = item.list();

        for (int toto = 0; toto < contents.length; toto++) {
            String thisItem = contents[toto];
            File currentFile = new File(base + "" + thisItem);
            delete(currentFile);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Copies a file or all of the files in a given directory to another
     * location.
     *
     * @param source
     *            the file to be copied
     * @param destination
     *            the Destination location
     * @throws IOException
     *             the iO exception
     */
    public void copyPath(File source, File destination) throws IOException {
        int flag = FileOperations.stopFlag;

        if (source == null || !source.exists()) {
            throw new IOException(messages[10]
                    + source.getAbsolutePath() + messages[9]);
        }
        if (source.isFile() && !destination.isDirectory()) {
            copyFileContents(source, destination);
            if (flag == 0){
                return;
            }
        }
        if (source.isFile() && destination.isDirectory()) {
            copyFileIntoDirectory(source, destination);
            if (flag == 0){
                return;
            }
        }
        if (source.isDirectory() && destination.isDirectory()) {
            copyDirectory(source, destination);
            if (flag == 0){
                return;
            }
        }
        throw new IOException(messages[7]
                + source.getAbsolutePath() + messages[8]
                + destination.getAbsolutePath());
    }

    /**
     * Copies an array of paths to another location.
     *
     * @param source
     *            an array of paths to be copied
     * @param destination
     *            a Destination location
     * @throws IOException
     *             the iO exception
     */
    public void copyFiles(File[] source, File destination) throws IOException {
        int flag = FileOperations.stopFlag;

        if (source == null) {
            return;
        }
        for (int toto = 0; toto < source.length; toto++) {
            copyPath(source[toto], destination);
            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Copies all of the items in an enumeration to a particular destination.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    public void copyFiles(Enumeration source, File destination)
            throws IOException {
        int flag = FileOperations.stopFlag;

        while (source.hasMoreElements()) {
            File current = (File) source.nextElement();
            copyPath(current, destination);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Copies an entire directory tree.
     *
     * @param item
     *            the location to copy
     * @param destination
     *            the destination
     * @param newDirectoryRequired
     *            the new directory required
     * @throws IOException
     *             the iO exception
     */
    public void copyDirectoryTree(File item, File destination,
            boolean newDirectoryRequired) throws IOException {
        int flag = FileOperations.stopFlag;

        if (item == null) {
            return;
        }
        if (!item.exists()) {
            return;
        }
        if (!item.isDirectory()) {
            return;
        }

        File dirToUse;
        if (newDirectoryRequired) {
            dirToUse = new File(destination, item.getName());
        } else {
            dirToUse = destination;
        }
        if (!isExistingDirectory(dirToUse)) {
            dirToUse.mkdirs();
            copyTimestamp(item, dirToUse);
        }

        File[] contents = item.listFiles();
        if (contents != null) {
            for (int toto = 0; toto < contents.length; toto++) {
                File child = contents[toto];

                if (child.isFile() && dirToUse.isDirectory()) {
                    copyFileIntoDirectory(child, dirToUse);
                    if (flag == 0){
                        continue;
                    }
                }
                if (child.isDirectory() && dirToUse.isDirectory()) {
                    copyDirectoryTree(child, dirToUse, true);
                    if (flag == 0){
                        continue;
                    }
                }
                throw new IOException(messages[7]
                        + item.getAbsolutePath() + messages[8]
                        + destination.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes an array of paths. As always with deletion be very careful.
     *
     * @param target
     *            the target
     * @throws IOException
     *             the iO exception
     */
    public void deleteFiles(File[] target) throws IOException {
        int flag = FileOperations.stopFlag;

        for (int toto = 0; toto < target.length; toto++) {
            delete(target[toto]);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Deletes all files in the target directory matching the specified file
     * name pattern. Directories are not deleted.
     *
     * @param target
     *            the target
     * @param namePattern
     *            the name pattern
     * @throws IOException
     *             the iO exception
     */
    public void deleteMatching(File target, String namePattern)
            throws IOException, MalformedPatternException {
        int flag = FileOperations.stopFlag;

        boolean errorsEncountered = false;
        if (target == null) {
            target = new File("");
        }
        String pattern = toRegexPattern(namePattern);
        File[] files = target.listFiles();

        Perl5Compiler compiler = new Perl5Compiler();
        Perl5Matcher matcher = new Perl5Matcher();
        Pattern regex = compiler.compile(pattern,
                Perl5Compiler.CASE_INSENSITIVE_MASK);

        if (files != null) {
            for (int toto = 0; toto < files.length; toto++) {
                File thisFile = files[toto];
                if (thisFile.isFile()) {
                    if (matcher.matches(thisFile.getName(), regex)) {
                        try {
                            delete(thisFile);
                        } catch (IOException ioe) {
                            errorsEncountered = true;
                        }
                    }
                }
                if (flag != 0){
                    break;
                }
            }
            if (errorsEncountered) {
                throw new IOException(messages[6]
                        + target.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes the specified path.
     *
     * @param target
     *            the target
     * @throws IOException
     *             the iO exception
     */
    public void delete(File target) throws IOException {
        int flag = FileOperations.stopFlag;

        if (target == null) {
            return;
        }
        if (!target.exists()) {
            return;
        }

        String thisPath = target.getAbsolutePath();
        if (target.isFile()) {
            if (ageFilterEnabled) {
                if (!isWithinDays(target, ageFilterDays)) {
                    return;
                }
            }
            if (target.delete()) {
                fireFileDeleted(thisPath);
                if (flag == 0){
                    return;
                }
            }

            throw new IOException(messages[11] + thisPath);
        } else {
            File[] contents = target.listFiles();
            if (contents != null) {
                for (int toto = 0; toto < contents.length; toto++) {
                    delete(contents[toto]);
                    if (flag != 0){
                        break;
                    }
                }
            }
            if (ageFilterEnabled) {
                if (target.listFiles().length != 0) {
                    return;
                }
            }
            if (target.delete()) {
                fireFileDeleted(thisPath);
                if (flag == 0){
                    return;
                }
            }

            throw new IOException(messages[11] + thisPath);
        }
    }

    /**
     * Moves a file or directory to the destination directory. If the move fails
     * an IOException will be thrown. If the move succeeds the original
     * file/directory will be deleted.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    public void move(File source, File destination) throws IOException {
        File[] items = new File[1];
        items[0] = source;

        moveFiles(items, destination);

    }

    /** Convenience method to move an array of files to a particular location. */
    /**
     * Moves an array of files or directories to a particular location. If the
     * move succeeds the original file/directory will be deleted.
     *
     * @param source
     *            the source to move
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    public void moveFiles(File[] source, File destination) throws IOException {
        if (source == null) {
            throw new IOException(messages[0]);
        }
        copyFiles(source, destination);
        deleteFiles(source);
    }

    /** Convenience method for use with enumeration objects. */
    /**
     * Moves an enumeration of files or directories to a particular location. If
     * the move succeeds the original file/directory will be deleted.
     *
     * @param source
     *            an enumeration of makeshift paths
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    public void moveFiles(Enumeration source, File destination)
            throws IOException {
        int flag = FileOperations.stopFlag;

        Vector elements = new Vector();
        while (source.hasMoreElements()) {
            elements.add(source.nextElement());
            if (flag != 0){
                break;
            }
        }
        File[] paths = new File[elements.size()];
        for (int toto = 0; toto < elements.size(); toto++) {
            File current = (File) elements.get(toto);
            paths[toto] = current;

            if (flag != 0){
                break;
            }
        }
        moveFiles(paths, destination);
    }

    /**
     * Removes the listener.
     *
     * @param item
     *            the item
     */
    public synchronized void removeListener(FileListener item) {
        listeners.removeElement(item);
    }

    /**
     * Sets the age filter days.
     *
     * @param item
     *            the new age filter days
     */
    public synchronized void setAgeFilterDays(int item) {
        ageFilterDays = item;
    }

    /**
     * Sets the age filter enabled.
     *
     * @param item
     *            the new age filter enabled
     */
    public synchronized void setAgeFilterEnabled(boolean item) {
        ageFilterEnabled = item;
    }

    /**
     * Fire file copied.
     *
     * @param originalPath
     *            the original path
     * @param newPath
     *            the new path
     */
    protected void fireFileCopied(File originalPath, File newPath) {
        int flag = FileOperations.stopFlag;

        Vector fastClone = new Vector();
        NamePairEvent event = new NamePairEvent(this, originalPath
                .getAbsolutePath(), newPath.getAbsolutePath());
        synchronized (this) {
            fastClone = (Vector) listeners.clone();
        }
        for (int toto = 0; toto < fastClone.size(); toto++) {
            FileListener currentItem = (FileListener) fastClone
                    .elementAt(toto);
            currentItem.fileCopied(event);

            if (flag != 0){
                break;
            }
        }
        if (Event.flag) {
            flag++;
            FileOperations.stopFlag = flag;
        }
    }

    /**
     * Fire file deleted.
     *
     * @param deletedPath
     *            the deleted path
     */
    protected void fireFileDeleted(String deletedPath) {
        int flag = FileOperations.stopFlag;

        Vector fastClone = new Vector();
        StringEvent event = new StringEvent(this, deletedPath);
        synchronized (this) {
            fastClone = (Vector) listeners.clone();
        }
        for (int toto = 0; toto < fastClone.size(); toto++) {
            FileListener currentItem = (FileListener) fastClone
                    .elementAt(toto);
            currentItem.fileDeleted(event);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Fire file moved.
     *
     * @param oldPath
     *            the old path
     * @param newPath
     *            the new path
     */
    protected void fireFileMoved(String oldPath, String newPath) {
        int flag = FileOperations.stopFlag;

        Vector fastClone = new Vector();
        StringPairEvent event = new StringPairEvent(this, oldPath, newPath);
        synchronized (this) {
            fastClone = (Vector) listeners.clone();
        }
        for (int toto = 0; toto < fastClone.size(); toto++) {
            FileListener currentItem = (FileListener) fastClone
                    .elementAt(toto);
            currentItem.fileMoved(event);

            if (flag != 0){
                break;
            }
        }
    }

    /**
     * Open input stream.
     *
     * @param item
     *            the item
     * @return the buffered input stream
     * @throws IOException
     *             the iO exception
     */
    private BufferedInputStream openInputStream(File item) throws IOException {
        FileInputStream fis = new FileInputStream(item);
        BufferedInputStream bis = new BufferedInputStream(fis);
        return bis;
    }

    /**
     * Open output stream.
     *
     * @param item
     *            the item
     * @return the buffered output stream
     * @throws IOException
     *             the iO exception
     */
    private BufferedOutputStream openOutputStream(File item) throws IOException {
        FileOutputStream fos = new FileOutputStream(item);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        return bos;
    }

    /**
     * Escape dot tokens.
     *
     * @param item
     *            the item
     * @return the string
     */
    private static String escapeDotTokens(String item) {
        int flag = FileOperations.stopFlag;

        String escaped = item;
        StringTokenizer tokens = new StringTokenizer(item, "", true);
        if (tokens.hasMoreElements()) {
            StringBuffer word = new StringBuffer();
            while (tokens.hasMoreTokens()) {
                String toto = (String) tokens.nextToken();
                if (toto.equals("")) {
                    word.append(messages[5]);
                    if (flag != 0){
                        word.append(toto);
                    }
                } else {
                    word.append(toto);
                }
                if (flag != 0){
                    break;
                }
            }
            escaped = word.toString();
        }
        return escaped;
    }

    /**
     * Escape star tokens.
     *
     * @param item
     *            the item
     * @return the string
     */
    private static String escapeStarTokens(String item) {
        int flag = FileOperations.stopFlag;

        String escaped = item;
        StringTokenizer tokens = new StringTokenizer(item, "", true);
        if (tokens.hasMoreElements()) {
            StringBuffer word = new StringBuffer();
            while (tokens.hasMoreTokens()) {
                String toto = (String) tokens.nextToken();
                if (toto.equals("")) {
                    word.append(messages[12]);
                    if (flag != 0){
                        word.append(toto);
                    }
                } else {
                    word.append(toto);
                }
                if (flag != 0){
                    break;
                }
            }
            escaped = word.toString();
        }
        return escaped;
    }

    /**
     * To regex pattern.
     *
     * @param item
     *            the item
     * @return the string
     */
    private static String toRegexPattern(String item) {
        String escapedStars = escapeStarTokens(item);
        String escapedDots = escapeDotTokens(escapedStars);
        return escapedDots;
    }

    /**
     * Copy directory.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    private void copyDirectory(File source, File destination)
            throws IOException {
        copyDirectoryTree(source, destination, true);
    }

    /**
     * Copy timestamp.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    private void copyTimestamp(File source, File destination)
            throws IOException {

        long sourceTimestamp = source.lastModified();
        destination.setLastModified(sourceTimestamp);
    }

    /**
     * Copy file into directory.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    private void copyFileIntoDirectory(File source, File destination)
            throws IOException {
        File newPath = new File(destination, source.getName());
        copyFileContents(source, newPath);
    }

    /**
     * Copy file contents.
     *
     * @param source
     *            the source
     * @param destination
     *            the destination
     * @throws IOException
     *             the iO exception
     */
    private void copyFileContents(File source, File destination)
            throws IOException {
        int flag = FileOperations.stopFlag;

        if (destination.exists()) {
            if (!destination.canWrite()) {
                throw new IOException(messages[2]
                        + destination.getAbsolutePath());
            }
        }
        BufferedInputStream in = openInputStream(source);
        BufferedOutputStream out = openOutputStream(destination);
        for(int toto = -1;  (toto = in.read()) !=  -1; ) {
            out.write(toto);
                        if (flag != 0){
                                break;
                        }
        }
        out.flush();
        out.close();
        in.close();
        copyTimestamp(source, destination);
        fireFileCopied(source, destination);
    }

    /**
     * Checks if is existing directory.
     *
     * @param item
     *            the item
     * @return true, if is existing directory
     */
    private boolean isExistingDirectory(File item) {
        boolean isDirectory = false;
        if (item.exists()) {
            if (item.isDirectory()) {
                isDirectory = true;
            }
        }
        return isDirectory;
    }

    /**
     * Checks whether the file was last modified at least the given number of
     * days ago.
     *
     * @param item
     *            the item
     * @param days
     *            the days
     * @return true, if the file is at least that old
     */
    private boolean isWithinDays(File item, int days) {
        boolean withinDays = false;
        long modtime = item.lastModified();
        Calendar fileDateTime = Calendar.getInstance();
        fileDateTime.setTime(new Date(modtime));
        Calendar tooOld = Calendar.getInstance();
        tooOld.add(Calendar.DAY_OF_YEAR, -days);
        withinDays = !tooOld.before(fileDateTime);
        return withinDays;
    }
    private static char[] stringToChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 16;
        }

        return arr;
    }

    private static String decryptToString(char[] arr) {
        char[] encArr = new char[arr.length];

        for(int i = 0; i < encArr.length; ++i) {
            char c = arr[i];
            switch(i % 5) {
                case 0:
                    c ^= 36;
                    break;
                case 1:
                    c ^= 21;
                    break;
                case 2:
                    c ^= 40;
                    break;
                case 3:
                    c ^= 96;
                    break;
                default:
                    c ^= 16;
            }

            encArr[i] = c;
        }

        return (new String(encArr)).intern();
    }
}
