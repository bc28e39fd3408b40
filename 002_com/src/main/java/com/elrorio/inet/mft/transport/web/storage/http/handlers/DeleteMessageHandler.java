/*
 * Deletes one or more virtual-file-system entries named in a DeleteMsg and answers with a rendered
 * list view. The MessageEvent handler registers this object for the delete message class, which is
 * loaded by name and cached in deleteMsgClass. Each path first passes a DeleteCommand check and a
 * directory rule. The entry is then deleted, a RemoveCommand is executed, and a per-entry success
 * key is set. A permission failure or any other exception stops the loop and becomes one error key
 * on the shared ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.RemoveCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Decoded constants: 3 is the message class name, 4 the option key, 8 the view name, and 0 to
     * 2 and 5 to 7 are result keys.
     */
    private static final String[] strings = {
         xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    /**
     * Stores the Class under a session option and binds this handler to it; the class is loaded
     * only while deleteMsgClass is still null.
     */
    public void handle(MessageEvent messageevent) {
        Session session = messageevent.getSession();
        Class msgClass = DeleteMessageHandler.deleteMsgClass;
        session.setOption(strings[4], msgClass != null ? msgClass : (DeleteMessageHandler.deleteMsgClass = loadClass(strings[3])));
        session.bind((DeleteMessageHandler.deleteMsgClass != null ? DeleteMessageHandler.deleteMsgClass : (DeleteMessageHandler.deleteMsgClass = loadClass(strings[3]))), this);
    }

    /**
     * A null path array records an error key and skips deletion; either way the list view is
     * rendered and the message is marked handled.
     */
    public void handle(DeleteMsg deleteMsg) {
        Session session = deleteMsg.getSession();
        String[] paths = deleteMsg.getPathes();
        ResponseResult responseResult = deleteMsg.getResult();
        if (paths != null) {
            delete(session, paths, responseResult);
            if (breakFlag != 0) {
                responseResult.setErrorKey(strings[7]);
            }
        } else {
            responseResult.setErrorKey(strings[7]);
        }
        
        createListView(strings[8], deleteMsg).render(deleteMsg.getRequest(), deleteMsg.getResponse());
        deleteMsg.setHandled();
    }

    /**
     * Processes paths in array order and shares one VfsSession across them. An exception on any
     * path leaves the loop, so earlier paths stay deleted and later ones are not tried.
     */
    private void delete(Session session, String[] pathes, ResponseResult responseResult) {
        int breakFlag = AbstractMessageHandler.breakFlag;
        try {
            VfsSession vfssession = getVFS(session);
            for (int i = 0; i < pathes.length; i++) {
                String path = pathes[i];
                delete(session, path, vfssession, responseResult);
                if (breakFlag != 0) break;
            }
            // With more than one path, a summary success key is set after the per-entry keys. For
            // example, three paths give three per-entry calls, then strings[1]. With one path,
            // only the per-entry key is set, and an empty array sets no key.
            if (pathes.length > 1) {
                responseResult.setSuccessKey(strings[1]);
            }
        } catch (PermissionException e) {
            // PermissionException comes from the DeleteCommand check or the directory rule;
            // deletion errors and other failures map to strings[2] below.
            responseResult.setErrorKey(strings[0]);
        } catch (Exception e) {
            responseResult.setErrorKey(strings[2]);
        }
    }

    /**
     * Checks come first, so a refused entry is never deleted. isDirectory is read before
     * delete(true), so RemoveCommand and the choice between strings[6] and strings[5] describe the
     * entry as it was.
     */
    private void delete(Session session, String filename, VfsSession vfsSession, ResponseResult responseResult)
            throws Exception {
        FileEntry virtualFile = vfsSession.getFile(filename);
        checkOperationPermission(session, virtualFile, vfsSession);
        boolean isDirectory = virtualFile.isDirectory();
        virtualFile.delete(true);
        new RemoveCommand(session, getAccount(session), virtualFile, isDirectory, true).execute();
        responseResult.setSuccessKey((isDirectory ? strings[6] : strings[5]), filename);
    }

    /**
     * DeleteCommand.check may throw PermissionException. After it passes, any directory is refused
     * if the current directory or any entry from listFiles is its ancestor. Plain files pass this
     * second rule.
     */
    private void checkOperationPermission(Session session, FileEntry virtualFile, VfsSession vfsSession)
            throws PermissionException {
        new DeleteCommand(session, getAccount(session), virtualFile).check();
        if (virtualFile.isDirectory()
                && (vfsSession.getCurrentDirectory().isAncestorOf(virtualFile) || isFileSystemDirectory(vfsSession, virtualFile))) {
            throw new PermissionException("");
        } else {
            return;
        }
    }

    /**
     * Linear scan over listFiles(): returns true at the first entry that is an ancestor of the
     * target, and false for an empty list.
     */
    private boolean isFileSystemDirectory(VfsSession vfssession, FileEntry virtualfile) {
        int breakFlag = AbstractMessageHandler.breakFlag;
        FileEntry virtualFiles[] = vfssession.listFiles();
        for (int i = 0; i < virtualFiles.length; i++) {
            if (virtualFiles[i].isAncestorOf(virtualfile)) {
                return true;
            }
            if (breakFlag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Prepares an encoded string constant for xorDecode.
    private static final char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        // Single-character inputs get one extra XOR first; longer inputs are left to xorDecode
        // alone.
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static final String xorDecode(char chars[]) {
        // In place, position i uses the key for i % 5. For example, position 6 gives 6 % 5 = 1 and
        // key 35. The string is interned before it is returned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char target[] = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;

                case 1:
                    key = 35;
                    break;

                case 2:
                    key = 117;
                    break;

                case 3:
                    key = 104;
                    break;

                default:
                    key = 116;
                    break;
            }
            target[index] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
    /**
     * Cached Class for the delete message, filled lazily by the registration handler.
     */
    static Class deleteMsgClass;
}
