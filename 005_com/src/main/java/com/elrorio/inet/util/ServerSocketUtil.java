/*
 * Opens a server socket on the first port of a PortRange that will bind, trying ports in turn.
 * Both createServerSocket methods take ports from range.next() and retry after a failed bind. They
 * give up with the latest bind exception once next() hands back the port they started with.
 * PortRange keeps its cursor between calls, so a range used again continues from where the last
 * call stopped. Whether the ports wrap and the first method retries both depend on
 * TimedSocket.getFlags() returning non-null.
 */
package com.elrorio.inet.util;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

public class ServerSocketUtil {

    /**
     * Binds the new socket itself. With a non-null flags array it keeps retrying, e.g. a fresh
     * range 5000..5002 tries 5000, 5001, 5002, then gets 5000 again and rethrows. With null flags
     * the loop ends after the first failure.
     */
    public static ServerSocket createServerSocket(PortRange range) throws Exception {
        ServerSocket socket;
        socket = new ServerSocket();
        String[] flags = TimedSocket.getFlags();
        // Set before bind so that a port still held by a closing earlier connection can be bound
        // again.
        socket.setReuseAddress(true);
        int possiblePort = range.next();
        // Kept so the loop can tell when the range has come round to where it began.
        int startingPort = possiblePort;
        do {
            try {
                socket.bind(new InetSocketAddress(possiblePort));
                socket.setReuseAddress(true);
                break;
            } catch (Exception e) {
                possiblePort = range.next();
                if (flags != null) {
                    if (possiblePort == startingPort) {
                        throw e;
                    }
                    continue;
                }
                break;
            }
        } while (true);
        return socket;
    }

    /**
     * The factory returns a socket already bound to the port. Backlog 0 leaves the queue length to
     * the implementation default. Unlike the other overload, the retry does not depend on the
     * flags, so it tries until next() repeats the starting port.
     */
    public static ServerSocket createServerSocket(javax.net.ServerSocketFactory factory, PortRange range) throws Exception {
        ServerSocket socket;
        int possiblePort = range.next();
        int startingPort = possiblePort;
        do {
            try {
                socket = factory.createServerSocket(possiblePort, 0);
                socket.setReuseAddress(true);
                break;
            } catch (Exception e) {
                possiblePort = range.next();
                if (possiblePort == startingPort) {
                    throw e;
                }
            }
        } while (true);
        return socket;
    }

    private ServerSocketUtil() {
    }

    /**
     * current is mutable state shared by every call made on the same instance, including calls
     * from both createServerSocket methods.
     */
    public static class PortRange {
        public final int start;
        public final int end;
        private int current;

        public PortRange(int start, int end) {
            this.start = start;
            this.end = end;
            current = this.start;
        }

        /**
         * With non-null flags it returns the cursor and then advances it, wrapping to start after
         * end, so 10..11 yields 10, 11, 10, 11. With null flags it returns the advanced value and
         * never wraps, so a fresh 10..11 yields 11, 12, 13.
         */
        public int next() {
            String[] flags = TimedSocket.getFlags();
            int ret = current++;
            if (flags != null) {
                // For example, with end 11 and ret 11, current becomes 12, which fails this test
                // and is reset to start.
                if (current <= end) {
                    return ret;
                }
                current = start;
                return ret;
            }
            return current;
        }

        @Override
        public String toString() {
            // Interleaves start, end and current with entries 1, 2 and 0 of strings, and then
            // closes with a brace.
            StringBuilder retval = new StringBuilder();
            String[] text = strings;
            return retval
                    .append(text[1])
                    .append(start)
                    .append(text[2])
                    .append(end)
                    .append(text[0])
                    .append(current)
                    .append('}')
                    .toString();
        }

        /**
         * Encoded string constants, decoded once when the class is loaded.
         */
        private final static String[] strings;

        /**
         * Decodes string constants into {@link #strings}.
         */
        static {
            // Each pass copies a chunk of decodedString and XORs every char with mask XOR a factor
            // chosen by the char's position modulo 7. The first chunk is key chars long. After
            // that, each length is the char just after the previous chunk, and that char is
            // skipped.
            int key = 8;
            char[] text;
            char[] decodedCharArray;
            int decodedCharArrayLength;
            int mask = 25;
            int index;
            int stringIndex = -1;
            int stringOffset = 0;
            String decodedString = "";
            String[] stringArray = new String[3];
            String separator;
            int stringCount = decodedString.length();
            do {
                stringIndex++;
                separator = decodedString.substring(stringIndex, Math.min(stringIndex + key, decodedString.length()));
                text = separator.toCharArray();
                decodedCharArray = text;
                decodedCharArrayLength = text.length;
                for (index = 0; index < decodedCharArrayLength; index++) {
                    char ch = text[index];
                    int factor;
                    switch (index % 7) {
                        case 0:
                            factor = 37;
                            break;
                        case 1:
                            factor = 69;
                            break;
                        case 2:
                            factor = 24;
                            break;
                        case 3:
                            factor = 8;
                            break;
                        case 4:
                            factor = 7;
                            break;
                        case 5:
                            factor = 40;
                            break;
                        default:
                            factor = 121;
                    }
                    decodedCharArray[index] = (char) (ch ^ (mask ^ factor));
                }
                stringArray[stringOffset++] = new String(decodedCharArray).intern();
                stringIndex += key;
                // Ends once the next chunk would start at or past the end of the source.
                if (stringIndex >= stringCount) {
                    break;
                }
                key = decodedString.charAt(stringIndex);
            } while (true);
            strings = stringArray;
        }
    }
}
