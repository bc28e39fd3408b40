package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** A request whose multipart body has been parsed: its form fields are parameters, its files are here. */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    /** The names of the file fields. */
    Iterator getFieldNames();

    /** The (first) file of the field, or null. */
    MultipartFile getFile(String name);

    /** field name to MultipartFile[] */
    Map getFileMap();
}
