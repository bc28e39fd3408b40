/*
 * Keeps sets of tagged properties as files in one directory, and also reads or writes a single raw
 * file at filePath. loadAll lists the files whose names start with filePrefix and match the shared
 * suffix filter. It parses each one into a TaggedProperties whose tag comes from its file name,
 * and skips with a warning any file that fails to load. saveAll first deletes the matching files
 * and then writes one file per set passed in, so files for tags no longer supplied do not survive.
 * File-name suffix, logger name and warning message all come from the nameStrings table.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesFileStore implements PropertiesStore {

    private final String name;
    private final String description;
    private final String category;
    private final String filePath;
    private final String directory;
    private final String filePrefix;
    private final Logger logger;
    public static boolean loopGuard;
    /**
     * Decoded once when the class loads. Index 0 is the file-name suffix used when listing,
     * parsing and building names, index 1 is the logger name, and index 2 is the message logged
     * when a file cannot be loaded.
     */
    private static final String[] nameStrings = new String[]{decodeChars(encodeChars("")), decodeChars(encodeChars("")), decodeChars(encodeChars(""))};

    /**
     * Each argument must pass Assert.isValidString before it is stored, and the six values stay
     * fixed for the life of the store.
     */
    public PropertiesFileStore(String name, String description, String category, String filePath, String directory, String filePrefix) {
        boolean loop = loopGuard;
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(description);
        this.description = description;
        Assert.isValidString(category);
        this.category = category;
        Assert.isValidString(filePath);
        this.filePath = filePath;
        Assert.isValidString(directory);
        this.directory = directory;
        Assert.isValidString(filePrefix);
        this.filePrefix = filePrefix;
        this.logger = Logger.getLogger(nameStrings[1]);
        if (Event.controlFlag) {
            loopGuard = !loop;
        }

    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Reads the whole file into memory through a byte buffer. If the file cannot be opened,
     * FileInputStream throws before the try, so there is no stream to close; once opened, the
     * finally block closes it even if copying fails.
     */
    public byte[] readFile() throws IOException {
        FileInputStream inputStream = new FileInputStream(this.filePath);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] content;
        try {
            IOTools.copy(inputStream, byteArrayOutputStream);
            content = byteArrayOutputStream.toByteArray();
        } finally {
            IOTools.close(inputStream);
        }

        return content;
    }

    /**
     * FileOutputStream creates the file or truncates an existing one, so the bytes given replace
     * the old contents entirely. The stream is declared outside the try so the finally block can
     * reach it.
     */
    public void writeFile(byte[] data) throws IOException {
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(this.filePath);
            ((OutputStream) outputStream).write(data);
        } finally {
            IOTools.close(outputStream);
        }

    }

    /**
     * File.listFiles returns null when directory does not exist or is not a directory, and
     * files.length then throws NullPointerException.
     */
    public TaggedProperties[] loadAll() {
        boolean loop = loopGuard;
        List listBuffer = new ArrayList();
        File[] files = (new File(this.directory)).listFiles(new FileNameFilter(this.filePrefix, nameStrings[0]));
        int i = 0;

        while (i < files.length) {
            // loadInto swallows every failure, so one bad file does not stop the rest, and the
            // returned array can be shorter than files.
            this.loadInto(files[i], listBuffer);
            ++i;
            if (loop) {
                break;
            }
        }

        return (TaggedProperties[]) listBuffer.toArray(new TaggedProperties[listBuffer.size()]);
    }

    /**
     * Deleting before writing removes files for tags not in properties. If one store throws, the
     * IOException propagates and later sets are not written, leaving the directory only partly
     * rebuilt.
     */
    public void saveAll(TaggedProperties[] properties) throws IOException {
        boolean loop = loopGuard;
        this.deleteAll();

        int i = 0;
        while (i < properties.length) {
            this.storeProperties(properties[i]);
            ++i;

            if (loop) {
                break;
            }
        }

    }

    /**
     * Writes to directory plus buildFileName(properties) and overwrites any file of that name. Two
     * sets with the same tag therefore land in one file, and the later set wins.
     */
    private void storeProperties(TaggedProperties properties) throws IOException {
        String fileName = this.buildFileName(properties);
        FileOutputStream fileOutputStream = new FileOutputStream((new File(this.directory, fileName)).getAbsolutePath());

        try {
            properties.store(fileOutputStream, "");
        } finally {
            IOTools.close(fileOutputStream);
        }

    }

    private void deleteAll() {
        boolean loop = loopGuard;
        File[] files = (new File(this.directory)).listFiles(new FileNameFilter(this.filePrefix, nameStrings[0]));
        int i = 0;

        while (i < files.length) {
            // Uses the same prefix and suffix filter as loadAll, so only files this store would
            // read are removed.
            FileTools.delete(files[i], false);
            ++i;
            if (loop) {
                break;
            }
        }

    }

    private void loadInto(File file, List result) {
        try {
            result.add(this.loadProperties(file));
        } catch (Throwable error) {
            // Catching Throwable rather than only IOException means a malformed file or a runtime
            // error is logged at WARNING with its cause. The file is then simply left out of the
            // result.
            this.logger.log(Level.WARNING, nameStrings[2], error);
        }

    }

    private TaggedProperties loadProperties(File file) throws IOException {
        // The tag is extracted before the stream is opened, so a name that extractTag cannot parse
        // fails without opening anything.
        String tag = this.extractTag(file.getName());
        FileInputStream fileInputStream = new FileInputStream(file);

        TaggedProperties loaded;
        try {
            TaggedProperties properties = new TaggedProperties();
            properties.load(fileInputStream);
            properties.setTag(tag);
            loaded = properties;
        } finally {
            IOTools.close(fileInputStream);
        }

        return loaded;
    }

    private String extractTag(String fileName) {
        // Takes the characters after filePrefix up to the first occurrence of the suffix. For
        // example, with a prefix of length 4 and the suffix found at index 9, characters 4 to 8
        // become the tag. If the suffix text also occurs inside the tag, the tag is cut at that
        // earlier point.
        String tagWithSuffix = fileName.substring(this.filePrefix.length(), fileName.indexOf(nameStrings[0]));
        return tagWithSuffix.startsWith("") ? tagWithSuffix.substring("".length()) : tagWithSuffix;
    }

    private String buildFileName(TaggedProperties properties) {
        String tag = properties.getTag();
        StringBuffer fileName = new StringBuffer();
        fileName.append(this.filePrefix);
        // A null or empty tag adds nothing, so the name is just prefix plus suffix.
        if (tag != null && tag.length() != 0) {
            fileName.append("").append(tag);
        }

        fileName.append(nameStrings[0]);
        return fileName.toString();
    }

    /**
     * Only a one-character input is altered by the fixed XOR; other inputs are returned as their
     * plain char array, which decodeChars then rewrites in place.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'z';
        }

        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeChars(char[] cs) {
        int length = cs.length;

        for (int i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 122;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return (new String(cs)).intern();
    }
}
