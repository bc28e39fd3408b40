/*
 * Handles change-directory requests for the web storage UI. Registration binds this handler in the
 * session for two message classes and stores each class under a session option. Each CwdMsg
 * resolves the requested path, checks subdirectory browsing, moves the file system session's
 * current directory and fires a DirectoryChangedEvent, then renders the listing page. Failures
 * only set an error key on the response, so the listing page is rendered even when the change
 * fails.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.vfs.DirectoryChangedEvent;
import com.elrorio.inet.vfs.FileSystemException;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    // key applied by the string table decoder
    private static final char[] xorMask = {112, 72, 7, 100, 6};

    private static final String ERROR_EMPTY_DIR = xorDecode(xorChars(""));

    /**
     * These hide the inherited constants of the same names, so changeDirectory sets these keys
     * while createListView in the base class still sets the base class's keys.
     */
    private static final String ERROR_ACCESS_DENIED = xorDecode(xorChars(""));
    private static final String ERROR_IO = xorDecode(xorChars(""));


    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // Stores the message class under a session option and binds this instance for it, so
        // messages of that class are dispatched here. The class is loaded once and cached in a
        // static field.
        session.setOption(strings[1], cwdMsgClass == null ?
            (cwdMsgClass = classForName(strings[3])) : cwdMsgClass);
        session.bind(cwdMsgClass == null ?
            (cwdMsgClass = classForName(strings[3])) : cwdMsgClass, this);

        session.setOption(strings[0], cdupMsgClass == null ?
            (cdupMsgClass = classForName(strings[2])) : cdupMsgClass);
        session.bind(cdupMsgClass == null ?
            (cdupMsgClass = classForName(strings[2])) : cdupMsgClass, this);
    }

    public void handle(CwdMsg msg) {
        Session session = msg.getSession();
        String path = msg.getPath();
        ResponseResult responseResult = msg.getResult();

        // A path that StringTools rejects skips the directory change and sets the empty-directory
        // key.
        if (StringTools.isValidString(path)) {
            changeDirectory(session, path, responseResult);
            if (AbstractMessageHandler.loopBreakFlag != 0) {
                responseResult.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else {
            responseResult.setErrorKey(ERROR_EMPTY_DIR);
        }

        // Built after the change, so the listing shows the new current directory, or the old one
        // if the change failed.
        View view = createListView(strings[4], msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void changeDirectory(Session session, String path, ResponseResult result) {
        try {
            FileSystemSession vfs = getVFS(session);
            FileEntry entry = vfs.resolve(path);
            // The old directory is captured before setCurrent so the event can carry both the old
            // and the new directory. The event fires only after the permission check and
            // setCurrent succeed.
            FileEntry currDir = vfs.getCurrent();
            checkOperationPermission(vfs, entry);
            vfs.setCurrent(entry);
            new DirectoryChangedEvent(session, getAccount(session), currDir, entry, true).fire();
        } catch (SecurityException se) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(FileSystemSession vfs, FileEntry entry) throws FileSystemException {
        String parentDirPath = PathUtils.normalize(entry.getPath());
        FileEntry container = vfs.resolve(parentDirPath);
        // Throws only when the container resolves, the entry is not within it, and the container
        // forbids browsing subdirectories. A null container lets the change go ahead.
        if (container != null && !container.isWithin(entry) && !container.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            throw new SecurityException();
        }
    }

    // class loader impl ////////////////////////////////////////////////////////////

    static Class cwdMsgClass;
    static Class cdupMsgClass;

    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
    };

    /**
     * A copy of the base helper; this static method hides the base one for calls made inside this
     * class.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Uses this class's own xorMask, so its table decodes with a different key from the base
     * class.
     */
    private static String xorDecode(char[] buf) {
        for (int i = 0, s = buf.length; i < s; i++) {
            buf[i] = (char) (buf[i] ^ xorMask[i % xorMask.length]);
        }
        return new String(buf).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The single-char key here differs from the base class's.
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }
    
}
