/*
 * Creates a directory for a request that names a path. On a request event it binds itself to the
 * session for one class loaded by name and registers two shared protocol codecs. For each incoming
 * command it resolves the command text in the session's file system, runs a permission check,
 * creates the directory, replies with success, and then fires an event carrying the account and
 * entry. Any throwable along the way becomes a failure reply instead, and the command is marked
 * handled either way.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class CreateDirectoryHandler extends AccountBinding implements EncodedDataParameterHandler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers;
    static Class eventClass;
    private static final String strings = decodeChars(toXorChars(""));

    static {
        handlers = new ProtocolCodecType[]{new AcceptCodec(), new LongIntMessageCodec()};
    }

    public void handle(RequestEvent e) {
        Session session = e.getSession();
        session.bind(null == eventClass ? (eventClass = CreateDirectoryHandler.loadClass(strings)) : eventClass, this);
        this.registerAll(session, handlers);
    }

    public void handle(EncodedDataParameter command) {
        Session session = command.getSession();
        try {
            FileEntry file = this.getFileSystem(session).resolve(command.getText());
            // The check runs before creation, so a refusal throws and leaves nothing created.
            this.checkPermission(session, file);
            file.createDirectory();
            // The success reply goes out before the event fires; if firing throws, the catch also
            // sends a failure reply for the same request id.
            this.sendSuccess(session, command.getRequestId());
            DirectoryDeleteEvent2 event = new DirectoryDeleteEvent2(session, this.getAccount(session), file, true);
            event.fire();
        } catch (Throwable ioe) {
            this.sendFailure(session, command.getRequestId(), ioe);
        } finally {
            command.setHandled();
        }
    }

    protected void checkPermission(Session session, FileEntry entry) throws PermissionException {
        CreateDirectoryPermissionCheck event = new CreateDirectoryPermissionCheck(session, this.getAccount(session), entry);
        event.check();
    }

    protected void sendSuccess(Session session, long commandId) {
        new SizedCommand(session, commandId, 0).send();
    }

    /**
     * A HandleException maps to status 3 and anything else to 4, while sendSuccess uses 0.
     */
    protected void sendFailure(Session session, long commandId, Throwable exception) {
        if (exception instanceof HandleException) {
            new SizedCommand(session, commandId, 3).send();
        } else {
            new SizedCommand(session, commandId, 4).send();
        }
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only a one-char input is pre-XORed, with the quote character; other input passes through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ '\'');
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeChars(char[] cArray) {
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 91 : (n2 % 5 == 1 ? 120 : (n2 % 5 == 2 ? 50 : (n2 % 5 == 3 ? 127 : 39)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
