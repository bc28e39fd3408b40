/*
 * Handles WebDAV delete requests. handle(RequestEvent) caches the delete message class and binds
 * it on the session. handle(DeleteMsg) resolves the request path and removes the entry through
 * delete. delete checks permission, refuses the root and file system directories, removes the
 * entry and then publishes an audit event. A permission failure maps to 403, any other failure to
 * 500, and the message is marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.DeletePermissionCheck;

import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler {
    /**
     * Index 1 names the message class that is loaded and bound; index 0 is the session option key.
     */
    private static final String[] strings = new String[] {decryptString(stringToChars("")), decryptString(stringToChars(""))};

    
    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();
        // register this handler for delete messages
        session.setOption(strings[0], (deleteMsgClass==null)?(deleteMsgClass = classForName(strings[1])):deleteMsgClass);
        session.bind((deleteMsgClass==null)?(deleteMsgClass = classForName(strings[1])):deleteMsgClass, this);
    }

    public void handle(DeleteMsg msg) {
        HttpServletRequest hsRequest = msg.getRequest();
        HttpServletResponse hsResponse = msg.getResponse();
        
        try {
            String resourceURI = getRelativePath(hsRequest);
            
            Session session = msg.getSession();
            FileEntry resource = resolvePath(resourceURI, session);
            
            // An existing resource is deleted and answered with 204 No Content; a missing one gets
            // 404.
            if(resource.exists()) {
                
                delete(resource, session);
                hsResponse.setStatus(204);
                
            } else {
                
                hsResponse.sendError(404);
                
            }
            
        } catch(PermissionException pe) {
            
            sendError(hsResponse, 403);
            
        } catch(Throwable t) {
            
            // A SecurityException thrown by the root and file system directory guard lands here
            // and is answered with 500, not 403.
            sendError(hsResponse, 500);
            
        } finally {
            
            msg.setHandled();
        }
    }
    
    
    private void delete(FileEntry resource, Session session) throws IOException, HandleException, PermissionException {
        
        DeletePermissionCheck permission = new DeletePermissionCheck(session, getAccount(session), resource);
        permission.check();
     
        FileSystemSession vfs = getVFS(session);
        assertNotFileSystemDirectory(vfs, resource);

        // The directory flag is read before the delete, so the audit event gets the type the entry
        // had.
        boolean isDirectory = resource.isDirectory();
        resource.delete(true);

        DeleteAudit event = new DeleteAudit(session, getAccount(session), resource, isDirectory, true);
        event.publish();
    }
    
    /**
     * Only directories are guarded. It throws SecurityException when the session's current
     * directory lies within the resource or when any file system node does. Files always pass.
     */
    private void assertNotFileSystemDirectory(FileSystemSession vfs, FileEntry resource) {
        
        // the root directory and file system directories may not be deleted
        if(resource.isDirectory() && (vfs.getCurrent().isWithin(resource) || isFileSystemDirectory(vfs, resource)))
            throw new SecurityException();
    }
    
    
    /**
     * Scans the session's nodes in order and returns true at the first node within the resource;
     * an empty node array gives false.
     */
    private boolean isFileSystemDirectory(FileSystemSession vfs, FileEntry resource) {
        
        FileEntry[] entries = vfs.getNodes();
        
        for(int i=0; i < entries.length; i++) {
            if(entries[i].isWithin(resource)) {
                return true;
                
            }
        }
        
        return false;
    }
    
    static Class deleteMsgClass;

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
        c[0] ^= 'L';
    }
    return c;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, chosen by index mod
   * 5, and interns the result.
   */
  private static String decryptString(char[] c) {
    for (int i=0, l=c.length, n=5; i<l; i++) {
      int h;
      switch (i%n) {
        case 0: h = 0x7F; break;
        case 1: h = 0x49; break;
        case 2: h = 0x4B; break;
        case 3: h = 0x21; break;
        default: h = 0x4C;      
      }
      c[i] ^= (char) h;
    }
    return new String(c).intern();
  }

}
