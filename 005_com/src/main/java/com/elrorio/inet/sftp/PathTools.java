package com.elrorio.inet.sftp;

public class PathTools {

	public static final String CURRENT_PATH = "";

	public static final String PARENT_PATH;

	public static final String FILE_SEPARATOR = "";

	private static final String[] PATH_TOKENS;

	static {
		String[] tokens = new String[5];
		int count = decodeBlock("", 36, tokens, 0);
		decodeBlock("", 118, tokens, count);
		PATH_TOKENS = tokens;
		PARENT_PATH = PATH_TOKENS[3];
	}

	public static String resolve(String currentPath, String path) {
		if (isAbsolute(path)) {
			return path;
		} else if (!PATH_TOKENS[2].equals(path) && !CURRENT_PATH.equals(path)) {
			if (path.startsWith(PATH_TOKENS[4])) {
				path = path.substring(2);
			}
		}
		return joinPaths(currentPath, path);
	}

	public static String nameOf(String path) {
		int sepIndex = path.lastIndexOf(FILE_SEPARATOR);
		if (sepIndex < 0) {
			return path;
		}
		if (path.length() > sepIndex + 1) {
			return path.substring(sepIndex + 1);
		}
		return path;
	}

	private static boolean isAbsolute(String path) {
		boolean win = path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
		return (path.startsWith(FILE_SEPARATOR) || win || path.startsWith(PATH_TOKENS[0]) || path.contains(PATH_TOKENS[1]))
				&& !path.startsWith(PARENT_PATH)
				&& !path.startsWith(CURRENT_PATH + FILE_SEPARATOR);
	}

	private static String joinPaths(String currentPath, String path) {
		if (PARENT_PATH.equals(path)) {
			int indexSep = (currentPath.endsWith(FILE_SEPARATOR))
					? currentPath.lastIndexOf(FILE_SEPARATOR, currentPath.length() - FILE_SEPARATOR.length() - 1)
					: currentPath.lastIndexOf(FILE_SEPARATOR);
			return indexSep > 0 ? currentPath.substring(0, indexSep) : FILE_SEPARATOR;
		}

		if (!currentPath.endsWith(FILE_SEPARATOR)) {
			currentPath += FILE_SEPARATOR;
		}
		if (path.startsWith(FILE_SEPARATOR)) {
			path = path.substring(FILE_SEPARATOR.length());
		}

		return currentPath + path;
	}

	private PathTools() {
	}

	// A block holds consecutive segments: the first is two chars long, each later one is preceded by its length char
	private static int decodeBlock(String block, int key, String[] target, int count) {
		int length = block.length();
		char segmentLength = '\u0002';
		int index = -1;
		while (true) {
			index++;
			target[count++] = decode(block.substring(index, Math.min(index + segmentLength, block.length())), key);
			if ((index += segmentLength) >= length) {
				return count;
			}
			segmentLength = block.charAt(index);
		}
	}

	// Undoes the XOR mask a segment is stored with
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
