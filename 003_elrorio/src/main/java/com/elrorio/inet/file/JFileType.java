/*
 * Maps file-type values, given either as numeric mode bits or as a listing letter, onto a fixed
 * set of shared JFileType instances. Each constant carries a numeric code, a one-character symbol
 * and a display name. Both getTypeFor overloads compare their input against the constants in a
 * fixed order and fall back to UNKNOWN. Because these lookups hand back the same static instances,
 * callers can compare their results with ==.
 */
package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;

public class JFileType {
    public static final JFileType FIFO            = new JFileType(0x1000, 'p', "");
    public static final JFileType CHAR_ORIENTED   = new JFileType(0x2000, 'c', "");
    public static final JFileType DIRECTORY       = new JFileType(0x4000, 'd', "");
    public static final JFileType BLOCK_ORIENTED  = new JFileType(0x6000, 'b', "");
    public static final JFileType REGULAR         = new JFileType(0x8000, '-', "");
    public static final JFileType SYMBOLIC        = new JFileType(0xa000, 'l', "");
    public static final JFileType SOCKET          = new JFileType(0xc000, 's', "");
    public static final JFileType UNKNOWN         = new JFileType(0x0000, ' ', "");

    /**
     * Keeps only bits 12 to 15, so getTypeFor(int) ignores any permission or other low bits in a
     * full mode value.
     */
    protected static final int TYPE_MASK = 0xf000;

    private final int code;
    private final char character;
    private final String displayName;

    /**
     * Masks the code before each comparison. For example, 0x41ed masks to 0x4000 and returns
     * DIRECTORY, and 0x81a4 masks to 0x8000 and returns REGULAR. A masked value that matches no
     * constant, such as 0xe000, falls through to UNKNOWN.
     */
    public static JFileType getTypeFor(int code) {
        if ((code & TYPE_MASK) == FIFO.getCode()) {
            return FIFO;
        }
        if ((code & TYPE_MASK) == CHAR_ORIENTED.getCode()) {
            return CHAR_ORIENTED;
        }
        if ((code & TYPE_MASK) == DIRECTORY.getCode()) {
            return DIRECTORY;
        }
        if ((code & TYPE_MASK) == BLOCK_ORIENTED.getCode()) {
            return BLOCK_ORIENTED;
        }
        if ((code & TYPE_MASK) == REGULAR.getCode()) {
            return REGULAR;
        }
        if ((code & TYPE_MASK) == SYMBOLIC.getCode()) {
            return SYMBOLIC;
        }
        if ((code & TYPE_MASK) == SOCKET.getCode()) {
            return SOCKET;
        }

        return UNKNOWN;
    }

    /**
     * Only the first character is examined, so "drwxr-xr-x" returns DIRECTORY and "-rw-r--r--"
     * returns REGULAR. Null or zero-length input is checked before charAt(0) runs. Any other first
     * character, including the space held by UNKNOWN, reaches the final return.
     */
    public static JFileType getTypeFor(String character) {
        ArgChecks.checkNotNull((Object) character);
        ArgChecks.checkGreaterThan(character.length(), 0L, "");

        if (character.charAt(0) == FIFO.getCharacter()) {
            return FIFO;
        }
        if (character.charAt(0) == CHAR_ORIENTED.getCharacter()) {
            return CHAR_ORIENTED;
        }
        if (character.charAt(0) == DIRECTORY.getCharacter()) {
            return DIRECTORY;
        }
        if (character.charAt(0) == BLOCK_ORIENTED.getCharacter()) {
            return BLOCK_ORIENTED;
        }
        if (character.charAt(0) == REGULAR.getCharacter()) {
            return REGULAR;
        }
        if (character.charAt(0) == SYMBOLIC.getCharacter()) {
            return SYMBOLIC;
        }
        if (character.charAt(0) == SOCKET.getCharacter()) {
            return SOCKET;
        }

        return UNKNOWN;
    }

    /**
     * Protected, so subclasses and this package can create further types, but neither getTypeFor
     * overload ever returns one.
     */
    protected JFileType(int code, char character, String displayName) {
        ArgChecks.checkNotNull((Object) displayName);

        this.code           = code;
        this.character      = character;
        this.displayName    = displayName;
    }

    public int getCode() {
        return code;
    }

    public char getCharacter() {
        return character;
    }

    public String toString() {
        return displayName;
    }

}
