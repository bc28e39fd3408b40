/*
 * Reads and writes a flat map of string pairs as lines of key, delimiter and value in a given
 * charset. Reading runs each line through the parser states, where a backslash escapes the next
 * character, so an escaped newline continues a value. The states refer back to this format, so
 * they are built in the constructor. Writing emits no escapes.
 */
package com.elrorio.util.codec;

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

public class PropertiesFormat implements StreamCodec<Map<String, String>> {
	private final Charset charset;
	private final String delimiter;
	final DefaultState defaultState;
	final EscapeState escapeState;
	final EndState endState;

	public PropertiesFormat(Charset charset,
							 String delimiter) {
		ArgChecks.checkNotNull(charset);
		this.charset = charset;
		ArgChecks.checkNotNull((Object) delimiter);
		this.delimiter = delimiter;
		defaultState = new DefaultState(this);
		escapeState = new EscapeState(this);
		endState = new EndState();
	}

	@Override
	public void write(Map<String, String> entries,
					  OutputStream out) throws IOException {
		try {
			Writer w = new OutputStreamWriter(out, charset);
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				w.write(entry.getKey());
				w.write(delimiter);
				// Null values are written as empty text, so they read back as empty strings rather
				// than null.
				String value = entry.getValue() != null ? entry.getValue() : "";
				w.write(value);
				w.write('\n');
			}
			w.flush();
		} catch (IOException e) {
			throw unwrap(e);
		}
	}


	@Override
	public Map<String, String> read(InputStream in) throws IOException {
		try {
			InputStreamReader r = new InputStreamReader(in, charset);
			Map<String, String> properties = new HashMap<String, String>();
			StringBuffer buf = new StringBuffer();
			String line;

			while (true) {
				line = readLogicalLine(r, buf);
				if (line == null)
					break;

				if (line.length() == 0) {
					// blank lines are skipped
				} else {
					int sep = line.indexOf(delimiter);
					// With no delimiter, or a delimiter as the last character, the whole line
					// becomes the key with an empty value; a later duplicate key replaces the
					// earlier one.
					if (sep == -1 || sep == line.length() - 1) {
						properties.put(line, "");
					} else if (sep == 0) {
						properties.put("", line.trim());
					} else {
						// Example with delimiter "=": "a= b " gives key "a" and value "b"; only
						// the value is trimmed.
						properties.put(line.substring(0, sep), line.substring(sep + 1).trim());
					}
				}
			}
			return properties;
		} catch (IOException e) {
			throw unwrap(e);
		}
	}

	private String readLogicalLine(Reader r,
								   StringBuffer buf) throws IOException {
		try {
			ParserState state = new DefaultState(this);
			int i;
			while ((i = r.read()) != -1 &&
					(state = state.accept((char) i, buf)).wantsMore()) {
				// feed characters until the state machine reaches the end of the line
			}
			// Null marks the end of input only when nothing was buffered, so a last line without a
			// newline is still returned, and an empty line mid-stream returns "".
			if (i == -1 && buf.length() == 0)
				return null;
			else {
				String line = buf.toString();
				// The buffer is shared across calls, so it is cleared before the next line.
				buf.setLength(0);
				return line;
			}
		} catch (IOException e) {
			throw unwrap(e);
		}
	}

	private static IOException unwrap(IOException e) {
		return e;
	}

}
