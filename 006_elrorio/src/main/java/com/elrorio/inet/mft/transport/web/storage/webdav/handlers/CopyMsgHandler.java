/*
 * Handles WebDAV copy requests. handle(RequestEvent) caches the copy message class and binds this
 * instance to it on the session, so later copy messages reach handle(CopyMsg). That method checks
 * the source and destination paths, answers with an HTTP status, and passes the work to copy. copy
 * walks directories recursively and streams file contents. createDirectory runs a permission check
 * before it creates anything and fires an event afterwards, and every path through handle(CopyMsg)
 * marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;

import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

   /**
    * Two names built at class load by decryptString: index 0 is the class name loaded for binding
    * and index 1 is the session option key.
    */
   private static final String[] strings = new String[] {decryptString(stringToChars("")), decryptString(stringToChars(""))};

    
    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();
        // register this handler for copy messages
        session.setOption(strings[1], (copyMsgClass==null)?(copyMsgClass = classForName(strings[0])):copyMsgClass);
        // The class is looked up once and cached in the static field, and the same class is the
        // binding key, so messages of that type are routed to this instance.
        session.bind((copyMsgClass==null)?(copyMsgClass = classForName(strings[0])):copyMsgClass, this);
    }
    
    public void handle(CopyMsg msg) {
        HttpServletRequest hsRequest = msg.getRequest();
        HttpServletResponse hsResponse = msg.getResponse();
        
        try {
            String resourceURI = getRelativePath(hsRequest);
            String destURI = getDestinationPath(hsRequest);
            
            
            // A request with no destination gets 400 Bad Request before any file system lookup.
            if(destURI == null) {
                sendError(hsResponse, 400);
                return;
            }

            // Copying a resource onto its own path is refused with 403.
            if(destURI.equals(resourceURI)) {
                sendError(hsResponse, 403);
                return;
            }
            
            Session session = msg.getSession();
            FileEntry source = resolvePath(resourceURI, session);
            FileEntry destination = resolvePath(destURI, session);
            FileSystemSession vfs = getVFS(session);
            
            if(!source.exists()) {
                sendError(hsResponse, 404);
                return;
            }
            
            if(destination.exists())  {
                
                // An existing destination is only replaced when the request allows overwriting;
                // otherwise the reply is 412 Precondition Failed.
                if(isOverwrite(hsRequest)){
                    
                    copy(source, destination, vfs, session, hsRequest);
                    
                } else {
                    
                    sendError(hsResponse, 412);
                }
                
            } else {
                
                // A destination that did not exist before is reported as 201 Created once the copy
                // has run.
                copy(source, destination, vfs, session, hsRequest);
                hsResponse.setStatus(201);
            }
            
        } catch(Throwable e) {
            // Any failure, including one during path resolution, becomes 500, and the finally
            // block still marks the message handled.
            sendError(hsResponse, 500);
            
        } finally {
            msg.setHandled();
        }
    }
    
    
    /**
     * Copies one entry and, for directories at infinite depth, each child by recursion, joining
     * the child name to the source and destination paths. Failures are caught per entry and
     * recorded as destination path mapped to the string 500, so one bad file does not stop its
     * siblings. For example, a folder holding a and b where only b fails returns a one-entry map
     * for b's destination. At any other depth only the directory itself is created.
     */
    private Map copy(FileEntry source, FileEntry destination, FileSystemSession vfs, Session session, HttpServletRequest request) {

        Map m = new HashMap();
        
        try {
            
            if(source.isDirectory()) {

                createDirectory(session, destination);
                
                if(getDepth(request) == Depth.INFINITY) {
                    
                    // The security check and the listing are only needed when children will be
                    // copied.
                    checkSecurity(source, request);
                    FileInfo[] infos = getDirListing(source, session, request);
                    
                    for(int i=0; i < infos.length; i++) {
                        m.putAll(copy(vfs.resolve(source.getPath() + "" + infos[i].getName()), vfs.resolve(destination.getPath() + "" + infos[i].getName()), vfs, session, request));
                    }
                }
                
            } else {
                
                // A file is copied by reading the source stream and writing it to the destination
                // entry.
                InputStream in = getFileContent(source, session);
                setFileContent(destination, in, session);
            }
            
        } catch(Exception e) {
            
            m.put(destination.getPath(), String.valueOf(500));
        }
        
        return m;
    }
    
    
    /**
     * The permission check runs first, so a refusal throws before the directory is created and
     * before the event fires.
     */
    private void createDirectory(Session session, FileEntry dir) throws HandleException, IOException, PermissionException {
    
        CreateDirectoryPermissionCheck createPermission = new CreateDirectoryPermissionCheck(session, getAccount(session), dir);
        createPermission.check();

        dir.createDirectory();    
        
        DirectoryDeleteEvent2 event = new DirectoryDeleteEvent2(session, getAccount(session), dir, true);
        event.fire();
    }
    
    static Class copyMsgClass;

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, keeping the
     * original exception as the cause.
     */
    static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  /**
   * XORs the only character of a one-character string with a fixed char; longer strings pass
   * through unchanged.
   */
  private static char[] stringToChars(String s) {
    char[] c = s.toCharArray();
    if(c.length == 1) {
        c[0] ^= 'a';
    }
    return c;
  }

  /**
   * XORs each character in place with a key chosen by index mod 5, so the key repeats every five
   * positions, and returns the interned result.
   */
  private static String decryptString(char[] c) {
    for (int i=0, l=c.length, n=5; i<l; i++) {
      int h;
      switch (i%n) {
        case 0: h = 0x72; break;
        case 1: h = 0x74; break;
        case 2: h = 0x75; break;
        case 3: h = 0x62; break;
        default: h = 0x61;      
      }
      c[i] ^= (char) h;
    }
    return new String(c).intern();
  }

}
