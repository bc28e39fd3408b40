/*
 * Implements each file operation by building one SFTP version 4 request, sending it with request()
 * under a fresh id from nextRequestId, and checking the reply with expect() or expectOk(). Stat
 * requests name the attribute fields wanted through ALL_ATTRIBUTES. Reading and setting creation
 * time use the same attribute path as the other metadata calls. Listing a directory opens a
 * handle, reads batches until an EOF status and closes the handle in a finally block. The
 * protected methods near the end build the init, read, write and close messages and unpack data,
 * status codes and errors from replies.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.marshaling.Messages4;
import com.elrorio.inet.sftp.protocol.v4.marshaling.SshFxpExtendedReplyCodec;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.FileType;
import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.file.PosixFilePermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * {@link FileService} over SFTP protocol version 4 (draft-ietf-secsh-filexfer-04): the requests and
 * replies of that version for the session and transfers of {@link AbstractSftpFileService}.
 */
public class SftpFileService4 extends AbstractSftpFileService {

    /**
     * Passed to the base constructor and sent in the init request.
     */
    public static final int VERSION = 4;

    /**
     * The field selection sent with every STAT and LSTAT. The sixth and eighth flags are false, so
     * those fields are not asked for.
     */
    private static final FileAttributeFlags ALL_ATTRIBUTES = new FileAttributeFlags(true, true, true, true, true, false, true, false, true);

    public SftpFileService4(ConnectionFactory<SessionConnection> connector, int blockSize, int maxPendingRequests, Logger logger) {
        // Messages4.init registers the version 4 message types on a new codec, so replies decode
        // into the classes cast to below.
        super(VERSION, Messages4.init(new MessageCodec()), connector, blockSize, maxPendingRequests, logger);
    }

    public SftpFileService4(ConnectionFactory<SessionConnection> connector, Logger logger) {
        // Falls back to the base class defaults for block size and number of pending requests.
        this(connector, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS, logger);
    }

    // -------- file information

    @Override
    public PathInfo infoAbout(String path, boolean followLinks) throws FileService.OperationException {
        // The caller's path, not a server name, becomes the name in the result.
        return pathInfoFor(path, attributesOf(path, followLinks));
    }

    /**
     * Shared by infoAbout and createTimeOf. followLinks selects STAT, which follows symbolic
     * links, or LSTAT, which describes the link itself.
     */
    private FileAttributes attributesOf(String path, boolean followLinks) throws FileService.OperationException {
        int id = nextRequestId(this);
        Message reply = request(followLinks ? new SshFxpStat(id, path, ALL_ATTRIBUTES) : new SshFxpLstat(id, path, ALL_ATTRIBUTES));
        return ((SshFxpAttrs) expect(reply, SshFxpAttrs.class)).attributes;
    }

    @Override
    public void permissions(String path, PosixFilePermissions permissions) throws FileService.OperationException {
        setAttributes(path, FileAttributes.attributesFor(permissions));
    }

    @Override
    public long createTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        // Creation time comes from the same stat round trip as all other metadata.
        return attributesOf(path, followLinks).createTime();
    }

    @Override
    public void createTime(String path, long time) throws FileService.OperationException {
        // Only the creation time is set, with an unknown type and every other field null. It is
        // divided by TIME_FACTOR with long arithmetic and no int cast.
        setAttributes(path, new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null,
                time / FileAttributes.TIME_FACTOR, null, null, new HashMap<String, String>()));
    }

    @Override
    public HashInfo hashOf(String path, long offset, long length, int blockSize, String... algorithmNames)
            throws FileService.OperationException {
        // The algorithm names go into one string through joined(), and offset, length and
        // blockSize pass through to the check-file request.
        Message reply = request(new SshFxpExtendedCheckFileName(nextRequestId(this), path, joined(algorithmNames),
                offset, length, blockSize));
        try {
            // A codec set up with the version 4 reply entries decodes the raw extended reply into
            // the typed check-file reply.
            SshFxpExtendedReplyCheckFileName hash = new SshFxpExtendedReplyCodec()
                    .set(Messages4.EXTENDED_REPLY_ENTRIES)
                    .convert((SshFxpExtendedReplyRaw) expect(reply, SshFxpExtendedReplyRaw.class), SshFxpExtendedReplyCheckFileName.class);
            return new HashInfo(hash.hashAlgorithmUsed, hash.data);
        } catch (IOException e) {
            // A decoding failure reaches callers as an OperationException.
            throw FileService.OperationException.wrap(e);
        }
    }

    /** The absolute form of a path as the server resolves it. */
    public String canonicalPath(String path) throws FileService.OperationException {
        Message reply = request(new SshFxpRealPath(nextRequestId(this), path));
        // Only the first name entry is read, which is the resolved path of a realpath reply.
        return ((SshFxpName) expect(reply, SshFxpName.class)).entries[0].filename;
    }

    // -------- file system changes

    @Override
    public void createSymbolicLink(String linkPath, String targetPath) throws FileService.OperationException {
        // expectOk requires a status reply that reports success. The link path and the target path
        // go into the message in that order.
        expectOk(request(new SshFxpSymLink(nextRequestId(this), linkPath, targetPath)));
    }

    @Override
    public void createDirectory(String path, PosixFilePermissions permissions) throws FileService.OperationException {
        // With null permissions an empty attribute set is sent, and the server picks the mode of
        // the new directory.
        FileAttributes attributes = permissions != null ? FileAttributes.attributesFor(permissions) : FileAttributes.empty();
        expectOk(request(new SshFxpMkdir(nextRequestId(this), path, attributes)));
    }

    @Override
    public void removeDirectory(String path) throws FileService.OperationException {
        expectOk(request(new SshFxpRmdir(nextRequestId(this), path)));
    }

    @Override
    public void removeFile(String path) throws FileService.OperationException {
        expectOk(request(new SshFxpRemove(nextRequestId(this), path)));
    }

    @Override
    public void rename(String oldPath, String newPath) throws FileService.OperationException {
        expectOk(request(new SshFxpRename(nextRequestId(this), oldPath, newPath)));
    }

    @Override
    public List<PathInfo> listDirectory(String path) throws FileService.OperationException {
        Message reply = request(new SshFxpOpendir(nextRequestId(this), path));
        // Every readdir below needs this handle, and it must be closed once listing ends.
        byte[] handle = ((SshFxpHandle) expect(reply, SshFxpHandle.class)).handle;
        List<PathInfo> entries = new ArrayList<PathInfo>();
        try {
            while (true) {
                // Each batch uses its own id, and only an EOF status ends the loop. Any other
                // reply that is not a NAME reply goes through expect.
                reply = request(new SshFxpReaddir(nextRequestId(this), handle));
                if (reply instanceof SshFxpStatus && ((SshFxpStatus) reply).code == SSH_FX_EOF) {
                    break;
                }
                for (NameEntry entry : ((SshFxpName) expect(reply, SshFxpName.class)).entries) {
                    entries.add(pathInfoFor(entry.filename, entry.attributes));
                }
            }
        } finally {
            // Runs even when a readdir or a type check throws, so the handle is always released.
            closeHandle(handle);
        }
        return entries;
    }

    // -------- the messages of version 4

    @Override
    protected Message initRequest() {
        // Offers VERSION, with no extension map, unlike the version 3 init.
        return new SshFxpInit(VERSION);
    }

    @Override
    protected int versionOf(Message reply) {
        // Assumes the reply to the init request is a VERSION reply.
        return ((SshFxpVersion) reply).version;
    }

    @Override
    protected Message readRequest(int id, byte[] handle, long offset, int length) {
        return new SshFxpRead(id, handle, offset, length);
    }

    @Override
    protected Message writeRequest(int id, byte[] handle, long offset, byte[] data, int length) {
        // The data is taken from index 0, so only its first length bytes are written.
        return new SshFxpWrite(id, handle, offset, data, 0, length);
    }

    @Override
    protected Message closeRequest(int id, byte[] handle) {
        return new SshFxpClose(id, handle);
    }

    @Override
    protected byte[] open(String path, boolean read, boolean append, boolean truncate) throws FileService.OperationException {
        // Same read-or-write split as version 3, plus a seventh flag that is always false.
        FileOpenFlags flags = new FileOpenFlags(read, !read, append, !read, truncate, false, false);
        Message reply = request(new SshFxpOpen(nextRequestId(this), path, flags, FileAttributes.empty()));
        return ((SshFxpHandle) expect(reply, SshFxpHandle.class)).handle;
    }

    @Override
    protected void setTimes(String path, long accessTime, long modificationTime) throws FileService.OperationException {
        // Both times are divided by TIME_FACTOR and kept as long. The type is unknown and the
        // other fields are null.
        setAttributes(path, new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null,
                accessTime / FileAttributes.TIME_FACTOR, null, modificationTime / FileAttributes.TIME_FACTOR, null,
                new HashMap<String, String>()));
    }

    @Override
    protected byte[] dataOf(Message reply) {
        // Any other reply, such as a status at end of file, yields null.
        return reply instanceof SshFxpData ? ((SshFxpData) reply).data : null;
    }

    @Override
    protected int statusOf(Message reply) {
        // Assumes a status reply.
        return ((SshFxpStatus) reply).code;
    }

    @Override
    protected FileService.ServerException errorOf(Message reply) {
        // A reply that is not a status is not treated as an error, and null says so.
        if (!(reply instanceof SshFxpStatus)) {
            return null;
        }
        SshFxpStatus status = (SshFxpStatus) reply;
        return new FileService.ServerException(status.code, status.message, status.languageTag);
    }

    private void setAttributes(String path, FileAttributes attributes) throws FileService.OperationException {
        // Shared by permissions, createTime and setTimes, and it succeeds only on an OK status.
        expectOk(request(new SshFxpSetStat(nextRequestId(this), path, attributes)));
    }

    private static PathInfo pathInfoFor(String name, FileAttributes attributes) {
        // Version 4 carries owner and group as strings, so they are passed through unchanged.
        return new PathInfo(name, attributes.type(), attributes.size(), attributes.owner, attributes.group,
                attributes.permissions, attributes.accessTime(), attributes.modificationTime());
    }
}
