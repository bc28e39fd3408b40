/*
 * Answers FTP directory listing and file-facts requests for a session. handle first adds the
 * shared codecs to the session and binds this handler to four classes loaded by name. handleList,
 * handleMlsd and handleNlst all follow one path: resolve the path or the current directory, run
 * two access checks, list and filter the entries, format them one per line, and send the text over
 * a data channel. They differ only in where the path comes from and which FileInfoFormat is used.
 * handle(StringValueEvent) instead replies on the control connection with one entry's facts. File
 * access errors give reply 530, other failures give 450, and every event is marked handled.
 */
package com.elrorio.inet;


import com.elrorio.inet.mft.management.client.gui.StringValueEventHandler;
import com.elrorio.inet.vfs.FileAccessException;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.FileAccessCheck;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.ByteArrayInputStream;

/**
 * Default Ftp directory listing handler.
 *
 */
public class FtpListingHandler extends AbstractEventHandler implements ConnectionHandler2, StringValueEventHandler {

    /**
     * Shared formats: unixFormat is the default for handleList, nameFormat serves handleNlst, and
     * factsFormat serves handleMlsd and the single-entry reply.
     */
    protected static final FileInfoFormat unixFormat;
    protected static final FileInfoFormat nameFormat;
    protected static final FileInfoFormat factsFormat;
    /**
     * Codec array added to each session by registerHandlers; one array is shared by all instances.
     */
    protected static final Codec2[] handlers;

    static
    {
        unixFormat = new UnixFormat();
        nameFormat = new NameFormat();
        factsFormat = new MlstFormat();
        handlers = (new Codec2[] {
                                    new NamedStringCodec(), new PathCodec(), new MlstCodec(), new NlstCodec()
                                });
    }

    /**
     * Used only by handleList; the other handlers use their fixed static formats.
     */
    private final FileInfoFormat format;


    /**
     * Construct FtpListingHandler with reference to the given <code>FileInfoFormat</code> object.
     *
     * @param formatter     <code>FileInfoFormat</code> object used to format file entries
     */
    public FtpListingHandler(FileInfoFormat formatter) {
        // A null format fails at construction rather than on the first listing.
        Assert.notNull(formatter);
        this.format = formatter;
    }

    /**
     * Construct FtpListingHandler with reference to the <code>UnixFormat</code> object.
     */
    public FtpListingHandler() {
        this(unixFormat);
    }

    /* Handlers */

    /** {@inheritDoc} */
    public void handle(RequestEvent messageEvent) {
        // Codecs are added before the classes are bound, and both happen each time this event is
        // handled.
        Session session = messageEvent.getSession();
        registerHandlers(session);
        bindHandlers(session);
    }

    /** {@inheritDoc} */
    public void handleList(KeyValueCommand listEvent) {
        Session session = listEvent.getSession();
        try {
            VfsSession prov =
                    getFileSystemAccount(session);
            String path = listEvent.getValue();
            // A wildcard path is not resolved as a file. The current directory is listed instead,
            // and the wildcard filters the names, so "*.txt" keeps only matching entries of the
            // current directory.
            boolean wildcard = Wildcard.isWildcard(path);
            FileEntry file;
            // An empty path also falls back to the current directory.
            if (path.length() > 0 && !wildcard) {
                file = prov.getFile(path);
            }
            else {
                file = prov.getCurrentDirectory();
            }
            // FileAccessCheck for the session's account runs first, then the inherited
            // checkAccess; a throw from either skips the transfer.
            checkAccess2(session, file);
            checkAccess(session, file);
            FileInfo[] files;
            // When the entry's settings forbid browsing, an empty listing is still sent rather
            // than an error reply.
            if (file.getSettings().isSubdirectoriesBrowsingAllowed()) {
                files = prov.listFiles(file);
            } else {
                files = new FileInfo[0];
            }
            // A FileInfoFilter is applied in both cases; with a wildcard it is wrapped in a
            // WildcardFileInfoFilter built from the same path.
            files = (wildcard ? new WildcardFileInfoFilter(new Wildcard(path),
                    new FileInfoFilter()) : new FileInfoFilter()).filter(files);
            // The whole listing is built in memory, then turned into bytes by StringTools.encode
            // with labels[7] as its second argument.
            ByteArrayInputStream in = new ByteArrayInputStream(StringTools.encode(
                    formatListing(files, format), labels[7]));
            // The listener gets the session, account, listed entry and channel so it can act when
            // the send ends.
            DataChannel w = startTask(session);
            w.send(in, new ListingTransferListener(session, getAccount(session), file, w));
        }
        catch (FileAccessException e) {
            // FileAccessException gives 530. HandleException gets no reply at all, and any other
            // Throwable gives 450.
            sendMessage(session, 530);
        }
        catch (HandleException ignored) {
        }
        catch (Throwable e) {
            sendMessage(session, 450);
        } finally {
            // Runs on every path, including the silent HandleException case.
            listEvent.setHandled();
        }
    }

    /** {@inheritDoc} */
    public void handleMlsd(TextCommandEvent event) {
        Session session = event.getSession();
        try {
            VfsSession provider = getFileSystemAccount(session);
            // The path comes from the command text, and the facts format is used; otherwise the
            // flow matches handleList.
            String path = event.getText();
            boolean wildcard = Wildcard.isWildcard(path);
            FileEntry file;
            if (path.length() > 0 && !wildcard) {
                file = provider.getFile(path);
            }
            else {
                file = provider.getCurrentDirectory();
            }
            checkAccess2(session, file);
            checkAccess(session, file);
            FileInfo[] files;
            if (file.getSettings().isSubdirectoriesBrowsingAllowed()) {
                files = provider.listFiles(file);
            } else {
                files = new FileInfo[0];
            }
            files = (wildcard ? new WildcardFileInfoFilter(new Wildcard(path),
                    new FileInfoFilter()) : new FileInfoFilter()).filter(files);
            ByteArrayInputStream in = new ByteArrayInputStream(StringTools.encode(
                    formatListing(files, factsFormat), labels[7]));
            DataChannel w = startTask(session);
            w.send(in, new ListingTransferListener(session, getAccount(session), file, w));
        }
        catch (FileAccessException e) {
            sendMessage(session, 530);
        }
        catch (HandleException ignored) {
        }
        catch (Throwable e) {
            sendMessage(session, 450);
        } finally {
            event.setHandled();
        }
    }

    /** {@inheritDoc} */
    public void handle(StringValueEvent stringValueEvent) {
        Session session = stringValueEvent.getSession();
        try {
            VfsSession provider = getFileSystemAccount(session);
            String path = stringValueEvent.getValue();
            FileEntry file;
            // Unlike the listing handlers, a wildcard path gets no special handling here; only an
            // empty path falls back to the current directory.
            if (path.length() > 0) {
                file = provider.getFile(path);
            }
            else {
                file = provider.getCurrentDirectory();
            }
            checkAccess2(session, file);
            // The parent is resolved so checkParentAccess can refuse entries whose parent forbids
            // browsing.
            FileEntry parent = provider.getFile(
                    VfsFactory.getParentPath(file.getPath()));
            checkParentAccess(parent, file);
            // Takes element 0 of listFiles for the entry itself. An empty result throws
            // ArrayIndexOutOfBoundsException, which ends in a 450 reply.
            FileInfo info = provider.listFiles(file)[0];
            // Reply text is labels[6], the name, labels[5], the facts, labels[5], then labels[4],
            // sent with code 250.
            StringBuffer entry = new StringBuffer(labels[6]).append(info.getName());
            entry.append(labels[5]).append(factsFormat.format(info));
            entry.append(labels[5]).append(labels[4]);
            sendEvent(session, 250, entry.toString());
        }
        catch (FileAccessException e) {
            sendMessage(session, 530);
        }
        catch (Throwable e) {
            sendMessage(session, 450);
        } finally {
            stringValueEvent.setHandled();
        }
    }

    /** {@inheritDoc} */
    public void handleNlst(NamedPairEvent nlstEvent) {
        Session session = nlstEvent.getSession();
        try {
            VfsSession prov =
                    getFileSystemAccount(session);
            // The path is the event's second value, and names are formatted with nameFormat;
            // otherwise the flow matches handleList.
            String path = nlstEvent.getSecondValue();
            boolean wildcard = Wildcard.isWildcard(path);
            FileEntry file;
            if (path.length() > 0 && !wildcard) {
                file = prov.getFile(path);
            }
            else {
                file = prov.getCurrentDirectory();
            }
            checkAccess2(session, file);
            checkAccess(session, file);
            FileInfo[] files;
            if (file.getSettings().isSubdirectoriesBrowsingAllowed()) {
                files = prov.listFiles(file);
            } else {
                files = new FileInfo[0];
            }
            files = (wildcard ? new WildcardFileInfoFilter(new Wildcard(path),
                    new FileInfoFilter()) : new FileInfoFilter()).filter(files);
            ByteArrayInputStream in = new ByteArrayInputStream(StringTools.encode(
                    formatListing(files, nameFormat), labels[7]));
            DataChannel w = startTask(session);
            w.send(in, new ListingTransferListener(session, getAccount(session), file, w));
        }
        catch (FileAccessException e) {
            sendMessage(session, 530);
        }
        catch (HandleException ignored) {
        }
        catch (Throwable e) {
            sendMessage(session, 450);
        } finally {
            nlstEvent.setHandled();
        }
    }
    
    /* Helpers */

    protected void registerHandlers(Session session) {
        addListeners(session, handlers);
    }

    protected void bindHandlers(Session session) {
        // Each class is loaded by name on first use and kept in a static field, so later calls and
        // other instances skip the lookup.
        session.bind(sessionClass == null ? (sessionClass = loadClass(labels[1])) : sessionClass,
            this);
        session.bind(userClass == null ? (userClass = loadClass(labels[0])) : userClass, this);
        session.bind(transferClass == null ? (transferClass = loadClass(labels[3])) :
            transferClass, this);
        session.bind(fileClass == null ? (fileClass = loadClass(labels[2])) : fileClass, this);
    }

    protected void checkAccess2(Session session, FileEntry file) throws PermissionException,
            FileAccessException {
        // Checks the entry against the session's account and throws PermissionException or
        // FileAccessException on refusal.
        new FileAccessCheck(session, getAccount(session), file).check();
    }

    protected void checkParentAccess(FileEntry parent, FileEntry file) {
        // Skipped when there is no parent or when the parent's path equals the entry's own. The
        // SecurityException lands in the callers' generic catch, which replies 450.
        if (parent != null && !parent.getPath().equals(file.getPath()) &&
                !parent.getSettings().isSubdirectoriesBrowsingAllowed()) {
            throw new SecurityException();
        }
    }

    private String formatListing(FileInfo[] infos, FileInfoFormat format) {
        // Each entry gives one formatted line followed by the terminator; an empty array gives an
        // empty listing.
        StringBuffer sb = new StringBuffer();
        // The terminator is read from the system property named by labels[8], falling back to
        // labels[5] when the property is unset.
        String lineTerminator = System.getProperty(labels[8]);
        if (lineTerminator == null) {
            lineTerminator = labels[5];
        }
        for (int i = 0; i < infos.length; i++) {
            sb.append(format.format(infos[i])).append(lineTerminator);
        }
        return sb.toString();
    }

    /**
     * Class caches filled by bindHandlers; being static, they are shared by all instances.
     */
    static Class sessionClass;
    static Class userClass;
    static Class transferClass;
    static Class fileClass;


    /**
     * Built at class load. Entries 0 to 3 are class names for bindHandlers, 4 to 6 are reply
     * pieces, 5 is also the fallback terminator, 7 goes to StringTools.encode, and 8 is a property
     * name.
     */
    private static final String[] labels = {
        // 0
        xorDecode(toKeyChars("")),

        // 1
        xorDecode(toKeyChars("")),

        // 2
        xorDecode(toKeyChars("")),

        // 3
        xorDecode(toKeyChars("")),

        // 4
        xorDecode(toKeyChars("")),

        // 5
        xorDecode(toKeyChars("")),

        // 6
        xorDecode(toKeyChars("")),

        // 7
        xorDecode(toKeyChars("")),

        // 8
        xorDecode(toKeyChars(""))
    };

    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x2d.
     */
    private static char[] toKeyChars(String input){
        char[] keyChars = input.toCharArray();
        if(keyChars.length == 1){
            keyChars[0] ^= 0x2d;
        }
        return keyChars;
    }
    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String xorDecode(char[] keyChars){
        class KeyProvider {
            int getInt(int index){
                switch(index % 5){
                    case 0: return 0x01;
                    case 1: return 0x1f;
                    case 2: return 0x43;
                    case 3: return 0x27;
                }
                return 0x2d;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = keyChars.length;
        for(int i=0; i<n; i++){
            keyChars[i] = (char)(keyChars[i] ^ keyProvider.getInt(i));
        }
        return new String(keyChars).intern();
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that keeps the original exception as its
     * cause, so callers need no checked handling.
     */
    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
