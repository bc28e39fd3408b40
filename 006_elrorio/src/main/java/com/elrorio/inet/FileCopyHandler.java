/*
 * Answers SFTP readdir requests. Once a RequestEvent binds this handler to DataMessage2 and
 * registers its codecs, each request turns its handle bytes back into the FileListing that
 * open-directory stored. The first read gets that listing's entries and every later read gets
 * status 1. A handle that names no FileListing, or any other failure, is answered with status 4.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * Handles SFTP read-directory requests: answers with the entries of the open directory the handle names,
 * then with end of directory.
 */
public class FileCopyHandler extends AccountBinding implements DataMessage2.Handler, ConnectionHandler2 {

    private static final ProtocolCodecType[] handlers = {new LongBytesCodec2(), new EntryArrayCodec(), new LongIntMessageCodec()};

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(DataMessage2.class, this);
        registerAll(session, handlers);
    }

    public void visit(DataMessage2 request) {
        Session session = request.getSession();
        try {
            FileListing listing = (FileListing) new TransformFactory(session, request.getData()).create().getHandler();
            FileInfo[] files = listing.getFiles();
            // getFiles() hands out the entries only once: a directory of 3 entries gives one reply
            // with 3 items, then status 1 on the next read. An empty array is still sent as a list
            // of 0 items.
            if (files != null) {
                sendFiles(session, request.getRequestId(), files);
            } else {
                sendEmpty(session, request.getRequestId());
            }
        } catch (Throwable e) {
            sendError(session, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendFiles(Session session, long id, FileInfo[] files) {
        FileEntry3[] entries = new FileEntry3[files.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new FileEntry3(files[i]);
        }
        new ItemListCommand(session, id, entries).send();
    }

    protected void sendEmpty(Session session, long id) {
        new SizedCommand(session, id, 1).send();
    }

    protected void sendError(Session session, long id) {
        new SizedCommand(session, id, 4).send();
    }
}
