/*
 * Holds seven fixed boolean choices for opening a file: read, write, append, create, truncate,
 * exclusive and text. toString interleaves these values with label text taken from the static
 * STRINGS table. The static initializer fills that table while the class is initialized, so it is
 * always ready before any toString call.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

public class FileOpenFlags {

    public final boolean read;
    public final boolean write;
    public final boolean append;
    public final boolean create;
    public final boolean truncate;
    public final boolean exclusively;
    public final boolean text;
    /**
     * toString reads indices 0 to 6, so every slot of the seven-entry table must be filled.
     */
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer:
        while (true) {
            // Chunks from the first source use key 102. Once the code switches to the second
            // source, `key` is reset to 7.
            int key = 102;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            // A stage of -1 marks the first source. A stage of 0 marks the second source, which
            // the code switches to after the first is used up.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 49;
                            break;
                        case 2:
                            mask = 105;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 31;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    // Each char is XORed with `key ^ mask`, and `mask` repeats every seven
                    // positions within the chunk. Because XOR undoes itself, this reverses an XOR
                    // made earlier with the same pair of values.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Each decoded chunk takes the next slot. Chunks from both sources together must
                // not exceed seven, or this store throws ArrayIndexOutOfBoundsException.
                decoded[count++] = new String(chars).intern();
                if (stage == 0) {
                    if ((offset += chunkLength) >= encodedLength) {
                        // The table is published only after the last chunk of the second source.
                        STRINGS = decoded;
                        break outer;
                    }
                    // The char at the new offset gives the length of the next chunk. The
                    // `offset++` before the next substring skips over that length char.
                    chunkLength = encoded.charAt(offset);
                } else {
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\t';
                    offset = -1;
                }
                key = 7;
                offset++;
                chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }

    /**
     * Each flag is stored as given, and no combination is rejected.
     */
    public FileOpenFlags(boolean read, boolean write, boolean append, boolean create, boolean truncate, boolean exclusively, boolean text) {
        this.read = read;
        this.write = write;
        this.append = append;
        this.create = create;
        this.truncate = truncate;
        this.exclusively = exclusively;
        this.text = text;
    }

    @Override
    public String toString() {
        // Inside this method, the local builder named `append` hides the field of the same name,
        // so the field must be written as `this.append`.
        StringBuilder append = new StringBuilder().append(STRINGS[0]).append(read).append(STRINGS[3]).append(write).append(STRINGS[6]).append(this.append).append(STRINGS[5]).append(create).append(STRINGS[4]).append(truncate).append(STRINGS[2]).append(exclusively).append(STRINGS[1]).append(text).append('}');
        return append.toString();
    }
}
