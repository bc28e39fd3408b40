/*
 * Parses a multipart POST with Commons FileUpload into a request wrapper holding merged parameters
 * and uploaded files. Parameters already on the servlet request are copied first. The parser then
 * stores items through a MonitoredDiskFileItemFactory that is given a FileUploadListener for this
 * request. Form fields are appended to the parameter map, and file parts are wrapped as
 * CommonsMultipartFile, both keyed by field name. The files stay stored until
 * AbstractMultipartResolver.cleanupMultipart deletes them.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.FileUploadListener;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {

	private static final String parseErrorPrefix = fromXorChars(toXorChars(""));

	public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		Map<String, MultipartFile[]> files = new HashMap<String, MultipartFile[]>();
		// Copied before parsing, so values from getParameterValues come first and multipart values
		// with the same name are appended after them.
		populateParameters(parameters, request);

		FileUploadListener listener = new FileUploadListener(new RequestContext(request));
		// A new listener for each call keeps progress counts apart between requests.
		DiskFileItemFactory factory = new MonitoredDiskFileItemFactory(listener);
		// Both uploadTempDir and maxUploadSize come from the base class setters; uploadTempDir is
		// null if setUploadTempDir was never called.
		factory.setRepository(uploadTempDir);

		ServletFileUpload fileUpload = new ServletFileUpload(factory);
		// With this limit the parser rejects an oversized body by throwing a FileUploadException,
		// which the catch below turns into a MultipartException.
		fileUpload.setSizeMax(maxUploadSize);

		try {
			@SuppressWarnings("unchecked") List<FileItem> fileItems = fileUpload.parseRequest(request);
			for (FileItem fileItem : fileItems) {
				String name = fileItem.getFieldName();
				// Plain form fields become string parameters; every other part becomes a file
				// entry, even one with no content.
				if (fileItem.isFormField()) {
					putParameterValues(parameters, name, fileItem.getString());
				} else {
					putFileValues(files, name, new CommonsMultipartFile(fileItem));
				}
			}
		} catch (FileUploadException e) {
			// Only the parser's message is kept; the caught exception is not attached as a cause.
			throw new MultipartException(parseErrorPrefix + e.getMessage());
		}

		return new DefaultMultipartHttpServletRequest(request, parameters, files);
	}

	@SuppressWarnings({"unchecked"})
	private void populateParameters(Map parameters, HttpServletRequest request) {
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			parameters.put(name, request.getParameterValues(name));
		}
	}

	@SuppressWarnings({"unchecked"})
	private synchronized void putParameterValues(Map map, String key, String value) {
		// Appends by copying into an array one longer. Example: if the map holds "a" -> ["1"],
		// adding "2" stores ["1", "2"]; a new key gets a one-element array.
		String[] oldValues = (String[]) map.get(key);
		if (oldValues != null) {
			int length = oldValues.length;
			String[] newValues = new String[length + 1];
			System.arraycopy(oldValues, 0, newValues, 0, length);
			newValues[length] = value;
			map.put(key, newValues);
		} else {
			map.put(key, new String[]{value});
		}
	}

	@SuppressWarnings({"unchecked"})
	private synchronized void putFileValues(Map map, String key, MultipartFile value) {
		// Same append rule for files, so several files under one field name keep the order the
		// parser returned them in.
		MultipartFile[] oldValues = (MultipartFile[]) map.get(key);
		if (oldValues != null) {
			int length = oldValues.length;
			MultipartFile[] newValues = new MultipartFile[length + 1];
			System.arraycopy(oldValues, 0, newValues, 0, length);
			newValues[length] = value;
			map.put(key, newValues);
		} else {
			map.put(key, new MultipartFile[]{value});
		}
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if ((chars.length == 1)) {
			chars[0] = (char) (chars[0] ^ 28);		}
		return chars;
	}

	
	private static String fromXorChars(char[] chars) {
		char[] dechars = chars;
		for (int i = 0, l = dechars.length; i < l; i++) {
				dechars[i] = (char)(dechars[i] ^ (i % 5 == 0 ? 107: i % 5 == 1 ? 80: i % 5 == 2 ? 42: i % 5 == 3 ? 112: 28));		}
		return new String(dechars).intern();
	}

}
