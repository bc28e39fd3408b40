/*
 * Parses a yEnc trailer line into size, crc and pcrc values, and formats them back with toString.
 * parseTrailer splits the text into tokens, turns each token into a name/value pair with YEncUtil,
 * and stores the value whose name matches one of the label strings. The label strings are built
 * once by the static block. The flag array from TimedSocket.getFlags decides whether all tokens
 * are read or only the first.
 */
package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * Represents a YEnc trailer.
 */
class YEncTrailer {

	private static final String [] trailerLabels;

	/**
	 * Boxed so that a field stays null until a matching token sets it.
	 */
	private Long crc;
	private Long pcrc;
	private Long size;

	/**
	 * Gets the size from the trailer.
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Gets the crc value parsed from the trailer.
	 * @return crc value, or -1 if none was parsed
	 */
	public long getCRC() {
		String [] decodedStrings = TimedSocket.getFlags();
		// Returns -1 only when the flags are non-null and no crc token was parsed.
		if (decodedStrings != null && crc == null) {
			return -1L;
		}
		return crc;
	}

	/**
	 * Gets the part crc value parsed from the trailer.
	 * @return part crc value, or -1 if none was parsed
	 */
	public long getPCRC() {
		String [] decodedStrings = TimedSocket.getFlags();
		if (decodedStrings != null && pcrc == null) {
			return -1L;
		}
		return pcrc;
	}

	public void parseTrailer(char [] trailer)
	throws Exception {
		String [] decodedStrings = TimedSocket.getFlags();
		// The characters of trailerLabels[5] act as delimiters between the tokens.
		StringTokenizer st = new StringTokenizer(new String(trailer), trailerLabels[5]);
		while (st.hasMoreTokens()) {
			NVPair pair = YEncUtil.getProperty(st.nextToken());
			// When flags are present, a token that gives no pair ends parsing and keeps the fields
			// set so far.
			if (decodedStrings != null && pair == null) {
				return;
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(trailerLabels[4]) : false) {
					size = YEncUtil.strToLong(pair.getValue(), pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(trailerLabels[6]) : false) {
					// Read in base 16, so a value of "1a" gives 26.
					crc = YEncUtil.strToLong(pair.getValue(), 16, pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				// Without flags, a name that matches trailerLabels[4] sets pcrc instead of size,
				// and the loop stops after this first token.
				if (decodedStrings != null ? pair.getName().equals(trailerLabels[3]) : pair.getName().equals(trailerLabels[4])) {
					pcrc = YEncUtil.strToLong(pair.getValue(), 16, pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			if (decodedStrings == null) {
				break;
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		return new String(sb.append(trailerLabels[0]).append(size).append(trailerLabels[2]).append(crc).append(trailerLabels[1]).append(pcrc));
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	// Decodes the label strings; each chunk is prefixed by its length.
	static {
		String [] labels = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 19;
		int pos = -1;
		int key = 81;
		boolean secondPart = false;
		while (true) {
			// Steps past the length character that comes before the chunk.
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask repeats every seven characters, and each character is XORed with key ^
				// mask.
				switch (i % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 1;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			labels[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				// The code of the character after a chunk gives the next chunk's length.
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// The second pass starts again with a new key and starting length, then the loop ends.
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 2;
			pos = -1;
			key = 28;
		}
		trailerLabels = labels;
	}
}
