/*
 * Answers SFTP opendir requests. After a RequestEvent binds this handler to BinaryTextMessage and
 * registers its codecs, each request resolves its path, reads the directory's entries into a
 * FileListing, and replies with the handle bytes that WriteSequenceEvent gives for that listing;
 * FileCopyHandler later turns those bytes back into the listing. A non-directory gets status 2, a
 * HandleException status 3 and any other failure status 4.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;

/**
 * Handles SFTP open-directory requests: lists the directory and answers with the handle of the listing.
 */
public class FileSizeHandler extends AccountBinding implements BinaryTextMessage.Handler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers = {new DataCodec(), new DataMessageCodec3(), new LongIntMessageCodec()};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(BinaryTextMessage.class, this);
        registerAll(session, handlers);
    }

    public void visit(BinaryTextMessage request) {
        Session session = request.getSession();
        try {
            FileEntry directory = getFileSystem(session).resolve(request.getText());
            if (directory.isDirectory()) {
                // The entries are read once, at open time, so changes made to the directory
                // afterwards do not show in reads through this handle.
                FileListing listing = new FileListing(session, directory.list());
                sendHandle(session, request.getRequestId(), new WriteSequenceEvent(session, listing).fire().getSequenceBytes());
            } else {
                sendSuccess(session, request.getRequestId());
            }
        } catch (Throwable e) {
            sendFailure(session, request.getRequestId(), e);
        } finally {
            request.setHandled();
        }
    }

    protected void sendHandle(Session session, long id, byte[] handle) {
        new HexDataMessage(session, id, handle).send();
    }

    /** Answers that there is no such directory. */
    protected void sendSuccess(Session session, long id) {
        new SizedCommand(session, id, 2).send();
    }

    protected void sendFailure(Session session, long id, Throwable e) {
        new SizedCommand(session, id, e instanceof HandleException ? 3 : 4).send();
    }
}
