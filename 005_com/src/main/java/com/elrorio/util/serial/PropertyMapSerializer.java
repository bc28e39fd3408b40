/*
 * Stores a String map as text lines of key, separator and value in a chosen charset, and parses
 * such text back into a HashMap. Reading goes through readLine, which feeds each character to a
 * chain of ParseState objects. The chain starts from a new LineParser for every line and runs
 * until a state reports it is no longer active.
 */
package com.elrorio.util.serial;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PropertyMapSerializer implements StreamCodec<Map<String, String>> {

    private final Charset charset;
    private final String separator;
    final LineParser parser;
    final Formatter formatter;
    final Escaper escaper;

    public PropertyMapSerializer(Charset charset, String separator) {
        int mode = SerialFlags.mode;
        ArgChecks.checkNotNull(charset);
        this.charset = charset;
        ArgChecks.checkNotNull((Object) separator);
        this.separator = separator;
        this.parser = new LineParser(this);
        this.formatter = new Formatter(this);
        this.escaper = new Escaper();
        if (mode != 0) {
            Message.flag = !Message.flag;
        }
    }

    @Override
    public void write(Map<String, String> map, OutputStream outputStream) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open; keys and values
        // are written as they are, without escaping.
        Writer writer = new OutputStreamWriter(outputStream, charset);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            writer.write(entry.getKey());
            writer.write(separator);
            // A null value is written as an empty string, so it reads back as "".
            final String data = entry.getValue() != null ? entry.getValue() : "";
            writer.write(data);
            writer.write('\n');
        }
        writer.flush();
    }

    @Override
    public Map<String, String> read(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, charset);
        Map<String, String> map = new HashMap<String, String>();
        StringBuffer strbuf = new StringBuffer();
        String line;
        while ((line = readLine(reader, strbuf)) != null) {
            if (line.length() == 0)
                continue;
            // With separator "=", the line "a= b " gives key "a" and value "b"; keys keep their
            // surrounding spaces, values are trimmed, and a later duplicate key replaces the
            // earlier one.
            int k = line.indexOf(this.separator);
            if (k == -1 || k == line.length() - 1) {
                map.put(line, "");
            } else if (k == 0) {
                map.put("", line.trim());
            } else {
                map.put(line.substring(0, k), line.substring(k + 1).trim());
            }
        }
        return map;
    }

    // Collects one line through the parser states; the buffer is cleared for the next call.
    private String readLine(Reader reader, StringBuffer strbuf) throws IOException {
        int ch;
        ParseState read = new LineParser(this);
        while ((ch = reader.read()) != -1) {
            read = read.accept((char) ch, strbuf);
            if (!read.isActive())
                break;
        }
        // Reaching end of stream with nothing collected means there are no more lines; a last line
        // without a terminator is still returned.
        if (ch == -1 && strbuf.length() == 0)
            return null;
        String line = strbuf.toString();
        strbuf.setLength(0);
        return line;
    }

}
