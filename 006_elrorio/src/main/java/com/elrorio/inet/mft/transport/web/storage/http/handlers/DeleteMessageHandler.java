/*
 * Handles requests to delete one or more paths in the user's virtual file system. The first handle
 * registers this handler with the session for the delete message class. The second handle
 * processes a delete message: each path is resolved, permission-checked, deleted, audited and
 * given a success key in turn. The list view is then rendered. deleteMsgClass is loaded lazily on
 * first use and then reused by later calls.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.DeletePermissionCheck;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Message keys and a class name, built once at class load and referred to only by index.
     */
    private static final String[] encodedStrings = {xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars(""))};

/**
 * Stores the message class as a session option under slot 2 and binds that class to this instance;
 * the class is loaded on first use and cached in deleteMsgClass.
 */
public void handle(RequestEvent event) {
		Session session = event.getSession();
		session.setOption(encodedStrings[2], ((deleteMsgClass == null) ? (deleteMsgClass = classForName(encodedStrings[3])) : deleteMsgClass));
		session.bind(
				(
				((deleteMsgClass == null) ? (deleteMsgClass = classForName(encodedStrings[3])) : deleteMsgClass)), this
		);
	}

	public void handle(DeleteMsg msg) {
		Session session = msg.getSession();
		String[] paths = msg.getPaths();
		ResponseResult result = msg.getResult();

		// A null path array is reported as the error in slot 1; in every case the list view is
		// rendered afterwards and the message is marked handled.
		if(paths != null) {
			delete(session, paths, result);
			if (BREAK != 0) {
				result.setErrorKey(encodedStrings[1]);
			}
		} else {
			result.setErrorKey(encodedStrings[1]);
		}

		createListView(encodedStrings[0], msg).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}
	
	/**
	 * Resolves the VFS once and deletes the paths in order. Exceptions are caught outside the
	 * loop, so the first failing path stops the rest while earlier deletions stay done. A
	 * PermissionException maps to slot 7 and any other exception to slot 8.
	 */
	private void delete(Session session, String[] paths, ResponseResult result) {
		
		int breaks = BREAK;
		try {
			FileSystemSession vfs = getVFS(session);			
			
			for (int i = 0; i < paths.length; i++) {
				delete(session, paths[i], vfs, result);
				if(breaks != 0) break;
			}
			// With two or more paths, slot 6 is set as the success key after the per-path keys.
			if (paths.length > 1) {
				result.setSuccessKey(encodedStrings[6]);
			}

		} catch (PermissionException e) {
			result.setErrorKey(encodedStrings[7]);
		} catch (Exception e) {
			result.setErrorKey(encodedStrings[8]);
		}
	}

	/**
	 * Permission is checked before anything is removed. The directory flag is read before
	 * entry.delete(true), so the audit and the success key describe the entry as it was; the key
	 * takes the path as its argument.
	 */
	private void delete(Session session, String path, FileSystemSession vfs, ResponseResult result) throws Exception {
		FileEntry entry = vfs.resolve(path);
		checkOperationPermission(session, entry, vfs);
		boolean isDirectory = entry.isDirectory();
		entry.delete(true);
		
		DeleteAudit audit = new DeleteAudit(session, getAccount(session), entry, isDirectory, true);
		audit.publish();
		
		result.setSuccessKey(isDirectory ? encodedStrings[4] : encodedStrings[5], new Object[]{path});
	}

	/**
	 * Runs the general delete check first, then refuses any directory that contains the session's
	 * current directory or one of the file system's nodes. For example, deleting a parent of the
	 * current directory throws PermissionException.
	 */
	private void checkOperationPermission(Session session, FileEntry entry, FileSystemSession vfs) throws PermissionException {
		new DeletePermissionCheck(session, getAccount(session), entry).check();
		if (entry.isDirectory()
				&& (vfs.getCurrent().isWithin(entry) || isFileSystemDirectory(vfs, entry))) {
			throw new PermissionException(""); 
		}
	}
	
	/**
	 * Returns true as soon as one node from vfs.getNodes() lies within the entry; an empty node
	 * array gives false.
	 */
	private boolean isFileSystemDirectory(FileSystemSession vfs, FileEntry entry) {
		int breaks = BREAK;
		FileEntry[] entries = vfs.getNodes();
		for (int i = 0; i < entries.length; i++) {
			if(entries[i].isWithin(entry)) {
				return true; 
			}
			if(breaks != 0) break;
		}
		return false;
	}

    static Class deleteMsgClass;
    
    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
     * cause, so the lazy lookups in handle need no try block.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			throw (NoClassDefFoundError)error.initCause(e);
		}
	}

    /**
     * Alters only a one-character input; empty or longer input comes back unchanged, as a fresh
     * array that xorDecode then rewrites in place.
     */
    private static char[] xorChars(String key){
        char[] cArr = key.toCharArray();
        if (cArr.length == 1) cArr[0] = (char)(cArr[0] ^ 'h');
        return cArr;
    }

    // XORs each character with a repeating five-character key
    private static String xorDecode(char[] cArr) {
        // Index i uses key character i % 5, so index 7 uses the third; the result is interned, so
        // equal results share one String instance.
        for (int i=0,len=cArr.length;i<len;i++){
            char c = cArr[i];
            switch (i%5) {
                case 0: c = (char)(c ^ '['); break;
                case 1: c = (char)(c ^ 'S'); break;
                case 2: c = (char)(c ^ 'c'); break;
                case 3: c = (char)(c ^ 'V'); break;
                default: c = (char)(c ^ 'h'); break;
            }
            cArr[i] = c;
        }
        return new String(cArr).intern();
    }
}
