package com.elrorio.inet.util;

import java.util.StringTokenizer;

/**
 * Represents a YEnc header.
 */
class YEncHeader {

	private static final String [] headerLabels;

	private String fileName;
	private Integer partNumber;
	private Integer totalParts;
	private Long lines;
	private Long size;

	/**
	 * Gets the file name from the header.
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gets the index of this part in the total file.
	 * @return the part number
	 */
	public int getPartNumber() {
		return partNumber;
	}

	/**
	 * Gets the total number of parts in the file.
	 * @return the total number of parts
	 */
	public int getTotalParts() {
		return totalParts;
	}

	/**
	 * Gets the line count from the header.
	 * @return line count
	 */
	public long getLines() {
		return lines;
	}

	/**
	 * Gets the size from the header.
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	public void parseHeader(char [] header)
	throws Exception {
		String [] decodedStrings = TimedSocket.getFlags();
		StringTokenizer st = new StringTokenizer(new String(header), headerLabels[2]);
		while (st.hasMoreTokens()) {
			NVPair pair = YEncUtil.getProperty(st.nextToken());
			if (decodedStrings != null && pair == null) {
				return;
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(headerLabels[3]) : false) {
					fileName = pair.getValue();
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(headerLabels[9]) : false) {
					size = YEncUtil.strToLong(pair.getValue(), pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(headerLabels[7]) : false) {
					lines = YEncUtil.strToLong(pair.getValue(), pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(headerLabels[5]) : false) {
					partNumber = YEncUtil.strToInt(pair.getValue(), pair.getName());
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			try {
				if (decodedStrings != null ? pair.getName().equals(headerLabels[8]) : pair.getName().equals(headerLabels[3])) {
					totalParts = YEncUtil.strToInt(pair.getValue(), pair.getName());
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
		return new String(sb.append(headerLabels[0]).append(fileName).append(headerLabels[6]).append(size).append(headerLabels[1]).append(lines).append(headerLabels[10]).append(totalParts).append(headerLabels[4]).append(partNumber));
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	// Decodes the label strings; each chunk is prefixed by its length.
	static {
		String [] labels = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 18;
		int pos = -1;
		int key = 84;
		boolean secondPart = false;
		while (true) {
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 45;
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
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 4;
			pos = -1;
			key = 34;
		}
		headerLabels = labels;
	}
}
