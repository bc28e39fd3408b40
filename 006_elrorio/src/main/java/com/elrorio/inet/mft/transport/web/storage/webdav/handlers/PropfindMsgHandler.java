/*
 * Answers a WebDAV PROPFIND request by writing an XML body with status 207 that describes a
 * resource or the entries of its directory listing. handle(RequestEvent) binds this object to
 * PropfindMsg.class on the session. handle(PropfindMsg) then resolves the request path, uses the
 * Depth value to choose between the resource itself and its listing, and closes the root element
 * once every entry is written. Each entry goes through parseProperties, which takes size, type and
 * timestamps from loadFileData, either from a FileInfo supplied by the listing or by resolving the
 * path in the session's virtual file system. The inherited allowMutations flag alters branches in
 * several methods, and every string constant is produced at class load by prepare followed by
 * decode.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemException;

import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.vfs.PathUtils;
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
 * Gets sendError, resolvePath, getVFS, getDepth, getDirListing and the allowMutations flag from
 * its supertypes, and implements PropfindMsg.Handler so PropfindMsg instances can be passed to
 * handle(PropfindMsg).
 */
public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {

    private static final int INFINITY = 3;

    /**
     * Selectors for the switch in parseProperties; handle(PropfindMsg) always passes FIND_ALL_PROP
     * with a null property list.
     */
    private static final int FIND_BY_PROPERTY = 0;

    private static final int FIND_ALL_PROP = 1;

    private static final int FIND_PROPERTY_NAMES = 2;

    /**
     * Protected, so subclasses can read them; like all string constants here they are assigned
     * only in the static initializer.
     */
    protected static final String DEFAULT_NAMESPACE;

    protected static final String CREATION_DATE_FORMAT;

    /**
     * Built in the static initializer with TimeZone.getTimeZone, which returns GMT when it does
     * not recognise the decoded ID.
     */
    protected static final TimeZone TIME_ZONE;

    /**
     * Element names that parseProperties uses to frame each entry and that handle(PropfindMsg)
     * uses to close the root element.
     */
    private static final String MULTISTATUS_ELEMENT;

    private static final String RESPONSE_ELEMENT;

    private static final String HREF_ELEMENT;

    private static final String STATUS_ELEMENT;

    private static final String PROPSTAT_ELEMENT;

    private static final String PROPERTY_ELEMENT;

    /**
     * Property names; in the FIND_BY_PROPERTY case each requested name is compared with these by
     * equals, so it must match exactly, case included, to be written.
     */
    private static final String DISPLAY_NAME_PROP;

    private static final String CREATION_DATE_PROP;

    private static final String RESOURCE_TYPE_PROP;

    private static final String RESOURCE_TYPE_COLLECTION;

    private static final String GET_ETAG_PROP;

    private static final String GET_LAST_MODIFIED_PROP;

    private static final String GET_CONTENT_LENGTH_PROP;

    private static final String GET_CONTENT_TYPE_PROP;

    private static final String GET_CONTENT_LANGUAGE_PROP;

    private static final String CONTENT_TYPE;

    /**
     * Stripped from the front of the lowercased request URI in getServletPath and prepended to
     * every href in parseProperties, so hrefs carry the prefix that path resolution removed.
     */
    private static final String SERVLET_MAPPING;

    /**
     * SimpleDateFormat patterns given to getDate: HTTP_DATE_FORMAT for the last-modified text,
     * which also feeds the ETag, and ISO_DATE_FORMAT for the creation date.
     */
    private static final String HTTP_DATE_FORMAT;
    private static final String ISO_DATE_FORMAT;
    private static final String ETAG_FORMAT;

    /**
     * Further decoded strings read by index: 0 to 2 are request attribute names in
     * getRelativePath, 3 an IOException message, 4 the ETag prefix, 6 a session option key, 7 the
     * root element opened in handle, 8 the response content type, 9 and 12 property names, 10 and
     * 11 the prefixes of the 200 and 404 status lines.
     */
    private static final String[] strTable;

    // The string constants are stored masked and decoded when the class is loaded.
    static {
        // Each value is a stored literal passed through prepare and then decode; strTable is
        // assigned only after all thirteen slots are filled, so no reader sees a partly built
        // table.
        String[] table = new String[13];
        GET_ETAG_PROP = decode( prepare( "" ) );
        RESOURCE_TYPE_PROP = decode( prepare( "" ) );
        ISO_DATE_FORMAT = decode( prepare( "" ) );
        GET_LAST_MODIFIED_PROP = decode( prepare( "" ) );
        RESOURCE_TYPE_COLLECTION = decode( prepare( "" ) );
        RESPONSE_ELEMENT = decode( prepare( "" ) );
        GET_CONTENT_LANGUAGE_PROP = decode( prepare( "" ) );
        HREF_ELEMENT = decode( prepare( "" ) );
        HTTP_DATE_FORMAT = decode( prepare( "" ) );
        GET_CONTENT_LENGTH_PROP = decode( prepare( "" ) );
        GET_CONTENT_TYPE_PROP = decode( prepare( "" ) );
        DISPLAY_NAME_PROP = decode( prepare( "" ) );
        CREATION_DATE_PROP = decode( prepare( "" ) );
        PROPERTY_ELEMENT = decode( prepare( "" ) );
        MULTISTATUS_ELEMENT = decode( prepare( "" ) );
        DEFAULT_NAMESPACE = decode( prepare( "" ) );
        STATUS_ELEMENT = decode( prepare( "" ) );
        CONTENT_TYPE = decode( prepare( "" ) );
        PROPSTAT_ELEMENT = decode( prepare( "" ) );
        CREATION_DATE_FORMAT = decode( prepare( "" ) );
        ETAG_FORMAT = decode( prepare( "" ) );
        SERVLET_MAPPING = decode( prepare( "" ) );
        table[0] = decode( prepare( "" ) );
        table[1] = decode( prepare( "" ) );
        table[2] = decode( prepare( "" ) );
        table[3] = decode( prepare( "" ) );
        table[4] = decode( prepare( "" ) );
        table[5] = decode( prepare( "" ) );
        table[6] = decode( prepare( "" ) );
        table[7] = decode( prepare( "" ) );
        table[8] = decode( prepare( "" ) );
        table[9] = decode( prepare( "" ) );
        table[10] = decode( prepare( "" ) );
        table[11] = decode( prepare( "" ) );
        table[12] = decode( prepare( "" ) );
        strTable = table;
        TIME_ZONE = TimeZone.getTimeZone( decode( prepare( "" ) ) );
    }

    /**
     * Stores PropfindMsg.class under the option key strTable[6] and binds this handler to that
     * class on the event's session; nothing is written to any response here.
     */
    public void handle( RequestEvent event ) {
        Session session = event.getSession();
        session.setOption( strTable[6], PropfindMsg.class );
        session.bind( PropfindMsg.class, this );
    }

    /**
     * Handles one PROPFIND. A SecurityException or PermissionException thrown below becomes 403,
     * any other Throwable becomes 500, and the message is marked handled in every case, including
     * the early return.
     */
    public void handle( PropfindMsg msg ) {
        HttpServletRequest  request  = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String relativePath  = getRelativePath( request );

            Session   session    = msg.getSession();

            // Fails with 500 when the path resolves to nothing existing, before the status is set
            // to 207 or any XML is written.
            if (!resolvePath(relativePath, session).exists()) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            // path comes from a second, identical call to getRelativePath and feeds only the
            // parent-permission check; absoluteUri is the trimmed form used for hrefs and file
            // lookups.
            String path      =  getRelativePath( request );
            String absoluteUri = getCleanPath( relativePath );

            response.setStatus( 207 );
            response.setContentType( strTable[8] );

            // The body is built on this writer and handed to the response by sendData only after
            // the root element is closed, so an exception partway through leaves sendData
            // uncalled.
            XMLWriter generatedXML = new XMLWriter( response.getWriter() );
            generatedXML.writeXMLHeader();
            generatedXML.writeElement( null, strTable[7], XMLWriter.OPENING );

            // With depth 0, the parent directory is checked first and then the resource itself is
            // described with a null FileInfo, so loadFileData resolves it through the file system;
            // the extra call under allowMutations passes depth 0 and therefore writes nothing. Any
            // other depth value skips the permission check and the resource's own entry, writing
            // only its listing.
            Depth depth = getDepth( request );
            if( depth.getValue() == 0 ) {
                checkParentPermissionsPath( path, getVFS( session ) );
                parseProperties( request, generatedXML, absoluteUri, FIND_ALL_PROP, null, null, session );
                if( allowMutations ) {
                    recursiveParseProperties( absoluteUri, request, generatedXML, FIND_ALL_PROP, null, depth.getValue(), null, session );
                };
            } else {
                recursiveParseProperties( absoluteUri, request, generatedXML, FIND_ALL_PROP, null, depth.getValue(), null, session );
            };

            generatedXML.writeElement( null, MULTISTATUS_ELEMENT, XMLWriter.CLOSING );
            generatedXML.sendData();
        } catch( SecurityException e ){
            // FileSystem security restriction violated, HTTP 403
            sendError(response,HttpServletResponse.SC_FORBIDDEN);
        } catch( PermissionException e ){
            // Permission security restriction violated, HTTP 403
            sendError(response,HttpServletResponse.SC_FORBIDDEN);
        } catch( Throwable ex ) {
            // Covers IOException, HandleException and FileSystemException from the property walk
            // as well as runtime failures.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } finally {
            // Runs on every exit, so the message is marked handled even after sendError or the
            // early return.
            msg.setHandled();
        }
    }

    /**
     * Chooses the request path in this order: when attribute strTable[1] is set, attribute
     * strTable[2], falling back to attribute strTable[0] if that is null; otherwise getPathInfo,
     * then getServletPath. For example, with no attributes and a null path info, the lowercased
     * URI minus SERVLET_MAPPING is used. A result rejected by StringTools.isValidString becomes an
     * empty string.
     */
    protected String getRelativePath( HttpServletRequest request ) {
        String path = null;
        boolean fromAttributes = false;

        if ( request.getAttribute( strTable[1] ) != null ) {
            path = (String)request.getAttribute( strTable[2] );
            fromAttributes = true;
            if ( path == null ) {
                path = (String)request.getAttribute( strTable[0] );
                // Under allowMutations the strTable[0] value is discarded and the path-info route
                // below is taken; otherwise that value is kept, even if null.
                fromAttributes = !allowMutations;
            };
        };

        if ( !fromAttributes ) {
            path = request.getPathInfo();
            if ( path == null ) {
                path = getServletPath( request );
            };
        };
        if( !StringTools.isValidString( path ) ) {
            path = "";
        };
        return path;
    }

    /**
     * Lowercases the whole URI, so the returned path loses its original case, and getRequestURI is
     * not URL-decoded, so percent escapes stay in it. A URI equal to SERVLET_MAPPING yields an
     * empty string; one that starts with it keeps only the remainder after the prefix.
     */
    private String getServletPath( HttpServletRequest request ) {
        String path = request.getRequestURI();
        if( StringTools.isValidString( path ) ) {
            path = path.toLowerCase();
            if( path.equals( SERVLET_MAPPING ) ) {
                path = "";
            };
            if( path.startsWith( SERVLET_MAPPING ) ) {
                path = path.substring( SERVLET_MAPPING.length() );
            };
        };
        return path;
    }

    /**
     * Removes one trailing character when the suffix test passes and the path is longer than one
     * character, so a one-character path is returned unchanged and never reduced to an empty
     * string.
     */
    private String getCleanPath( String path ) {
        if( path.endsWith( "" ) && path.length() > 1 ) {
            path = path.substring( 0, path.length() - 1 );
        };
        return path;
    }

    /**
     * Concatenates strTable[4], the content length text and the formatted last-modified text with
     * literal separators. The tag therefore changes only when the size, or the modification time
     * at the format's resolution, changes; two entries with equal size and time get equal tags.
     */
    private String getETag( String absoluteUri, String contentSize, String modificationTime ) throws IOException {
        return strTable[4] + contentSize + "" + modificationTime + "";
    }

    /**
     * Returns a four-slot array that parseProperties reads by position: creation date text, a
     * boxed Boolean for directory, last-modified text and length text. Reordering the slots breaks
     * the casts there. A non-null FileInfo from a listing is used as is; otherwise absoluteUri is
     * resolved through the session's FileSystemSession.
     */
    private Object[] loadFileData( String absoluteUri, FileInfo fileInfo, Session session ) throws IOException, HandleException, FileSystemException{
        Object result[] = null;
        String lengthContentIs = "";
        String creationDate;
        String lastModified;
        boolean directory;

        if( fileInfo != null ) {
            // Both date slots are formatted from the modification time; no separate creation time
            // is read.
            creationDate = getDate( fileInfo.getModificationTime(), ISO_DATE_FORMAT );
            // FileInfo marks directories with type 'd'; its length is recorded for directories
            // too, unlike in the file-system branch below.
            directory = fileInfo.getType() == 'd';
            lastModified = getDate( fileInfo.getModificationTime(), HTTP_DATE_FORMAT );
            lengthContentIs = String.valueOf( fileInfo.getLength() );

            result = new Object[]{ creationDate, directory, lastModified, lengthContentIs };
        } else {

            FileSystemSession fss = getVFS( session );

            FileEntry vfsFileEntry = fss.resolve(absoluteUri);

            directory = vfsFileEntry.isDirectory();
            // Directories keep an empty length text here, which is what the ETag and the length
            // property then carry.
            if( !directory ) {
                lengthContentIs = String.valueOf( vfsFileEntry.getLength() );
            };
            long lastModificationTime = vfsFileEntry.getModificationTime();
            creationDate = getDate( lastModificationTime, ISO_DATE_FORMAT );
            lastModified = getDate( lastModificationTime, HTTP_DATE_FORMAT );
            result = new Object[]{ creationDate, directory, lastModified, lengthContentIs };
        };
        return result;
    }

    /**
     * Writes one response element for absoluteUri: an href, then one or more propstat blocks
     * chosen by propFindType, then the closing response element. Without allowMutations each case
     * either closes the response and returns or breaks. With allowMutations the cases have no
     * break between them, so FIND_ALL_PROP continues into FIND_PROPERTY_NAMES and then
     * FIND_BY_PROPERTY.
     */
    private void parseProperties( HttpServletRequest request, XMLWriter generatedXML, String absoluteUri, int propFindType, Vector properties, FileInfo fileInfo, Session session ) throws IOException, HandleException, FileSystemException {
        Object[] fileData     = loadFileData( absoluteUri, fileInfo, session );
        String   creationDate = (String)fileData[0];
        boolean  directory    = ((Boolean)fileData[1]).booleanValue();
        String   modifDate    = (String)fileData[2];
        String   lengthCIs    = (String)fileData[3];

        generatedXML.writeElement( null, RESPONSE_ELEMENT, XMLWriter.OPENING );
        // Built once per entry from strTable[10] and the text for 200, and reused in every
        // propstat block that reports found properties.
        String status = new StringBuffer(strTable[10]).append( Status.getStatusText( HttpServletResponse.SC_OK )).toString();

        // Generating href element
        generatedXML.writeElement( null, HREF_ELEMENT, XMLWriter.OPENING );
        // The href is SERVLET_MAPPING followed by the entry path, and URLEncoder encodes it as a
        // whole before it is written.
        String href = SERVLET_MAPPING;
        href += absoluteUri;
        generatedXML.writeText( new URLEncoder().encode( href ) );
        generatedXML.writeElement( null, HREF_ELEMENT, XMLWriter.CLOSING );

        // Used only as the display-name value in the FIND_BY_PROPERTY case.
        String resourceName = PathUtils.getName(absoluteUri);
        switch( propFindType ) {
            // All-properties view. Directories get last-modified and a resource type containing
            // the collection element. Files get last-modified, length, content type when known,
            // ETag and an empty resource type. Under allowMutations a directory also receives the
            // file set.
            case FIND_ALL_PROP:
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.OPENING );

                generatedXML.writeProperty( null, CREATION_DATE_PROP, creationDate );
                if( directory ) {
                    generatedXML.writeProperty( null, GET_LAST_MODIFIED_PROP, modifDate );
                    generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.OPENING );
                    generatedXML.writeElement( null, RESOURCE_TYPE_COLLECTION, XMLWriter.NO_CONTENT );
                    generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.CLOSING );
                };
                if( !directory || allowMutations ) {
                    generatedXML.writeProperty( null, GET_LAST_MODIFIED_PROP, modifDate );
                    generatedXML.writeProperty( null, GET_CONTENT_LENGTH_PROP, lengthCIs );
                    // getSession() on the request creates an HTTP session if none exists; a MIME
                    // type the servlet context cannot map leaves the property out.
                    String mimeType = request.getSession().getServletContext().getMimeType( absoluteUri );
                    if( mimeType != null ) {
                        generatedXML.writeProperty( null, GET_CONTENT_TYPE_PROP, mimeType );
                    };
                    generatedXML.writeProperty( null, GET_ETAG_PROP, getETag( absoluteUri, lengthCIs, modifDate ) );
                    generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.NO_CONTENT );
                };
                // strTable[9] is written with an empty value for files and directories alike.
                generatedXML.writeProperty( null, strTable[9], "" );
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.CLOSING );
                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.OPENING );

                generatedXML.writeText( status );
                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.CLOSING );
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.CLOSING );
                // Without allowMutations the response closes here; with it, control falls through
                // into the next case because there is no break.
                if( !allowMutations ) {
                    generatedXML.writeElement( null, RESPONSE_ELEMENT, XMLWriter.CLOSING );
                    return;
                };
            // Names-only view: every property is written as an empty element, and the five
            // file-specific names are left out for directories.
            case FIND_PROPERTY_NAMES:
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeElement( null, CREATION_DATE_PROP, XMLWriter.NO_CONTENT );
                generatedXML.writeElement( null, DISPLAY_NAME_PROP, XMLWriter.NO_CONTENT );
                if( !directory ) {
                    generatedXML.writeElement( null, GET_CONTENT_LANGUAGE_PROP, XMLWriter.NO_CONTENT );
                    generatedXML.writeElement( null, GET_CONTENT_LENGTH_PROP, XMLWriter.NO_CONTENT );
                    generatedXML.writeElement( null, GET_CONTENT_TYPE_PROP, XMLWriter.NO_CONTENT );
                    generatedXML.writeElement( null, GET_ETAG_PROP, XMLWriter.NO_CONTENT );
                    generatedXML.writeElement( null, GET_LAST_MODIFIED_PROP, XMLWriter.NO_CONTENT );
                };
                generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.NO_CONTENT );
                generatedXML.writeElement( null, strTable[9], XMLWriter.NO_CONTENT );
                generatedXML.writeElement( null, strTable[12], XMLWriter.NO_CONTENT );
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.CLOSING );

                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeText( status );
                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.CLOSING );
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.CLOSING );
                if( !allowMutations ) {
                    generatedXML.writeElement( null, RESPONSE_ELEMENT, XMLWriter.CLOSING );
                    return;
                };
            // Requested-properties view: each name in properties is compared with the known names.
            // Matches are written with values; names that do not apply to a directory, and unknown
            // names, go into propertiesNotFound. Without allowMutations each handled name
            // continues to the next, so only unknown names reach the final else. With it, no
            // continue is taken, a matched name also runs through the later checks, and the loop
            // stops after the first name.
            case FIND_BY_PROPERTY:
                Vector propertiesNotFound = new Vector();
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.OPENING );
                Enumeration propertyNames = properties.elements();
                while( propertyNames.hasMoreElements() ) {
                    String property = (String)propertyNames.nextElement();
                    if( property.equals( CREATION_DATE_PROP ) ) {
                        generatedXML.writeProperty( null, CREATION_DATE_PROP, creationDate );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( DISPLAY_NAME_PROP ) ) {
                        generatedXML.writeElement( null, DISPLAY_NAME_PROP, XMLWriter.OPENING );
                        generatedXML.writeData( resourceName );
                        generatedXML.writeElement( null, DISPLAY_NAME_PROP, XMLWriter.CLOSING );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( GET_CONTENT_LANGUAGE_PROP ) ) {
                        // For a directory the name is recorded as not found and, without
                        // allowMutations, nothing is written for it; the same pattern repeats
                        // below for the length, content type, ETag and last-modified names.
                        if( directory ) {
                            propertiesNotFound.addElement( property );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeElement( null, GET_CONTENT_LANGUAGE_PROP, XMLWriter.NO_CONTENT );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( GET_CONTENT_LENGTH_PROP ) ) {
                        if( directory ) {
                            propertiesNotFound.addElement( property );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeProperty( null, GET_CONTENT_LENGTH_PROP, lengthCIs );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( GET_CONTENT_TYPE_PROP ) ) {
                        if( directory ) {
                            propertiesNotFound.addElement( property );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeProperty( null, GET_CONTENT_TYPE_PROP, request.getSession().getServletContext().getMimeType( absoluteUri ) );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( GET_ETAG_PROP ) ) {
                        if( directory ) {
                            propertiesNotFound.addElement( property );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeProperty( null, GET_ETAG_PROP, getETag( absoluteUri, lengthCIs, modifDate ) );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    if( property.equals( GET_LAST_MODIFIED_PROP ) ) {
                        if( directory ) {
                            propertiesNotFound.addElement( property );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeProperty( null, GET_LAST_MODIFIED_PROP, modifDate );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    // A directory gets a resource type containing the collection element. A file
                    // gets an empty resource type element, and so does a directory under
                    // allowMutations, after the first one.
                    if( property.equals( RESOURCE_TYPE_PROP ) ) {
                        if( directory ) {
                            generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.OPENING );
                            generatedXML.writeElement( null, RESOURCE_TYPE_COLLECTION, XMLWriter.NO_CONTENT );
                            generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.CLOSING );
                            if( !allowMutations ) {
                                continue;
                            };
                        };
                        generatedXML.writeElement( null, RESOURCE_TYPE_PROP, XMLWriter.NO_CONTENT );
                        if( !allowMutations ) {
                            continue;
                        };
                    };
                    // strTable[9] is written with an empty value and, under allowMutations, is
                    // also reported as not found; any name matching none of the checks falls to
                    // the else and is reported as not found.
                    if( property.equals( strTable[9] ) ) {
                        generatedXML.writeProperty( null, strTable[9], "" );
                        if( allowMutations ) {
                            propertiesNotFound.addElement( property );
                        };
                    } else {
                        propertiesNotFound.addElement( property );
                    };
                    if( allowMutations ) {
                        break;
                    };
                };
                generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.CLOSING );
                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.OPENING );
                generatedXML.writeText( status );
                generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.CLOSING );
                generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.CLOSING );

                // A second propstat block, with status strTable[11] plus the 404 text, is written
                // only when at least one name was not found. Each such name becomes an empty
                // element; under allowMutations only the first one is written.
                Enumeration propertiesNF = propertiesNotFound.elements();
                if( propertiesNF.hasMoreElements() ) {
                    String notFoundStatus = new StringBuffer(strTable[11]).append( Status.getStatusText( HttpServletResponse.SC_NOT_FOUND ) ).toString();
                    generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.OPENING );
                    generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.OPENING );
                    while( propertiesNF.hasMoreElements() ) {
                        String propertyName = (String)propertiesNF.nextElement();
                        generatedXML.writeElement( null, propertyName, XMLWriter.NO_CONTENT );
                        if( allowMutations ) {
                            break;
                        };
                    };
                    generatedXML.writeElement( null, PROPERTY_ELEMENT, XMLWriter.CLOSING );
                    generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.OPENING );
                    generatedXML.writeText( notFoundStatus );
                    generatedXML.writeElement( null, STATUS_ELEMENT, XMLWriter.CLOSING );
                    generatedXML.writeElement( null, PROPSTAT_ELEMENT, XMLWriter.CLOSING );
                };
            // Ends the switch for FIND_BY_PROPERTY, so the closing response element below is
            // written for it and for every path that did not return earlier.
            break;
        };
        generatedXML.writeElement( null, RESPONSE_ELEMENT, XMLWriter.CLOSING );
    }

    /**
     * Writes one response per entry that getDirListing returns for absolutePath, each through
     * parseProperties with the entry's own FileInfo, so loadFileData needs no further lookup. It
     * never calls itself, so every positive depth gives the same output as depth 1. Depth 0 or
     * less, or a null listing, writes nothing.
     */
    private void recursiveParseProperties( String absolutePath, HttpServletRequest request, XMLWriter generatedXML, int propFindType, Vector properties, int depth, FileInfo fileInfo, Session session ) throws IOException, HandleException, PermissionException, FileSystemException {
        if(!absolutePath.endsWith("") && depth > 0) {
            FileInfo[] childFiles = getDirListing( absolutePath, session, request );
            if( childFiles != null && depth > 0 ){
                // The child path is the parent, plus the separator literal when the parent does
                // not already end with it, followed by the entry name.
                String children = absolutePath;
                if(!children.endsWith("")){
                    children += "";
                }
                for (int i=0; i<childFiles.length; i++){
                    FileInfo ri = childFiles[i];
                    String currentFileName = ri.getName();
                    String absoluteUri = children + currentFileName;
                    if( !absoluteUri.endsWith("") ) {
                        parseProperties( request, generatedXML, absoluteUri, propFindType, properties, ri, session );
                    };
                    // Under allowMutations only the first child is written.
                    if( allowMutations ) {
                        break;
                    };
                };
            };
        };
    }

    /**
     * Creates a new SimpleDateFormat on each call because instances are not thread-safe, so none
     * is shared. The English locale keeps day and month names independent of the server locale. No
     * time zone is set, so the JVM default zone applies.
     */
    private String getDate( long milis, String format ) {
        SimpleDateFormat event = new SimpleDateFormat( format, Locale.ENGLISH );
        return event.format( new Date( milis ) );
    }

    /**
     * Throws SecurityException, which handle maps to 403, when the resolved entry fails the
     * isWithin and subdirectory-browsing test, and IOException with message strTable[3] when path
     * does not resolve. It may move the session's current directory to the parent of path for the
     * lookup. The finally block restores it only when newDir is non-empty, so when allowMutations
     * is set after a switch, the session stays in the parent. A path rejected by isValidString
     * returns at once, with no check.
     */
    public void checkParentPermissionsPath( String path, FileSystemSession fileSystem ) throws IOException, FileSystemException {
        if( !StringTools.isValidString( path ) ){
            return;
        };
        String newDir = "";
        try{
            // parentDir keeps everything up to and including the last separator literal; a path
            // without one skips the directory switch and is resolved against the current directory
            // as is.
            int endOfLastDir = path.lastIndexOf( "" );

            if( endOfLastDir != -1 ) {
                String parentDir = path.substring( 0, endOfLastDir+1 );

                // remember the current directory
                newDir = fileSystem.getCurrent().getPath();

                // change dir only when the parent dir is not the current one
                if( !parentDir.equals( newDir ) ) {

                    // switch to the parent directory
                    fileSystem.setCurrent( fileSystem.resolve( parentDir ) );

                    // Clearing newDir here, or in the else branch, tells the finally block not to
                    // switch back.
                    if( allowMutations ) {
                        newDir = "";
                    };
                } else {
                    newDir = "";
                };
            };

            // access permissions check
            FileEntry fe = fileSystem.resolve( path );
            if( fe == null){
                throw new IOException(strTable[3]);
            }

            // The entry's own path is normalized with PathUtils and resolved again. The
            // SecurityException is raised only when that second entry is non-null, its
            // isWithin(fe) returns false and its access permissions disallow subdirectory
            // browsing.
            path = PathUtils.normalize(fe.getPath());
            FileEntry feParent = fileSystem.resolve( path );

            if ( feParent != null && !feParent.isWithin(fe) && (feParent.getAccessPermissions().isSubdirectoriesBrowsingAllowed() == false)) {
                throw new SecurityException();
            };
        } finally{
            // switch back to the previous directory
            if( !newDir.equals( "" ) ) {
                fileSystem.setCurrent( fileSystem.resolve( newDir ) );
            };
        };
    }

    /**
     * Copies the literal into a new char array. Only a one-character value is altered, its single
     * char XORed with 0x3b; longer values pass through unchanged.
     */
    private static char[] prepare( String value ) {
        char[] chars = value.toCharArray();
        if( chars.length == 1 ) {
            chars[0] ^= 0x3b;
        };
        return chars;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by its index modulo 5; for
     * example, index 7 uses 7 % 5 = 2 and so key 46. The result is interned, so equal constants
     * share one String instance. The array from prepare is fresh, so the in-place change touches
     * no shared data.
     */
    private static String decode( char[] chars ) {
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 59;
                    break;
            };
            chars[i] = (char)( chars[i] ^ key );
        };
        return new String( chars ).intern();
    }
}
