/*
 * Recognises multipart requests, parses them within a size limit and temp directory into a
 * MultipartHttpServletRequest or a MultipartException, and cleans up after a parsed request.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/** Parses multipart requests (MultipartFilter). */
public interface MultipartResolver {

    void setMaxUploadSize(long maxUploadSize);

    void setUploadTempDir(File uploadTempDir);

    boolean isMultipart(HttpServletRequest request);

    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    void cleanupMultipart(MultipartHttpServletRequest request);
}
