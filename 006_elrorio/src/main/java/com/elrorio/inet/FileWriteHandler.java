/*
 * Handles a delete request for a single file. handle(RequestEvent) binds this handler to the
 * session under a lazily loaded class and registers two codecs. handle(IdDataMessage) resolves the
 * message text to a FileEntry. A non-directory goes through a permission check, is deleted, gets
 * status 0 and is recorded with a DeleteAudit. A directory gets an error reply. Any throwable
 * along the way also turns into an error reply, and the message is marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.DeletePermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileWriteHandler extends AccountBinding implements IdDataHandler, ConnectionHandler2 {

    /**
     * One static pair of codecs, shared by every session this handler binds to.
     */
    private static final ProtocolCodecType[] handlers = new ProtocolCodecType[] { new IdDataCodec(), new LongIntMessageCodec() };
    private static final String className = decode(toXorChars(""));

    static Class cachedType; // Lazy-init.

    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();
        // The bind key is loaded by name on the first call and cached in cachedType.
        session.bind(cachedType == null ? (cachedType = loadClass(className)) : cachedType, this);
        registerAll(session, handlers);
    }

    @Override
    public void handle(IdDataMessage requestMessage) {
        Session session = requestMessage.getSession();
        try {
            FileSystemSession fileSystem = getFileSystem(session);
            FileEntry file = fileSystem.resolve(requestMessage.getText());
            // A directory takes the else branch, whose null throwable yields code 4.
            if (!file.isDirectory()) {
                // The check comes before delete, so a PermissionException leaves the file in place
                // and the catch below sends the error.
                deleteFile(session, file);
                file.delete(false);
                // Status goes out only after delete returns without throwing.
                sendStatus(session, requestMessage.getRequestId());
                new DeleteAudit(session, getAccount(session), file, false, true).publish();
            } else {
                sendError(session, requestMessage.getRequestId(), null);
            }
        } catch (Throwable t) {
            // Catches every Throwable, including Errors, so the requester always gets a reply.
            sendError(session, requestMessage.getRequestId(), t);
        } finally {
            // Runs on every path, including the error paths.
            requestMessage.setHandled();
        }
    }

    /**
     * Does only the permission check; the deletion itself happens in handle. Subclasses can
     * override this step.
     */
    protected void deleteFile(Session session, FileEntry file) throws PermissionException {
        new DeletePermissionCheck(session, getAccount(session), file).check();
    }

    protected void sendStatus(Session session, long correlationId) {
        // Code 0 is the success reply for this request id.
        new SizedCommand(session, correlationId, 0).send();
    }

    protected void sendError(Session session, long correlationId, Throwable throwable) {
        // Code 3 for a HandleException, code 4 for anything else, including null.
        if (throwable instanceof HandleException) {
            new SizedCommand(session, correlationId, 3).send();
        } else {
            new SizedCommand(session, correlationId, 4).send();
        }
    }

    /**
     * Rethrows a missing class as an unchecked NoClassDefFoundError with the cause kept.
     */
    static Class loadClass(String s) { // Synthetic method for lazy-loading.
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * XORs a lone char with 126 and leaves longer input unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    /**
     * Keys repeat every five positions by index mod 5, and the decoded text is interned.
     */
    private static String decode(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x12;
                break;
            }
            case 1: {
                key = 0x08;
                break;
            }
            case 2: {
                key = 0x43;
                break;
            }
            case 3: {
                key = 0x6a;
                break;
            }
            default:
                key = 126;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
