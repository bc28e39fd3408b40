/*
 * Turns the identification line exchanged at the start of the connection, plus any banner lines
 * sent before it, into an IdentificationString message, and writes such a message back to a
 * stream. Reading collects lines through CommonLineReader until the loop stops, joins the earlier
 * lines into the banner and splits the last line into protocol version, software version and
 * comments with a chain of readUntil and readComments calls over one StringReader. Writing emits
 * the banner line, then the identification line built from a template, and stores a second
 * template expansion as the message's rawData. Nearly every helper asks MessageCodec.getState()
 * and, when it is null, applies the null, empty and separator rules described on each method.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.TemplateExpander;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.CommonLineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

public class IdentificationStringCodec implements StreamCodec<Message> {

    private static final String[] messages;
    /**
     * Line limit handed to CommonLineReader for each line that read pulls from the stream.
     */
    private static final int MAX_LINE_LENGTH = 255;
    private static final String PROTOCOL_HEADER;
    private static final String BANNER_MARKER;
    private static final char PROTOCOL_SEPARATOR = '-';
    private static final char FIELD_SEPARATOR = ' ';
    private static final byte[] EMPTY_BYTES;
    private static final String VERSION_PREFIX;

    // Decodes the encoded string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = ':';
        int offset = -1;
        outer:
        while (true) {
            int key = 52;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 61;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        messages = decoded;
                        // These derived constants are assigned only once the decoded table is
                        // complete, so they may be used only after class initialisation has
                        // finished.
                        PROTOCOL_HEADER = messages[4];
                        BANNER_MARKER = messages[6];
                        VERSION_PREFIX = messages[3];
                        EMPTY_BYTES = new byte[]{};
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0010';
                        offset = -1;
                        break;
                }
                key = 121;
                offset++;
                chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                pass = 0;
            }
        }
    }

    /**
     * Loops over lines until one starts with EMPTY_BYTES or, with a non-null state, until the
     * first line has been read; the line held in input when the loop ends is parsed as the
     * identification, and the lines before it become the banner.
     */
    @Override
    public Message read(InputStream inputStream) throws IOException {
        CommonLineReader commonLineReader = new CommonLineReader(inputStream, MAX_LINE_LENGTH);
        int[] state = MessageCodec.getState();
        StringBuilder stringBuilder = new StringBuilder();
        byte[] input;
        int lineNo = 0;
        String banner = null;
        while (true) {
            // On this exit the reader's pending line feed is consumed, and with a null state a
            // banner is set only if earlier lines were gathered, so a stream whose first line
            // exits here yields a null banner.
            if (ArrayUtils.startsWith(input = CommonLineReader.readLine(commonLineReader), EMPTY_BYTES)) {
                commonLineReader.consumeLF();
                if (state != null || stringBuilder.length() > 0) {
                    banner = stringBuilder.toString();
                }
                break;
            }
            // Holds the count before the increment, so the separator below goes only between lines
            // and never before the first one.
            int previousLines = lineNo++;
            if (state != null) {
                if (previousLines > 0) {
                    banner = stringBuilder.toString();
                }
                break;
            }
            if (previousLines > 0) {
                stringBuilder.append(messages[2]);
            }
            stringBuilder.append(new String(input, StandardCharsets.UTF_8));
        }
        // The three readers share this StringReader and must run in this order, each starting
        // where the previous one stopped.
        StringReader reader2 = new StringReader(new String(input, StandardCharsets.US_ASCII));
        String firstLine = readProtocolVersion(reader2);
        String secondLine = readSoftwareVersion(reader2);
        String thirdLine = readComments(reader2);

        try {
            IdentificationString identificationString = new IdentificationString(banner, firstLine, secondLine, thirdLine);
            // Keeps the exact bytes of the parsed line alongside the decoded fields.
            identificationString.rawData = input;
            return identificationString;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Writes the banner first, then the identification, and flushes only after both.
     */
    @Override
    public void write(Message message, OutputStream outp) throws IOException {
        IdentificationString identificationString = (IdentificationString) message;
        writeLine(identificationString.banner, outp);
        writeIdentification(identificationString, outp);
        outp.flush();
    }


    private void writeLine(String line, OutputStream outputStream) throws IOException {
        int[] state = MessageCodec.getState();
        // With a null state, a null or empty banner writes nothing at all.
        if (state == null && (line == null || line.isEmpty())) {
            return;
        }
        // The terminator is appended only when the line does not already end with it, so a banner
        // that already carries it is not doubled.
        boolean terminated = state == null ? line.endsWith(messages[3]) : line.isEmpty();
        if (!terminated) {
            line = line + messages[3];
        }
        outputStream.write(line.getBytes(StandardCharsets.UTF_8));
    }

    private void writeIdentification(IdentificationString identificationString, OutputStream outp) throws IOException {
        outp.write(formatIdentification(identificationString));
        // rawData is built from a different template than the bytes written above, and is only set
        // after the write succeeds.
        identificationString.rawData = formatRaw(identificationString);
    }

    private byte[] formatIdentification(IdentificationString identificationString) {
        int[] state = MessageCodec.getState();
        String template = messages[5];
        String comment = identificationString.comments;
        // With a null state, a null or empty comment becomes "" and a non-empty one gains a
        // leading space, e.g. "note" becomes " note", so the template can place it directly after
        // the software version.
        if (state == null && comment == null) {
            comment = "";
        } else {
            comment = identificationString.comments;
            if (state == null) {
                if (comment.length() > 0) {
                    comment = ' ' + identificationString.comments;
                } else {
                    comment = "";
                }
            }
        }
        // Fills the template's slots with protocol version, software version and the adjusted
        // comment, in that order, then encodes as US-ASCII.
        String result = TemplateExpander.expand(template, new Object[]{identificationString.protocolVersion, identificationString.softwareVersion, comment});
        return result.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Applies the same comment rules as formatIdentification but expands template messages[1].
     */
    private byte[] formatRaw(IdentificationString identificationString) {
        int[] state = MessageCodec.getState();
        String template = messages[1];
        String comment = identificationString.comments;
        if (state == null && comment == null) {
            comment = "";
        } else {
            comment = identificationString.comments;
            if (state == null) {
                if (comment.length() > 0) {
                    comment = ' ' + identificationString.comments;
                } else {
                    comment = "";
                }
            }
        }

        String result = TemplateExpander.expand(template, new Object[]{identificationString.protocolVersion, identificationString.softwareVersion, comment});
        return result.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * For an input line "P-2.0-soft note" with a null state, the first readUntil consumes and
     * discards "P", the second returns "2.0", readSoftwareVersion then returns "soft" and
     * readComments returns "note".
     */
    private String readProtocolVersion(StringReader stringReader) throws IOException {
        readUntil(PROTOCOL_SEPARATOR, stringReader);
        int[] state = MessageCodec.getState();
        // With a null state a missing or empty version raises an IOException, so a line with no
        // second '-' field is rejected here.
        String version = readUntil(PROTOCOL_SEPARATOR, stringReader);
        if (state == null && version == null) {
            throw new IOException(messages[0]);
        }
        if (state == null && version.length() == 0) {
            throw new IOException(messages[0]);
        }
        return version;
    }

    /**
     * With a null state, a missing software version becomes "" rather than null.
     */
    private String readSoftwareVersion(StringReader stringReader) throws IOException {
        int[] state = MessageCodec.getState();
        String version = readUntil(FIELD_SEPARATOR, stringReader);
        if (state == null && version == null) {
            version = "";
        }
        return version;
    }

    /**
     * Takes everything left after the software version's space; with a null state, an empty
     * remainder yields null.
     */
    private String readComments(StringReader stringReader) throws IOException {
        int[] state = MessageCodec.getState();
        int read;
        StringBuilder buffer = new StringBuilder();
        while ((read = stringReader.read()) != -1) {
            buffer.append((char) (read & 0xFFFF));
            // With a non-null state this returns null after consuming a single character.
            if (state != null) {
                return null;
            }
        }
        if (state == null && buffer.length() <= 0) {
            return null;
        }
        return buffer.toString();
    }

    /**
     * Returns the characters read before the terminator, which is consumed but not included.
     */
    private String readUntil(char terminator, StringReader stringReader) throws IOException {
        int[] state = MessageCodec.getState();
        int read;
        StringBuilder buffer = new StringBuilder();
        while ((read = stringReader.read()) != -1) {
            // With a non-null state the first character read ends the scan, so an empty string is
            // returned.
            if (state != null || read == terminator) {
                return buffer.toString();
            }
            buffer.append((char) (read & 0xFFFF));
        }
        // Reaching the end of the input with nothing gathered yields null, while a terminator
        // found at once yields an empty string, which lets callers tell a missing field from an
        // empty one.
        if (buffer.length() <= 0) {
            return null;
        }
        return buffer.toString();
    }
}
