/*
 * Wraps a raw input stream in a buffer and filters it as Telnet data: byte 255 starts a command
 * whose next byte goes to the Telnet object's commandRead, a doubled 255 yields one literal 255,
 * and a NUL right after a carriage return is dropped. Every reading path goes through read(),
 * which uses tread() for the CR/NUL rule, so lastByte carries state from one call to the next.
 * readLine and readBlock scan that filtered stream against several terminator strings at once.
 * mark, reset, skip and available go straight to the buffer and see unfiltered bytes.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream {
    BufferedInputStream buffer = null;
    /**
     * Starts at -1, so a NUL that is the very first byte of the stream is kept.
     */
    int lastByte = -1;
    Telnet telnet = null;
    private static final String errorMessage;

    public TelnetInputStream(Telnet telnet, InputStream inputStream) {
        this.telnet = telnet;
        this.buffer = new BufferedInputStream(inputStream);
    }

    public InputStream getStream() {
        return this.buffer;
    }

    public int read() throws IOException {
        int nextByte = this.tread();
        if (nextByte == 255) {
            // The byte after 255 is read from the buffer directly, so it skips the CR/NUL rule and
            // leaves lastByte unchanged.
            if ((nextByte = this.buffer.read()) == 255) {
                return 255;
            }

            this.telnet.commandRead(nextByte);
            // Recursing after a command means callers never see command bytes; a run of commands
            // recurses once per command.
            nextByte = this.read();
        }

        return nextByte;
    }

    public int tread() throws IOException {
        int nextByte = this.buffer.read();
        // a NUL following a carriage return is skipped
        while (this.lastByte == 13 && nextByte == 0) {
            // Setting lastByte to 0 ends the loop after one pass, so with input 13, 0, 0 only the
            // first NUL is dropped.
            this.lastByte = nextByte;
            nextByte = this.buffer.read();
        }

        this.lastByte = nextByte;
        return nextByte;
    }

    public int read(byte[] bytes) throws IOException {
        return this.read(bytes, 0, bytes.length);
    }

    public int read(byte[] buffer, int offSet, int numBytes) throws IOException {
        for(int i = offSet; i < offSet + numBytes; ++i) {
            int nextByte = this.read();
            if (nextByte == -1) {
                // Returns -1 only if the stream ends before any byte is stored; otherwise the
                // partial count, e.g. 3 when 8 were requested.
                return (i == offSet) ? -1 : i - offSet;
            }

            buffer[i] = (byte)nextByte;
        }

        return numBytes;
    }

    public boolean markSupported() {
        return this.buffer.markSupported();
    }

    /**
     * Skipped bytes bypass read(), so they are neither filtered for commands nor tracked in
     * lastByte; mark and reset likewise act on the unfiltered buffer.
     */
    public synchronized long skip(long count) throws IOException {
        return this.buffer.skip(count);
    }

    public synchronized void mark(int readLimit) {
        this.buffer.mark(readLimit);
    }

    public int available() throws IOException {
        return this.buffer.available();
    }

    public void flush() throws IOException {
        while(this.available() > 0) {
            // Draining through read() rather than skip lets commands in the discarded data still
            // reach the Telnet object.
            this.read();
        }

    }

    public synchronized void reset() throws IOException {
        this.buffer.reset();
    }

    public String readLine(String[] terminatorList) throws IOException {
        StringBuffer sb = new StringBuffer();
        // index[i] counts how many leading chars of terminator i match the end of the input read
        // so far; an empty terminator matches before any byte is read.
        int[] index = new int[terminatorList.length];
        int in;

        for(in = 0; in < index.length; ++in) {
            index[in] = 0;
        }

        while(true) {
            // stop as soon as any terminator has been fully matched
            for(in = 0; in < index.length; ++in) {
                if (index[in] == terminatorList[in].length()) {
                    return sb.toString();
                }
            }

            in = this.read();
            if (in == -1) {
                // Reaching end of stream before any terminator matches is reported as an error.
                throw new IOException(errorMessage);
            }

            char inChar = (char)in;

            for(int i = 0; i < index.length; ++i) {
                if (inChar == terminatorList[i].charAt(index[i])) {
                    index[i]++;
                } else {
                    // On a mismatch the match length falls back to the longest suffix of what was
                    // seen that still starts terminator i; for "aab" and input "aaa" it stays at
                    // 2, so a following "b" completes the match.
                    String seen = terminatorList[i].substring(0, index[i]) + inChar;
                    int k = index[i];
                    while (k > 0 && !terminatorList[i].startsWith(seen.substring(seen.length() - k))) k--;
                    index[i] = k;
                }
            }

            // Only CR and LF are left out, so terminator chars other than these stay in the
            // returned text.
            if (inChar != '\n' && inChar != '\r') {
                sb.append((char)in);
            }
        }
    }

    public String readBlock(String[] terminatorList) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        int[] index = new int[terminatorList.length];
        int in;

        for(in = 0; in < index.length; ++in) {
            index[in] = 0;
        }

        while(true) {
            for(in = 0; in < index.length; ++in) {
                if (index[in] == terminatorList[in].length()) {
                    return stringBuffer.toString();
                }
            }

            // stop once no more input is waiting
            if (this.available() < 1) {
                return stringBuffer.toString();
            }

            in = this.read();
            if (in == -1) {
                throw new IOException(errorMessage);
            }

            char inChar = (char)in;

            for(int i = 0; i < index.length; ++i) {
                if (inChar == terminatorList[i].charAt(index[i])) {
                    index[i]++;
                } else {
                    String seen = terminatorList[i].substring(0, index[i]) + inChar;
                    int k = index[i];
                    while (k > 0 && !terminatorList[i].startsWith(seen.substring(seen.length() - k))) k--;
                    index[i] = k;
                }
            }
        }
    }

    static {
        // errorMessage is built by XORing each char of this literal with a mask chosen by its
        // position modulo 5, then interned.
        String temp = "";
        int num = temp.length();
        StringBuffer tempBuff = new StringBuffer(temp);

        for(int i = 0; i < num; ++i) {
            int mask = 0;
            switch(i % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 93;
            }

            mask ^= tempBuff.charAt(i);
            tempBuff.setCharAt(i, (char)mask);
        }

        temp = tempBuff.toString();
        errorMessage = (new String(temp)).intern();
    }
}
