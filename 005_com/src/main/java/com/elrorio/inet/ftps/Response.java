package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Response {

    public static final int POSITIVE_PRELIMINARY = 100;
    public static final int POSITIVE_COMPLETION  = 200;
    public static final int POSITIVE_INTERMEDIATE = 300;
    public static final int NEGATIVE_TRANSIENT = 400;
    public static final int NEGATIVE_PERMANENT = 500;
    private static final int prefixLength = 4;

    private final int code;
    private final String message;

    public static Response readFrom(BufferedReader reader) throws IOException, FtpException {
        String line = reader.readLine();
        if (line != null && line.trim().equals("")) {
            // skip empty lines preceding the reply
            do {
                line = reader.readLine();
            } while (line != null && line.equals(""));
        }
        int code = parseCode(line);
        StringBuffer buff = new StringBuffer(stripCodePrefix(line));
        if ( isMultilineStart(line) ) {
            readContinuation(reader, buff, code);
        }
        return new Response(code, buff.toString());
    }

    private static boolean isMultilineStart(String line) {
        if (line.length() < prefixLength) {
            return false;
        } else {
            return line.charAt(3) == 45;
        }
    }

    private static void readContinuation(BufferedReader reader, StringBuffer buff, int code) throws IOException {
        String thisLine;
        String codeString = code + " ";

        for (thisLine = reader.readLine(); thisLine != null; thisLine = reader.readLine()) {
            if (!thisLine.startsWith(codeString)) {
                if (thisLine.length() > 0) {
                    buff.append(strings[2] + thisLine);
                }
            } else {
                break;
            }
        }
        if (thisLine == null) {
            return;
        } else {
            thisLine = stripCodePrefix(thisLine);
        }
        if (thisLine.length() > 0) {
            buff.append(strings[1] + thisLine);
        }
    }

    private static String stripCodePrefix(String line) {
        if (line.length() > prefixLength) {
            return line.substring(prefixLength, line.length());
        } else {
            return "";
        }
    }

    private static int parseCode(String line) throws FtpException {
        if (line == null || line.length() < 3) {
            throw new FtpException(strings[3]);
        }

        int code;
        try {
            code = Integer.parseInt(line.substring(0, 3));
        } catch (Exception e) {
            throw new FtpException(strings[0]);
        }
        return code;
    }

    public Response(int code, String message) {
        ArgChecks.checkNotNull((Object) message);

        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(toString().getBytes(StandardCharsets.UTF_8));
        out.write(strings[1].getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Response && code == ((Response)obj).code);
    }

    @Override
    public int hashCode() {
        return code;
    }

    public boolean isNegative() {
        return code >= NEGATIVE_TRANSIENT;
    }

    public boolean isPreliminary() {
        return code <= 120;
    }

    private static final String[] strings;

    // decodes the string table, stored in two length-prefixed segments
    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0011';
        int pos = -1;
        int seed = 46;
        boolean secondSegment = false;
        while (true) {
            pos++;
            char[] chars = source.substring(pos, Math.min(pos + chunkLength, source.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondSegment) {
                break;
            }
            secondSegment = true;
            source = "";
            sourceLength = source.length();
            chunkLength = '\u0002';
            pos = -1;
            seed = 110;
        }
        strings = decoded;
    }
}
