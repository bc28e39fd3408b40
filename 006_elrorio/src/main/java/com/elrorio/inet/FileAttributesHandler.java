/*
 * Answers SFTP lstat requests for a session. A RequestEvent binds this handler to the session's
 * ByteDataEvent messages and registers its codecs. After that, each request resolves its path in
 * the session's file system and gets one reply: the attributes of an existing entry, status 2 when
 * the entry does not exist, or status 4 when anything throws.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;

/**
 * Handles SFTP lstat requests: answers with the attributes of the path, or that it does not exist.
 */
public class FileAttributesHandler extends AccountBinding implements ByteDataEvent.Handler, ConnectionHandler2 {

    /**
     * The same codec instances are registered on every session this handler is bound to.
     */
    private static final ProtocolCodecType[] handlers = {new MessageSerializer2(), new MessageCodecA(), new LongIntMessageCodec()};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(ByteDataEvent.class, this);
        registerAll(session, handlers);
    }

    public void handle(ByteDataEvent request) {
        Session session = request.getSession();
        try {
            FileEntry file = getFileSystem(session).resolve(request.getText());
            if (file.exists()) {
                sendAttributes(session, request.getRequestId(), file);
            } else {
                sendNotFound(session, request.getRequestId());
            }
        } catch (Throwable e) {
            sendError(session, request.getRequestId());
        } finally {
            // Runs on every path, failures included, so the request is marked handled once a reply
            // has been attempted.
            request.setHandled();
        }
    }

    protected void sendAttributes(Session session, long id, FileEntry file) {
        new ParameterizedCommand2(session, id, new FileAttributes2(file.asFileInfo())).send();
    }

    protected void sendNotFound(Session session, long id) {
        new SizedCommand(session, id, 2).send();
    }

    protected void sendError(Session session, long id) {
        new SizedCommand(session, id, 4).send();
    }
}
