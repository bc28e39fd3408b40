/*
 * Serves WebDAV MOVE requests by renaming a virtual file system entry to a destination path within
 * the same session. Registration binds this object to the MOVE message class. The handler then
 * validates the destination, resolves source and destination to FileEntry objects, runs a rename
 * permission check and performs the rename. Outcomes map to statuses: 400 for a null destination,
 * 403 for the same path or a permission failure, 204 on success and 500 for other failures. The
 * message is marked handled in finally.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.RenameCheckCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for HTTP MOVE method.
 */
public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    /**
     * Registers this handler for MOVE messages with the session.
     */
    public void handle(MessageEvent e) {
        // strings[1] is the option key and strings[0] the MOVE message class name; the class is
        // loaded once and cached in moveMsgClass.
        Session session = e.getSession();
        session.setOption(strings[1], moveMsgClass == null ? (moveMsgClass = classForName(strings[0])) : moveMsgClass);
        session.bind(moveMsgClass == null ? (moveMsgClass = classForName(strings[0])) : moveMsgClass, this);
    }

    /* (non-Javadoc)
     * 
     * @see
     * com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg.Handler#handle(com.elrorio.inet.mft.
     * transport.web.storage.webdav.messages.MoveMsg) */
    public void handle(MoveMsg msg) {
        boolean debug = AbstractMessageHandler.toggled;
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            String destPath = getDestinationPath(request);

            // A null destination from getDestinationPath is answered with 400 Bad Request.
            if (destPath == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                if (!debug) {
                    return;
                }
            }

            // Moving an entry onto itself is refused with 403. The check is an exact comparison of
            // the two relative path strings.
            if (destPath.equals(relativePath)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                if (!debug) {
                    return;
                }
            }

            Session session = msg.getSession();
            FileEntry file = resolvePath(relativePath, session);
            FileEntry dest = resolvePath(destPath, session);
            try {

                // The permission check runs before file.rename. If checkRename throws
                // PermissionException, the rename is skipped and 403 is sent.
                RenameCheckCommand rc = new RenameCheckCommand(session, getAccount(session), file, dest);
                rc.checkRename();
                file.rename(dest);

                response.setStatus(HttpServletResponse.SC_NO_CONTENT);

            } catch (PermissionException e) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            } catch (IOException e) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // finally marks the message handled on every exit, including the early returns above.
            msg.setHandled();
        }
    }

    static Class moveMsgClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input is XORed here and again in decodeString. Longer input is returned as a
     * plain char array.
     */
    private static char[] toCharsForDecode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0055';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // Works in place: position i is XORed with one of five keys chosen by i % 5, and the
        // result is interned.
        int length = chars.length;
        char[] buffer = chars;
        int i = 0;
        while (length > i) {
            int index = i;
            buffer[index] = ((char)(buffer[index] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\u0055' : '\u004d' : '\u0021' : '\u0034' : '\u002d')));
            i++;
        }
        return new String(buffer).intern();
    }

    /**
     * Index 0 is the MOVE message class name and index 1 its option key; both are built when the
     * class initialises.
     */
    private static final String[] strings = { decodeString(toCharsForDecode("")),
        decodeString(toCharsForDecode(""))
    };
}
