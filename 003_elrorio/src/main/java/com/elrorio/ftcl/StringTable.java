/*
 * Builds a shared table of 49 interned strings when the interface is initialized, and exposes it
 * as the constant array field strings beside named index constants and four small integer
 * constants. buildStrings handles each slot the same way: it copies a string literal into a fresh
 * char array, XORs every character in place with a key picked by the character's position modulo
 * 5, turns the array back into an interned String and stores it at the next slot. Slots are filled
 * in ascending order from 0 to 48. Callers read entries as strings[stringIndexN], and every reader
 * of the field shares one array object.
 */
package com.elrorio.ftcl;

/**
 * Holds index constants and a table of 49 strings, each decoded once by an XOR over the key sequence 68, 20, 40, 24, 12.
 */
public interface StringTable {

    /* ----- [ Fields ] ---------------------------------------------------------------- */

    int stringIndex0 = 0;
    /**
     * Named positions into strings, each equal to its own suffix. In the shown fields only slots
     * 0, 9, 10, 11 and 42 through 48 have a name, so any other slot must be read with a literal
     * index. Interface fields are implicitly public static final and these are compile-time
     * constants, so their values are copied into the code that uses them; a changed value only
     * takes effect once those users are recompiled.
     */
    int stringIndex9 = 9;
    int stringIndex10 = 10;
    int stringIndex11 = 11;
    int stringIndex42 = 42;
    int stringIndex43 = 43;
    int stringIndex44 = 44;
    int stringIndex45 = 45;
    int stringIndex46 = 46;
    int stringIndex47 = 47;
    int stringIndex48 = 48;

    /**
     * Public compile-time int constants from 0 to 3. Like the index constants they are inlined
     * into callers, and reading them does not trigger initialization of the interface or the
     * running of buildStrings.
     */
    int zero = 0;
    int one = 1;
    int two = 2;
    int three = 3;

    /**
     * Runs buildStrings once, during initialization of the interface, which the first read of this
     * field causes. The reference is final, but the array's elements can still be overwritten by
     * any code that reads the field, and every other reader would then see the change. If
     * buildStrings throws, initialization fails with ExceptionInInitializerError, and later uses
     * of the interface in the same class loader fail with NoClassDefFoundError.
     */
    String[] strings = buildStrings();

    /* ----- [ Static / Local Methods ] ---------------------------------------------------------------- */

    static String[] buildStrings() {
        // The size 49 matches the highest slot written, result[48]. A new block needs a larger
        // array, or its store throws ArrayIndexOutOfBoundsException during initialization. The
        // method is implicitly public, being a non-private interface member, so a direct call
        // returns a new array distinct from strings whose entries are still the same interned
        // objects. Every block adds bytecode to this one method, and Java caps a method at 64 KB
        // of bytecode, so the table cannot grow without limit in this form.
        String[] result = new String[49];
        // decode in place
        char[] data1 = "".toCharArray();
        // buffer1 is a second reference to the same array, not a copy, so the XOR writes below
        // land in data1 as well. toCharArray returns a new array on each call, so the literal
        // itself is never changed and this method gives the same result each time it runs.
        char[] buffer1 = data1;
        {
            // The length is read once before the loop. The loop never resizes the array, so the
            // bound stays correct for every pass.
            int length1 = data1.length;
            // Visits indices 0 to length minus 1 in order. For an array of length 0 the body does
            // not run and the buffer is turned into a String unchanged.
            for (int i = 0; length1 > i; i++) {
                // Yet another alias of the same buffer. The read and the write below go through
                // this local, so they touch the one array that new String later copies.
                char[] chars1 = buffer1;
                int charIndex1 = i;
                char c = chars1[charIndex1];
                // The key depends only on i % 5: remainders 0, 1, 2, 3 and 4 pick 68, 20, 40, 24
                // and 12. For example, index 7 gives 7 % 5 = 2, so key 40, and index 5 wraps back
                // to 68. The ternary tests run in order and the first match wins. Because i is
                // never negative, the remainder is always 0 to 4, so the final 12 serves remainder
                // 4 only.
                chars1[charIndex1] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        // new String copies the transformed chars, so later edits to buffer1 would not reach the
        // stored value. intern returns the canonical pooled instance, so an entry is the same
        // object as any string literal with equal content, and == between them holds.
        String decoded1 = new String(buffer1).intern();
        // Slot 0 is the one read through stringIndex0. It is written first, before any other slot.
        result[0] = (decoded1); // 0
        // decode in place
        char[] data2 = "".toCharArray();
        // Each block declares its own dataN and bufferN because all of them share the method's
        // scope. The inner braces scope only the length and loop variables.
        char[] buffer2 = data2;
        {
            int length2 = data2.length;
            // i restarts at 0 for every slot, so the key phase starts again at 68 for each string.
            // A character's key depends on where it sits in its own string, never on where the
            // string sits in the table.
            for (int i = 0; length2 > i; i++) {
                char[] chars2 = buffer2;
                int charIndex2 = i;
                char c = chars2[charIndex2];
                // Worked key choice: at index 6, 6 % 5 = 1, so the character is XORed with 20. At
                // index 11, 11 % 5 = 1 again, so it also uses 20.
                chars2[charIndex2] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        // Interning runs separately for each slot. Two slots whose transformed contents are equal
        // end up holding the same String object.
        String decoded2 = new String(buffer2).intern();
        // Slot 1 has no named index constant among the shown fields. Readers reach it by the
        // literal 1.
        result[1] = (decoded2); // 1
        // decode in place
        char[] data3 = "".toCharArray();
        char[] buffer3 = data3;
        {
            int length3 = data3.length;
            for (int i = 0; length3 > i; i++) {
                char[] chars3 = buffer3;
                int charIndex3 = i;
                char c = chars3[charIndex3];
                // XOR with the same key undoes itself. A char of value 100 at index 3 (key 24)
                // becomes 100 ^ 24 = 124, and 124 ^ 24 gives back 100. So running this loop a
                // second time over an already transformed buffer would restore its input.
                chars3[charIndex3] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded3 = new String(buffer3).intern();
        // Slot 2 is filled only after slots 0 and 1 are complete, following the fixed ascending
        // order of the blocks.
        result[2] = (decoded3); // 2
        // decode in place
        char[] data4 = "".toCharArray();
        char[] buffer4 = data4;
        {
            int length4 = data4.length;
            for (int i = 0; length4 > i; i++) {
                char[] chars4 = buffer4;
                int charIndex4 = i;
                char c = chars4[charIndex4];
                // The XOR is computed as an int and cast back to char. Every key is below 128, so
                // only the low 7 bits of the char can change and the result stays a valid char
                // value; the cast never drops set bits here.
                chars4[charIndex4] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded4 = new String(buffer4).intern();
        result[3] = (decoded4); // 3
        // decode in place
        char[] data5 = "".toCharArray();
        char[] buffer5 = data5;
        {
            int length5 = data5.length;
            for (int i = 0; length5 > i; i++) {
                char[] chars5 = buffer5;
                int charIndex5 = i;
                char c = chars5[charIndex5];
                // Worked key choice: index 14 gives 14 % 5 = 4, so none of the four tests match
                // and the last branch applies key 12.
                chars5[charIndex5] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        // The buffer for this slot is used only once, so nothing reads it after the String is
        // built.
        String decoded5 = new String(buffer5).intern();
        result[4] = (decoded5); // 4
        // decode in place
        char[] data6 = "".toCharArray();
        char[] buffer6 = data6;
        {
            int length6 = data6.length;
            for (int i = 0; length6 > i; i++) {
                char[] chars6 = buffer6;
                int charIndex6 = i;
                char c = chars6[charIndex6];
                // The same five-way chain appears in every block. The key comes from nothing but
                // the loop index, so changing the key for all slots means changing every one of
                // the 49 copies.
                chars6[charIndex6] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded6 = new String(buffer6).intern();
        result[5] = (decoded6); // 5
        // decode in place
        char[] data7 = "".toCharArray();
        char[] buffer7 = data7;
        {
            int length7 = data7.length;
            for (int i = 0; length7 > i; i++) {
                char[] chars7 = buffer7;
                int charIndex7 = i;
                char c = chars7[charIndex7];
                // Worked key choice: index 10 gives 10 % 5 = 0, so the first test matches and key
                // 68 applies, the same as at index 0 and index 5.
                chars7[charIndex7] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded7 = new String(buffer7).intern();
        result[6] = (decoded7); // 6
        // decode in place
        char[] data8 = "".toCharArray();
        char[] buffer8 = data8;
        {
            int length8 = data8.length;
            for (int i = 0; length8 > i; i++) {
                char[] chars8 = buffer8;
                int charIndex8 = i;
                char c = chars8[charIndex8];
                // The write goes back into the very index it was read from, so each character is
                // transformed exactly once per pass and the array never needs a second buffer.
                chars8[charIndex8] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded8 = new String(buffer8).intern();
        result[7] = (decoded8); // 7
        // decode in place
        char[] data9 = "".toCharArray();
        char[] buffer9 = data9;
        {
            int length9 = data9.length;
            for (int i = 0; length9 > i; i++) {
                char[] chars9 = buffer9;
                int charIndex9 = i;
                char c = chars9[charIndex9];
                // Worked example: a char of value 65 at index 8 gets key 24 (8 % 5 = 3), giving 65
                // ^ 24 = 89.
                chars9[charIndex9] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded9 = new String(buffer9).intern();
        // Slot 8 is the last slot before the named stretch that starts at stringIndex9.
        result[8] = (decoded9); // 8
        // decode in place
        char[] data10 = "".toCharArray();
        char[] buffer10 = data10;
        {
            int length10 = data10.length;
            for (int i = 0; length10 > i; i++) {
                char[] chars10 = buffer10;
                int charIndex10 = i;
                char c = chars10[charIndex10];
                // An exception here, such as from a too small result array, would stop
                // buildStrings part way through. The field strings would then never be assigned,
                // and the interface would fail to initialize.
                chars10[charIndex10] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded10 = new String(buffer10).intern();
        // Slot 9 is the one read through stringIndex9.
        result[9] = (decoded10); // 9
        // decode in place
        char[] data11 = "".toCharArray();
        char[] buffer11 = data11;
        {
            int length11 = data11.length;
            for (int i = 0; length11 > i; i++) {
                char[] chars11 = buffer11;
                int charIndex11 = i;
                char c = chars11[charIndex11];
                // Worked key choice: index 2 gives remainder 2, so key 40. Index 12 gives
                // remainder 2 as well and uses the same key.
                chars11[charIndex11] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded11 = new String(buffer11).intern();
        // Slot 10 is the one read through stringIndex10.
        result[10] = (decoded11); // 10
        // decode in place
        char[] data12 = "".toCharArray();
        char[] buffer12 = data12;
        {
            int length12 = data12.length;
            for (int i = 0; length12 > i; i++) {
                char[] chars12 = buffer12;
                int charIndex12 = i;
                char c = chars12[charIndex12];
                // The key sequence has period 5, so any two indices that differ by a multiple of
                // 5, such as 3 and 18, always receive the same key, here 24.
                chars12[charIndex12] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded12 = new String(buffer12).intern();
        // Slot 11 is the one read through stringIndex11. Slots 12 through 41 that follow have no
        // named constant in the shown fields.
        result[11] = (decoded12); // 11
        // decode in place
        char[] data13 = "".toCharArray();
        char[] buffer13 = data13;
        {
            int length13 = data13.length;
            for (int i = 0; length13 > i; i++) {
                char[] chars13 = buffer13;
                int charIndex13 = i;
                char c = chars13[charIndex13];
                chars13[charIndex13] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded13 = new String(buffer13).intern();
        result[12] = (decoded13); // 12
        // decode in place
        char[] data14 = "".toCharArray();
        char[] buffer14 = data14;
        {
            int length14 = data14.length;
            for (int i = 0; length14 > i; i++) {
                char[] chars14 = buffer14;
                int charIndex14 = i;
                char c = chars14[charIndex14];
                // Worked example: a char of value 48 at index 4 uses key 12, and 48 ^ 12 = 60.
                chars14[charIndex14] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded14 = new String(buffer14).intern();
        result[13] = (decoded14); // 13
        // decode in place
        char[] data15 = "".toCharArray();
        char[] buffer15 = data15;
        {
            int length15 = data15.length;
            for (int i = 0; length15 > i; i++) {
                char[] chars15 = buffer15;
                int charIndex15 = i;
                char c = chars15[charIndex15];
                chars15[charIndex15] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded15 = new String(buffer15).intern();
        // As with every slot, the stored reference points to the pooled instance returned by
        // intern, not to the String object created on the line above.
        result[14] = (decoded15); // 14
        // decode in place
        char[] data16 = "".toCharArray();
        char[] buffer16 = data16;
        {
            int length16 = data16.length;
            for (int i = 0; length16 > i; i++) {
                char[] chars16 = buffer16;
                int charIndex16 = i;
                char c = chars16[charIndex16];
                chars16[charIndex16] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded16 = new String(buffer16).intern();
        result[15] = (decoded16); // 15
        // decode in place
        char[] data17 = "".toCharArray();
        char[] buffer17 = data17;
        {
            int length17 = data17.length;
            for (int i = 0; length17 > i; i++) {
                char[] chars17 = buffer17;
                int charIndex17 = i;
                char c = chars17[charIndex17];
                // Worked key choice: index 16 gives 16 % 5 = 1, so key 20.
                chars17[charIndex17] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded17 = new String(buffer17).intern();
        result[16] = (decoded17); // 16
        // decode in place
        char[] data18 = "".toCharArray();
        char[] buffer18 = data18;
        {
            int length18 = data18.length;
            for (int i = 0; length18 > i; i++) {
                char[] chars18 = buffer18;
                int charIndex18 = i;
                char c = chars18[charIndex18];
                chars18[charIndex18] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded18 = new String(buffer18).intern();
        // Assignment order does not matter to readers. strings is published only after
        // buildStrings returns, so no reader can see a partly filled array through the field.
        result[17] = (decoded18); // 17
        // decode in place
        char[] data19 = "".toCharArray();
        char[] buffer19 = data19;
        {
            int length19 = data19.length;
            for (int i = 0; length19 > i; i++) {
                char[] chars19 = buffer19;
                int charIndex19 = i;
                char c = chars19[charIndex19];
                chars19[charIndex19] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded19 = new String(buffer19).intern();
        result[18] = (decoded19); // 18
        // decode in place
        char[] data20 = "".toCharArray();
        char[] buffer20 = data20;
        {
            int length20 = data20.length;
            for (int i = 0; length20 > i; i++) {
                char[] chars20 = buffer20;
                int charIndex20 = i;
                char c = chars20[charIndex20];
                // Each slot's transform is independent of the others. No state carries over
                // between blocks except the result array being filled.
                chars20[charIndex20] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded20 = new String(buffer20).intern();
        result[19] = (decoded20); // 19
        // decode in place
        char[] data21 = "".toCharArray();
        char[] buffer21 = data21;
        {
            int length21 = data21.length;
            for (int i = 0; length21 > i; i++) {
                char[] chars21 = buffer21;
                int charIndex21 = i;
                char c = chars21[charIndex21];
                chars21[charIndex21] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded21 = new String(buffer21).intern();
        // Slot 20 is reached by literal index only, as no shown constant has this value.
        result[20] = (decoded21); // 20
        // decode in place
        char[] data22 = "".toCharArray();
        char[] buffer22 = data22;
        {
            int length22 = data22.length;
            for (int i = 0; length22 > i; i++) {
                char[] chars22 = buffer22;
                int charIndex22 = i;
                char c = chars22[charIndex22];
                chars22[charIndex22] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded22 = new String(buffer22).intern();
        result[21] = (decoded22); // 21
        // decode in place
        char[] data23 = "".toCharArray();
        char[] buffer23 = data23;
        {
            int length23 = data23.length;
            for (int i = 0; length23 > i; i++) {
                char[] chars23 = buffer23;
                int charIndex23 = i;
                char c = chars23[charIndex23];
                // Worked example: a char of value 0 at index 0 becomes 0 ^ 68 = 68, which shows
                // that the key itself appears wherever the input char is zero.
                chars23[charIndex23] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded23 = new String(buffer23).intern();
        result[22] = (decoded23); // 22
        // decode in place
        char[] data24 = "".toCharArray();
        char[] buffer24 = data24;
        {
            int length24 = data24.length;
            for (int i = 0; length24 > i; i++) {
                char[] chars24 = buffer24;
                int charIndex24 = i;
                char c = chars24[charIndex24];
                chars24[charIndex24] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded24 = new String(buffer24).intern();
        // Slot 23 sits in the unnamed middle of the table. Its position is fixed by the order of
        // the blocks, so moving a block changes which index readers must use.
        result[23] = (decoded24); // 23
        // decode in place
        char[] data25 = "".toCharArray();
        char[] buffer25 = data25;
        {
            int length25 = data25.length;
            for (int i = 0; length25 > i; i++) {
                char[] chars25 = buffer25;
                int charIndex25 = i;
                char c = chars25[charIndex25];
                chars25[charIndex25] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded25 = new String(buffer25).intern();
        result[24] = (decoded25); // 24
        // decode in place
        char[] data26 = "".toCharArray();
        char[] buffer26 = data26;
        {
            int length26 = data26.length;
            for (int i = 0; length26 > i; i++) {
                char[] chars26 = buffer26;
                int charIndex26 = i;
                char c = chars26[charIndex26];
                // Worked key choice: index 19 gives 19 % 5 = 4, so key 12, the same as at indices
                // 4, 9 and 14.
                chars26[charIndex26] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded26 = new String(buffer26).intern();
        result[25] = (decoded26); // 25
        // decode in place
        char[] data27 = "".toCharArray();
        char[] buffer27 = data27;
        {
            int length27 = data27.length;
            for (int i = 0; length27 > i; i++) {
                char[] chars27 = buffer27;
                int charIndex27 = i;
                char c = chars27[charIndex27];
                chars27[charIndex27] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded27 = new String(buffer27).intern();
        // Slot 26 is written here and never touched again for the rest of the method.
        result[26] = (decoded27); // 26
        // decode in place
        char[] data28 = "".toCharArray();
        char[] buffer28 = data28;
        {
            int length28 = data28.length;
            for (int i = 0; length28 > i; i++) {
                char[] chars28 = buffer28;
                int charIndex28 = i;
                char c = chars28[charIndex28];
                chars28[charIndex28] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded28 = new String(buffer28).intern();
        result[27] = (decoded28); // 27
        // decode in place
        char[] data29 = "".toCharArray();
        char[] buffer29 = data29;
        {
            int length29 = data29.length;
            for (int i = 0; length29 > i; i++) {
                char[] chars29 = buffer29;
                int charIndex29 = i;
                char c = chars29[charIndex29];
                // The cast to char is applied to the whole XOR result. The key chain is an int
                // expression, and without the cast the assignment to a char element would not
                // compile.
                chars29[charIndex29] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded29 = new String(buffer29).intern();
        result[28] = (decoded29); // 28
        // decode in place
        char[] data30 = "".toCharArray();
        char[] buffer30 = data30;
        {
            int length30 = data30.length;
            for (int i = 0; length30 > i; i++) {
                char[] chars30 = buffer30;
                int charIndex30 = i;
                char c = chars30[charIndex30];
                chars30[charIndex30] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded30 = new String(buffer30).intern();
        // Slot 29 is also reachable only by literal index.
        result[29] = (decoded30); // 29
        // decode in place
        char[] data31 = "".toCharArray();
        char[] buffer31 = data31;
        {
            int length31 = data31.length;
            for (int i = 0; length31 > i; i++) {
                char[] chars31 = buffer31;
                int charIndex31 = i;
                char c = chars31[charIndex31];
                chars31[charIndex31] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded31 = new String(buffer31).intern();
        result[30] = (decoded31); // 30
        // decode in place
        char[] data32 = "".toCharArray();
        char[] buffer32 = data32;
        {
            int length32 = data32.length;
            for (int i = 0; length32 > i; i++) {
                char[] chars32 = buffer32;
                int charIndex32 = i;
                char c = chars32[charIndex32];
                // Worked example: a char of value 127 at index 1 uses key 20, and 127 ^ 20 = 107.
                // XORing 107 with 20 gives back 127.
                chars32[charIndex32] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded32 = new String(buffer32).intern();
        result[31] = (decoded32); // 31
        // decode in place
        char[] data33 = "".toCharArray();
        char[] buffer33 = data33;
        {
            int length33 = data33.length;
            for (int i = 0; length33 > i; i++) {
                char[] chars33 = buffer33;
                int charIndex33 = i;
                char c = chars33[charIndex33];
                chars33[charIndex33] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded33 = new String(buffer33).intern();
        // The block pattern stays identical from here on. Only the literal, the local names and
        // the target slot differ.
        result[32] = (decoded33); // 32
        // decode in place
        char[] data34 = "".toCharArray();
        char[] buffer34 = data34;
        {
            int length34 = data34.length;
            for (int i = 0; length34 > i; i++) {
                char[] chars34 = buffer34;
                int charIndex34 = i;
                char c = chars34[charIndex34];
                chars34[charIndex34] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded34 = new String(buffer34).intern();
        result[33] = (decoded34); // 33
        // decode in place
        char[] data35 = "".toCharArray();
        char[] buffer35 = data35;
        {
            int length35 = data35.length;
            for (int i = 0; length35 > i; i++) {
                char[] chars35 = buffer35;
                int charIndex35 = i;
                char c = chars35[charIndex35];
                // Worked key choice: index 23 gives 23 % 5 = 3, so key 24.
                chars35[charIndex35] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded35 = new String(buffer35).intern();
        result[34] = (decoded35); // 34
        // decode in place
        char[] data36 = "".toCharArray();
        char[] buffer36 = data36;
        {
            int length36 = data36.length;
            for (int i = 0; length36 > i; i++) {
                char[] chars36 = buffer36;
                int charIndex36 = i;
                char c = chars36[charIndex36];
                chars36[charIndex36] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded36 = new String(buffer36).intern();
        // Slot 35 is filled after slot 34 and before slot 36, keeping the strictly ascending order
        // of writes.
        result[35] = (decoded36); // 35
        // decode in place
        char[] data37 = "".toCharArray();
        char[] buffer37 = data37;
        {
            int length37 = data37.length;
            for (int i = 0; length37 > i; i++) {
                char[] chars37 = buffer37;
                int charIndex37 = i;
                char c = chars37[charIndex37];
                chars37[charIndex37] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded37 = new String(buffer37).intern();
        result[36] = (decoded37); // 36
        // decode in place
        char[] data38 = "".toCharArray();
        char[] buffer38 = data38;
        {
            int length38 = data38.length;
            for (int i = 0; length38 > i; i++) {
                char[] chars38 = buffer38;
                int charIndex38 = i;
                char c = chars38[charIndex38];
                // Characters beyond the Latin range keep their high bits, because the keys only
                // flip bits 2 through 6. For example, 0x4E00 at index 0 becomes 0x4E44.
                chars38[charIndex38] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded38 = new String(buffer38).intern();
        result[37] = (decoded38); // 37
        // decode in place
        char[] data39 = "".toCharArray();
        char[] buffer39 = data39;
        {
            int length39 = data39.length;
            for (int i = 0; length39 > i; i++) {
                char[] chars39 = buffer39;
                int charIndex39 = i;
                char c = chars39[charIndex39];
                chars39[charIndex39] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded39 = new String(buffer39).intern();
        // Slot 38 is unnamed. Readers use strings[38] directly.
        result[38] = (decoded39); // 38
        // decode in place
        char[] data40 = "".toCharArray();
        char[] buffer40 = data40;
        {
            int length40 = data40.length;
            for (int i = 0; length40 > i; i++) {
                char[] chars40 = buffer40;
                int charIndex40 = i;
                char c = chars40[charIndex40];
                chars40[charIndex40] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded40 = new String(buffer40).intern();
        result[39] = (decoded40); // 39
        // decode in place
        char[] data41 = "".toCharArray();
        char[] buffer41 = data41;
        {
            int length41 = data41.length;
            for (int i = 0; length41 > i; i++) {
                char[] chars41 = buffer41;
                int charIndex41 = i;
                char c = chars41[charIndex41];
                // Worked key choice: index 27 gives 27 % 5 = 2, so key 40.
                chars41[charIndex41] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded41 = new String(buffer41).intern();
        result[40] = (decoded41); // 40
        // decode in place
        char[] data42 = "".toCharArray();
        char[] buffer42 = data42;
        {
            int length42 = data42.length;
            for (int i = 0; length42 > i; i++) {
                char[] chars42 = buffer42;
                int charIndex42 = i;
                char c = chars42[charIndex42];
                chars42[charIndex42] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded42 = new String(buffer42).intern();
        // Slot 41 is the last unnamed slot before the named run from stringIndex42 to
        // stringIndex48.
        result[41] = (decoded42); // 41
        // decode in place
        char[] data43 = "".toCharArray();
        char[] buffer43 = data43;
        {
            int length43 = data43.length;
            for (int i = 0; length43 > i; i++) {
                char[] chars43 = buffer43;
                int charIndex43 = i;
                char c = chars43[charIndex43];
                chars43[charIndex43] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded43 = new String(buffer43).intern();
        // Slot 42 is the one read through stringIndex42.
        result[42] = (decoded43); // 42
        // decode in place
        char[] data44 = "".toCharArray();
        char[] buffer44 = data44;
        {
            int length44 = data44.length;
            for (int i = 0; length44 > i; i++) {
                char[] chars44 = buffer44;
                int charIndex44 = i;
                char c = chars44[charIndex44];
                chars44[charIndex44] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded44 = new String(buffer44).intern();
        // Slot 43 is the one read through stringIndex43.
        result[43] = (decoded44); // 43
        // decode in place
        char[] data45 = "".toCharArray();
        char[] buffer45 = data45;
        {
            int length45 = data45.length;
            for (int i = 0; length45 > i; i++) {
                char[] chars45 = buffer45;
                int charIndex45 = i;
                char c = chars45[charIndex45];
                chars45[charIndex45] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded45 = new String(buffer45).intern();
        // Slot 44 is the one read through stringIndex44.
        result[44] = (decoded45); // 44
        // decode in place
        char[] data46 = "".toCharArray();
        char[] buffer46 = data46;
        {
            int length46 = data46.length;
            for (int i = 0; length46 > i; i++) {
                char[] chars46 = buffer46;
                int charIndex46 = i;
                char c = chars46[charIndex46];
                chars46[charIndex46] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded46 = new String(buffer46).intern();
        // Slot 45 is the one read through stringIndex45.
        result[45] = (decoded46); // 45
        // decode in place
        char[] data47 = "".toCharArray();
        char[] buffer47 = data47;
        {
            int length47 = data47.length;
            for (int i = 0; length47 > i; i++) {
                char[] chars47 = buffer47;
                int charIndex47 = i;
                char c = chars47[charIndex47];
                chars47[charIndex47] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded47 = new String(buffer47).intern();
        // Slot 46 is the one read through stringIndex46.
        result[46] = (decoded47); // 46
        // decode in place
        char[] data48 = "".toCharArray();
        char[] buffer48 = data48;
        {
            int length48 = data48.length;
            for (int i = 0; length48 > i; i++) {
                char[] chars48 = buffer48;
                int charIndex48 = i;
                char c = chars48[charIndex48];
                chars48[charIndex48] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded48 = new String(buffer48).intern();
        // Slot 47 is the one read through stringIndex47.
        result[47] = (decoded48); // 47
        // decode in place
        char[] data49 = "".toCharArray();
        char[] buffer49 = data49;
        {
            int length49 = data49.length;
            for (int i = 0; length49 > i; i++) {
                char[] chars49 = buffer49;
                int charIndex49 = i;
                char c = chars49[charIndex49];
                // Last loop of the method. Its key schedule is identical to all the earlier ones,
                // restarting at 68 for index 0.
                chars49[charIndex49] = (char) (c ^
                        (i % 5 == 0 ? 68 :
                         i % 5 == 1 ? 20 :
                         i % 5 == 2 ? 40 :
                         i % 5 == 3 ? 24 :
                                 12));
            }
        }
        String decoded49 = new String(buffer49).intern();
        // Slot 48 is the one read through stringIndex48, and it is the highest index result can
        // hold.
        result[48] = (decoded49); // 48
        // Each index from 0 to 48 has been assigned exactly once above, so no null entry remains
        // in the returned array. This same array becomes the value of the field strings.
        return result;
    }
}
