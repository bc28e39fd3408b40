/*
 * Holds one listing row as final public fields and builds it either from given values or from a
 * FileEntry. The char constructor is the one that checks and stores the values. The UnixFileType
 * constructor forwards the type's lsCode to it. fromStream derives values from a FileEntry and
 * calls the UnixFileType constructor.
 */
package com.elrorio.util.f;

import com.elrorio.util.FileEntry;
import com.elrorio.util.ArgChecks;

/**
 * Models an entry of a directory listing in the text format of
 * <tt>"ls -la"</tt>,
 * exposing the permissions for the file owner, file group and other users.
 */
public class ListingEntry {

	/**
	 * The type code char that format writes first and parse takes from the first char of the
	 * permission token; isDirectory reads it through UnixFileType.
	 */
	public final char fileType;
	public final PosixFilePermissions permissions;
	public final int linkCount;
	public final String owner;
	public final String group;
	public final long size;
	public final long modifiedTime;
	public final String name;
	private static final String[] strings;

	// Decodes the obfuscated string table
	static
	{
		// Fills the ten-entry string table by XOR-ing each char with a key cycling every five
		// positions (33, 30, 40, 50, 6); fromStream uses indices 9 and 8 as owner and group
		// fallbacks, and toString uses the rest as labels.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 50;
						break;
					default:
						mask = 6;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			strings[index] = new String(chars).intern();
		}
	}

	/**
	 * Only DIRECTORY or REGULAR is produced, link count is fixed at 1, and an empty owner or group
	 * is replaced by a table string.
	 */
	public static ListingEntry fromStream(FileEntry fileEntry)
	{
		return new ListingEntry(
			fileEntry.isDirectory() ? UnixFileType.DIRECTORY : UnixFileType.REGULAR,
			PosixFilePermissions.permissionsOf(fileEntry),
			1,
			fileEntry.getOwner().isEmpty() ? strings[9] : fileEntry.getOwner(),
			fileEntry.getGroup().isEmpty() ? strings[8] : fileEntry.getGroup(),
			fileEntry.getSize(),
			fileEntry.getModified(),
			fileEntry.getName());
	}

	public ListingEntry(char fileType, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name)
	{
		this.fileType = fileType;
		// permissions, owner, group and name go through ArgChecks.checkNotNull, while fileType,
		// linkCount, size and modifiedTime are stored unchecked.
		ArgChecks.checkNotNull(permissions);
		this.permissions = permissions;
		this.linkCount = linkCount;
		ArgChecks.checkNotNull(owner);
		this.owner = owner;
		ArgChecks.checkNotNull(group);
		this.group = group;
		this.size = size;
		this.modifiedTime = modifiedTime;
		ArgChecks.checkNotNull(name);
		this.name = name;
	}

	public ListingEntry(UnixFileType type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name)
	{
		this(type.lsCode, permissions, linkCount, owner, group, size, modifiedTime, name);
	}

	public boolean isDirectory()
	{
		return UnixFileType.isDirectory(fileType);
	}

	@Override
	public String toString() {
		// Labels are taken in the order 5, 6, 0, 2, 1, 7, 4, 3 rather than index order, and owner,
		// group and name are each closed by a quote char.
		return strings[5] + fileType
			+ strings[6] + permissions
			+ strings[0] + linkCount
			+ strings[2] + owner + '\''
			+ strings[1] + group + '\''
			+ strings[7] + size
			+ strings[4] + modifiedTime
			+ strings[3] + name + '\''
			+ '}';
	}
}
