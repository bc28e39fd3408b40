package com.elrorio.inet;

import com.elrorio.inet.fs.FileEntry;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedEntry extends ResourceInfo {

    private static final String[] strings =
            new String[]{decode(toCharArray("")),
                    decode(toCharArray("")),
                    decode(toCharArray(""))};

    /**
     * Creates new instance by reading object data from the provided
     * input stream.
     * @param in input stream to read object data from
     * @throws IOException if error occurs while reading object data.
     */
    public static ResourceInfo readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String name = BytesCodec2.readString(in, strings[0]);
        EntryTarget info = (EntryTarget) EntryTarget.readFrom(in);
        return new NamedEntry(name, info);
    }

    /**
     * Creates new instance from the provided file entry.
     * @param entry file entry object to read metadata from
     * @return new instance
     */
    public static ResourceInfo readFromSource(FileEntry entry) {
        return new NamedEntry(entry.getPath(),
                (EntryTarget) EntryTarget.readFromSource(entry));
    }

    /**
     * Creates new instance with the provided information.
     * @param path path of source
     * @param info resource metadata
     */
    public NamedEntry(String path, EntryTarget info) {
        super(path, path, info);
    }

    /**
     * Writes encoded object data into the provided output stream.
     * @param out output stream to write object data to
     * @throws IOException if error occurs while writing data to stream
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        BytesCodec2.writeString(name, strings[0], out);
        info.writeTo(out);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]).append(name);
        buffer.append(strings[2]).append(info);
        return buffer.toString();
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 45;
        return chars;
    }

    private static String decode(char[] source) {
        for (int i = 0, length = source.length; i < length; i++) {
            source[i] = (char) (source[i] ^
                    ((i % 5 == 0) ? 111 :
                            ((i % 5 == 1) ? 114 :
                                    ((i % 5 == 2) ? 37 :
                                            ((i % 5 == 3) ? 118 : 45)))));
        }
        return new String(source).intern();
    }

}
