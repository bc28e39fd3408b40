/*
 * Adapts a java.io.File to the FileEntry interface for the local file system. Name, path, type,
 * length, modification time, hidden and read-only state, existence, creation, rename and deletion
 * are delegated to the wrapped File, while owner, group, permissions, checksum, quota and most
 * flags return null, zero or false and their setters do nothing. Directory listing wraps each
 * child File in a new LocalFileEntry, and deleteRecursively walks the tree through listFiles. The
 * only mutable state is the selected flag; open hands this entry to a LocalStream.
 */
package com.elrorio.inet.fs;

import com.elrorio.inet.ssh.protocol.v2.connection.Channel;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the basic entity in a local file system.
 */
public class LocalFileEntry implements FileEntry {

	/**
	 * Fixed at construction; every query reads the file system again through it, so results follow
	 * changes made outside this object.
	 */
	private final File file;
	/**
	 * Plain flag for callers; nothing else in this class reads it, and entries built by getParent
	 * or listFiltered start with it false.
	 */
	private boolean selected;

	//--------------------------------------------------------------------------

	/**
	 * Constructs a new <code>LocalFileEntry</code> with the given pathname.
	 *
	 * @param pathname directory / file name
	 */
	public LocalFileEntry(String pathname) {
		Assert.notNull(pathname);
		file = new File(pathname);
	}

	/**
	 * Constructs a new <code>LocalFileEntry</code> with the given parent
	 * and name.
	 *
	 * @param parent directory containing the file
	 * @param name   file / subdir name
	 */
	public LocalFileEntry(FileEntry parent, String name) {
		Assert.notNull(parent);
		Assert.notNull(name);
		// The child is resolved against parent.getPath(), so only local entries are accepted as
		// parents.
		Assert.isTrue(parent instanceof LocalFileEntry, strings[0]);
		file = new File(parent.getPath(), name);
	}

	//--------------------------------------------------------------------------

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		// A relative pathname is resolved against the process working directory each time this is
		// called.
		return file.getAbsolutePath();
	}

	public FileEntry getParent() {
		// Null when the path has no parent component; otherwise a fresh entry is built from the
		// parent path string on every call.
		return file.getParent() == null ? null : new LocalFileEntry(file.getParent());
	}
	
	public FileType getType() {
		// A missing path is neither a directory nor a file, so it reports UNKNOWN, as do other
		// special files.
		if (file.isDirectory())
			return FileType.DIRECTORY;
		else if (file.isFile())
			return FileType.REGULAR;
		else
			return FileType.UNKNOWN;
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public long getLength() {
		return file.length();
	}

	public String getOwner() {
		return null;
	}

	public void setOwner(String owner) {
	}

	public String getGroup() {
		return null;
	}

	public void setGroup(String group) {
	}

	public Permissions getPermissions() {
		return null;
	}

	public void setPermissions(Permissions permissions) {
	}

	public long getSizeOnDisk() {
		return 0;
	}

	public long getAccessTime() {
		return 0;
	}

	public long getCreateTime() {
		return 0;
	}

	public long getChecksum() {
		return 0;
	}

	public long getModifiedTime() {
		// Integer division truncates, so 1500 ms gives 1 second; a missing file reports 0 from
		// File.lastModified and so 0 here.
		return (file.lastModified() / 1000L); // millis -> seconds
	}

	public long getQuota() {
		return 0;
	}

	public FileDescriptor[] getEntries() {
		return null;
	}

	public void setEntries(FileDescriptor[] value) {
	}

	public boolean isReadOnly() {
		// File.canWrite is false for a path that does not exist, so a missing entry reports
		// read-only.
		return !file.canWrite();
	}

	public boolean isSymlink() {
		return false;
	}

	public boolean isHidden() {
		return file.isHidden();
	}

	public boolean isArchived() {
		return false;
	}

	public boolean isTemporary() {
		return false;
	}

	public void setExecutable(boolean executable) {
	}

	public boolean isExecutable() {
		return false;
	}

	public boolean isReadable() {
		return false;
	}

	public boolean isEncrypted() {
		return false;
	}

	public boolean isSpecial() {
		return false;
	}

	public boolean isSecure() {
		return false;
	}

	public boolean isCompressed() {
		return false;
	}

	public void setWritable(boolean writable) {
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean exists() {
		return file.exists();
	}

	public void createFile() throws IOException {
		file.createNewFile();
	}

	public void createDirectory() throws IOException {
		file.mkdir();
	}

	public void moveFrom(FileEntry source) throws IOException {
		throw new IOException(strings[2]);
	}

	public void moveTo(FileEntry target) throws IOException {
		// The rename needs the target's File, so only local targets are accepted.
		Assert.isTrue(target instanceof LocalFileEntry, strings[1]);
		file.renameTo(((LocalFileEntry)target).file);
	}

	public void delete() throws IOException {
		file.delete();
	}

	/**
	 * Depth-first: children are removed before this entry is deleted, because a directory must be
	 * empty to be deleted; a regular file skips straight to the final delete.
	 */
	public void deleteRecursively() throws IOException {
		if (file.isDirectory()) {
			// Throws IOException if the directory cannot be listed, which stops the walk before
			// this directory is deleted.
			FileEntry[] fileEntries = listFiles();
			for (int i = 0; i < fileEntries.length; i++) {
				if (fileEntries[i].isDirectory()) {
					fileEntries[i].deleteRecursively();
				} else
					fileEntries[i].delete();
			}

		}
		this.delete();
	}

	public FileEntry[] listFiles() throws IOException {
		// All children are listed through listFiltered, and NameFilter alone decides which names
		// pass.
		return listFiltered(new NameFilter(""));
	}

	public FileEntry[] listFiltered(FileFilter2 filter) throws IOException {
		Assert.notNull(filter);

		// File.listFiles returns null when the path is not a directory or cannot be read, which is
		// reported as an IOException instead of an empty array.
		File[] files = file.listFiles();
		if (files == null)
			throw new IOException(strings[3]);

		List fileList = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			// The filter sees only the child's simple name, not its path.
			if (filter.accept(files[i].getName())) {
				fileList.add(new LocalFileEntry(files[i].getPath()));
			}
		}

		// Order follows File.listFiles, which guarantees no particular order.
		return (FileEntry[])fileList.toArray(new FileEntry[fileList.size()]);
	}

	public FileEntry getTemporaryCopy() throws IOException {
		throw new IOException(strings[2]);
	}

	public Channel open(FetchMode mode, AccessMode access) throws IOException {
		// The stream receives this entry together with the fetch and access modes.
		return new LocalStream(this, mode, access);
	}

	public FileSystem getHandler() {
		// Returns the factory's shared instance rather than anything held by this entry.
		return FileSystemFactory.getInstance();
	}

	/**
	 * Messages indexed by the assertions and exceptions above: 0 for the parent check, 1 for the
	 * move target check, 2 for unsupported operations and 3 for a failed listing.
	 */
	private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * A one-character input has that character XORed with a fixed key; any other length is passed
	 * through unchanged.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '>';
		}
		return chars;
	}

	/**
	 * XORs each character in place with a five-character key chosen by index modulo 5 and interns
	 * the result.
	 */
	private static String xorDecode(char[] chars) {
		char[] result = chars;
		for (int i = 0, length = chars.length; i < length; i++) {
			result[i] ^= (0 == i % 5) ? '\34' :
					(1 == i % 5) ? '9' :
							(2 == i % 5) ? '\'' :
									(3 == i % 5) ? 'L' :
											'>';
		}
		return new String(result).intern();
	}

}
