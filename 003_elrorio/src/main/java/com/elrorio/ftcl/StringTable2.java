/*
 * Builds a fixed table of 33 strings once and exposes it through an interface. The array field is
 * filled by calling the static decoder during interface initialization, and the int constants name
 * the slots of that array. The decoder repeats one step per slot: it copies a char literal into a
 * fresh array, XORs every char with a mask chosen by its position modulo five, and stores the
 * interned result at the matching index. Callers read an entry as decodedStrings[keyIndexN]. The
 * constants are compile-time constants, so reading one alone does not start the decoding, while
 * the first read of the array field does.
 */
package com.elrorio.ftcl;

/**
 * Interface fields are implicitly public static final, so every keyIndex constant and the array
 * are shared by all callers and implementers, and the interface itself cannot be instantiated.
 */
public interface StringTable2 {

    // CHECKSTYLE:OFF
    int keyIndex0 = 0;
    /**
     * Each constant equals its own numeric suffix and names the slot written by the matching block
     * in decodeStrings, so keyIndex1 selects slot 1.
     */
    int keyIndex1 = 1;
    int keyIndex2 = 2;
    int keyIndex3 = 3;
    int keyIndex4 = 4;
    int keyIndex5 = 5;
    int keyIndex6 = 6;
    int keyIndex7 = 7;
    int keyIndex8 = 8;
    int keyIndex9 = 9;
    int keyIndex10 = 10;
    int keyIndex11 = 11;
    int keyIndex12 = 12;
    int keyIndex13 = 13;
    int keyIndex14 = 14;
    int keyIndex15 = 15;
    int keyIndex16 = 16;
    int keyIndex17 = 17;
    int keyIndex18 = 18;
    int keyIndex19 = 19;
    int keyIndex20 = 20;
    int keyIndex21 = 21;
    int keyIndex22 = 22;
    int keyIndex23 = 23;
    int keyIndex24 = 24;
    int keyIndex25 = 25;
    int keyIndex26 = 26;
    int keyIndex27 = 27;
    int keyIndex28 = 28;
    int keyIndex29 = 29;
    int keyIndex30 = 30;
    int keyIndex31 = 31;
    /**
     * This is the highest slot, and the array is sized 33 so that indices 0 through 32 are in
     * bounds. Adding a constant means growing that size as well, or its store throws
     * ArrayIndexOutOfBoundsException.
     */
    int keyIndex32 = 32;

    // CHECKSTYLE:ON

    String[] decodedStrings = decodeStrings();

    // Each entry is XOR-decoded with a repeating five-value key, then interned.
    @SuppressWarnings("PMD.NcssMethodCount")
    static String[] decodeStrings() {
        // The size 33 matches the number of keyIndex constants and decoding blocks; a slot that
        // had no block writing it would stay null.
        String[] decodedStrings = new String[33];
        // toCharArray returns a fresh array, so XOR-ing it in place below leaves the literal
        // itself unchanged.
        char[] cipherArr = "".toCharArray();
        // The length is read once into n; the array is only changed in place and never replaced
        // inside the loop, so that bound stays correct.
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            // The mask cycles with period five over positions: 0, 5 and 10 use 65; 1, 6 and 11 use
            // 31; 2 and 7 use 88; 3 and 8 use 23. For example, position 7 gives 7 % 5 = 2, so its
            // mask is 88.
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                // Only remainder 4 reaches the default, because ind starts at 0 and only grows, so
                // ind % 5 always falls in 0..4.
                default -> 11;
            };
            // The XOR is computed as an int and cast back to char. Every mask is below 128, so
            // only the low seven bits of a char can change and the higher bits pass through.
            // Worked example: char value 100 at position 2 gives 100 ^ 88 = 60, and XOR-ing 60
            // with 88 gives 100 again, so the same step both encodes and decodes.
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // new String copies the chars, and intern returns the pooled instance for that content.
        // Slots that decode to equal text therefore hold the same reference, which is also shared
        // with any equal string literal in the program.
        decodedStrings[keyIndex0] = new String(cipherArr).intern();
        // Each later block reassigns cipherArr to a new array from its own literal, so nothing
        // carries over between entries; the mask sequence restarts at position 0 for every entry.
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // Slot 1 is built by the same steps as slot 0. The blocks differ only in their literal and
        // in the keyIndex they store to, and keeping those two in step is what maps a constant to
        // its text.
        decodedStrings[keyIndex1] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex2] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // The blocks run in index order, but each writes a distinct slot, so their order does not
        // change the resulting array.
        decodedStrings[keyIndex3] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex4] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex5] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex6] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex7] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex8] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex9] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // The five case values must match the ones used when the literal was produced. Changing
        // the mask in one block but not the others would decode only that entry with a different
        // key and give different text.
        decodedStrings[keyIndex10] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex11] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex12] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex13] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex14] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex15] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        // The mask depends only on the position within the entry, so the same plain character is
        // stored differently at different positions. For example, value 100 becomes 37 at position
        // 0 (100 ^ 65) but 123 at position 1 (100 ^ 31).
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex16] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex17] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex18] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex19] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex20] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex21] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex22] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // If any store here threw, interface initialization would fail with
        // ExceptionInInitializerError, and later uses of the interface would get
        // NoClassDefFoundError. A bad index in one block therefore breaks access to every entry,
        // not just its own.
        decodedStrings[keyIndex23] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex24] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex25] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex26] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex27] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex28] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex29] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex30] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        decodedStrings[keyIndex31] = new String(cipherArr).intern();
        cipherArr = "".toCharArray();
        for (int ind = 0, n = cipherArr.length; ind < n; ind++) {
            int mask = switch (ind % 5) {
                case 0 -> 65;
                case 1 -> 31;
                case 2 -> 88;
                case 3 -> 23;
                default -> 11;
            };
            cipherArr[ind] = (char) (cipherArr[ind] ^ mask);
        }
        // This fills the last slot, so after this store every index from 0 to 32 holds a non-null
        // interned string.
        decodedStrings[keyIndex32] = new String(cipherArr).intern();

        // The returned array becomes the decodedStrings field. The method is static and takes no
        // input, so a second call would build a separate array holding the same interned elements.
        return decodedStrings;
    }
}
