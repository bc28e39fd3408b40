/*
 * Wraps a request and answers parameter and file lookups from the two maps the caller passes,
 * instead of from the wrapped request; both maps must be non-null.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/** A parsed multipart request: parameters and files given by the resolver. */
public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private final Map parameters;
    private final Map files;

    /**
     * @param parameters name to String[]
     * @param files name to MultipartFile[]
     */
    public DefaultMultipartHttpServletRequest(HttpServletRequest request, Map parameters, Map files) {
        super(request);
        Assert.notNull(parameters);
        this.parameters = parameters;
        Assert.notNull(files);
        this.files = files;
    }

    public Iterator getFieldNames() {
        return files.keySet().iterator();
    }

    public MultipartFile getFile(String name) {
        MultipartFile[] values = (MultipartFile[]) files.get(name);
        // A missing name or an empty array both give null; otherwise it gives the first file, so
        // for a field with files a and b it returns a.
        return values == null || values.length == 0 ? null : values[0];
    }

    public Map getFileMap() {
        return files;
    }

    public String getParameter(String name) {
        String[] values = (String[]) parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        // Returns the stored array itself, or null for an unknown name.
        return (String[]) parameters.get(name);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    /**
     * A read-only view of the parameter map, while getFileMap returns the files map itself.
     */
    public Map getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }
}
