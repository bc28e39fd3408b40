/*
 * Fetches a URLConnection's output or input stream on a helper thread, so the caller can stop
 * waiting after a timeout. Each public method starts a thread and polls it every 100 ms. Once the
 * thread holds a stream, the method returns that stream. If the thread fails, its IOException is
 * thrown. If the waited time passes the timeout, an InterruptedIOException naming the URL is
 * thrown. Polling only goes on while TimedSocket.getFlags() returns non-null.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URLConnection;

public class TimedURLConnection {
    /**
     * Milliseconds counted per poll. The sleeps use a literal 100, so the two must change
     * together.
     */
    private static final int pollInterval = 100;

    /**
     * Encoded string constants, decoded once when the class is loaded.
     */
    private final static String[] strings;

    /**
     * Decodes string constants into {@link #strings}.
     */
    static {
        // Every pass takes a chunk of decodedString and XORs each char with mask XOR a factor
        // picked by the char's index modulo 7. The first chunk is key chars long. Each later
        // length is the char that follows the previous chunk, which is itself left out. Passes
        // stop when the next start reaches the end of the source.
        int key = 39;
        char[] text;
        char[] decodedCharArray;
        int decodedCharArrayLength;
        int mask = 116;
        int index;
        int stringIndex = -1;
        int stringOffset = 0;
        String decodedString = "";
        String[] stringArray = new String[2];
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
                        factor = 30;
                        break;
                    case 1:
                        factor = 36;
                        break;
                    case 2:
                        factor = 59;
                        break;
                    case 3:
                        factor = 100;
                        break;
                    case 4:
                        factor = 12;
                        break;
                    case 5:
                        factor = 26;
                        break;
                    default:
                        factor = 9;
                }
                decodedCharArray[index] = (char) (ch ^ (mask ^ factor));
            }
            stringArray[stringOffset++] = new String(decodedCharArray).intern();
            stringIndex += key;
            if (stringIndex >= stringCount) {
                break;
            }
            key = decodedString.charAt(stringIndex);
        } while (true);
        strings = stringArray;
    }

    /**
     * With timeout 250, polls see elapsed 100, 200 and then 300, and it throws after the third
     * sleep, so the wait can overrun the timeout by up to one interval. Interrupts during the
     * sleep are swallowed, so they do not end the wait. On timeout the helper thread is left
     * running.
     */
    public static OutputStream getOutputStream(URLConnection connection, int timeout) throws IOException {
        OutputStreamThread t = new OutputStreamThread(connection);
        String[] flags = TimedSocket.getFlags();
        t.start();
        int elapsed = 0;
        while (true) {
            if (t.isConnected()) {
                return t.getOutputStream();
            }
            // The break leads to the throw below, which rethrows the thread's failure.
            if (flags == null || t.isError()) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
            elapsed += pollInterval;
            // a timeout of zero or less waits without limit
            if (timeout > 0 && elapsed > timeout) {
                throw new InterruptedIOException(
                        strings[1] + connection.getURL());
            }
        }
        // Reached only through the break: when the thread has reported an error, or when flags is
        // null.
        throw t.getException();
    }

    /**
     * Polls the same way as getOutputStream. URLConnection.getInputStream connects if needed and
     * reads the response, so this wait can cover the whole request.
     */
    public static InputStream getInputStream(URLConnection connection, int timeout) throws InterruptedIOException, IOException {
        InputStreamThread t = new InputStreamThread(connection);
        t.start();
        int elapsed = 0;
        String strs[] = TimedSocket.getFlags();
        while (true) {
            if (t.isConnected()) {
                return t.getInputStream();
            }
            if (strs == null || t.isError()) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
            elapsed += TimedURLConnection.pollInterval;
            // a timeout of zero or less waits without limit
            if (timeout > 0 && elapsed > timeout) {
                throw new InterruptedIOException(
                        strings[0] + connection.getURL());
            }
        }
        throw t.getException();
    }

    private TimedURLConnection() {
    }

    /**
     * Calls connection.getOutputStream() once off the caller's thread. out is volatile so the
     * polling thread sees the stream as soon as it is stored.
     */
    static class OutputStreamThread extends Thread {
        private volatile OutputStream out = null;

        private IOException error = null;
        private URLConnection connection = null;

        OutputStreamThread(URLConnection aconnection) {
            connection = aconnection;
        }

        @Override
        public void run() {
            try {
                // Success sets only out and an IOException sets only error, so isConnected and
                // isError are never both true.
                out = connection.getOutputStream();
            } catch (IOException io) {
                error = io;
            }
        }

        public boolean isConnected() {
            return out != null;
        }

        public boolean isError() {
            return error != null;
        }

        public OutputStream getOutputStream() {
            return out;
        }

        public IOException getException() {
            return error;
        }
    }

    /**
     * Input-side twin of OutputStreamThread. in is volatile for the same reason: the poller reads
     * it from another thread.
     */
    static class InputStreamThread extends Thread {
        private volatile InputStream in = null;

        private IOException error = null;
        private URLConnection connection = null;

        InputStreamThread(URLConnection aconnection) {
            connection = aconnection;
        }

        @Override
        public void run() {
            try {
                in = connection.getInputStream();
            } catch (IOException io) {
                // Leaves in null, so the poller sees isError and rethrows this exception.
                error = io;
            }
        }

        public boolean isConnected() {
            return in != null;
        }

        public boolean isError() {
            return error != null;
        }

        public InputStream getInputStream() {
            return in;
        }

        public IOException getException() {
            return error;
        }
    }

}
