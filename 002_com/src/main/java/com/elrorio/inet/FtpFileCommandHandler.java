/*
 * Serves file-system commands for each session. handle(RequestEvent) adds the shared codec array
 * and binds this object on the session under nineteen lazily resolved classes. After that, each
 * handler method resolves a path through the session's VfsSession, runs a permission-check object,
 * performs the file operation, sends a numeric reply and, for changing operations, fires a
 * follow-up command object. Most handlers send 530 for a FileAccessException, send an
 * operation-specific code for any other Throwable, and mark the event handled in a finally block.
 * Renaming spans two calls that share the source entry through a session option keyed by
 * renameOptionKey, so the source call must come first.
 */
package com.elrorio.inet;


import com.elrorio.inet.mft.management.client.console.CommandHandler;
import com.elrorio.inet.mft.management.client.gui.AccountGroupUpdater;
import com.elrorio.inet.mft.management.client.gui.BaseTaskRunner;
import com.elrorio.inet.mft.management.client.gui.EventBindingRequest;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;
import com.elrorio.inet.vfs.FileAccessException;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.CopyFileCommand;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.ListCommand;
import com.elrorio.inet.vfs.MakeDirectoryCommand;
import com.elrorio.inet.vfs.RemoveCommand;
import com.elrorio.inet.vfs.RenameCheckCommand;
import com.elrorio.inet.vfs.RenameCommand;
import com.elrorio.inet.vfs.SelectCommand;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FtpFileCommandHandler extends AbstractEventHandler implements ConnectionHandler2, ServiceDescriptorRequest, CommandVisitor, MakeDirectoryHandler, EventBindingRequest, EventVisitor, RenameFileHandler, FileSizeHandler, BaseTaskRunner, AccountGroupUpdater, StringCommandHandler, StringCommand2Listener, GuiMarker, CommandHandler {

    /**
     * Key of the session option in which onStringCommand2 stores the rename source.
     * handleRenameFile reads the option and removes it in its finally block, so a stored source
     * serves at most one rename attempt.
     */
    protected static final String renameOptionKey;

    /**
     * Built once in the static initialiser and added to every session by bindHandlers, so all
     * sessions and instances share the same codec objects.
     */
    protected static final Codec2[] handlers;

    /**
     * Each of these nineteen caches stays null until bindClasses first resolves its name from
     * decodedStrings. Later sessions reuse the cached Class.
     */
    static Class boundClassM;
    static Class boundClassN;
    static Class boundClassO;
    static Class boundClassP;
    static Class boundClassQ;
    static Class boundClassR;
    static Class boundClassS;
    static Class boundClassT;
    static Class boundClassU;
    static Class boundClassV;
    static Class boundClassW;
    static Class boundClassX;
    static Class boundClassY;
    static Class boundClassZ;
    static Class boundClassA;
    static Class boundClassB;
    static Class boundClassC;
    static Class boundClassD;
    static Class boundClassE;
    /**
     * Holds 23 entries. Indexes 1 to 19 name the classes bound in bindClasses, indexes 20 and 21
     * are SimpleDateFormat patterns, and indexes 0 and 22 are MessageFormat patterns used in
     * replies.
     */
    private static final String[] decodedStrings;

    /**
     * Adds the codecs before binding the classes. Both steps act only on the session, and the
     * handler keeps no per-session fields, so per-session data lives on the session.
     */
    @Override
    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        bindHandlers(session);
        bindClasses(session);
    }

    /**
     * The account lookup serves only as a check and its result is discarded: success replies 202
     * and FileAccessException replies 530. Any other exception propagates, but the event is still
     * marked handled.
     */
    @Override
    public void handleRequestAbort(TimeoutRequest evt) {
        Session fileContext = evt.getSession();

        try {
            getFileSystemAccount(fileContext);
            sendMessage(fileContext, 202);
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Builds an ArgumentCommand that names VfsFactory's parent-directory name and passes it to
     * handleFileStore. This event is marked handled whatever that call does.
     */
    @Override
    public void handleListRequest(ListEvent evt) {
        Session fileContext = evt.getSession();
        handleFileStore(new ArgumentCommand(fileContext, VfsFactory.getParentDirectoryName()));
        evt.setHandled();
    }

    /**
     * Uses the same parent-directory delegation as handleListRequest, for a second event type.
     */
    @Override
    public void handle(ParameterlessCommandB evt) {
        Session fileContext = evt.getSession();
        handleFileStore(new ArgumentCommand(fileContext, VfsFactory.getParentDirectoryName()));
        evt.setHandled();
    }

    /**
     * Changes the session's current directory. FileAccessException replies 530, and every other
     * failure, including a refused parent check, replies 550 with the directory left unchanged.
     */
    @Override
    public void visit(ArgumentCommand evt) {
        Session fileContext = evt.getSession();
        try {
            // Runs before any lookup, so the directory change starts only after waitForTask
            // returns.
            waitForTask(fileContext);

            VfsSession vfsSession = getFileSystemAccount(fileContext);
            // The old directory is captured before the switch because the fired CopyFileCommand
            // receives both the old and the new directory.
            FileEntry currentDirectory = vfsSession.getCurrentDirectory();
            FileEntry target = vfsSession.resolve(evt.getPath());

            // Throws SecurityException when the parent forbids browsing subdirectories. If resolve
            // yields null, the getPath call inside the check fails instead; both cases reach the
            // Throwable branch.
            checkParentAccess(vfsSession, target);

            vfsSession.setCurrentDirectory(target);
            sendMessage(fileContext, 250);
            new CopyFileCommand(fileContext, getAccount(fileContext), currentDirectory, target, true).fire();
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * The permission check runs on the resolved entry before createDirectory, so a denial throws
     * and nothing is created. The success reply is code 257 with the new directory's path followed
     * by VfsFactory's directory suffix.
     */
    @Override
    public void handleMakeDirectory(MakeDirectoryEvent evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry directory = vfsSession.resolve(evt.getPath());

            new CreateDirectoryPermissionCheck(fileContext, getAccount(fileContext), directory).check();

            directory.createDirectory();

            String dirName = directory.getPath() + VfsFactory.getDirectorySuffix();
            sendEvent(fileContext, 257, "" + dirName + "");

            new MakeDirectoryCommand(fileContext, getAccount(fileContext), directory, true).fire();
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Wraps the path in a MakeDirectoryEvent and reuses handleMakeDirectory. Both the inner event
     * and this one end up marked handled.
     */
    @Override
    public void handle(StringCommand evt) {
        Session fileContext = evt.getSession();
        handleMakeDirectory(new MakeDirectoryEvent(fileContext, evt.getPath()));
        evt.setHandled();
    }

    /**
     * Catches only FileAccessException. Any other failure while reading the current directory
     * propagates to the caller after the event has been marked handled.
     */
    @Override
    public void handlePrintDirectory(EmptyEvent evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry currentDirectory = vfsSession.getCurrentDirectory();
            sendEvent(fileContext, 257, "" + currentDirectory.getPath() + VfsFactory.getDirectorySuffix() + "");
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Delegates to handlePrintDirectory with a fresh EmptyEvent for the same session.
     */
    @Override
    public void handlePrintDirectoryAlt(NoParamsMessage evt) {
        Session fileContext = evt.getSession();
        handlePrintDirectory(new EmptyEvent(fileContext));
        evt.setHandled();
    }

    /**
     * Removes a directory. An entry that is not a directory gets 550 without any permission check
     * or deletion. The boolean flags passed to RemoveCommand differ from the file-delete handler's
     * only in the first one, which is true here.
     */
    @Override
    public void handleRemoveDirectory(TextCommand3 evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry directory = vfsSession.resolve(evt.getPath());

            if (directory.isDirectory()) {
                // Runs before delete, and rejects the session's current directory and any of its
                // roots as well as entries without delete permission.
                checkDirectoryDelete(fileContext, directory, vfsSession);
                directory.delete(false);
                sendMessage(fileContext, 250);
                new RemoveCommand(fileContext, getAccount(fileContext), directory, true, true).fire();
            } else {
                sendMessage(fileContext, 550);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Delegates to handleRemoveDirectory with a TextCommand3 carrying the same path.
     */
    @Override
    public void handleRemoveDirectoryAlt(TextValueEvent evt) {
        Session fileContext = evt.getSession();
        handleRemoveDirectory(new TextCommand3(fileContext, evt.getPath()));
        evt.setHandled();
    }

    /**
     * Deletes a plain file, the counterpart of handleRemoveDirectory. Directories are refused with
     * 550, and only the delete-permission check runs, without the root or current-directory tests.
     */
    @Override
    public void visit(NamedStringEvent2 evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());

            if (!file.isDirectory()) {
                checkDeleteAccess(fileContext, file);
                file.delete(false);
                sendMessage(fileContext, 250);

                new RemoveCommand(fileContext, getAccount(fileContext), file, false, true).fire();
            } else {
                sendMessage(fileContext, 550);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * First half of a rename: records the resolved source on the session and replies 350. Nothing
     * on disk changes until handleRenameFile runs.
     */
    @Override
    public void onStringCommand2(StringCommand2 evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());

            // A null resolution is turned into an exception, so it is answered 550 and no option
            // is stored.
            if (file == null) {
                throw new Exception();
            }

            fileContext.setOption(renameOptionKey, file);
            sendMessage(fileContext, 350);
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Second half of a rename. It needs the source stored by onStringCommand2; without one it
     * replies 503 and renames nothing.
     */
    @Override
    public void handleRenameFile(NonEmptyTextCommand evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = (FileEntry) fileContext.getOption(renameOptionKey);
            FileEntry newFile = vfsSession.resolve(evt.getPath());

            if (file != null) {
                checkRenameAccess(fileContext, file, newFile, vfsSession);
                file.rename(newFile);
                sendMessage(fileContext, 250);
                new RenameCommand(fileContext, getAccount(fileContext), file, newFile, true).fire();
            } else {
                sendMessage(fileContext, 503);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            // Any failure other than FileAccessException here, including a refused rename check,
            // is answered 553 instead of the 550 used elsewhere.
            sendMessage(fileContext, 553);
        } finally {
            // Clearing the option whatever the outcome means the client must send a new source
            // before trying again.
            fileContext.removeOption(renameOptionKey);
            evt.setHandled();
        }
    }

    /**
     * With a date, sets the modification time after the modify check and replies 200. Without one,
     * it reports the time with 213 if the entry exists and replies 550 if it does not.
     */
    @Override
    public void handleModificationTime(DatedNamedEvent evt) {
        Session fileContext = evt.getSession();
        try {
            DateFormat format;
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());
            Date date = evt.getDate();

            if (date != null) {
                checkModifyAccess(fileContext, file);
                file.setModificationTime(date.getTime());
                sendMessage(fileContext, 200);
            } else if (file.exists()) {
                long lastModifiedTime = file.getModificationTime();
                // Whole-second times use pattern 20 and times with a millisecond part use pattern
                // 21. For example, 1500 ms leaves remainder 500, so pattern 21 is chosen.
                if (lastModifiedTime % 1000 == 0) {
                    format = new SimpleDateFormat(decodedStrings[20]);
                } else {
                    format = new SimpleDateFormat(decodedStrings[21]);
                }
                sendEvent(fileContext, 213, format.format(new Date(lastModifiedTime)));
            } else {
                sendMessage(fileContext, 550);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Unlike handleModificationTime, the entry must already exist. The reply echoes the request's
     * time text and the entry's path through MessageFormat pattern 0. A null date fails at getTime
     * after the check and is answered 550.
     */
    @Override
    public void handle(DatedEvent evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());
            Date date = evt.getDate();

            if (file.exists()) {
                checkModifyAccess(fileContext, file);
                file.setModificationTime(date.getTime());
                sendEvent(fileContext, 213, new MessageFormat(decodedStrings[0]).format(new Object[]{evt.getTimeText(), file.getPath()}));
            } else {
                sendMessage(fileContext, 550);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Follows the same steps as handle(DatedEvent) but formats its reply with pattern 22.
     */
    @Override
    public void handle(DatedMessage evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());
            Date date = evt.getDate();

            if (file.exists()) {
                checkModifyAccess(fileContext, file);
                file.setModificationTime(date.getTime());
                sendEvent(fileContext, 213, new MessageFormat(decodedStrings[22]).format(new Object[]{evt.getTimeText(), file.getPath()}));
            } else {
                sendMessage(fileContext, 550);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * A missing entry is turned into an exception so it is answered 550. Otherwise the reply
     * carries the length in decimal, for example 1024.
     */
    @Override
    public void handleFileSize(TextParameterCommand evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());

            if (!file.exists()) {
                throw new Exception();
            }

            sendEvent(fileContext, 213, Long.toString(file.getLength()));
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 550);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Reads from the start position, or 0 when it is absent, and passes the end position, or
     * Long.MAX_VALUE when it is absent, as StreamReader.checksum's limit. The reply is the
     * checksum in lowercase hex, for example 255 becomes ff. Failures here reply 450 rather than
     * 550.
     */
    @Override
    public void handle(RangeRequest2 evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());

            Long startPos = evt.getStartPosition();
            Long endPos = evt.getEndPosition();

            InputStream inputStream = file.getInputStream(startPos != null ? startPos.longValue() : 0);
            try {
                sendEvent(fileContext, 250, Long.toHexString(StreamReader.checksum(inputStream, endPos != null ? endPos.longValue()
                        : Long.MAX_VALUE)));
            } finally {
                // The stream is closed in an inner finally, so it is released even when the
                // checksum or the send throws.
                IOTools.close(inputStream);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 450);
        } finally {
            evt.setHandled();
        }
    }

    /**
     * Uses the same range handling as handle(RangeRequest2), but computes StreamReader.digest over
     * the bytes and renders the returned byte array with HexFormat.formatData.
     */
    @Override
    public void handle(RangeCommand2 evt) {
        Session fileContext = evt.getSession();
        try {
            VfsSession vfsSession = getFileSystemAccount(fileContext);
            FileEntry file = vfsSession.resolve(evt.getPath());

            Long startPos = evt.getStartPosition();
            Long endPos = evt.getEndPosition();

            InputStream inputStream = file.getInputStream(startPos != null ? startPos.longValue() : 0);
            try {
                sendEvent(fileContext, 250, HexFormat.formatData(StreamReader.digest(inputStream,
                        endPos != null ? endPos.longValue() : Long.MAX_VALUE), ""));
            } finally {
                IOTools.close(inputStream);
            }
        } catch (FileAccessException e) {
            sendMessage(fileContext, 530);
        } catch (Throwable t) {
            sendMessage(fileContext, 450);
        } finally {
            evt.setHandled();
        }
    }

    protected void bindHandlers(Session ctx) {
        addListeners(ctx, handlers);
    }

    /**
     * Binds this instance on the session under the classes named by decodedStrings indexes 1 to
     * 19. If a class is missing, NoClassDefFoundError stops the remaining bindings.
     */
    protected void bindClasses(Session session) {
        session.bind(boundClassM == null ? (boundClassM = classForName(decodedStrings[15])) : boundClassM, this);
        session.bind(boundClassN == null ? (boundClassN = classForName(decodedStrings[5])) : boundClassN, this);
        session.bind(boundClassO == null ? (boundClassO = classForName(decodedStrings[14])) : boundClassO, this);
        session.bind(boundClassP == null ? (boundClassP = classForName(decodedStrings[7])) : boundClassP, this);
        session.bind(boundClassQ == null ? (boundClassQ = classForName(decodedStrings[13])) : boundClassQ, this);
        session.bind(boundClassR == null ? (boundClassR = classForName(decodedStrings[6])) : boundClassR, this);
        session.bind(boundClassS == null ? (boundClassS = classForName(decodedStrings[9])) : boundClassS, this);
        session.bind(boundClassT == null ? (boundClassT = classForName(decodedStrings[10])) : boundClassT, this);
        session.bind(boundClassU == null ? (boundClassU = classForName(decodedStrings[18])) : boundClassU, this);
        session.bind(boundClassV == null ? (boundClassV = classForName(decodedStrings[4])) : boundClassV, this);
        session.bind(boundClassW == null ? (boundClassW = classForName(decodedStrings[3])) : boundClassW, this);
        session.bind(boundClassX == null ? (boundClassX = classForName(decodedStrings[1])) : boundClassX, this);
        session.bind(boundClassY == null ? (boundClassY = classForName(decodedStrings[19])) : boundClassY, this);
        session.bind(boundClassZ == null ? (boundClassZ = classForName(decodedStrings[17])) : boundClassZ, this);
        session.bind(boundClassA == null ? (boundClassA = classForName(decodedStrings[2])) : boundClassA, this);
        session.bind(boundClassB == null ? (boundClassB = classForName(decodedStrings[12])) : boundClassB, this);
        session.bind(boundClassC == null ? (boundClassC = classForName(decodedStrings[8])) : boundClassC, this);
        session.bind(boundClassD == null ? (boundClassD = classForName(decodedStrings[11])) : boundClassD, this);
        session.bind(boundClassE == null ? (boundClassE = classForName(decodedStrings[16])) : boundClassE, this);
    }

    /**
     * Skipped when the parent resolves to null or to the same entry as the target. Otherwise the
     * parent's permissions must allow browsing subdirectories.
     */
    protected void checkParentAccess(VfsSession vfsSession, FileEntry file) throws FileSystemException {
        FileEntry parent = vfsSession.resolve(VfsFactory.getParentPath(file.getPath()));

        if (parent != null && !parent.isSameAs(file) && !parent.getPermissions().isSubdirectoriesBrowsingAllowed()) {
            // This is unchecked, so callers see it only through their Throwable branch, which
            // replies 550.
            throw new SecurityException();
        }
    }

    protected void checkDeleteAccess(Session fileContext, FileEntry file) throws PermissionException,
            FileAccessException {
        new DeleteCommand(fileContext, getAccount(fileContext), file).check();
    }

    /**
     * Runs the delete-permission check first, then refuses removal of the session's current
     * directory or of any of its roots.
     */
    protected void checkDirectoryDelete(Session fileContext, FileEntry directory, VfsSession vfsSession)
            throws PermissionException, FileAccessException {
        checkDeleteAccess(fileContext, directory);

        if (vfsSession.getCurrentDirectory().isSameAs(directory) || hasSubdirectoryAccess(directory, vfsSession)) {
            throw new SecurityException();
        }
    }

    /**
     * Compares the entry with each of vfsSession's roots using isSameAs and stops at the first
     * match. An empty roots array gives false.
     */
    protected boolean hasSubdirectoryAccess(FileEntry file, VfsSession vfsSession) {
        FileEntry[] fileRoots = vfsSession.getRoots();
        boolean result = false;
        for (int i = 0; i < fileRoots.length; i++) {
            if (fileRoots[i].isSameAs(file)) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected void checkListAccess(Session fileContext, FileEntry file) throws PermissionException,
            FileAccessException {
        new ListCommand(fileContext, getAccount(fileContext), file).check();
    }

    /**
     * Runs RenameCheckCommand's verify first, then refuses to rename any session root. Neither
     * step examines the target beyond passing it to the check.
     */
    protected void checkRenameAccess(Session fileContext, FileEntry file, FileEntry newFile,
            VfsSession vfsSession) throws PermissionException, FileAccessException {
        new RenameCheckCommand(fileContext, getAccount(fileContext), file, newFile).verify();

        if (hasSubdirectoryAccess(file, vfsSession)) {
            throw new SecurityException();
        }
    }

    /**
     * Every handler that changes a modification time goes through this SelectCommand check before
     * writing.
     */
    protected void checkModifyAccess(Session fileContext, FileEntry file) throws PermissionException,
            FileAccessException {
        new SelectCommand(fileContext, getAccount(fileContext), file).check();
    }

    static {

        // Fills entries by index and publishes the array to decodedStrings only once all 23 are
        // set.
        String[] strings = new String[23];

        renameOptionKey = decodeString(toKeyChars(""));
        strings[0] = decodeString(toKeyChars(""));
        strings[1] = decodeString(toKeyChars(""));
        strings[2] = decodeString(toKeyChars(""));
        strings[3] = decodeString(toKeyChars(""));
        strings[4] = decodeString(toKeyChars(""));
        strings[5] = decodeString(toKeyChars(""));
        strings[6] = decodeString(toKeyChars(""));
        strings[7] = decodeString(toKeyChars(""));
        strings[8] = decodeString(toKeyChars(""));
        strings[9] = decodeString(toKeyChars(""));
        strings[10] = decodeString(toKeyChars(""));
        strings[11] = decodeString(toKeyChars(""));
        strings[12] = decodeString(toKeyChars(""));
        strings[13] = decodeString(toKeyChars(""));
        strings[14] = decodeString(toKeyChars(""));
        strings[15] = decodeString(toKeyChars(""));
        strings[16] = decodeString(toKeyChars(""));
        strings[17] = decodeString(toKeyChars(""));
        strings[18] = decodeString(toKeyChars(""));
        strings[19] = decodeString(toKeyChars(""));
        strings[20] = decodeString(toKeyChars(""));
        strings[21] = decodeString(toKeyChars(""));
        strings[22] = decodeString(toKeyChars(""));
        decodedStrings = strings;

        // Nineteen codecs, matching the nineteen classes bound in bindClasses. The array is
        // assigned to handlers only after it is complete.
        Codec2[] handlers_tmp = new Codec2[19];
        handlers_tmp[0] = new RequestAbortCodec();
        handlers_tmp[1] = new ListRequestCodec();
        handlers_tmp[2] = new ListRequestAltCodec();
        handlers_tmp[3] = new FileStoreCodec();
        handlers_tmp[4] = new MakeDirectoryCodec();
        handlers_tmp[5] = new MakeDirectoryAltCodec();
        handlers_tmp[6] = new PrintDirectoryCodec();
        handlers_tmp[7] = new PrintDirectoryAltCodec();
        handlers_tmp[8] = new RemoveDirectoryCodec();
        handlers_tmp[9] = new RemoveDirectoryAltCodec();
        handlers_tmp[10] = new DeleteFileCodec();
        handlers_tmp[11] = new SelectFileCodec();
        handlers_tmp[12] = new RenameFileCodec();
        handlers_tmp[13] = new ModificationTimeCodec();
        handlers_tmp[14] = new SetModificationTimeCodec();
        handlers_tmp[15] = new SetModificationTimeAltCodec();
        handlers_tmp[16] = new FileSizeCodec();
        handlers_tmp[17] = new ReadHexCodec();
        handlers_tmp[18] = new ReadHexDataCodec();
        handlers = handlers_tmp;
    }

    // Applies the single-character XOR step used for short strings.
    private static char[] toKeyChars(String s) {
        // Only a one-character input is altered here; longer inputs reach decodeString unchanged.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'C');
        }

        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character rolling key.
    private static String decodeString(char[] encoded) {
        // The key is chosen by i % 5. Index 2 uses the integer 6 rather than a character, and
        // index 5 wraps back to '<'. The array is changed in place.
        for (int i = 0, len = encoded.length; i < len; i++) {
            char c = encoded[i];

            switch (i % 5) {
                case 0:
                    encoded[i] = (char) (c ^ '<');
                    break;

                case 1:
                    encoded[i] = (char) (c ^ 'Z');
                    break;

                case 2:
                    encoded[i] = (char) (c ^ 6);
                    break;

                case 3:
                    encoded[i] = (char) (c ^ 'A');
                    break;

                default:
                    encoded[i] = (char) (c ^ 'C');
            }
        }
        return (new String(encoded)).intern();
    }

    /**
     * Keeps the ClassNotFoundException as the cause of an unchecked NoClassDefFoundError, so
     * bindClasses can resolve classes inside conditional expressions.
     */
    static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
        }
        return clazz;
    }
}
