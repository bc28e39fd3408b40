/*
 * Byte and socket helpers for this package: a base64-style encoder and decoder driven by the
 * alphabet table, byte-array equality, a string splitter, a wildcard matcher, hex formatting of a
 * chunk pulled from a ChunkSource, and a socket connect with a time limit. The connect helper runs
 * a SocketConnectTask on its own thread and shares one-element socket and error arrays with it,
 * which it reads after a timed join. The static tables are filled once at class load through
 * xorChars and xorString. Most methods copy ArgChecks.guard into a local flag, and the comments
 * describe the path taken when that flag is zero.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.net.Socket;
import java.util.Vector;

class NetUtil {
    /**
     * Lookup table for the base64 codecs: position i holds the character for six-bit value i, and
     * base64Value searches it the other way.
     */
    private static final byte[] alphabet;
    /**
     * Four message fragments: connectWithTimeout uses 0 and 2 to build its timeout message and 1
     * to prefix the thread name, and digestToHex returns 3 when it fails.
     */
    private static final String[] strings;
    /**
     * Sixteen entries indexed by a nibble value from 0 to 15; digestToHex appends one entry per
     * nibble.
     */
    private static String[] hexDigits;

    static {
        // Each literal goes through xorChars and then xorString, so these tables hold the
        // transformed, interned strings rather than the literals themselves.
        strings = new String[]{xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};
        alphabet = xorString(xorChars("")).getBytes();
        hexDigits = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    }

    /**
     * Decodes length bytes of encoded text starting at offset, turning each group of four
     * characters into up to three bytes and stopping at the first group that has '=' (61) in its
     * third or fourth place. The input must be a whole number of four-byte groups, because every
     * group reads pos through pos + 3. Example: values 19, 22, 4 and '=' give 19<<2 | (22 &
     * 0x30)>>>4 = 77, then (22 & 15)<<4 | (4 & 0x3c)>>>2 = 97, and the '=' stops decoding with
     * count 2.
     */
    static byte[] base64Decode(byte[] data, int offset, int length) {
        int flag = ArgChecks.guard;
        // The output never exceeds the input length, so length bytes is enough room; the result is
        // trimmed to count at the end.
        byte[] buffer = new byte[length];
        int count = 0;
        int pos = offset;
        int size;
        while (true) {
            quad: {
                if (pos < offset + length) {
                    // First byte: all six bits of the first value and the top two bits of the
                    // second.
                    buffer[count] = (byte) (base64Value(data[pos]) << 2 | (base64Value(data[pos + 1]) & 0x30) >>> 4);
                    size = data[pos + 2];
                    if (flag != 0) {
                        break;
                    }
                    int pad = 61;
                    byte[] target;
                    int targetIndex;
                    third: {
                        if (flag == 0) {
                            // '=' in the third position ends the input
                            if (size == pad) {
                                // Only the first byte of this group is kept. Leaving through break
                                // quad sets size to count, which trims the result.
                                count++;
                                if (flag == 0) {
                                    break quad;
                                }
                            }
                            // Second byte: the low four bits of the second value and the top four
                            // bits of the third. It is written before the fourth character is
                            // checked, and the trim drops it if that character is '='.
                            buffer[count + 1] = (byte) ((base64Value(data[pos + 1]) & 0xf) << 4 | (base64Value(data[pos + 2]) & 0x3c) >>> 2);
                            target = data;
                            targetIndex = pos + 3;
                            if (flag != 0) {
                                break third;
                            }
                            size = target[targetIndex];
                            pad = 61;
                        }
                        // '=' in the fourth position ends the input
                        if (size == pad) {
                            // A '=' in the fourth place keeps two bytes from this group.
                            count += 2;
                            if (flag == 0) {
                                break quad;
                            }
                        }
                        target = buffer;
                        targetIndex = count + 2;
                    }
                    // Third byte: the low two bits of the third value and all six bits of the
                    // fourth.
                    target[targetIndex] = (byte) ((base64Value(data[pos + 2]) & 3) << 6 | base64Value(data[pos + 3]) & 0x3f);
                    count += 3;
                    pos += 4;
                    if (flag == 0) {
                        continue;
                    }
                }
            }
            // Reached when the input is used up or a pad ends it; size becomes the byte count for
            // the trimmed copy.
            size = count;
            break;
        }

        byte[] result = new byte[size];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

    /**
     * Maps an encoded character to its six-bit value by a linear search of alphabet. '=' gives 0,
     * and so does any byte that is not in the table, so bad input decodes without raising an
     * error.
     */
    private static byte base64Value(byte value) {
        int flag = ArgChecks.guard;
        byte start = value;
        if (flag == 0) {
            if (start == 61) {
                return 0;
            }
            start = 0;
        }
        int i = start;
        byte current;
        while (i < NetUtil.alphabet.length) {
            current = value;
            if (flag != 0) {
                return current;
            }

            if (flag != 0) {
                return current;
            }

            // The matching position in alphabet is the value.
            if (current == NetUtil.alphabet[i]) {
                return (byte) i;
            }

            i++;
            if (flag != 0) {
                break;
            }
        }

        return 0;
    }

    /**
     * Encodes length bytes from offset. Each full three-byte group becomes four characters, and a
     * tail of one or two bytes is padded with '=' (61). Example: 77, 97, 110 give indices 77>>>2 =
     * 19, (77 & 3)<<4 | 97>>>4 = 22, (97 & 15)<<2 | 110>>>6 = 5 and 110 & 63 = 46.
     */
    static byte[] base64Encode(byte[] data, int offset, int length) {
        int flag = ArgChecks.guard;
        byte[] buffer = new byte[length * 2];
        // end is the offset just past the last full group. For length 7 it is offset + 6, which
        // leaves a remainder of 1.
        int end = length / 3 * 3 + offset;
        int count = 0;
        int pos = offset;
        int remainder;
        while (true) {
            if (pos < end) {
                // Masking after >>> discards the sign bits that a negative byte brings in when it
                // is widened to int.
                int index = data[pos] >>> 2 & 0x3f;
                buffer[count++] = NetUtil.alphabet[index];
                index = (data[pos] & 3) << 4 | data[pos + 1] >>> 4 & 0xf;
                buffer[count++] = NetUtil.alphabet[index];
                index = (data[pos + 1] & 0xf) << 2 | data[pos + 2] >>> 6 & 3;
                buffer[count++] = NetUtil.alphabet[index];
                index = data[pos + 2] & 0x3f;
                buffer[count++] = NetUtil.alphabet[index];
                pos += 3;
                if (flag != 0) {
                    remainder = end;
                    break;
                }

                if (flag == 0) {
                    continue;
                }
            }

            // remainder is the 0, 1 or 2 bytes still to encode after the full groups.
            remainder = offset + length - end;
            break;
        }

        int expected = 1;
        if (flag == 0) {
            // one trailing byte: two characters and two '=' pads
            if (remainder == expected) {
                // The lone byte's low two bits become the top of the second index, whose low four
                // bits are zero.
                int index = data[pos] >>> 2 & 0x3f;
                buffer[count++] = NetUtil.alphabet[index];
                index = (data[pos] & 3) << 4 & 0x3f;
                buffer[count++] = NetUtil.alphabet[index];
                buffer[count++] = 61;
                buffer[count++] = 61;
                if (flag == 0) {
                    byte[] result = new byte[count];
                    System.arraycopy(buffer, 0, result, 0, count);
                    return result;
                }
            }

            if (flag != 0) {
                byte[] result = new byte[remainder];
                System.arraycopy(buffer, 0, result, 0, count);
                return result;
            }

            // From here on, expected 2 selects the two-byte tail.
            expected = 2;
        }

        // two trailing bytes: three characters and one '=' pad
        if (remainder == expected) {
            int index = data[pos] >>> 2 & 0x3f;
            buffer[count++] = NetUtil.alphabet[index];
            index = (data[pos] & 3) << 4 | data[pos + 1] >>> 4 & 0xf;
            buffer[count++] = NetUtil.alphabet[index];
            // The second byte's low four bits fill the third index, shifted left so that its low
            // two bits are zero.
            index = (data[pos + 1] & 0xf) << 2 & 0x3f;
            buffer[count++] = NetUtil.alphabet[index];
            buffer[count++] = 61;
        }

        // With no tail this holds only the full groups, and with length 0 it is an empty array.
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

    /**
     * Compares byte by byte. Arrays of different length are unequal at once, and two empty arrays
     * are equal.
     */
    static boolean bytesEqual(byte[] first, byte[] second) {
        int flag = ArgChecks.guard;
        int length = first.length;
        int index = length;
        if (flag == 0) {
            if (index != second.length) {
                return false;
            }
            index = 0;
        }

        byte current;
        while (index < length) {
            current = first[index];
            if (flag != 0) {
                return (current & 1) != 0;
            }

            if (flag != 0) {
                return (current & 1) != 0;
            }

            if (current != second[index]) {
                return false;
            }

            index++;
            if (flag != 0) {
                break;
            }
        }

        return true;
    }

    /**
     * Opens a TCP socket to host and port and gives up after timeout milliseconds. A timeout of 0
     * connects on the calling thread with no limit. Failures come back as a plain Exception that
     * carries the cause's toString text.
     */
    static Socket connectWithTimeout(String host, int port, long timeout) throws Exception {
        int flag = ArgChecks.guard;
        if (timeout == 0L) {
            try {
                return new Socket(host, port);
            }
            catch (Exception e) {
                throw new Exception(e.toString());
            }
        }

        // These one-element arrays carry results from SocketConnectTask, which writes the socket
        // or its failure into slot 0; this method reads them after the join.
        Socket[] sockets = new Socket[1];
        Exception[] errors = new Exception[1];
        String message = "";
        Thread connectThread = new Thread(new SocketConnectTask(sockets, host, port, errors));
        // The thread is named with strings[1] followed by the host.
        connectThread.setName(NetUtil.strings[1] + host);
        connectThread.start();
        try {
            // join returns after timeout milliseconds even if the connect is still running.
            // message is set only when join is not interrupted.
            connectThread.join(timeout);
            message = NetUtil.strings[2];
        }
        catch (InterruptedException e) {
        }

        Socket socket = sockets[0];
        if (flag == 0) {
            // If no socket arrived in time, the task's own exception text is used when there is
            // one; otherwise message plus strings[0] is thrown.
            if (socket == null) {
                String error = message + NetUtil.strings[0];
                if (flag == 0) {
                    if (errors[0] != null) {
                        error = errors[0].toString();
                    }

                    // The connect thread, which may still be running, is interrupted before the
                    // exception is thrown.
                    connectThread.interrupt();
                }
                throw new Exception(error);
            }
            socket = sockets[0];
        }

        return socket;
    }

    /**
     * Single-character strings get an extra XOR with 0x63 before xorString; longer or empty
     * strings pass through unchanged.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }

        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, cycling through 39, 106, 62, 1 and
     * 99, and interns the result so that equal outputs share one instance.
     */
    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Flushes source, feeds all of data into it, then takes the resulting chunk and formats each
     * byte as two hexDigits lookups, high nibble first, with an extra append between bytes and
     * none after the last. Any exception along the way returns strings[3] instead.
     */
    static String digestToHex(ChunkSource source, byte[] data) {
        int flag = ArgChecks.guard;
        try {
            source.flush();
            source.readInto(data, 0, data.length);
            byte[] digest = source.readChunk();
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            while (true) {
                if (i < digest.length) {
                    // & 0xff turns the signed byte into a value from 0 to 255, so byte -1 gives
                    // nibbles 15 and 15.
                    int value = digest[i] & 0xff;
                    buffer.append(NetUtil.hexDigits[value >>> 4 & 0xf]);
                    buffer.append(NetUtil.hexDigits[value & 0xf]);
                    if (flag != 0) {
                        break;
                    }

                    if (flag == 0) {
                        if (i + 1 < digest.length) {
                            buffer.append("");
                        }

                        i++;
                    }

                    if (flag == 0) {
                        continue;
                    }
                }

                break;
            }

            return buffer.toString();
        }
        catch (Exception e) {
            return NetUtil.strings[3];
        }
    }

    /**
     * Splits text at each occurrence of separator and returns the pieces in order, empty ones
     * included; with no occurrence, the whole text is the only element. Example: splitting "a,b,"
     * at "," gives "a", "b" and "".
     */
    static String[] splitString(String text, String separator) {
        int flag = ArgChecks.guard;
        byte[] bytes = text.getBytes();
        Vector vector = new Vector();
        int start = 0;
        while (true) {
            int index = text.indexOf(separator, start);
            if (index >= 0) {
                vector.addElement(new String(bytes, start, index - start));
                // The search resumes one position past the start of the match.
                start = index + 1;
                if (flag != 0) {
                    break;
                }

                if (flag == 0) {
                    continue;
                }
            }

            // The piece after the last separator is always added, even when it is empty.
            vector.addElement(new String(bytes, start, bytes.length - start));
            break;
        }

        String[] parts = new String[vector.size()];
        int i = 0;
        while (i < parts.length) {
            if (flag != 0) {
                return parts;
            }

            parts[i] = (String) vector.elementAt(i);
            i++;
            if (flag != 0) {
                break;
            }
        }

        return parts;
    }

    /**
     * Matches the whole text against the whole pattern, starting both at index 0.
     */
    static boolean wildcardMatch(byte[] pattern, byte[] text) {
        return NetUtil.wildcardMatchAt(pattern, 0, text, 0);
    }

    // '\' escapes the next pattern byte, '*' matches any run, '?' matches one byte
    private static boolean wildcardMatchAt(byte[] pattern, int patternStart, byte[] text, int textStart) {
        int flag = ArgChecks.guard;
        int patternLength = pattern.length;
        int textLength = patternLength;
        if (flag == 0) {
            // An empty pattern matches nothing, not even empty text.
            if (textLength == 0) {
                return false;
            }
            textLength = text.length;
        }

        int p = patternStart;
        int t = textStart;
        int left;
        int right;
        // Loops while both pattern and text have bytes left, and each pass consumes one pattern
        // element. If the text is empty from the start, a non-empty pattern fails here, so "*"
        // does not match empty text.
        while (true) {
            if (p < patternLength) {
                left = t;
                right = textLength;
                if (flag != 0) {
                    break;
                }

                if (left < right) {
                    int current = pattern[p];
                    int special = 92;
                    if (flag == 0) {
                        if (current == special) {
                            int next = p + 1;
                            int bound = patternLength;
                            escaped: {
                                if (flag == 0) {
                                    // A '\' as the last pattern byte cannot match.
                                    if (next == bound) {
                                        return false;
                                    }
                                    p++;
                                    if (flag != 0) {
                                        break escaped;
                                    }
                                    // The escaped byte must equal the current text byte exactly.
                                    next = pattern[p];
                                    bound = text[t];
                                }
                                if (next != bound) {
                                    return false;
                                }
                                p++;
                                t++;
                            }
                            if (flag == 0) {
                                continue;
                            }
                        }
                        current = pattern[p];
                        special = 42;
                    }

                    if (flag == 0) {
                        if (current == special) {
                            int next = patternLength;
                            if (flag == 0) {
                                // A '*' that ends the pattern matches whatever text remains.
                                if (next == p + 1) {
                                    return true;
                                }
                                p++;
                                // The byte after '*' is taken literally as the anchor to look for,
                                // even when it is itself '?' or '\'.
                                next = pattern[p];
                            }
                            int wanted = next;
                            int matched;
                            // Tries each later text position that holds the anchor, recursing from
                            // the anchor in both pattern and text; the first success wins, and if
                            // none succeeds the match fails. Example: "a*c" against "abc" skips
                            // 'b', recurses at 'c' and finishes with both used up, so it returns
                            // true.
                            while (t < textLength) {
                                matched = wanted;
                                if (flag != 0) {
                                    return (matched & 1) != 0;
                                }
                                mismatch: {
                                    if (flag == 0) {
                                        if (matched != text[t]) {
                                            break mismatch;
                                        }
                                        matched = wildcardMatchAt(pattern, p, text, t) ? 1 : 0;
                                    }
                                    if (flag != 0) {
                                        return (matched & 1) != 0;
                                    }
                                    if (matched != 0) {
                                        return true;
                                    }
                                }
                                t++;
                                if (flag != 0) {
                                    break;
                                }
                            }
                            return false;
                        }
                        current = pattern[p];
                        special = 63;
                    }

                    if (flag == 0) {
                        // '?' consumes one text byte of any value.
                        if (current == special) {
                            p++;
                            t++;
                            if (flag == 0) {
                                continue;
                            }
                        }
                        current = pattern[p];
                        special = text[t];
                    }

                    if (flag == 0) {
                        // Any other pattern byte must equal the text byte.
                        if (current != special) {
                            return false;
                        }
                        p++;
                        t++;
                        current = t;
                        special = textLength;
                    }

                    // text used up: only a trailing '*' can still match
                    if (current >= special) {
                        left = p;
                        right = patternLength;
                        if (flag == 0) {
                            if (flag == 0) {
                                // Pattern and text both used up: a full match.
                                if (left >= right) {
                                    return true;
                                }
                                left = pattern[p];
                                if (flag != 0) {
                                    return (left & 1) != 0;
                                }
                                right = 42;
                            }
                            // If the next pattern byte is not '*', continue lets the loop exit
                            // with pattern left over, and the check below rejects it.
                            if (left != right) {
                                continue;
                            }
                            return true;
                        }
                        break;
                    }
                    continue;
                }
            }

            left = p;
            if (flag != 0) {
                return (left & 1) != 0;
            }
            right = patternLength;
            break;
        }

        // After the loop, a match needs both pattern and text to be fully consumed.
        if (left == right) {
            left = t;
            if (flag != 0) {
                return (left & 1) != 0;
            }
            if (left == textLength) {
                return true;
            }
        }

        return false;
    }
}
