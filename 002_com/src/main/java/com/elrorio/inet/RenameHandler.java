/*
 * Renames entries in a session's virtual file system. A session request binds this handler to a
 * class loaded by name and registers the string-pair and long-int codecs. Each StringPairMessage
 * supplies a source and a target name. Both are looked up, checked through RenameCheckCommand,
 * renamed and then announced with a RenameCommand. The client receives SizedCommand code 0 after
 * the rename, 3 for a SecurityException and 4 for any other throwable, and every message is marked
 * handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.RenameCheckCommand;
import com.elrorio.inet.vfs.RenameCommand;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.PermissionException;

public class RenameHandler extends AbstractFileEventHandler implements ConnectionHandler2, ResourceSelection {

    private static final MessageCodec7[] codecs = new MessageCodec7[] {
            new StringPairMessageCodec(), new LongIntMessageCodec()
    };

    /**
     * Caches the class loaded from strings, so the lookup runs only once.
     */
    static Class permissionClass;

    private static final String strings = decodeString(toCharArrayXor(""));

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.bind((permissionClass == null)? (permissionClass = loadClass(strings)) : permissionClass, this);
        registerCodecs(session, codecs);
    }

    public void handle(StringPairMessage evt) {
        Session session = evt.getSession();
        try {
            VfsSession vfs = getVfsSession(session);
            String sourceName = evt.getFirstString();
            String targetName = evt.getSecondString();
            FileEntry source = vfs.getFile(sourceName);
            FileEntry target = vfs.getFile(targetName);
            // The check comes before the rename. Anything it throws skips the rename and goes
            // straight to sendError.
            checkRename(session, source, target);
            source.rename(target);
            // The ack is sent before the RenameCommand runs. A throwable from that command is
            // still caught below and reported under the same request id.
            sendAck(session, evt.getRequestId());
            RenameCommand cmd = new RenameCommand(session, getGroup(session), source, target, true);
            cmd.execute();
        } catch (Throwable er) {
            sendError(session, evt.getRequestId(), er);
        } finally {
            // Runs even when sendError itself throws, so the message is always marked handled.
            evt.setHandled();
        }
    }

    /**
     * Protected so subclasses can replace the permission rule. The declared PermissionException is
     * what aborts the rename in handle.
     */
    protected void checkRename(Session session, FileEntry source, FileEntry target) throws PermissionException {
        RenameCheckCommand cmd = new RenameCheckCommand(session, getGroup(session), source, target);
        cmd.execute();
    }

    protected void sendAck(Session session, long reqId) {
        SizedCommand cmd = new SizedCommand(session, reqId, 0);
        cmd.execute();
    }

    /**
     * instanceof also matches subclasses of SecurityException for code 3. Everything else is
     * reported as 4.
     */
    protected void sendError(Session session, long reqId, Throwable er) {
        SizedCommand cmd;
        if (er instanceof SecurityException) {
            cmd = new SizedCommand(session, reqId, 3);
        } else {
            cmd = new SizedCommand(session, reqId, 4);
        }
        cmd.execute();
    }

    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError that carries the
     * original as its cause.
     */
    static Class loadClass(String name) {
        Class result;
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError er = new NoClassDefFoundError();
            throw (NoClassDefFoundError)er.initCause(ex);
        }
        return result;
    }

    // Helper: Convert a String to a char array and apply XOR obfuscation
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, using the same constant as getKey's default case.
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Helper: Decode a char array by XOR'ing each character with getKey(i)
    private static String decodeString(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }
        // Interning returns the pooled instance, so equal decoded strings are one object.
        return new String(chars).intern();
    }

    // Helper: Return a key based on the index
    private static int getKey(int i) {
        switch (i % 5) {
            case 0: return 0x38;
            case 1: return 0x62;
            case 2: return 0x2b;
            case 3: return 0x5d;
            default: return 0x2d;
        }
    }
}
