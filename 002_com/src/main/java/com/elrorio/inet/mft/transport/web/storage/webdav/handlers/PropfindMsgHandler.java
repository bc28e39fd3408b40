/*
 * Answers a WebDAV PROPFIND request with a 207 multistatus XML body that describes a resource, or
 * its direct children, depending on the depth that getDepth reports. handle(MessageEvent)
 * registers this handler on the session for the PROPFIND message class. handle(PropfindMsg) then
 * resolves the request path in the session's VFS, opens an XMLWriter on the servlet response and
 * hands off to parseProperties or recursiveParseProperties. Those methods read file attributes
 * through loadFileData and write one response element per resource. All string constants,
 * including the scrambledStrings table, are built once in the static initializer. Security and
 * permission failures become 403, any other failure becomes 500, and the message is marked handled
 * in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p> This class processes a PROPFIND message and returns a result
 * tree describing the properties contained within this tree.
 */
public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {

    // search types
    private static final int INFINITY = 3;
    /**
     * These are the type codes that parseProperties switches on; handle always passes
     * FIND_ALL_PROP, so the other branches run only when a caller passes another code.
     */
    private static final int FIND_BY_PROPERTY = 0;
    private static final int FIND_ALL_PROP = 1;
    private static final int FIND_PROPERTY_NAMES = 2;

    // default namespace and creation date format
    protected static final String DEFAULT_NAMESPACE;
    protected static final String CREATION_DATE_FORMAT;

    // time zone
    protected static final TimeZone TIME_ZONE;

    // XML response elements
    private static final String MULTISTATUS_ELEMENT;
    private static final String RESPONSE_ELEMENT;
    private static final String HREF_ELEMENT;
    private static final String STATUS_ELEMENT;
    private static final String PROPSTAT_ELEMENT;
    private static final String PROPERTY_ELEMENT;

    // properties
    private static final String DISPLAY_NAME_PROP;
    private static final String CREATION_DATE_PROP;
    private static final String RESOURCE_TYPE_PROP;
    private static final String RESOURCE_TYPE_COLLECTION;
    private static final String GET_ETAG_PROP;
    private static final String GET_LAST_MODIFIED_PROP;
    private static final String GET_CONTENT_LENGTH_PROP;
    private static final String GET_CONTENT_TYPE_PROP;
    private static final String GET_CONTENT_LANGUAGE_PROP;

    // content type
    private static final String CONTENT_TYPE;

    // Servlet mapping
    private static final String SERVLET_MAPPING;

    // date formats
    private static final String HTTP_DATE_FORMAT;
    /**
     * Together with HTTP_DATE_FORMAT above, this pattern is passed to getDate. The ISO form feeds
     * the creation-date property, and the HTTP form feeds last-modified and the ETag.
     */
    private static final String ISO_DATE_FORMAT;

    // e-tag format
    private static final String ETAG_FORMAT;

    /**
     * Caches the Class object loaded from scrambledStrings[4]; handle(MessageEvent) fills it
     * lazily on first use and reuses it afterwards.
     */
    static Class propfindMsgClass;
    /**
     * Indexed table of runtime strings: 0 is the ETag prefix, 1 to 3 are request attribute names,
     * 4 is a class name, 5 is a session option key, 6 is the response content type, 7 is the root
     * element opened in handle, 8 is an IOException message, 9 and 10 are extra property names,
     * and 11 and 12 prefix the 200 and 404 status lines.
     */
    private static final String[] scrambledStrings;

    static {
        // The values are filled into a local array first, so scrambledStrings is assigned only
        // once every entry is set.
        String[] strings = new String[13];
        GET_LAST_MODIFIED_PROP = decodeString(toCharsForDecode(""));
        GET_CONTENT_LANGUAGE_PROP = decodeString(toCharsForDecode(""));
        HREF_ELEMENT = decodeString(toCharsForDecode(""));
        RESOURCE_TYPE_PROP = decodeString(toCharsForDecode(""));
        CREATION_DATE_FORMAT = decodeString(toCharsForDecode(""));
        GET_ETAG_PROP = decodeString(toCharsForDecode(""));
        STATUS_ELEMENT = decodeString(toCharsForDecode(""));
        HTTP_DATE_FORMAT = decodeString(toCharsForDecode(""));
        ISO_DATE_FORMAT = decodeString(toCharsForDecode(""));
        DISPLAY_NAME_PROP = decodeString(toCharsForDecode(""));
        PROPSTAT_ELEMENT = decodeString(toCharsForDecode(""));
        ETAG_FORMAT = decodeString(toCharsForDecode(""));
        SERVLET_MAPPING = decodeString(toCharsForDecode(""));
        CREATION_DATE_PROP = decodeString(toCharsForDecode(""));
        DEFAULT_NAMESPACE = decodeString(toCharsForDecode(""));
        MULTISTATUS_ELEMENT = decodeString(toCharsForDecode(""));
        RESPONSE_ELEMENT = decodeString(toCharsForDecode(""));
        RESOURCE_TYPE_COLLECTION = decodeString(toCharsForDecode(""));
        PROPERTY_ELEMENT = decodeString(toCharsForDecode(""));
        GET_CONTENT_LENGTH_PROP = decodeString(toCharsForDecode(""));
        GET_CONTENT_TYPE_PROP = decodeString(toCharsForDecode(""));
        CONTENT_TYPE = decodeString(toCharsForDecode(""));
        strings[0] = decodeString(toCharsForDecode(""));
        strings[1] = decodeString(toCharsForDecode(""));
        strings[2] = decodeString(toCharsForDecode(""));
        strings[3] = decodeString(toCharsForDecode(""));
        strings[4] = decodeString(toCharsForDecode(""));
        strings[5] = decodeString(toCharsForDecode(""));
        strings[6] = decodeString(toCharsForDecode(""));
        strings[7] = decodeString(toCharsForDecode(""));
        strings[8] = decodeString(toCharsForDecode(""));
        strings[9] = decodeString(toCharsForDecode(""));
        strings[10] = decodeString(toCharsForDecode(""));
        strings[11] = decodeString(toCharsForDecode(""));
        strings[12] = decodeString(toCharsForDecode(""));
        scrambledStrings = strings;
        // Built from a decoded zone ID; TimeZone.getTimeZone falls back to GMT for an ID it does
        // not recognise.
        TIME_ZONE = TimeZone.getTimeZone(decodeString(toCharsForDecode("")));
    }

    //------------------------- PropfindMsg.Handler implementation ------------------------------------------------//

    public void handle(MessageEvent event) {
        Session session = event.getSession();
        // The ternary loads the message class only while the cache is null. The same Class is then
        // used both as the option value and as the binding key, so that PropfindMsg events reach
        // handle(PropfindMsg) below.
        session.setOption(scrambledStrings[5], PropfindMsgHandler.propfindMsgClass == null ?
                (PropfindMsgHandler.propfindMsgClass = loadClass(scrambledStrings[4])) : PropfindMsgHandler.propfindMsgClass);
        session.bind(PropfindMsgHandler.propfindMsgClass == null ? 
                (PropfindMsgHandler.propfindMsgClass = loadClass(scrambledStrings[4])) : PropfindMsgHandler.propfindMsgClass, this);
    }     

    /**
     * Writes the whole multistatus document to the response. Exceptions are turned into status
     * codes rather than propagated, and setHandled runs in the finally block on every path.
     */
    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String path = getRelativePath(request);
            Session session = msg.getSession();
            // The resource is resolved before any output is written, so a missing file can still
            // get a plain error status instead of a partial XML body.
            FileEntry file = resolvePath(path, session);
            if(!file.exists()) {
                sendError(response, 500);
                return;
            }

            path = getRelativePath(request);
            String resourcePath = getCleanPath(path);
            // 207 is Multi-Status; it must be set before getWriter is used and output begins.
            response.setStatus(207);
            response.setContentType(scrambledStrings[6]);

            XMLWriter generatedXMLOutput = new XMLWriter(response.getWriter());
            generatedXMLOutput.writeXMLHeader();
            // The mode argument of writeElement is used throughout as 0 to open an element and 1
            // to close it, with 2 for an element that has no content. The root opened here is
            // closed with MULTISTATUS_ELEMENT after all responses are written.
            generatedXMLOutput.writeElement(null, scrambledStrings[7], 0);

            Depth depthObject = getDepth(request);
            // At depth 0 only the requested resource is described. The parent permission check
            // runs first, so a SecurityException is thrown before any response element is written
            // for the resource.
            if(depthObject.getValue() == 0) {
                checkParentPermissionsPath(path, getVFS(session));
                parseProperties(request, generatedXMLOutput, resourcePath, FIND_ALL_PROP, null, null, session); // Output properties for requested resource
                if(toggled) {
                    recursiveParseProperties(resourcePath, request, generatedXMLOutput, FIND_ALL_PROP, null, depthObject.getValue(), null, session);                        
                }
            } else {
                int depth = depthObject.getValue();
                // At a nonzero depth, only the children are listed and the requested resource
                // itself gets no response element.
                recursiveParseProperties(resourcePath, request, generatedXMLOutput, FIND_ALL_PROP, null, depth, null, session);
            }
            generatedXMLOutput.writeElement(null, MULTISTATUS_ELEMENT, 1);
            generatedXMLOutput.sendData();
        } catch(SecurityException x) {
            sendError(response, 403);
        } catch(PermissionException x) {
            sendError(response, 403);
        } catch(Throwable x) {
            sendError(response, 500);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Returns requested path info.
     */
    protected String getRelativePath(HttpServletRequest req) {
        String pathInfo;
        // When the request attribute at scrambledStrings[1] is present, the path comes from
        // request attributes instead of the request's own path info: attribute 3 is tried first,
        // then attribute 2.
        if(req.getAttribute(scrambledStrings[1]) != null) {
            pathInfo = (String) req.getAttribute(scrambledStrings[3]);
            if(pathInfo == null) {
                pathInfo = (String) req.getAttribute(scrambledStrings[2]);
            }
        } else {
            // Without path info, the path is derived from the request URI with the servlet mapping
            // prefix removed.
            pathInfo = req.getPathInfo();
            if(pathInfo == null) {
                pathInfo = getServletPath(req);
            }
        }
        // Any value that isValidString rejects, null included, becomes the empty string, so
        // callers never receive null.
        if(!StringTools.isValidString(pathInfo))
            pathInfo = "";
        return pathInfo;
    }

    private String getServletPath(HttpServletRequest req) {
        // Works on the raw request URI. A value that isValidString rejects is returned unchanged,
        // and that may be null.
        String s = req.getRequestURI();
        if(!StringTools.isValidString(s)) {
            return s;
        }
        // The URI is lowercased before the comparison, so the prefix match ignores case and the
        // returned path is lowercase as well. For example, SERVLET_MAPPING followed by Docs/A.txt
        // yields docs/a.txt.
        s = s.toLowerCase();
        if(s.equals(SERVLET_MAPPING)) {
            s = "";
            if(!toggled) {
                return s;
            }
        }
        // Only a leading occurrence of the mapping is removed; a URI that does not start with it
        // is returned whole, lowercased.
        if(s.startsWith(SERVLET_MAPPING)) {
            s = s.substring(SERVLET_MAPPING.length());
        }
        return s;
    }    

    private String getCleanPath(String path) {
        // The length test keeps a one-character path, such as a root, from being reduced to an
        // empty string.
        if(path.endsWith("") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * The ETag is the scrambledStrings[0] prefix followed by the two values and fixed separators;
     * uri does not take part. parseProperties passes the content length in the second slot, so the
     * tag changes when either the size or the HTTP-formatted modification time changes.
     */
    private String getETag(String uri, String lastModifiedDate, String lastModifiedTime) throws IOException {
        StringBuffer eTagValue = new StringBuffer();
        eTagValue.append(scrambledStrings[0]);
        eTagValue.append(lastModifiedDate);
        eTagValue.append("");
        eTagValue.append(lastModifiedTime);
        eTagValue.append("");
        return eTagValue.toString();
    }

    // Virtual file data
    private Object[] loadFileData(String path, FileInfo cachedAttrs, Session session) throws IOException, HandleException, FileSystemException {
        // When the caller already holds a directory listing entry, its attributes are used and the
        // VFS is not queried again.
        if(cachedAttrs != null) {
            String lastModifiedDate = getDate(cachedAttrs.getModificationTime(), ISO_DATE_FORMAT);
            // A type code of 'd' marks a directory in the cached form. Here the length is still
            // reported for directories, whereas the uncached branch below leaves it empty.
            boolean directory = cachedAttrs.getType() == 'd';
            String lastModifiedTime = getDate(cachedAttrs.getModificationTime(), HTTP_DATE_FORMAT);
            String contentLength = String.valueOf(cachedAttrs.getLength());
            return new Object[]{lastModifiedDate, directory, lastModifiedTime, contentLength};
        } else {
            FileEntry file = getVFS(session).getFile(path);
            String lastModifiedDate;
            String lastModifiedTime;
            String contentLength;
            boolean directory = file.isDirectory();
            // Directories get an empty content length; only regular files report getLength.
            if(!directory)
                contentLength = String.valueOf(file.getLength());
            else
                contentLength = "";
            long modified = file.getModificationTime();
            lastModifiedDate = getDate(modified, ISO_DATE_FORMAT);
            lastModifiedTime = getDate(modified, HTTP_DATE_FORMAT);
            // The order of this array is a contract with parseProperties, which casts by index: 0
            // is the ISO date, 1 is the Boolean directory flag, 2 is the HTTP date and 3 is the
            // content length string.
            return new Object[]{lastModifiedDate, directory, lastModifiedTime, contentLength};
        }
    }

    //-------------------------------------------------------------------------------------------------------------//

    //------------------------------------- Private implementation ---------------------------------------------//

    /**Creates XML representation of single file system member
     */
    private void parseProperties(HttpServletRequest request, XMLWriter generatedXMLOutput, String path, int type,
                                 Vector properties, FileInfo cachedAttrs, Session session) throws IOException, HandleException, FileSystemException {
        // toggled is read once into flag, so every branch in this call sees the same value even if
        // the field changes during the write.
        boolean flag = toggled;
        String lastModifiedDate;
        boolean directory;
        String lastModifiedTime;
        String contentLength;
        // Attributes are loaded before any XML is written, so a lookup failure leaves no half-open
        // response element for this path.
        Object fileData[] = loadFileData(path, cachedAttrs, session);
        lastModifiedDate = (String) fileData[0];
        directory = (Boolean) fileData[1];
        lastModifiedTime = (String) fileData[2];
        contentLength = (String) fileData[3];

        generatedXMLOutput.writeElement(null, RESPONSE_ELEMENT, 0);
        // Every success propstat uses this 200 line; the 404 line for missing properties is built
        // separately, further down, only when needed.
        String status = new StringBuffer().append(scrambledStrings[11]).append(Status.getStatusText(HttpServletResponse.SC_OK)).toString();

        generatedXMLOutput.writeElement(null, HREF_ELEMENT, 0);
        // The href is the servlet mapping joined to the VFS path and then URL-encoded, so clients
        // get a request URI they can send back rather than a raw file path.
        String servletPath = new StringBuffer().append(SERVLET_MAPPING).append(path).toString();
        String absoluteUri = new URLEncoder().encode(servletPath);
        generatedXMLOutput.writeText(absoluteUri);
        generatedXMLOutput.writeElement(null, HREF_ELEMENT, 1);

        // displayName is used only when a client asks for the display-name property by name.
        String displayName = VfsFactory.getFileName(path);

        switch(type) {
            case FIND_ALL_PROP:
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 0);
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 0);

                // Creation date is filled from the ISO-formatted modification time, since
                // loadFileData supplies no separate creation time.
                generatedXMLOutput.writeProperty(null, CREATION_DATE_PROP, lastModifiedDate);

                if(directory) {
                    generatedXMLOutput.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedTime);
                    generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 0);
                    generatedXMLOutput.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                    generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 1);
                } else {
                    generatedXMLOutput.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedTime);
                    generatedXMLOutput.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                    // The content type comes from the servlet context's MIME mapping for the path,
                    // and the property is written only when a mapping exists.
                    String contentType = request.getSession().getServletContext().getMimeType(path);
                    if(contentType != null) {
                        generatedXMLOutput.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
                    }
                    // The ETag and an empty resourcetype are written only for non-directories;
                    // directories instead get a resourcetype that wraps the collection element.
                    generatedXMLOutput.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModifiedTime));
                    generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 2);
                }
                // This property is always written with an empty value, for both files and
                // directories.
                generatedXMLOutput.writeProperty(null, scrambledStrings[9], "");
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 0);
                generatedXMLOutput.writeText(status);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 1);
                break;
            // Writes only property names as empty elements, with no values. The file-only
            // properties are omitted for directories.
            case FIND_PROPERTY_NAMES:
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 0);
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 0);
                generatedXMLOutput.writeElement(null, CREATION_DATE_PROP, 2);
                generatedXMLOutput.writeElement(null, DISPLAY_NAME_PROP, 2);
                if(!directory) {                        
                    generatedXMLOutput.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                    generatedXMLOutput.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
                    generatedXMLOutput.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
                    generatedXMLOutput.writeElement(null, GET_ETAG_PROP, 2);
                    generatedXMLOutput.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
                }
                generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 2);
                generatedXMLOutput.writeElement(null, scrambledStrings[9], 2);
                generatedXMLOutput.writeElement(null, scrambledStrings[10], 2);
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 0);
                generatedXMLOutput.writeText(status);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 1);
                // When flag is true, the break is skipped and control falls through into
                // FIND_BY_PROPERTY as well.
                if(!flag) {
                    break;
                }
            // Reports the requested properties in two propstat blocks: those found, under 200, and
            // those that were unknown or do not apply to directories, under 404. For example, a
            // request for content length on a directory puts that name in the 404 block.
            case FIND_BY_PROPERTY:
                Vector propertiesNotFound = new Vector();
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 0);
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 0);
                // The loop reads properties, so this branch needs a non-null list; handle passes
                // null only together with FIND_ALL_PROP.
                for(Enumeration e = properties.elements(); e.hasMoreElements();) {
                    String property = (String) e.nextElement();
                    if(property.equals(CREATION_DATE_PROP)) {
                        generatedXMLOutput.writeProperty(null, CREATION_DATE_PROP, lastModifiedDate);
                        if(!flag) {
                            continue;
                        }
                    }
                    if(property.equals(DISPLAY_NAME_PROP)) {
                        generatedXMLOutput.writeElement(null, DISPLAY_NAME_PROP, 0);
                        generatedXMLOutput.writeData(displayName);
                        generatedXMLOutput.writeElement(null, DISPLAY_NAME_PROP, 1);
                        if(!flag) {
                            continue;
                        }
                    }
                    // The content-language, content-length, content-type, ETag and last-modified
                    // properties apply only to files. For a directory each goes to
                    // propertiesNotFound instead of being written.
                    if(property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                        if(directory) {
                            propertiesNotFound.addElement(property);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeElement(null, GET_CONTENT_LANGUAGE_PROP,
                                    2);
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(GET_CONTENT_LENGTH_PROP)) {
                        if(directory) {
                            propertiesNotFound.addElement(property);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(GET_CONTENT_TYPE_PROP)) {
                        if(directory) {
                            propertiesNotFound.addElement(property);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeProperty(null, GET_CONTENT_TYPE_PROP, request.getSession()
                                    .getServletContext().getMimeType(path));
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(GET_ETAG_PROP)) {
                        if(directory) {
                            propertiesNotFound.addElement(property);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModifiedTime));
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(GET_LAST_MODIFIED_PROP)) {
                        if(directory) {
                            propertiesNotFound.addElement(property);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedTime);
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(RESOURCE_TYPE_PROP)) {
                        if(directory) {
                            generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 0);
                            generatedXMLOutput.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                            generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 1);
                            if(!flag) {
                                continue;
                            }
                        } else {
                            generatedXMLOutput.writeElement(null, RESOURCE_TYPE_PROP, 2);
                            if(!flag) {
                                continue;
                            }
                        }
                    }
                    if(property.equals(scrambledStrings[9])) {
                        generatedXMLOutput.writeProperty(null, scrambledStrings[9], "");
                        if(!flag) {
                            continue;
                        }
                    }
                    // Reached only by a name that matched none of the checks above. With flag
                    // false, every match continues the loop before this line.
                    propertiesNotFound.addElement(property);
                    if(flag) {
                        break;
                    }
                }
                generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 0);
                generatedXMLOutput.writeText(status);
                generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 1);
                generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 1);
                // The 404 propstat is written only when at least one property was not found;
                // otherwise control falls through to default and ends the switch.
                Enumeration propertiesNotFoundList = propertiesNotFound.elements();
                if(propertiesNotFoundList.hasMoreElements()) {
                    String statusNotFound = new StringBuffer().append(scrambledStrings[12]).append(Status.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();
                    generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 0);
                    generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 0);
                    // The update clause writes the next missing name as an empty element each time
                    // through, so the loop body is just the flag check.
                    for(; propertiesNotFoundList.hasMoreElements(); generatedXMLOutput.writeElement(null,
                            (String) propertiesNotFoundList.nextElement(), 2)) {
                        if(flag) {
                            break;
                        }
                    }

                    generatedXMLOutput.writeElement(null, PROPERTY_ELEMENT, 1);
                    generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 0);
                    generatedXMLOutput.writeText(statusNotFound);
                    generatedXMLOutput.writeElement(null, STATUS_ELEMENT, 1);
                    generatedXMLOutput.writeElement(null, PROPSTAT_ELEMENT, 1);
                    break;
                }
            default:
                break;
        }
        // Closes the response element opened at the start, whichever switch branch ran.
        generatedXMLOutput.writeElement(null, RESPONSE_ELEMENT, 1);
    }

    /**
     *  Gets all the children nodes for the specified resource node and creates a &lt;response&gt; with all
     * properties of [path] child node.
     */
    private void recursiveParseProperties(String path, HttpServletRequest req, XMLWriter generatedXMLOutput,
                                          int type, Vector properties, int depth, FileInfo cachedAttrs, Session session) throws
            IOException, HandleException, PermissionException, FileSystemException {
    	// Describes the direct children of path, passing each child's listing entry as cached
    	// attributes so that parseProperties needs no second VFS lookup. depth is only checked
    	// against zero and is not passed on, so grandchildren are not visited.
    	boolean flag = toggled;
        if(!path.endsWith("") && depth > 0) {
            // getDirListing may return null, and in that case no children are written.
            FileInfo listing[] = getDirListing(path, session, req);
            if(listing != null && depth > 0) {
                if(!path.endsWith("")) {
                    path = new StringBuffer().append(path).append("").toString();
                }
                FileInfo childrenList[] = listing;
                for(int i = 0; i < childrenList.length; i++) {
                    FileInfo file = childrenList[i];
                    String name = file.getName();
                    // Child paths are the parent path joined to the entry name.
                    String node = new StringBuffer().append(path).append(name).toString();

                    if(!node.endsWith("")) {
                        parseProperties(req, generatedXMLOutput, node, type, properties, file, session);
                    }
                    if(flag) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Gets date by string format.
     *
     * @param milli is a date.
     * @param format is a string format.
     */
    private String getDate(long milli, String format) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. No
        // zone is set on it, so it formats in the JVM default time zone; the English locale keeps
        // day and month names fixed.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(new Date(milli));
    }

    /**
     * This method checks if resource parent directory is contained within this VFS file system and whether
     * the parent directory allows browsing of subdirectories.
     *
     * @param path is converted resource path.
     * @throws IOException
     */
    public void checkParentPermissionsPath(String path, VfsSession vfsSession) throws IOException, FileSystemException {

        // An empty or invalid path skips the check, so a request for the root is never refused
        // here.
        if(!StringTools.isValidString(path)) {
            return;
        }

        // vfsPath holds the directory to restore in the finally block. An empty value means the
        // current directory was not changed and needs no restoring.
        String vfsPath = "";
        try {
            int i = path.lastIndexOf("");
            if(i != -1) {
                String parentPath = path.substring(0, i + 1);
                vfsPath = vfsSession.getCurrentDirectory().getPath();
                if(!parentPath.equals(vfsPath)) {
                    // The session's current directory is moved to the parent before the lookup
                    // below, so that path resolution runs relative to the parent.
                    vfsSession.setCurrentDirectory(vfsSession.getFile(parentPath));
                    if(toggled) {
                        vfsPath = "";
                    }
                } else {
                    vfsPath = "";
                }
            }
            // A null result ends with an IOException, which handle turns into 500.
            FileEntry file = vfsSession.getFile(path);
            if (file != null){
                // The parent is looked up from the file's full path. The isSameAs test skips the
                // check when the parent lookup returns the file itself.
                FileEntry parent = vfsSession.getFile(VfsFactory.getParentPath(file.getFullPath()));
                if(parent != null && !parent.isSameAs(file)) {
                    if(!parent.getPermissions().isSubdirectoriesBrowsingAllowed()) {
                        // Thrown as a SecurityException so that handle answers 403 instead of 500.
                        throw new SecurityException();
                    }
                }
            } else {
                throw new IOException(scrambledStrings[8]);
            }
        } finally {
            // The restore runs even when the check throws, so a failed or refused request does not
            // leave the VFS session pointed at another directory.
            if(!vfsPath.equals("")) {
                vfsSession.setCurrentDirectory(vfsSession.getFile(vfsPath));
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the cause, so the
     * lazy loads in handle(MessageEvent) need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Returns the characters of s. A single-character string also gets its one character XORed
     * with a fixed mask before decodeString runs.
     */
    private static char[] toCharsForDecode(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1)
            c[0] ^= 0x5d;
        return c;
    }

    /**
     * XORs each character in place with a key picked by its index modulo five, so the key sequence
     * repeats every five characters. The array is modified rather than copied.
     */
    private static String decodeString(char[] c) {
        for(int i = 0, len$ = c.length; i < len$; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 93;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        // Interning makes the constants canonical, so equal strings built elsewhere share the same
        // instance.
        return (new String(c)).intern();
    }
}
