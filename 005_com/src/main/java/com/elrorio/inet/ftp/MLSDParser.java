/*
 * Turns MLSD listing lines into FtpFile objects. Each line is trimmed and handed to a shared
 * MLSEntryAssembler, and the entry's pathname, size, type, permissions and modification time are
 * copied onto a new FtpFile. The static block must fill the string table before any method runs,
 * because format patterns and permission text are read from it by index.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MLSDParser implements FtpFileParser {

	private static final String permFactKey;

	private static final String typeFact;
	private static final String sizeFact;
	private static final String permissionsFact;
	private static final String modifyFact;
	private static final String unixModeFact;
	private static final String pathnameFact;
	private static final String[] strings;
	private static final MLSEntryAssembler assembler;

	static {
		// The two unpack calls fill this 15-slot table together, the second starting at the index
		// the first returns.
		String[] decoded = new String[15];
		int count = unpack("", '\t', 96, decoded, 0);
		unpack("", '\n', 96, decoded, count);
		strings = decoded;
		typeFact = strings[10];
		unixModeFact = strings[14];
		sizeFact = strings[12];
		permFactKey = strings[7];
		modifyFact = strings[13];
		pathnameFact = strings[6];
		permissionsFact = strings[1];
		// One assembler is shared by every instance and every call.
		assembler = new MLSEntryAssembler();
	}

	/**
	 * Splits a packed string into chunks (the first of the given length, each following one
	 * prefixed by its length character), decrypts them and stores them from the given index on.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[index++] = decrypt(packed.substring(pos, Math.min(pos + length, packed.length())), key);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// The character after each chunk is read as the length of the next one, and Math.min
			// lets the last chunk be shorter.
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decrypt(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 108;
					break;
			}
			// Each char is XORed with the key combined with a mask that repeats every seven
			// positions, so running the same step twice gives back the input.
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Size, the directory flag and permissions are set only when the entry has them. Date and time
	 * are formatted into two separate fields with two patterns.
	 */
	public FtpFile parse(String response) {
		String entryString = response.trim();
		MLSEntry entry = assembler.restoreEntry(entryString);
		FtpFile fileForAdd = new FtpFile(entry.getPathname(), entryString, this);
		if (entry.getSize() != null) {
			fileForAdd.setFilesize(entry.getSize().toString());
		}
		if (entry.getType() != null && entry.getType().getName().contains(strings[11])) {
			fileForAdd.setDirectory(true);
		}
		if (entry.getPermissions() != null) {
			fileForAdd.setPermission(buildPermissionString(entry));
		}
		Date date = entry.getLastModificationDate();
		// Without a modification time the file is returned with no date or time set.
		if (date == null) {
			return fileForAdd;
		}
		date = entry.getLastModificationDate();
		SimpleDateFormat secondSimpleDateFormat = new SimpleDateFormat(strings[3]);
		fileForAdd.setDate(secondSimpleDateFormat.format(date));
		secondSimpleDateFormat = new SimpleDateFormat(strings[8]);
		fileForAdd.setTime(secondSimpleDateFormat.format(date));
		return fileForAdd;
	}

	@Override
	public Enumeration parse(BufferedReader is) throws IOException {
		String line;
		Vector vector = new Vector();
		while ((line = is.readLine()) != null) {
			// Every line, including blank ones, is passed to parse and added.
			vector.add(parse(line));
		}
		return vector.elements();
	}

	/**
	 * Builds a 'd' or 'c' prefix and one of four suffixes chosen by two flags. For example, a file
	 * that allows reading but not renaming gets firstHalf true and secondHalf false, so the suffix
	 * is strings[4].
	 */
	private String buildPermissionString(MLSEntry entry) {
		MLSEntry.Permissions permissions = entry.getPermissions();
		StringBuilder permissionStrBuilder = new StringBuilder();

		boolean isDirectory = isDirectory(entry);
		boolean firstHalf = false;
		boolean secondHalf = false;
		if (isDirectory) {
			permissionStrBuilder.append('d');
			// For a directory, both halves require that entering is allowed.
			firstHalf = permissions.isDirectoryEnteringAllowed() && permissions.isListingAllowed();
			secondHalf = permissions.isDirectoryEnteringAllowed() && permissions.isDirectoryCreationAllowed() && permissions.isFileCreationAllowed() && permissions.isDirectoryPurgingAllowed() && permissions.isDeletionAllowed();
		} else {
			permissionStrBuilder.append('c');
			firstHalf = permissions.isFileReadingAllowed();
			secondHalf = permissions.isFileWritingAllowed() && permissions.isFileAppendingAllowed() && permissions.isDeletionAllowed() && permissions.isRenamingAllowed();
		}
		if (firstHalf && secondHalf) {
			permissionStrBuilder.append(strings[5]);
		} else if (firstHalf) {
			permissionStrBuilder.append(strings[4]);
		} else if (secondHalf) {
			permissionStrBuilder.append(strings[9]);
		} else {
			permissionStrBuilder.append(strings[0]);
		}
		return permissionStrBuilder.toString();
	}

	private boolean isDirectory(MLSEntry entry) {
		MLSEntry.Type type = entry.getType();
		// A directory here means the current, parent or plain directory type, so 'd' is used for
		// all three.
		return MLSEntry.Type.CURRENT_DIRECTORY == type || MLSEntry.Type.PARENT_DIRECTORY == type || MLSEntry.Type.DIRECTORY == type;
	}

	@Override
	public java.util.Date getFileDate(String string) {
		java.util.Date resultDate = null;
		SimpleDateFormat secondSimpleDateFormat = new SimpleDateFormat(strings[2]);
		try {
			// A failed parse returns null instead of throwing.
			resultDate = secondSimpleDateFormat.parse(string);
		} catch (ParseException e) {
			return resultDate;
		}
		return resultDate;
	}

	@Override
	public java.util.Date getDateTime(FtpFile f) throws java.text.ParseException {
		try {
			SimpleDateFormat df = new SimpleDateFormat(strings[6]);
			// The stored date and time are joined with a space. Any ParseException ends in null,
			// so the declared exception is never thrown from here.
			return df.parse(f.getDate() + " " + f.getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
