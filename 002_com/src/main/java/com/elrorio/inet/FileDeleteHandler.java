/*
 * Serves file-delete requests for a session. handle binds this handler to the session under a
 * lazily loaded class and registers two codecs. processFileDelete resolves the requested path and
 * answers failure for a directory. For any other entry it checks permission, deletes it, answers
 * status 0 and then runs a remove command. Failures are answered with status 3 for a
 * HandleException and 4 for anything else.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.RemoveCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * @exclude
 */
public class FileDeleteHandler extends AbstractFileEventHandler implements ConnectionHandler2 {

    /**
     * Codecs registered on every session that handle is called for.
     */
    private final static ProtocolCodecType[] handlers = new ProtocolCodecType[]{
            new LongPayloadCodec(), new LongIntMessageCodec()
    };

    static Class cachedClass;
    private final static String strings = xorDecode(toXorChars(""));


    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // The first call loads the class through Class.forName and caches it, and later calls
        // reuse the cached class.
        session.bind(cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass, this);
        registerActions(session, handlers);
    }

    /*
     *  Deletes the file at the requested path, unless it is a directory,
     *  and sends back a status to the session.
     */
    public void processFileDelete(DataRequest2 event) {
        Session session = event.getSession();

        try {
            FileEntry file = getFileSystem(session).resolve(event.getDataText());

            // A directory is answered through sendFailure with a null cause, which yields status
            // 4.
            if (!file.isDirectory()) {
                // The permission check runs before the delete. A PermissionException skips the
                // delete and is answered from the catch block.
                deleteFile(session, file);
                file.delete(false);
                // The success status is sent before the remove command executes.
                sendSuccess(session, event.getCommandId());
                new RemoveCommand(session, getContext(session), file, false, true).execute();
            } else {
                sendFailure(session, event.getCommandId(), null);
            }
        } catch (Throwable x) {
            sendFailure(session, event.getCommandId(), x);
        } finally {
            // The event is marked handled on every path, failures included.
            event.setHandled();
        }
    }

    protected void deleteFile(Session session, FileEntry file) throws PermissionException {
        new DeleteCommand(session, getContext(session), file).verify();
    }

    protected void sendSuccess(Session session, long commandID) {
        new SizedCommand(session, commandID, 0).send();
    }

    protected void sendFailure(Session session, long commandID, Throwable e) {
        // Status codes: 0 for success, 3 for a HandleException, and 4 for any other cause, null
        // included.
        if (e instanceof HandleException) {
            new SizedCommand(session, commandID, 3).send();
        } else {
            new SizedCommand(session, commandID, 4).send();
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError that carries the ClassNotFoundException as
     * its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("ON$I\"".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
