/*
 * Handles directory and file-management commands against a session's virtual file system, replying
 * with FTP-style numeric codes. Handling a RequestEvent registers a shared codec set on the
 * session and binds this instance to nineteen command classes loaded by name. Most handlers follow
 * one pattern. They fetch the session's FileSystemSession through requireFolder, resolve the
 * argument path and run a permission check, then apply the change, reply, publish an audit or
 * change event, and mark the event handled in finally. Several alias commands rebuild their
 * argument as another command type and delegate. A rename spans two commands linked by a session
 * option.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.DeletePermissionCheck;
import com.elrorio.inet.vfs.ModifyPermissionCheck;
import com.elrorio.inet.vfs.RenamePermissionCheck;
import com.elrorio.inet.vfs.FileSystemException;


import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.DirectoryChangedEvent;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;
import com.elrorio.inet.vfs.DeleteAudit;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.RenameNotification;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wherever AuthException is caught it is answered with 530; other failures mostly reply 550,
 * except 553 for rename and 450 for checksums and digests.
 */
public class VfsCommandHandler extends AbstractEventHandler implements StringCommandHandler, HostnameRequestVisitor, ValidatedStringEventHandler, GuiMarker, EventVisitor2, RangedCommandVisitor, ConnectionHandler2, NamedStringHandler, SimpleCommand2Listener,
    TimeoutEvent.Handler, ListEvent.Handler, ListVisitor, ResourceCommand.Handler, PingRequestListener, TextPayload.Handler, ValueCommandListener, TextArgBinding, DatedCommandHandler, DatedStringParameterHandler, ChannelVisitor2 {

    /**
     * Indices 0 and 1 are MessageFormat patterns for timestamp-change replies. Indices 2 and 3 are
     * SimpleDateFormat patterns for modification-time replies. Indices 4 through 22 are the class
     * names loaded in bindHandlers.
     */
    private static final String[] messages = new String[]{
            decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")),};

    /**
     * Session option key that carries the rename source FileEntry from onHostnameRequest to
     * handle(ValidatedStringEvent).
     */
    protected static final String RENAME_OPTION_KEY = decodeChars(xorChars(""));

    /**
     * Nineteen codec instances, held statically; runHandlers passes this same array to every
     * session.
     */
    protected static final Codec2[] handlers = new Codec2[]{new LongMessageCodec(), new ListRequestCodec(), new NoPayloadFlagCodec(),
            new StringCommandCodec(), new DataMessageCodec2(), new RecordCodec(), new EmptyMessageCodec(),
            new EmptyMessageFormat(), new TextCodec(), new StringMessageCodec(), new StringEventSerializer(),
            new ReplyCodec(), new StringCommandCodec3(), new TimestampedNameFormat(), new TimestampCodec(),
            new TimestampedStringFormat(), new StringMessageCodec4(), new RangeSerializer(), new NamedLongsSerializer()};

    public VfsCommandHandler() {
    }

    /**
     * Prepares a session by adding the codec set and then binding this handler to each command
     * class. A class that cannot be found raises NoClassDefFoundError out of this method.
     */
    public void handle(RequestEvent e) {
        Session s = e.getSession();
        runHandlers( s );
        bindHandlers( s );
    }
    
    /**
     * Replies 202 when requireFolder succeeds and 530 when it throws AuthException; no file-system
     * state is changed.
     */
    public void onTimeout(TimeoutEvent e) {
        Session s = e.getSession();
        try {
            requireFolder( ( EventContext ) s );
            reportErrorCode( s, 202 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Moves to the parent directory by reusing onNamedString with the parent-directory token, so
     * checks, replies and the change event all come from there.
     */
    public void handle(ListEvent e) {
        Session s = e.getSession();
        onNamedString( new NamedStringCommand( s, com.elrorio.inet.vfs.PathUtils.parentDir() ) );
        e.setHandled();
    }

    /**
     * Same delegation as handle(ListEvent), reached through the visitor interface.
     */
    public void visit(ListMessage e) {
        Session s = e.getSession();
        onNamedString( new NamedStringCommand( s, com.elrorio.inet.vfs.PathUtils.parentDir() ) );
        e.setHandled();
    }

    /**
     * waitForPending runs first. The target is committed with setCurrent only after
     * checkBrowsingAllowed passes, so a refused or failing change leaves the current directory as
     * it was and replies 550.
     */
    public void onNamedString(NamedStringCommand e) {
        Session s = e.getSession();
        try {
            waitForPending( s );
            FileSystemSession fs = requireFolder( ( EventContext ) s );
            FileEntry source = fs.getCurrent();
            FileEntry target = fs.resolve( e.getArgument() );
            checkBrowsingAllowed( fs, target );
            fs.setCurrent( target );
            reportErrorCode( s, 250 );
            // The event carries both the previous and the new directory; source was read before
            // setCurrent replaced it.
            new DirectoryChangedEvent( s, requireAccount( ( EventContext ) s ), source, target, true ).fire();
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Resolves the path against the current folder, checks create permission and creates the
     * directory. The 257 reply text is the new path with the separator appended.
     */
    public void handle(StringCommand e) {
        Session s = e.getSession();
        try {
            FileEntry directory = requireFolder( ( EventContext ) s ).resolve( e.getValue() );
            checkCreatePermission( s, directory );
            directory.createDirectory();
            String path = new StringBuffer().append( directory.getPath() ).append( com.elrorio.inet.vfs.PathUtils.separator() ).toString();
            reportError( s, 257, new StringBuffer().append( "" ).append( path ).append( "" ).toString() );
            // The event fires only after createDirectory has returned, so a failed creation
            // replies 550 and fires nothing.
            new DirectoryDeleteEvent2( s, requireAccount( ( EventContext ) s ), directory, true ).fire();
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Alias: wraps the path in a StringCommand and delegates; the inner handler marks its own
     * event handled.
     */
    public void onResourceCommand(ResourceCommand e) {
        Session s = e.getSession();
        handle( new StringCommand( s, e.getPath() ) );
        e.setHandled();
    }

    /**
     * Reports the current directory with 257. Only AuthException is caught, so any other exception
     * propagates after finally marks the event handled.
     */
    public void handle(SimpleCommand2 e) {
        Session s = e.getSession();
        try {
            FileSystemSession fs = requireFolder( ( EventContext ) s );
            FileEntry fe = fs.getCurrent();
            reportError( s, 257, new StringBuffer().append( "" ).append( fe.getPath() ).append( com.elrorio.inet.vfs.PathUtils.separator() ).append( "" ).toString() );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } finally {
            e.setHandled();
        }
    }

    public void onPingRequest(PingRequest e) {
        Session s = e.getSession();
        // Alias that delegates to handle(SimpleCommand2) with a fresh command for the same
        // session.
        handle( new SimpleCommand2( s ) );
        e.setHandled();
    }

    /**
     * Removes a directory. A non-directory replies 550 without any permission check.
     * checkDirectoryDeletion must pass before delete(false) runs.
     */
    public void handle(TextPayload e) {
        Session s = e.getSession();
        try {
            FileSystemSession fs = requireFolder( ( EventContext ) s );
            FileEntry fe = fs.resolve( e.getText() );
            if (fe.isDirectory()) {
                checkDirectoryDeletion( s, fe, fs );
                fe.delete( false );
                reportErrorCode( s, 250 );
                // This audit passes true, true; file deletion in textArgReceived passes false,
                // true.
                new DeleteAudit( s, requireAccount( ( EventContext ) s ), fe, true, true ).publish();
            } else
                reportErrorCode( s, 550 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    public void handle(ValueCommand e) {
        Session s = e.getSession();
        // Alias that rewraps the value as a TextPayload and delegates.
        handle( new TextPayload( s, e.getValue() ) );
        e.setHandled();
    }

    /**
     * Deletes a single file: the directory test is inverted relative to handle(TextPayload). Only
     * delete permission is checked, without the working-directory and root checks that directory
     * removal adds.
     */
    public void textArgReceived(TextArgMessage e) {
        Session s = e.getSession();
        try {
            FileEntry fe = requireFolder( ( EventContext ) s ).resolve( e.getText() );
            if (!fe.isDirectory()) {
                checkDeletePermission( s, fe );
                fe.delete( false );
                reportErrorCode( s, 250 );
                new DeleteAudit( s, requireAccount( ( EventContext ) s ), fe, false, true ).publish();
            } else
                reportErrorCode( s, 550 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * First half of a rename. It resolves the source, stores it under RENAME_OPTION_KEY and
     * replies 350 to await the target. A null resolution is turned into an exception so it reaches
     * the 550 branch.
     */
    public void onHostnameRequest(HostnameRequest e) {
        Session s = e.getSession();
        try {
            FileSystemSession fs = requireFolder( ( EventContext ) s );
            FileEntry fe = fs.resolve( e.getHostname() );
            if (fe == null)
                throw new Exception();
            s.setOption( RENAME_OPTION_KEY, fe );
            reportErrorCode( s, 350 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Second half of a rename, using the source stored by onHostnameRequest. With no stored source
     * it replies 503; a permission or rename failure replies 553.
     */
    public void handle(ValidatedStringEvent e) {
        Session s = e.getSession();
        try {
            FileSystemSession fs = requireFolder( ( EventContext ) s );
            FileEntry from = ( FileEntry ) s.getOption( RENAME_OPTION_KEY );
            FileEntry to = fs.resolve( e.getValue() );
            if (from != null) {
                checkRename( s, from, to, fs );
                from.rename( to );
                reportErrorCode( s, 250 );
                new RenameNotification( s, requireAccount( ( EventContext ) s ), from, to, true ).publish();
            } else
                reportErrorCode( s, 503 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 553 );
        } finally {
            // Clearing the option in finally limits each stored source to one attempt, successful
            // or not, so a retry needs a new first step.
            s.removeOption( RENAME_OPTION_KEY );
            e.setHandled();
        }
    }

    /**
     * With a date, sets the modification time after a modify check and replies 200. Without a
     * date, reports the current modification time with 213, or 550 when the entry does not exist.
     */
    public void handle(DatedEvent e) {
        Session s = e.getSession();
        try {
            FileEntry fe = requireFolder( ( EventContext ) s ).resolve( e.getValue() );
            Date date = e.getDate();
            if (date != null) {
                checkModifyPermission( s, fe );
                fe.setModificationTime( date.getTime() );
                reportErrorCode( s, 200 );
            } else {
                if (fe.exists()) {
                    long timestamp = fe.getModificationTime();
                    SimpleDateFormat format = null;
                    // Whole-second timestamps use messages[3] and all others use messages[2]. For
                    // example, 5000 ms gives 5000 % 1000 = 0 and selects messages[3], while 5250
                    // ms leaves 250 and selects messages[2].
                    if (timestamp % 1000L == 0L)
                        format = new SimpleDateFormat( messages[3] );
                    else
                        format = new SimpleDateFormat( messages[2] );
                    reportError( s, 213, format.format( new Date( timestamp ) ) );
                } else
                    reportErrorCode( s, 550 );
            }
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Sets the modification time only on an existing entry and echoes the formatted date and path
     * through pattern messages[0]. The date is not null-checked: a null makes getTime throw, and
     * the Throwable catch replies 550.
     */
    public void handle(DatedCommand e) {
        Session s = e.getSession();
        try {
            FileEntry fe = requireFolder( ( EventContext ) s ).resolve( e.getLabel() );
            Date date = e.getDate();
            if (fe.exists()) {
                checkModifyPermission( s, fe );
                fe.setModificationTime( date.getTime() );
                reportError( s, 213, new MessageFormat( messages[0] ).format( new Object[]{e.formatDate(), fe.getPath()} ) );
            } else
                reportErrorCode( s, 550 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Same flow as handle(DatedCommand), but the reply uses pattern messages[1].
     */
    public void handle(DatedStringParameter e) {
        Session s = e.getSession();
        try {
            FileEntry fe = requireFolder( ( EventContext ) s ).resolve( e.getLabel() );
            Date date = e.getDate();
            if (fe.exists()) {
                checkModifyPermission( s, fe );
                fe.setModificationTime( date.getTime() );
                reportError( s, 213, new MessageFormat( messages[1] ).format( new Object[]{e.formatDate(), fe.getPath()} ) );
            } else
                reportErrorCode( s, 550 );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Reports the entry's length in bytes as a decimal string with 213; a missing entry is forced
     * into the 550 branch.
     */
    public void visit(StringParameterMessage e) {
        Session s = e.getSession();
        try {
            FileEntry fe = requireFolder( ( EventContext ) s ).resolve( e.getValue() );
            if (!fe.exists())
                throw new Exception();
            reportError( s, 213, Long.toString( fe.getLength() ) );
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 550 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Replies 250 with the hex CRC-32 of the entry. Reading starts at the start offset (0 when
     * absent) and covers at most end bytes (no limit when absent). Any lookup or I/O failure
     * replies 450.
     */
    public void handle(FileRangeCommand e) {
        Session s = e.getSession();
        try {
            FileEntry entry = requireFolder( ( EventContext ) s ).resolve( e.getPath() );
            Long startLong = e.getStart();
            Long endLong = e.getEnd();
            InputStream in = entry.getInputStream( startLong != null ? startLong.longValue() : 0L );
            try {
                long crc = checksum( in, endLong != null ? endLong.longValue() : Long.MAX_VALUE );
                reportError( s, 250, Long.toHexString( crc ) );
            } finally {
                IOTools.close( in );
            }
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 450 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Same range handling as handle(FileRangeCommand), but the reply is the hex form of the digest
     * computed by digest.
     */
    public void visit(RangedCommand e) {
        Session s = e.getSession();
        try {
            FileEntry entry = requireFolder( ( EventContext ) s ).resolve( e.getKey() );
            Long startLong = e.getStart();
            Long endLong = e.getEnd();
            InputStream in = entry.getInputStream( startLong != null ? startLong.longValue() : 0L );
            try {
                byte[] digest = digest( in, endLong != null ? endLong.longValue() : Long.MAX_VALUE );
                reportError( s, 250, HexFormat.formatData( digest ) );
            } finally {
                IOTools.close( in );
            }
        } catch (AuthException ex) {
            reportErrorCode( s, 530 );
        } catch (Throwable t) {
            reportErrorCode( s, 450 );
        } finally {
            e.setHandled();
        }
    }

    /**
     * Registers the shared static codec array with the session through addItems.
     */
    protected void runHandlers(Session s) {
        addItems( s, handlers );
    }

    /**
     * Each class is loaded by name once and cached in its static field, so later sessions skip
     * Class.forName. The binding order follows the field numbering, not the order of the messages
     * indices.
     */
    protected void bindHandlers(Session s) {
        s.bind( firstBoundClass == null ? ( firstBoundClass = loadClass( messages[8] ) )
                : firstBoundClass, this );
        s.bind( secondBoundClass == null ? ( secondBoundClass = loadClass( messages[18] ) )
                : secondBoundClass, this );
        s.bind( thirdBoundClass == null ? ( thirdBoundClass = loadClass( messages[22] ) )
                : thirdBoundClass, this );
        s.bind( fourthBoundClass == null ? ( fourthBoundClass = loadClass( messages[9] ) ) : fourthBoundClass, this );
        s.bind( fifthBoundClass == null ? ( fifthBoundClass = loadClass( messages[20] ) )
                : fifthBoundClass, this );
        s.bind( sixthBoundClass == null ? ( sixthBoundClass = loadClass( messages[15] ) )
                : sixthBoundClass, this );
        s.bind( seventhBoundClass == null ? ( seventhBoundClass = loadClass( messages[21] ) )
                : seventhBoundClass, this );
        s.bind( eighthBoundClass == null ? ( eighthBoundClass = loadClass( messages[17] ) )
                : eighthBoundClass, this );
        s.bind( ninthBoundClass == null ? ( ninthBoundClass = loadClass( messages[10] ) )
                : ninthBoundClass, this );
        s.bind( tenthBoundClass == null ? ( tenthBoundClass = loadClass( messages[6] ) ) : tenthBoundClass,
                this );
        s.bind( eleventhBoundClass == null ? ( eleventhBoundClass = loadClass( messages[13] ) )
                : eleventhBoundClass, this );
        s.bind( twelfthBoundClass == null ? ( twelfthBoundClass = loadClass( messages[4] ) )
                : twelfthBoundClass, this );
        s.bind( thirteenthBoundClass == null ? ( thirteenthBoundClass = loadClass( messages[19] ) )
                : thirteenthBoundClass, this );
        s.bind( fourteenthBoundClass == null ? ( fourteenthBoundClass = loadClass( messages[7] ) )
                : fourteenthBoundClass, this );
        s.bind( fifteenthBoundClass == null ? ( fifteenthBoundClass = loadClass( messages[14] ) )
                : fifteenthBoundClass, this );
        s.bind( sixteenthBoundClass == null ? ( sixteenthBoundClass = loadClass( messages[5] ) )
                : sixteenthBoundClass, this );
        s.bind( seventeenthBoundClass == null ? ( seventeenthBoundClass = loadClass( messages[12] ) )
                : seventeenthBoundClass, this );
        s.bind( eighteenthBoundClass == null ? ( eighteenthBoundClass = loadClass( messages[16] ) )
                : eighteenthBoundClass, this );
        s.bind( nineteenthBoundClass == null ? ( nineteenthBoundClass = loadClass( messages[11] ) ) : nineteenthBoundClass,
                this );
    }

    // Lazily loaded classes bound to this handler, in binding order
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;
    static Class sixthBoundClass;
    static Class seventhBoundClass;
    static Class eighthBoundClass;
    static Class ninthBoundClass;
    static Class tenthBoundClass;
    static Class eleventhBoundClass;
    static Class twelfthBoundClass;
    static Class thirteenthBoundClass;
    static Class fourteenthBoundClass;
    static Class fifteenthBoundClass;
    static Class sixteenthBoundClass;
    static Class seventeenthBoundClass;
    static Class eighteenthBoundClass;
    static Class nineteenthBoundClass;

    /**
     * Allows the move in three cases: the target's normalized path resolves to null, that entry
     * reports isWithin target, or its permissions allow subdirectory browsing. Otherwise it throws
     * SecurityException, which onNamedString reports as 550.
     */
    protected void checkBrowsingAllowed(FileSystemSession fs, FileEntry target) throws FileSystemException {
        FileEntry ancestor = fs.resolve( com.elrorio.inet.vfs.PathUtils.normalize( target.getPath() ) );
        if (ancestor == null || ancestor.isWithin( target ) || ancestor.getAccessPermissions().isSubdirectoriesBrowsingAllowed())
            return;
        throw new SecurityException();
    }

    /**
     * check() throws PermissionException on refusal. A caught exception is reported as 550, and
     * requireAccount may throw AuthException first, giving 530.
     */
    protected void checkDeletePermission(Session s, FileEntry fe) throws PermissionException, AuthException {
        DeletePermissionCheck operation = new DeletePermissionCheck( s, requireAccount( ( EventContext ) s ), fe );
        operation.check();
    }

    /**
     * Delete permission comes first. Removal is then refused when the working directory, or any
     * file-system root, reports isWithin the target.
     */
    protected void checkDirectoryDeletion(Session s, FileEntry fe, FileSystemSession fs) throws PermissionException, AuthException {
        checkDeletePermission( s, fe );
        FileEntry working = fs.getCurrent();
        if (working.isWithin( fe ) || containsRoot( fe, fs ))
            throw new SecurityException();
    }

    /**
     * Returns true at the first node that isWithin fe; an empty node array yields false.
     */
    protected boolean containsRoot(FileEntry fe, FileSystemSession fs) {
        FileEntry[] roots = fs.getNodes();
        for (int i = 0; i < roots.length; i++) {
            if (roots[i].isWithin( fe ))
                return true;
        }
        return false;
    }

    /**
     * Same pattern as checkDeletePermission, with a CreateDirectoryPermissionCheck.
     */
    protected void checkCreatePermission(Session s, FileEntry fe) throws PermissionException, AuthException {
        CreateDirectoryPermissionCheck operation = new CreateDirectoryPermissionCheck( s, requireAccount( ( EventContext ) s ), fe );
        operation.check();
    }

    /**
     * The permission check runs first. The rename also fails when any root reports isWithin the
     * source.
     */
    protected void checkRename(Session s, FileEntry from, FileEntry to, FileSystemSession fs) throws PermissionException, AuthException {
        RenamePermissionCheck operation = new RenamePermissionCheck( s, requireAccount( ( EventContext ) s ), from, to );
        operation.check();
        if (containsRoot( from, fs ))
            throw new SecurityException();
    }

    /**
     * Same pattern as checkDeletePermission, with a ModifyPermissionCheck; it guards every
     * timestamp change above.
     */
    protected void checkModifyPermission(Session s, FileEntry fe) throws PermissionException, AuthException {
        ModifyPermissionCheck operation = new ModifyPermissionCheck( s, requireAccount( ( EventContext ) s ), fe );
        operation.check();
    }

    // CRC-32 of at most limit bytes of the stream (FTP XCRC)
    private static long checksum(InputStream in, long limit) throws java.io.IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] buffer = new byte[8192];
        int n;
        // Math.min with the 8192-byte buffer keeps the int cast in range. For example, a limit of
        // 10000 reads up to 8192 bytes, then up to 1808, and stops early at end of stream.
        while (limit > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) != -1) {
            crc.update(buffer, 0, n);
            // Subtracting the actual count keeps the limit exact when read returns fewer bytes
            // than requested.
            limit -= n;
        }
        return crc.getValue();
    }

    // digest of at most limit bytes of the stream; the algorithm name is hidden in the original
    private static byte[] digest(InputStream in, long limit) throws Exception {
        // getInstance throws when the platform lacks the named algorithm; callers report that as
        // 450.
        java.security.MessageDigest md = java.security.MessageDigest.getInstance(DIGEST_ALGORITHM);
        byte[] buffer = new byte[8192];
        int n;
        // Reads in the same limit-bounded chunks as checksum.
        while (limit > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) != -1) {
            md.update(buffer, 0, n);
            limit -= n;
        }
        return md.digest();
    }

    private static final String DIGEST_ALGORITHM = "";

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so
     * bindHandlers needs no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException nfe) {
            throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( nfe );
        }
    }

	/**
	 * Only a one-character input is changed, by XOR with 44; other lengths pass through unchanged.
	 */
	private static char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1)
			chars[0] = ((char) (chars[0] ^ 44));
		return chars;
	}

	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeChars(char[] cs) {
		int i = cs.length;
		for (int j = 0; i > j; j++) {
			int key;
			// The key cycles by index modulo 5; for example, index 8 gives 8 % 5 = 3 and key 15.
			switch (j % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 54;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 44;
					break;
			}
			cs[j] = ((char) (cs[j] ^ key));
		}
		return new String(cs).intern();
	}
}
