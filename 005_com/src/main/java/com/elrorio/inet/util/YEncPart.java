package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * Represents a YEnc part line.
 */
class YEncPart {

	private static final String [] partLabels;

	private Long begin;
	private Long end;

	/**
	 * Gets the byte index where this part begins in the total file.
	 * @return the beginning byte index in the total file
	 */
	public long getBegin() {
		return begin;
	}

	/**
	 * Gets the byte index where this part ends in the total file.
	 * @return the end byte index in the total file
	 */
	public long getEnd() {
		return end;
	}

	public void parsePart(char [] part)
	throws Exception {
		String [] decodedStrings = TimedSocket.getFlags();
		StringTokenizer st = new StringTokenizer(new String(part), partLabels[0]);
		while (st.hasMoreTokens()) {
			NVPair pair = YEncUtil.getProperty(st.nextToken());
			if (decodedStrings != null && pair == null) {
				return;
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(partLabels[3]) : false) {
					begin = YEncUtil.strToLong(pair.getValue(), pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(partLabels[1]) : pair.getName().equals(partLabels[3])) {
					end = YEncUtil.strToLong(pair.getValue(), pair.getName());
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
		return new String(sb.append(partLabels[4]).append(begin).append(partLabels[2]).append(end));
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	// Decodes the label strings; each chunk is prefixed by its length.
	static {
		String [] labels = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 2;
		int pos = -1;
		int key = 53;
		boolean secondPart = false;
		while (true) {
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 122;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 77;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			labels[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 5;
			pos = -1;
			key = 47;
		}
		partLabels = labels;
	}
}
