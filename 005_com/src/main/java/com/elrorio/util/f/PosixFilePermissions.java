/*
 * Holds twelve permission flags as final public fields: read, write and execute bits for owner,
 * group and others, plus set-user-ID, set-group-ID and deletion-restriction flags. Two factories
 * build common sets. One copies a FileEntry's readable and writable flags to all three classes,
 * and the other grants everything to the owner and nothing to anyone else. toString lists every
 * flag with labels from a string table.
 */
package com.elrorio.util.f;

import com.elrorio.util.FileEntry;
import com.elrorio.util.Immutable;

@Immutable
public class PosixFilePermissions {

	public final boolean ownerCanRead;
	public final boolean ownerCanWrite;
	public final boolean ownerCanExecute;
	public final boolean groupCanRead;
	public final boolean groupCanWrite;
	public final boolean groupCanExecute;
	public final boolean otherCanRead;
	public final boolean otherCanWrite;
	public final boolean otherCanExecute;
	/**
	 * These three flags are set only through the constructor; both factories pass false, and
	 * ListingCodec passes false when parsing and never writes them.
	 */
	public final boolean setUserIdOnExecution;
	public final boolean setGroupIdOnExecution;
	public final boolean directoryDeletionRestricted;
	private static final String[] strings;

	// Decodes the obfuscated string table
	static
	{
		// Builds the twelve toString labels by XOR-ing each char with a key cycling every five
		// positions (12, 125, 27, 110, 12), so positions 0 and 4 share key 12.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 110;
						break;
					default:
						mask = 12;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			strings[index] = new String(chars).intern();
		}
	}

	/**
	 * Execute is false for every class, and the same two FileEntry flags go to owner, group and
	 * other, so a readable, writable entry prints as rw-rw-rw- in ListingCodec.format.
	 */
	public static PosixFilePermissions permissionsOf(FileEntry fileEntry)
	{
		return new PosixFilePermissions(
			fileEntry.isReadable(), fileEntry.isWritable(), false,  // User
			fileEntry.isReadable(), fileEntry.isWritable(), false,  // Group
			fileEntry.isReadable(), fileEntry.isWritable(), false,  // Other
			false, false, false );
	}

	/**
	 * Owner read, write and execute only, which ListingCodec.format writes as rwx------.
	 */
	public static PosixFilePermissions ownerDirectoryPermissions()
	{
		return new PosixFilePermissions(
			true, true, true,  // User
			false, false, false,  // Group
			false, false, false,  // Other
			false, false, false );
	}

	/**
	 * Argument order is the owner, group and other triplets, then the three special flags; all
	 * twelve are booleans, so a swapped pair still compiles and callers must keep this order.
	 */
	public PosixFilePermissions(
		boolean ownerCanRead, boolean ownerCanWrite, boolean ownerCanExecute,
		boolean groupCanRead, boolean groupCanWrite, boolean groupCanExecute,
		boolean otherCanRead, boolean otherCanWrite, boolean otherCanExecute,
		boolean setUserIdOnExecution, boolean setGroupIdOnExecution, boolean directoryDeletionRestricted )
	{
		this.ownerCanRead = ownerCanRead;
		this.ownerCanWrite = ownerCanWrite;
		this.ownerCanExecute = ownerCanExecute;
		this.groupCanRead = groupCanRead;
		this.groupCanWrite = groupCanWrite;
		this.groupCanExecute = groupCanExecute;
		this.otherCanRead = otherCanRead;
		this.otherCanWrite = otherCanWrite;
		this.otherCanExecute = otherCanExecute;
		this.setUserIdOnExecution = setUserIdOnExecution;
		this.setGroupIdOnExecution = setGroupIdOnExecution;
		this.directoryDeletionRestricted = directoryDeletionRestricted;
	}

	@Override
	public String toString() {
		// Labels are taken out of index order (5, 10, 8, 3, 6, 2, 7, 11, 1, 9, 4, 0), and the text
		// ends with a closing brace.
		return strings[5] + ownerCanRead
			+ strings[10] + ownerCanWrite
			+ strings[8] + ownerCanExecute
			+ strings[3] + groupCanRead
			+ strings[6] + groupCanWrite
			+ strings[2] + groupCanExecute
			+ strings[7] + otherCanRead
			+ strings[11] + otherCanWrite
			+ strings[1] + otherCanExecute
			+ strings[9] + setUserIdOnExecution
			+ strings[4] + setGroupIdOnExecution
			+ strings[0] + directoryDeletionRestricted
			+ '}';
	}
	
}
