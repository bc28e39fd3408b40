/*
 * Serves WebDAV HEAD and GET requests for stored resources. handle(RequestEvent) caches both
 * message classes and binds this instance to each of them on the session. HEAD resolves the path
 * and, for plain files, sets the date, length and content-type headers without writing a body. GET
 * sets the same headers and then streams the file from a byte offset read from a request header,
 * firing an audit event before the transfer and a quota event after it. Directories get a
 * plain-text listing of names instead.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.TransferStrategy;

import com.elrorio.inet.vfs.FileEntry;

import com.elrorio.inet.CompressedStreamTransfer;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.DownloadAudit;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * Eight names built at class load. Index 0 is the request header read for the offset, 1 and 2
     * are the HEAD and GET message classes, and 3 and 4 are their option keys. Index 5 is the
     * length response header, 6 the date header and 7 the first text of a directory listing.
     */
    private static final String[] strings = new String[] {
        decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), };
    /**
     * A range header value must start with this prefix before an offset is parsed from it.
     */
    private static final String RANGE_PREFIX = decryptString(stringToChars(""));    
    
    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();

        // register this handler for head and get messages
        session.setOption(strings[3], (headMsgClass==null)?(headMsgClass = classForName(strings[1])):headMsgClass);
        session.bind((headMsgClass==null)?(headMsgClass = classForName(strings[1])):headMsgClass, this);

        session.setOption(strings[4], (getMsgClass==null)?(getMsgClass = classForName(strings[2])):getMsgClass);
        session.bind((getMsgClass==null)?(getMsgClass = classForName(strings[2])):getMsgClass, this);
    }
    
    /**
     * A missing resource gets 404 with the request URI as the message. An existing directory or
     * collection resource path gets 200 without file headers, and any exception gets 500.
     */
    public void handle(HeadMsg msg) {

        HttpServletRequest hsRequest = msg.getRequest();
        HttpServletResponse hsResponse = msg.getResponse();
        
        try {
          String resourceURI = getRelativePath(hsRequest);
          FileEntry resource = resolvePath(resourceURI, msg.getSession());
          
          // if the resource exists, retrieve its meta data
          if(resource.exists()) {
    
            // only files have meta data
            if(!resource.isDirectory() && !isCollectionResourcesPath(resourceURI)){
               setupFileHeaders(resource, hsRequest, hsResponse);
            }

            hsResponse.setStatus(200);

           } else {
            hsResponse.sendError(404, hsRequest.getRequestURI());
          }
          
        } catch(Exception e) { 
            sendError(hsResponse, 500);
          
        } finally {
            msg.setHandled();
        }
    }
    
    /**
     * A HandleException maps to 403 and any other exception to 500.
     */
    public void handle(GetMsg msg) {
        HttpServletRequest hsRequest = msg.getRequest();
        HttpServletResponse hsResponse = msg.getResponse();

        String resourceURI = getRelativePath(hsRequest);
        Session session = msg.getSession();

        try {
            FileEntry resource = resolvePath(resourceURI, session);

            if (resource.exists()) {
                
                // A directory is answered with a listing of its entry names rather than file
                // content.
                if (resource.isDirectory()) {
                    
                    FileInfo[] infos = getDirListing(resourceURI, session, hsRequest);
                    writeDirListing(infos, hsResponse);
                    hsResponse.setStatus(200);
                    
                } else {
                    // collection resource paths are not served as files
                    if(isCollectionResourcesPath(resourceURI)){
                       hsResponse.sendError(404, hsRequest.getRequestURI());
                    } else {
                    
                    // setup file meta data and write the file body
                    setupFileHeaders(resource, hsRequest, hsResponse);
                    // The headers are set before the body is written because headers must come
                    // before response output.
                    writeFileBody(resource, hsResponse, session,
                                  getOffsetValue(hsRequest));

                    hsResponse.setStatus(200);
                    }
                }

            } else {
                hsResponse.sendError(404, hsRequest.getRequestURI());
            }

        } catch (HandleException pe) {

            sendError(hsResponse, 403);

        } catch (Exception e) {

            sendError(hsResponse, 500);
        }

        msg.setHandled();
    }
    
    
    /**
     * Returns 0 unless the header is present and starts with the prefix. In that case the text
     * between the prefix and the first separator is parsed as a long. If nothing follows the
     * prefix or no separator is found, the offset stays 0. A non-numeric value makes
     * Long.parseLong throw NumberFormatException, which the GET handler answers with 500.
     */
    private long getOffsetValue(HttpServletRequest request) {
        long offset = 0;

        String range = request.getHeader(strings[0]);

        if (StringTools.isValidString(range)) {

            if (range.startsWith(RANGE_PREFIX)) {

                String sOffset = range.substring(RANGE_PREFIX.length());

                if (!StringTools.isValidString(sOffset))
                    return offset;

                int idx = sOffset.indexOf("");

                if (idx == -1)
                    return offset;

                sOffset = sOffset.substring(0, idx);

                offset = Long.parseLong(sOffset);
            }
        }
        
        return offset;
    }
    
    /**
     * True when the path ends with either of two fixed suffixes. GET answers such paths with 404,
     * and HEAD sets no file headers for them.
     */
    private boolean isCollectionResourcesPath(String resourceURI) {
       return resourceURI.endsWith( "" ) ||
              resourceURI.endsWith( "" ); 
    }
    
    
    /**
     * Sends the modification time as a date header and the length as a string header. The content
     * type comes from the servlet context's mapping for the resource path and is left unset when
     * there is no mapping.
     */
    private void setupFileHeaders(FileEntry resource, HttpServletRequest hsRequest, HttpServletResponse hsResponse) throws IOException {
        
        hsResponse.setDateHeader(strings[6], resource.getModificationTime());
        hsResponse.setHeader(strings[5], String.valueOf(resource.getLength()));
     
        ServletContext servletContext = hsRequest.getSession().getServletContext();
        String mimeType = servletContext.getMimeType(resource.getPath());
        
        if(mimeType != null)
            hsResponse.setContentType(mimeType);
    }
    
    /**
     * The order matters: the audit event runs before any byte is sent, and the transfer reports
     * progress through the listener. The quota event then gets the listener's byte total and a
     * success flag that is true only when the listener recorded no error. Both streams are closed
     * in finally even if the transfer throws.
     */
    private void writeFileBody(FileEntry resource, HttpServletResponse hsResponse, Session session, long offset) throws IOException, HandleException, PermissionException  {

        InputStream fileBody = null;
        OutputStream outputStream = null;

        try {

            fileBody = getFileContent(resource, session, offset);
            outputStream = hsResponse.getOutputStream();

            TransferStrategy strategy = new CompressedStreamTransfer();

            DownloadListener listener = new DownloadListener(session,
                  getAccount(session), resource );
            // raise file download event
            DownloadAudit flaggableEvent =
                  new DownloadAudit( session, getAccount(session), resource );      
            
            flaggableEvent.run();
            
            strategy.transfer(fileBody, outputStream, listener);
            
            // raise quota usage event
            QuotaEvent down = new QuotaEvent( session,
                                              getAccount(session),
                                              resource,
                                              listener.getTotalBytes(),
                                              ( listener.getError() == null ) );
            
            down.fire();
            
            outputStream.flush();

        } finally {
            IOTools.close(fileBody);
            IOTools.close(outputStream);
        }
    }
    
    
    /**
     * Builds the body from the listing prefix followed by each name on its own line; names a and b
     * give the prefix, then a, newline, b, newline. getBytes() encodes it with the platform
     * default charset.
     */
    private void writeDirListing(FileInfo[] infos, HttpServletResponse hsResponse) throws IOException {

        StringBuffer listing = new StringBuffer(strings[7]);
        
        for(int i=0; i < infos.length; i++) {
            listing.append(infos[i].getName()).append("\n");
        }
        
        OutputStream outputStream = null;
        
        try {
            outputStream = hsResponse.getOutputStream();
            outputStream.write(listing.toString().getBytes());
            outputStream.flush();
            
        } finally {
            IOTools.close(outputStream);
        }
    }
    
    static Class headMsgClass;

    static Class getMsgClass;

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, keeping the
     * cause.
     */
    static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  /**
   * Only a one-character string has its character XORed with a fixed char; longer strings pass
   * through unchanged.
   */
  private static char[] stringToChars(String s) {
    char[] c = s.toCharArray();
    if(c.length == 1) {
        c[0] ^= 'n';
    }
    return c;
  }

  /**
   * XORs each character in place with a key chosen by index mod 5, so the key repeats every five
   * positions, and returns the interned string.
   */
  private static String decryptString(char[] c) {
    for (int i=0, l=c.length, n=5; i<l; i++) {
      int h;
      switch (i%n) {
        case 0: h = 0x34; break;
        case 1: h = 0x30; break;
        case 2: h = 0x3C; break;
        case 3: h = 0x15; break;
        default: h = 0x6E;      
      }
      c[i] ^= (char) h;
    }
    return new String(c).intern();
  }

}
