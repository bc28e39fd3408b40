/*
 * Answers SFTP fstat requests. After a RequestEvent binds this handler to BinaryCommand and
 * registers its codecs, each request maps its handle bytes through TransformFactory to the
 * RemoteFileStream stored for that handle, and replies with that file's attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;

/**
 * Handles SFTP fstat requests: answers with the attributes of the open file the handle names.
 */
public class FileInfoHandler extends AccountBinding implements BinaryCommandHandler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers = {new SizedDataSerializer(), new MessageCodecA(), new LongIntMessageCodec()};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(BinaryCommand.class, this);
        registerAll(session, handlers);
    }

    public void handle(BinaryCommand request) {
        Session session = request.getSession();
        try {
            // No existence check is made here; a handle that is unknown or names something other
            // than a RemoteFileStream throws and is answered with status 4.
            FileEntry file = ((RemoteFileStream) new TransformFactory(session, request.getData()).create().getHandler()).getFile();
            sendAttributes(session, request.getRequestId(), file);
        } catch (Throwable e) {
            sendError(session, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendAttributes(Session session, long id, FileEntry file) {
        new ParameterizedCommand2(session, id, new FileAttributes2(file.asFileInfo())).send();
    }

    protected void sendError(Session session, long id) {
        new SizedCommand(session, id, 4).send();
    }
}
