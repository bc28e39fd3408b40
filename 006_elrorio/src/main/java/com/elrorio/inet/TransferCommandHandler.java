/*
 * Handles the FTP upload and download commands of a session: on a RequestEvent it installs its
 * command codecs and binds itself for their message types, then each command handler checks the
 * account, resolves the path against the working folder, checks access and permissions, opens the
 * file and hands the stream to the data connection. A REST offset is kept as a session option and
 * used up by the next RETR or STOR. Each command ends marked handled; login failures reply 530,
 * other failures 550.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadAudit;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.UploadAudit;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The FTP file transfer commands: APPE, REST, RETR, STOR and STOU. The data goes over the session's data
 * connection (DataSink); AccessRequest (downloads) and TransferCompletionListener (uploads) reply once it
 * has been sent and tell the session about its progress.
 */
public class TransferCommandHandler extends AbstractEventHandler implements ConnectionHandler2,
    TextCommand.Handler, StringResponse.Handler, NoticeEvent.Handler, StoreCommand.Handler, ShellRequest2.Handler {

    /**
     * The codecs added to every session; their getType values are the message classes this handler
     * binds to.
     */
    protected static final Codec2[] handlers = {
        new NamedCommandCodec(), new PrefixedStringSerializer(), new TextMessageCodec(), new TextMessageCodec2(),
        new StreamTypeFactory()
    };

    // session option holding the REST offset
    private static final String RESTART_KEY = "com.elrorio.inet.TransferCommandHandler.restart";

    /**
     * Called once per session: adds the codecs, then binds this handler for each codec's message
     * class, so the handle and visit methods below receive those commands.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        addItems(session, handlers);
        for (int i = 0; i < handlers.length; i++) {
            session.bind(handlers[i].getType(), this);
        }
    }

    /** APPE: appends the data to the file. */
    public void handle(TextCommand command) {
        Session session = command.getSession();
        try {
            FileEntry file = requireFolder(session).resolve(command.getText());
            // An existing file's length is the start offset, so the data is appended; a missing
            // file starts at 0. A pending REST offset is not used or cleared here.
            store(session, file, file.exists() ? file.getLength() : 0L, false);
        } catch (AuthException e) {
            reportErrorCode(session, 530);
        } catch (Throwable e) {
            reportErrorCode(session, 550);
        } finally {
            command.setHandled();
        }
    }

    /** REST: the offset the next RETR/STOR starts at. */
    public void handle(StringResponse command) {
        Session session = command.getSession();
        try {
            // The login check comes before parsing, so a client that is not logged in gets 530
            // even for a malformed offset.
            requireAccount(session);
            long offset = Long.parseLong(command.getValue());
            // A negative offset takes the same 501 path as text that is not a number: "REST 100"
            // stores 100 and replies 350, "REST -5" or "REST abc" replies 501.
            if (offset < 0) throw new NumberFormatException();
            session.setOption(RESTART_KEY, new Long(offset));
            reportErrorCode(session, 350);
        } catch (AuthException e) {
            reportErrorCode(session, 530);
        } catch (NumberFormatException e) {
            reportErrorCode(session, 501);
        } finally {
            command.setHandled();
        }
    }

    /** RETR: sends the file. */
    public void visit(NoticeEvent command) {
        Session session = command.getSession();
        InputStream in = null;
        try {
            Account account = requireAccount(session);
            FileEntry file = requireFolder(session).resolve(command.getText());
            checkSocketAccess(session, file);
            // A directory or missing file becomes a FileNotFoundException, which the Throwable
            // branch answers with 550.
            if (file.isDirectory() || !file.exists()) throw new java.io.FileNotFoundException();
            new DownloadPermissionCheck(session, account, file).check();
            in = file.getInputStream(takeRestartOffset(session));
            new DownloadAudit(session, account, file).run();
            DataSink sink = startJob(session);
            // Clearing in hands the stream to the sink, so the finally block closes it only when
            // send was never reached or threw.
            sink.send(in, new AccessRequest(session, account, file, sink));
            in = null;
        } catch (AuthException e) {
            reportErrorCode(session, 530);
        } catch (HandleException e) {
            // no data connection: the client got 425
        } catch (Throwable e) {
            reportErrorCode(session, 550);
        } finally {
            IOTools.close(in);
            command.setHandled();
        }
    }

    /** STOR: stores the data as the file. */
    public void handle(StoreCommand command) {
        Session session = command.getSession();
        try {
            FileEntry file = requireFolder(session).resolve(command.getText());
            // Uses and clears any REST offset, so REST 100 then STOR writes from offset 100 and a
            // later STOR starts at 0.
            store(session, file, takeRestartOffset(session), false);
        } catch (AuthException e) {
            reportErrorCode(session, 530);
        } catch (Throwable e) {
            reportErrorCode(session, 550);
        } finally {
            command.setHandled();
        }
    }

    /** STOU: stores the data as a new file of a unique name in the working directory. */
    public void onShellRequest2(ShellRequest2 command) {
        Session session = command.getSession();
        try {
            FileSystemSession fs = requireFolder(session);
            FileEntry file = fs.getCurrent().createUniqueFile("");
            // Offset 0 and reportPath true: the completion listener is told to report the new
            // file's path.
            store(session, file, 0L, true);
        } catch (AuthException e) {
            reportErrorCode(session, 530);
        } catch (Throwable e) {
            reportErrorCode(session, 550);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Shared by APPE, STOR and STOU: login and permission checks run before the file is opened,
     * and the upload audit runs before the data connection is started. A missing data connection
     * is absorbed here, so callers send no 550 for it; other exceptions reach their 530 or 550
     * branches.
     */
    private void store(Session session, FileEntry file, long offset, boolean reportPath)
        throws AuthException, PermissionException, java.io.IOException {
        Account account = requireAccount(session);
        checkSocketAccess(session, file);
        new UploadPermissionCheck(session, account, file).check();
        OutputStream out = file.getOutputStream(offset);
        try {
            new UploadAudit(session, account, file).run();
            DataSink sink = startJob(session);
            sink.receive(out, new TransferCompletionListener(session, account, file, sink, reportPath));
            // Ownership of out passes to the sink; otherwise the finally block closes it.
            out = null;
        } catch (HandleException e) {
            // no data connection: the client got 425
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Reads and removes the offset so it applies to one transfer only; with none set the transfer
     * starts at 0.
     */
    private long takeRestartOffset(Session session) {
        Long offset = (Long) session.getOption(RESTART_KEY);
        session.removeOption(RESTART_KEY);
        return offset != null ? offset.longValue() : 0L;
    }
}
