/*
 * Stores server data on disk. readData and writeData move one file's raw bytes, while
 * loadProperties and saveProperties map a directory of files that share a prefix and suffix to
 * TaggedProperties, taking the tag from the part of the name between them. Saving first deletes
 * every matching file and then writes one file per entry, so a successful save leaves exactly the
 * given entries on disk. Name, description and category are set at construction and only returned.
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

public class PropertiesFileStore implements ServerEnvironment {

    private final String name;
    private final String description;
    private final String category;
    private final String filePath;
    private final String directory;
    private final String filePrefix;
    private final Logger logger;
    /**
     * Three constants are decoded when the class loads. Index 0 is the file-name suffix used both
     * for filtering and for building names, index 1 is the message logged when a file cannot be
     * read, and index 2 is the logger name.
     */
    private final static String[] strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };


    /**
     * Every argument must pass Assert.isValidString before it is stored, and all fields are final,
     * so an instance's paths and prefix never change after construction.
     */
    public PropertiesFileStore(String name, String description, String category, String filePath, String directory, String filePrefix) {
        boolean breakEarly = breakLoops;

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
        logger = Logger.getLogger(strings[2]);

        if (Event.controlFlag) {
            breakLoops = !breakEarly;
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public byte[] readData() throws IOException {
        // The stream is opened before the try block, so a failure to open leaves nothing to close.
        // Once the stream is open, it is closed even if copying fails. The whole file is buffered
        // in memory.
        FileInputStream fileStream = new FileInputStream(filePath);
        ByteArrayOutputStream storeProperties = new ByteArrayOutputStream();

        try {
            IOTools.copy(fileStream, storeProperties);
            return storeProperties.toByteArray();
        } finally {
            IOTools.close(fileStream);
        }
    }

    public void writeData(byte[] info) throws IOException {
        OutputStream outputStream = null;

        try {
            // FileOutputStream replaces any existing contents of the file instead of appending to
            // them.
            outputStream = new FileOutputStream(filePath);
            outputStream.write(info);
        } finally {
            IOTools.close(outputStream);
        }
    }

    public TaggedProperties[] loadProperties() {
        boolean breakEarly = breakLoops;

        List propertiesList = new ArrayList();
        // Files are selected by a PrefixSuffixFilter built from the prefix and suffix constant.
        // listFiles guarantees no order, so the order of the result follows the file system.
        File[] files = (new File(directory)).listFiles(new PrefixSuffixFilter(filePrefix, strings[0]));
        int i = 0;

        // breakLoops is read once on entry, and when it is true the loop stops after the first
        // file. Each file goes through addProperties, so a file that fails to load is logged and
        // skipped, and the result can be shorter than the file list.
        while (i < files.length) {
            addProperties(files[i], propertiesList);
            ++i;
            if (breakEarly) {
                break;
            }
        }

        return (TaggedProperties[]) ((TaggedProperties[]) propertiesList.toArray(new TaggedProperties[propertiesList.size()]));
    }

    public void saveProperties(TaggedProperties[] properties) throws IOException {
        boolean breakEarly = breakLoops;
        // Matching files are deleted before any new file is written, so entries absent from the
        // argument disappear from disk.
        this.deletePropertyFiles();
        int i = 0;

        while (i < properties.length) {
            this.storeProperties(properties[i]);
            ++i;
            if (breakEarly) {
                break;
            }
        }

    }

    private void storeProperties(TaggedProperties properties) throws IOException {
        String tag = this.fileNameFor(properties);
        // The name comes from fileNameFor, so on the next load tagFromFileName recovers the same
        // tag. Two entries with the same tag write the same file, and the later one wins.
        FileOutputStream outputStream = new FileOutputStream((new File(directory, tag)).getAbsolutePath());

        try {
            properties.store(outputStream, "");
        } finally {
            IOTools.close(outputStream);
        }

    }

    private void deletePropertyFiles() {
        boolean breakEarly = breakLoops;
        File[] files = (new File(directory)).listFiles(new PrefixSuffixFilter(filePrefix, strings[0]));
        int i = 0;

        while (i < files.length) {
            FileTools.delete(files[i], false);
            ++i;
            if (breakEarly) {
                break;
            }
        }

    }

    private void addProperties(File file, List out) {
        try {
            // Catching Throwable keeps one unreadable file from aborting the whole load; the
            // failure is logged at WARNING level with the exception attached.
            out.add(this.loadProperties(file));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[1], throwable);
        }

    }

    private TaggedProperties loadProperties(File file) throws IOException {
        String tag = this.tagFromFileName(file.getName());
        FileInputStream inStream = new FileInputStream(file);

        try {
            TaggedProperties properties = new TaggedProperties();
            properties.load(inStream);
            // The tag is set after loading, so it always comes from the file name and not from the
            // file's contents.
            properties.setTag(tag);
            return properties;
        } finally {
            IOTools.close(inStream);
        }
    }

    private String tagFromFileName(String fileName) {
        // The tag is the text after the prefix up to the first occurrence of the suffix constant;
        // with a four-character prefix, it starts at character 4. If the suffix is absent, indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        String tag = fileName.substring(filePrefix.length(), fileName.indexOf(strings[0]));
        return tag.startsWith("") ? tag.substring("".length()) : tag;
    }

    private String fileNameFor(TaggedProperties properties) {
        String tag = properties.getTag();
        StringBuffer buffer = new StringBuffer();
        buffer.append(filePrefix);
        // A null or empty tag adds nothing, so that entry is saved as the prefix followed directly
        // by the suffix constant.
        if (tag != null && tag.length() != 0) {
            buffer.append("").append(tag);
        }

        buffer.append(strings[0]);
        return buffer.toString();
    }

    /**
     * Shared by all instances; each loop method reads it once when the method starts.
     */
    public static boolean breakLoops = false;

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is altered, XORed with 0x7d; inputs of any other length pass
        // through as an unchanged copy.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7d);
        }
        return chars;
    }

    // Second step of decoding: XORs each character with a repeating five-value key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        int index = 0;

        while (length > index) {
            int key;
            // The key cycles through five values by index modulo 5; index 3 uses key 34, and so
            // does index 8, since 8 % 5 = 3.
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index += 1;
        }

        return new String(chars).intern();
    }
}
