/*
 * Creates directories on request. handle binds this object to the session under a class loaded by
 * name and registers two codecs. onEvent resolves the requested path, runs a permission check,
 * creates the directory, replies with status 0 and fires a MakeDirectoryCommand. Any Throwable in
 * those steps becomes status 3 for a HandleException or 4 for anything else, and the request is
 * marked handled either way.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.MakeDirectoryCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * Handles directory creation requests and replies with a status.
 */
public class MakeDirectoryHandler extends AbstractFileEventHandler implements ConnectionHandler2 {

    /**
     * Shared codec instances added to every session that handle sets up.
     */
    private static final MessageCodec7[] handlers;

    static Class handlerClass;

    private static final String strings;

    static {
        String x = "";

        strings = decode(toChars(x));

        handlers = new MessageCodec7[] {new DataRequestCodec(),
                new LongIntMessageCodec() };
    }

    public void handle(RequestEvent event) {
        Session session = event.getSession();

        session.bind(handlerClass == null
                ? (handlerClass = loadClass(strings))
                : handlerClass, this);
        addCodecs(session, handlers);
    }

    public void onEvent(DataRequest command) {
        Session session = command.getSession();

        try {
            // startTask supplies the object that resolves the request text to a FileEntry; the
            // permission check comes before createDirectory, so a refusal leaves the directory
            // uncreated.
            FileEntry dir = startTask(session).resolve(command.getText());
            checkPermission(session, dir);

            dir.createDirectory();

            sendSuccess(session, command.getId());

            // Fired only after the success reply has been sent, with true as the last argument.
            MakeDirectoryCommand event = new MakeDirectoryCommand(session,
                    disconnect(session), dir, true);
            event.fire();
        } catch (Throwable e) {
            sendFailure(session, command.getId(), e);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Protected so subclasses can change the rule; a refusal is thrown as PermissionException and
     * reaches sendFailure through the catch in onEvent.
     */
    protected void checkPermission(Session session, FileEntry dir)
            throws PermissionException {
        new CreateDirectoryPermissionCheck(session, disconnect(session), dir).check();
    }

    protected void sendSuccess(Session session, long id) {
        SizedCommand reply = new SizedCommand(session, id, 0);
        reply.send();
    }

    /**
     * HandleException and its subclasses give status 3 and anything else gives 4; a
     * PermissionException maps to 3 only if it extends HandleException.
     */
    protected void sendFailure(Session session, long id, Throwable t) {
        if (t instanceof HandleException) {
            SizedCommand reply = new SizedCommand(session, id, 3);
            reply.send();
        } else {
            SizedCommand reply = new SizedCommand(session, id, 4);
            reply.send();
        }
    }

    /**
     * Wraps a missing class in NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed before decode.
     */
    private static char[] toChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x73;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String decode(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = 0x73;
            switch (i % 5) {
                case 0:
                    t = 0x4e;
                    break;
                case 1:
                    t = 0x4c;
                    break;
                case 2:
                    t = 0x10;
                    break;
                case 3:
                    t = 0x18;
                    break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }

}
