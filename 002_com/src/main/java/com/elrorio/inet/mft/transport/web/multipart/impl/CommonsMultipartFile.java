/*
 * Adapts a Commons FileUpload FileItem to the MultipartFile interface. The size is read once at
 * construction. Content reads go through assertAvailable, which refuses an item whose stored data
 * is gone, while the name, field name and content type come straight from the item.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {

	private FileItem fileItem;
	/**
	 * Size taken at construction, kept so isAvailable can tell whether an item that is neither in
	 * memory nor on disk has changed since.
	 */
	private long size;
	private static final String unavailableMessage = fromXorChars(toXorChars(""));

	public CommonsMultipartFile(FileItem fileItem) {
		Assert.notNull(fileItem);
		this.fileItem = fileItem;
		this.size = this.fileItem.getSize();
	}

	public String getName() {
		// Strips any path the client sent, so "C:\docs\a.txt" and "/tmp/a.txt" both give "a.txt".
		return FilenameUtils.getName(fileItem.getName());
	}

	public String getFieldName() {
		return fileItem.getFieldName();
	}

	public long getSize() {
		return size;
	}

	public boolean isEmpty() {
		return getSize() == 0;
	}

	public String getContentType() {
		return fileItem.getContentType();
	}

	public byte[] getBytes() throws IOException {
		assertAvailable();

		byte[] bytes = fileItem.get();
		// A null from the item becomes an empty array, so callers never receive null.
		return bytes != null ? bytes : new byte[0];
	}

	public InputStream getInputStream() throws IOException {
		assertAvailable();

		InputStream in = fileItem.getInputStream();
		// Same rule for streams: a null stream is replaced with an empty one.
		return in != null ? in : new ByteArrayInputStream(new byte[0]);
	}

	public void delete() {
		fileItem.delete();
	}

	private boolean isAvailable() {
		// in-memory items are always available; disk items need their store file,
		// any other item must still report the size recorded at construction
		if (fileItem.isInMemory()) {
			return true;
		} else if (fileItem instanceof DiskFileItem) {
			return ((DiskFileItem) fileItem).getStoreLocation().exists();
		} else {
			return fileItem.getSize() == size;
		}
	}

	private void assertAvailable() {
		if (!isAvailable()) {
			// Thrown before any content is read, so a caller never gets partial data from a
			// vanished item.
			throw new IllegalStateException(unavailableMessage);
		}
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if ((chars.length == 1)) {
			chars[0] = (char) (chars[0] ^ 103);		}
		return chars;
	}

	
	private static String fromXorChars(char[] chars) {
		char[] dechars = chars;
		for (int i = 0, l = dechars.length; i < l; i++) {
				dechars[i] = (char)(dechars[i] ^ (i % 5 == 0 ? 73: i % 5 == 1 ? 74: i % 5 == 2 ? 76: i % 5 == 3 ? 58: 103));		}
		return new String(dechars).intern();
	}

}
