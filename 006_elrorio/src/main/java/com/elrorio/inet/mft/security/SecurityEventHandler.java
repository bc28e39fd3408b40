/*
 * Binds itself to each new session for five kinds of file permission check. For each check the
 * session raises, it builds the same check again with the domain as its context and runs it there.
 * A PermissionException from the domain's copy becomes the denial of the session's check, so the
 * domain's rules decide while the session's caller sees only its own check. The domain is the only
 * state and is fixed at construction.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.AccessRequestHandler;
import com.elrorio.inet.vfs.WritableFileRequestHandler;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.FilePermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.ModifyPermissionCheck;
import com.elrorio.inet.vfs.RenamePermissionCheck;
import com.elrorio.inet.vfs.WritableFileRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

/**
 * Hands the file permission checks a session fires (make directory, modify, rename, write, access) on to the
 * domain, where its security rules may deny them; a denial there denies the session's check.
 * (Downloads, uploads and deletes go through FileTransferPermissionHandler.)
 */
public class SecurityEventHandler implements ConnectionHandler2, CreateDirectoryPermissionCheck.Handler, ModifyPermissionCheck.Handler, RenamePermissionCheck.Handler, WritableFileRequestHandler, AccessRequestHandler {

    private final MftDomain domain;

    public SecurityEventHandler(MftDomain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Binds this one object under five event classes; ReadEvent is bound here and is served by
     * denyFileAccess, and each other class by the handle method for its own type.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(CreateDirectoryPermissionCheck.class, this);
        session.bind(ModifyPermissionCheck.class, this);
        session.bind(RenamePermissionCheck.class, this);
        session.bind(WritableFileRequest.class, this);
        session.bind(ReadEvent.class, this);
    }

    public void handle(CreateDirectoryPermissionCheck check) {
        forward(check, new CreateDirectoryPermissionCheck(domain, check.getAccount(), check.getFile()));
    }

    public void handle(ModifyPermissionCheck check) {
        forward(check, new ModifyPermissionCheck(domain, check.getAccount(), check.getFile()));
    }

    public void handle(RenamePermissionCheck check) {
        // The target is cast to FileEntry, so a rename target of any other type ends in
        // ClassCastException before the domain is asked.
        forward(check, new RenamePermissionCheck(domain, check.getAccount(), check.getFile(), (FileEntry) check.getTarget()));
    }

    public void handle(WritableFileRequest request) {
        forward(request, new WritableFileRequest(domain, request.getAccount(), request.getFile()));
    }

    /**
     * The read offset is carried over along with the account and the file.
     */
    public void denyFileAccess(ReadEvent request) {
        forward(request, new ReadEvent(domain, request.getAccount(), request.getFile(), request.getOffset()));
    }

    /**
     * Only PermissionException is caught and stored with setDenied, after which the method returns
     * normally; any other exception from the domain's check propagates to the session.
     */
    private void forward(FilePermissionCheck sessionCheck, FilePermissionCheck domainCheck) {
        try {
            domainCheck.check();
        } catch (PermissionException e) {
            sessionCheck.setDenied(e);
        }
    }
}
