package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {

    private final static String lineTerminator;
    private DataInputStream dataIn;
    private byte[] singleByte = new byte[1];
    private int contentLength;
    private int chunkRemaining = 0;
    private Vector footerNames = null;
    private Vector footerValues = null;

    ChunkedInputStream(InputStream in) {
        super(new DataInputStream(in));
        dataIn = (DataInputStream) this.in;
        contentLength = 0;
    }

    @Override
    public int read() throws IOException {
        int result = read(singleByte, 0, 1);
        if (result != -1) {
            result = singleByte[0] & 0xff;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (chunkRemaining == 0) {
            readChunkHeader();
            if (chunkRemaining == 0) {
                return -1;
            }
        }
        int maxToRead = Math.min(chunkRemaining, len);
        int result = dataIn.read(b, off, maxToRead);
        if (result != -1) {
            chunkRemaining -= result;
        } else {
            throw new EOFException(); // the stream ended inside a chunk
        }
        return result;
    }

    private void readChunkHeader() throws IOException {
        String line = readLine();
        // skip empty lines left after the previous chunk's data
        while (line != null && line.length() == 0) {
            line = readLine();
        }
        if (line == null) {
            throw new EOFException();
        }
        line = line.trim();
        try {
            chunkRemaining = Integer.parseInt(line, 16);
        }
        catch (NumberFormatException e) {
            throw new IOException(strings[0]);
        }
        contentLength += chunkRemaining;
        if (chunkRemaining == 0) {
            readFooters();
        }
    }

    private void readFooters() throws IOException {
        String line;
        footerNames = new Vector();
        footerValues = new Vector();
        while (true) {
            line = readLine();
            if (line == null || line.length() == 0) break;
            int idx = line.indexOf(58);
            if (idx == -1) continue;
            String name = line.substring(0, idx).toLowerCase(Locale.ENGLISH).trim();
            String value = line.substring(idx + 1).trim();
            footerNames.addElement(name.toLowerCase(Locale.ENGLISH));
            footerValues.addElement(value);
        }
    }

    public String getFooter(String name) {
        int idx;
        if (!isDone()) {
            return null;
        }
        if ((idx = footerNames.indexOf(name.toLowerCase(Locale.ENGLISH))) == -1) {
            return null;
        }
        return (String)footerValues.elementAt(idx);
    }

    public Enumeration getFooters() {
        if (isDone()) {
            return footerNames.elements();
        }
        return null;
    }

    public int getContentLength() {
        if (!isDone()) {
            return -1;
        }
        return contentLength;
    }

    public boolean isDone() {
        return footerNames != null;
    }

    private String readLine() throws IOException {
        int off;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i != lineTerminator.length()) {
            if ((off = dataIn.read()) == -1) {
                if (buffer.length() == 0) return null;
                break;
            }
            char c = (char)off;
            if (c == lineTerminator.charAt(i)) {
                ++i;
                continue;
            }
            if (i > 0) {
                buffer.append(lineTerminator.substring(0, i));
                i = 0;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    private static final String[] strings;

    // decodes the length-prefixed string table
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u000f';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (16 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= sourceLength) {
                break;
            }
            chunkLength = source.charAt(pos);
        }
        strings = decoded;
        lineTerminator = new String(ChunkedInputStream.strings[1]);
    }
}
