/*
 * Answers SFTP rmdir requests. After a RequestEvent binds this handler to BinaryDataMessage2 and
 * registers its codecs, each request resolves its path, checks the account's delete permission,
 * deletes the directory, replies with status 0 and publishes a DeleteAudit. A path that is not a
 * directory gets status 4; an exception gets status 3 when it is a HandleException and 4
 * otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.DeletePermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * Handles SFTP remove-directory requests.
 */
public class FileRequestHandler extends AccountBinding implements BinaryDataMessage2.Handler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers = {new ChunkMessageCodec(), new LongIntMessageCodec()};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(BinaryDataMessage2.class, this);
        registerAll(session, handlers);
    }

    public void handle(BinaryDataMessage2 request) {
        Session session = request.getSession();
        try {
            FileEntry directory = getFileSystem(session).resolve(request.getText());
            if (directory.isDirectory()) {
                // The check runs before delete(false), so a denied request throws here and the
                // directory stays in place.
                checkPermission(session, directory);
                directory.delete(false);
                sendSuccess(session, request.getRequestId());
                // Published only after both the delete and the success reply have gone through.
                new DeleteAudit(session, getAccount(session), directory, true, true).publish();
            } else {
                // Passing null maps this case to status 4, because null is not a HandleException.
                sendFailure(session, request.getRequestId(), null);
            }
        } catch (Throwable e) {
            sendFailure(session, request.getRequestId(), e);
        } finally {
            request.setHandled();
        }
    }

    protected void checkPermission(Session session, FileEntry directory) throws PermissionException {
        new DeletePermissionCheck(session, getAccount(session), directory).check();
    }

    protected void sendSuccess(Session session, long id) {
        new SizedCommand(session, id, 0).send();
    }

    protected void sendFailure(Session session, long id, Throwable e) {
        new SizedCommand(session, id, e instanceof HandleException ? 3 : 4).send();
    }
}
