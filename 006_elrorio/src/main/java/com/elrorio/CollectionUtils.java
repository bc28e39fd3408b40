/*
 * Static helpers for comma-separated text, slash-separated paths and Vectors of RemoteFile2
 * entries. The Vector helpers either build a new Vector (excludeMatching, excludeFlagged) or edit
 * the caller's Vector in place (filterByName). Each per-element test is delegated to RemoteFile2's
 * matches, isEncoded or hasExtension. getFileName and getParentPath treat "/" as the only
 * separator, which is the form normalizeSeparators produces. The loops over split parts and Vector
 * elements read the shared stopLoops flag on entry and end after their first element when it is
 * true.
 */
package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class CollectionUtils {

    public static boolean stopLoops;
    /**
     * Two regex patterns, built once at class load by decryptToString; normalizeSeparators
     * replaces every match of each with "/".
     */
    private static final String[] separators = {decryptToString(stringToChars("")), decryptToString(stringToChars(""))};

    /**
     * String.split drops trailing empty parts, so "a, b ,," gives ["a", "b"], while ",a" keeps a
     * leading "".
     */
    public static String[] splitTrimmed(String str) {
        boolean z = stopLoops;
        String[] strArraySplit = str.split(",");
        String[] strArr = new String[strArraySplit.length];
        int i = 0;
        while (i < strArraySplit.length) {
            strArr[i] = strArraySplit[i].trim();
            i++;
            if (z) {
                break;
            }
        }
        return strArr;
    }

    public static synchronized String normalizeSeparators(String str) {
        // replaceAll reads each separator as a regular expression, not literal text, and the two
        // passes run in array order.
        return new String(str).replaceAll(separators[0], "/").replaceAll(separators[1], "/");
    }

    /**
     * Returns true at the first element for which remoteFile2.matches(element, i) holds, and false
     * for an empty vector.
     */
    private static boolean containsMatch(Vector vector, RemoteFile2 remoteFile2, int i) {
        boolean z = stopLoops;
        int i2 = 0;
        while (i2 < vector.size()) {
            if (remoteFile2.matches(vector.elementAt(i2), i)) {
                return true;
            }
            i2++;
            if (z) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns a new Vector of the vector2 entries that match no element of vector under mode i, in
     * vector2's order; neither input changes. Each entry is checked against all of vector, and any
     * non-RemoteFile2 element in vector2 raises ClassCastException.
     */
    public static Vector excludeMatching(Vector vector, Vector vector2, int i) {
        boolean z = stopLoops;
        Vector vector3 = new Vector();
        int i2 = 0;
        while (i2 < vector2.size()) {
            RemoteFile2 remoteFile2 = (RemoteFile2) vector2.elementAt(i2);
            if (!containsMatch(vector, remoteFile2, i)) {
                vector3.add(remoteFile2);
            }
            i2++;
            if (z) {
                break;
            }
        }
        return vector3;
    }

    /**
     * Sorts the caller's array in place with a ConfigurationListener comparator and returns that
     * same array.
     */
    public static Object[] sortArray(Object[] objArr) {
        Arrays.sort(objArr, new ConfigurationListener());
        return objArr;
    }

    /**
     * A null or blank id changes nothing. Entries with isEncoded() true are always kept. With
     * excludeId true, entries whose hasExtension(id) is true are dropped; with false, only those
     * entries are kept.
     */
    public static synchronized void filterByName(Vector files, boolean excludeId, String id) {
        boolean z = stopLoops;
        if (id == null || id.trim().length() == 0) {
            return;
        }
        // Walking from the end means that remove() only shifts entries this loop has already
        // visited.
        for (int d = files.size() - 1; d >= 0; d--) {
            RemoteFile2 item = (RemoteFile2) files.elementAt(d);
            if (!item.isEncoded()) {
                boolean reject = !excludeId;
                if (item.hasExtension(id)) {
                    reject = excludeId;
                }
                if (reject) {
                    files.remove(item);
                }
            }
            if (z) {
                return;
            }
        }
    }

    /**
     * Returns a new Vector of the entries whose isEncoded() is false, in their original order.
     */
    public static synchronized Vector excludeFlagged(Vector files) {
        boolean z = stopLoops;
        Vector vector = new Vector();
        int i = 0;
        while (i < files.size()) {
            RemoteFile2 file = (RemoteFile2) files.elementAt(i);
            if (!file.isEncoded()) {
                vector.add(file);
            }
            i++;
            if (z) {
                break;
            }
        }
        return vector;
    }

    public static synchronized String getFileName(String string) {
        // With no "/", lastIndexOf gives -1, so the whole string is returned; "a/b/c.txt" gives
        // "c.txt" and "dir/" gives "".
        return string.substring(string.lastIndexOf("/") + 1);
    }

    public static synchronized String getParentPath(String string) {
        // A slash only at index 0, as in "/x", counts as no parent and returns ""; "a/b/c" gives
        // "a/b".
        if (string.lastIndexOf("/") < 1) {
            return "";
        }
        return string.substring(0, string.lastIndexOf("/"));
    }

    /**
     * One-character input is XORed here with the key decryptToString uses at index 4, and then
     * again with that method's index-0 key; longer input is returned unchanged.
     */
    private static char[] stringToChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ ':');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5, overwriting the given array,
     * and interns the result so equal strings share one instance.
     */
    private static String decryptToString(char[] chars)
    {
        int i = 0;
        for (int n = chars.length; i < n; i++)
        {
            char c = chars[i];
            int f = 0;

            switch (i % 5)
            {
                case 0:
                    f = 'X';

                    break;
                case 1:
                    f = '\032';

                    break;
                case 2:
                    f = 'i';

                    break;
                case 3:
                    f = 'P';

                    break;
                default:
                    f = ':';
            }

            c = (char)(c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
