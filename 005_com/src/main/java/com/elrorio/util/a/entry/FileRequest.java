/*
 * Holds a file request's path and directory flag, both fixed at construction, plus a mark flag.
 * The mark starts false, is set by mark (ExistingFileHandler calls it when an entry matches the
 * path) and is cleared by reset.
 */
package com.elrorio.util.a.entry;

import com.elrorio.util.ArgChecks;

public class FileRequest implements Request {
    private final String path;
    private final boolean directory;

    private boolean marked;

    public FileRequest(String path, boolean directory) {
        // The path goes through ArgChecks.checkNotNull before it is stored, since validators call
        // path.equals on it.
        ArgChecks.checkNotNull((Object) path);

        this.path = path;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public boolean getDirectory() {
        return directory;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    @Override
    public void reset() {
        marked = false;
    }

    public void mark() {
        marked = true;
    }


    @Override
    public String toString() {
        // Labels are used in the order 1, 2, 0: the path followed by a quote, then the directory
        // flag, then the mark flag, closed by a brace.
        return labels[1] + path + '\'' + labels[2] + directory + labels[0] + marked + '}';
    }

    private static final String[] labels;

    // Decodes the XOR-masked label strings.
    static {
        String[] descriptors = {"", "", ""};
        String[] stringBuilder = new String[3];
        for (int position = 0; position < descriptors.length; position++) {
            char[] descriptorChars = descriptors[position].toCharArray();

            for (int i = 0, l = descriptorChars.length; i < l; i++) {
                descriptorChars[i] ^= ",S)+="
                        .charAt(i % 5);
            }

            stringBuilder[position] = new String(descriptorChars).intern();
        }
        labels = stringBuilder;
    }
}
