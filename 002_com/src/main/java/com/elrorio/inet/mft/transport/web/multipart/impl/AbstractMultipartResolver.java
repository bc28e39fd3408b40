/*
 * Base for resolvers that holds the size limit and temp directory subclasses hand to their parser.
 * It decides whether a request is a multipart POST, and it deletes a resolved request's uploaded
 * files at the end. The setters are meant to run before any request is resolved, and
 * cleanupMultipart is the last step for each request.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {

	private static final String MULTIPART;
	private static final String POST_METHOD;
	private static final String tempDirErrorPrefix = fromXorChars(toXorChars(""));

	static {
		POST_METHOD = fromXorChars(toXorChars(""));
		MULTIPART = fromXorChars(toXorChars(""));
	}

	/**
	 * Read by subclasses when they parse; it stays 0 unless setMaxUploadSize is called.
	 */
	protected long maxUploadSize;
	protected File uploadTempDir;

	public void setMaxUploadSize(long maxUploadSize) {
		this.maxUploadSize = maxUploadSize;
	}

	public void setUploadTempDir(File uploadTempDir) {
		Assert.notNull(uploadTempDir);
		// Rejects a path that does not exist or is not a directory, and puts the path in the
		// message.
		Assert.isTrue(uploadTempDir.isDirectory(), tempDirErrorPrefix + uploadTempDir);
		this.uploadTempDir = uploadTempDir;
	}

	public boolean isMultipart(HttpServletRequest request) {
		Assert.notNull(request);
		String contentType = request.getContentType();
		// The content type is lowercased before the prefix test and the method is compared
		// ignoring case, so both checks ignore case. A missing content type makes the request
		// non-multipart.
		return (contentType != null && contentType.toLowerCase().startsWith(MULTIPART)) && request.getMethod().equalsIgnoreCase(POST_METHOD);
	}

	@SuppressWarnings("unchecked")
	public void cleanupMultipart(MultipartHttpServletRequest request) {
		Assert.notNull(request);
		// Each value is an array because one field name can carry several files; every one of them
		// is deleted.
		for (MultipartFile[] files : (Collection<MultipartFile[]>) request.getFileMap().values()) {
			for (MultipartFile file : files) {
				file.delete();
			}
		}
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if ((chars.length == 1)) {
			chars[0] = (char) (chars[0] ^ 18);		}
		return chars;
	}

	
	private static String fromXorChars(char[] chars) {
		char[] dechars = chars;
		for (int i = 0, l = dechars.length; i < l; i++) {
				dechars[i] = (char)(dechars[i] ^ (i % 5 == 0 ? 22: i % 5 == 1 ? 33: i % 5 == 2 ? 103: i % 5 == 3 ? 99: 18));		}
		return new String(dechars).intern();
	}

}
