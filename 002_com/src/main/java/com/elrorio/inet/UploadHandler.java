package com.elrorio.inet;

import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadStartOp;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.UploadStartOp;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

/**
 * <p>Server-side handler for upload requests: checks permissions, opens the
 * requested file in the requested mode, transfers it and reports the
 * outcome to the client.</p>
 */
public class UploadHandler
    extends AbstractFileEventHandler implements ConnectionHandler2 {
    private static final MessageCodec7 handlers[] =
        new MessageCodec7[]{
            new ResultRecordCodec(), new FileDataCodec(), new LongIntMessageCodec()
        };

    static Class boundClass;
    private static final String strings = decode(xorSeed(""));


    public void handle(RequestEvent evt) {

        Session session = evt.getSession();
        session.bind(boundClass == null ? (boundClass = loadClass(strings)) : boundClass, this);
        registerCodecs(session, handlers);
    }

    /**
     * Process request to client file.
     *
     * @param req file request to be processed.
     */
    public void processRequest(UploadRequest req) {
        Session           session = req.getSession();
        try {
            FileEntry file = getFileSystem(session).resolve(req.getPath());
            if (!file.isDirectory()) {

                TransferStream stream = prepareFile(req, file);
                byte[] checksum =
                    new FileReader2(session, stream).transfer().getChecksum();
                sendSuccess(session, req.getRequestId(), checksum);
            }
            else {
                sendFailure(session, req.getRequestId(), null);
            }
        }

        catch (Throwable e) {
            sendFailure(session, req.getRequestId(), e);
        }
        finally {
            req.setHandled();
        }
    }

    /**
     * Checks the permissions and opens the file in the mode asked for by
     * the request.
     *
     * @param req       file request that contains information about the the upload.
     * @param file       file being requested.
     *
     * @throws HandleException if an error occurs during execution.
     *
     * @return opened file stream in an appropriate transfer mode.
     *
     * @throws IOException if the request forbids an existing file or asks
     * for neither reading nor writing.
     */
    protected TransferStream prepareFile(UploadRequest req, FileEntry file)
        throws IOException, HandleException, PermissionException {
        Session session = req.getSession();
        Account                 account = getAccount(session);
        boolean                 exists = file.exists();

        if (exists && req.isExclusive()) {
            throw new IOException();
        }

        if (exists && req.isTruncate()) {
            checkWritePermission(session, account, file);
            truncateFile(file);
        }

        if (!exists && req.isCreate()) {
            checkWritePermission(session, account, file);
            truncateFileForWrite(file);
        }

        TransferStream stream;
        DownloadStartOp   downloadStartOp;
        UploadStartOp     startOp;

        if (req.isRead() && req.isWrite()) {
            checkReadPermission(session, account, file);
            checkWritePermission(session, account, file);
            stream =
                    TransferStream
                            .openForReadWrite(session, account, file, 0,
                                              req.isAppend() ? file.getLength()
                                                      : 0);

            downloadStartOp =
                    new DownloadStartOp(session, account, file);
            downloadStartOp.execute();
            startOp =
                new UploadStartOp(session, account, file);
            startOp.execute();
            return stream;
        }

        if (req.isRead()) {
            checkReadPermission(session, account, file);
            stream =
                    TransferStream
                            .openForRead(session, account, file, 0);

            downloadStartOp =
                    new DownloadStartOp(session, account, file);
            downloadStartOp.execute();
            return stream;
        }

        if (req.isWrite()) {
            checkWritePermission(session, account, file);
            stream =
                    TransferStream
                            .openForWrite(session, account, file,
                                          req.isAppend() ? file.getLength() : 0);

            startOp =
                new UploadStartOp(session, account, file);
            startOp.execute();
            return stream;
        }

        throw new IOException();
    }

    protected void truncateFile(FileEntry file)
        throws IOException {
        IOTools.close(file.getOutputStream(0));
    }

    protected void truncateFileForWrite(FileEntry file)
        throws IOException {
        IOTools.close(file.getOutputStream(0));
    }

    protected void checkReadPermission(Session session, Account user, FileEntry file)
        throws PermissionException {
        AccessChecker checker = new AccessChecker(session, user, file);
        checker.check();
    }

    protected void checkWritePermission(Session session, Account user, FileEntry file)
        throws PermissionException {
        com.elrorio.inet.vfs.OperationPermissionCheck checker =
            new OperationPermissionCheck(session, user, file);
        checker.check();
    }

    /**
     * Sends success message to the client
     *
     * @param session   current {@link Session}.
     * @param requestId id of the request.
     * @param checksum  checksum of the transferred file.
     */
    protected void sendSuccess(Session session, long requestId, byte[] checksum) {
        new ByteArrayCommand(session, requestId, checksum).send();
    }

    /**
     * Sends failure message to the client
     *
     * @param session   current {@link Session}.
     * @param requestId id of the request.
     * @param t         {@link Throwable} object that indicate error occurred
     *                  in the process.
     */
    protected void sendFailure(Session session, long requestId, Throwable t) {
        if (t instanceof HandleException) {
            new SizedCommand(session, requestId, 3).send();
        }
        else {
            new SizedCommand(session, requestId, 4).send();
        }
    }


    static Class loadClass(String name) {

        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }



    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x6c);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x62;
                    break;
                case 1:
                    key = 0x21;
                    break;
                case 2:
                    key = 0x47;
                    break;
                case 3:
                    key = 0x40;
                    break;
                case 4:
                    key = 0x6c;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
