/*
 * Gives event handlers shared helpers that read per-session state from an EventContext through
 * option keys held in static fields, and that send replies, look up localized messages and enforce
 * access rules. The keys are built once in the static initializer, so every subclass reads the
 * same option names. requireAccount and requireFolder throw AuthException when their option is
 * absent, while getGroup and isFlagSet accept a missing value. Error reporting runs from
 * reportErrorCode to getMessageById to getMessage, and then sends a Reply over the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.reply.ProtocolCodec;
import com.elrorio.inet.reply.Reply;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractEventHandler {
    /**
     * Option keys for lookups in the EventContext; each is assigned exactly once in the static
     * block and interned by decode.
     */
    protected static final String folderKey;
    protected static final String accountKey;
    protected static final String groupKey;
    protected static final String sessionKey;
    protected static final String pendingKey;
    protected static final String collectorKey;
    protected static final String flagKey;
    protected static final String optionKey;
    protected static final String localeKey;
    protected static final String bundleName;

    static {
        {
            // Each value passes through prepare and then decode; no field depends on another, so
            // the order of assignment does not matter.
            bundleName = decode(prepare(""));
            folderKey = decode(prepare(""));
            accountKey = decode(prepare(""));
            pendingKey = decode(prepare(""));
            collectorKey = decode(prepare(""));
            flagKey = decode(prepare(""));
            localeKey = decode(prepare(""));
            optionKey = decode(prepare(""));
            sessionKey = decode(prepare(""));
            groupKey = decode(prepare(""));
        }
    }

    protected void addItems(final EventContext c, final Codec2[] m) {
        // The collector option must already hold a ProtocolCodec. The loop registers the codecs in
        // array order, and an empty array registers nothing.
        final ProtocolCodec d =
                (ProtocolCodec)c.getOption(collectorKey);
        for (int i = 0; i < m.length; i++) {
            d.register(m[i]);
        }
    }

    protected String getMessage(final EventContext ctx, final String key) {
        final Locale locale =
                (Locale)ctx.getOption(localeKey);
        // getBundle resolves the bundle for the session's locale, falling back through less
        // specific locales. getString throws MissingResourceException when the key is absent.
        final ResourceBundle bundle =
                ResourceBundle.getBundle(bundleName, locale);
        return bundle.getString(key);
    }

    protected String getMessageById(final EventContext ctx, final int id) {
        // A message id maps to a bundle key through its decimal text, so id 550 looks up key
        // "550".
        return getMessage(ctx, Integer.toString(id));
    }

    protected void reportErrorCode(final EventContext ctx, final int code) {
        final String message = getMessageById(ctx, code);
        reportError(ctx, code, message);
    }

    protected void reportError(final EventContext c, final int code,
                               final String message) {
        // The context is cast to Session, so the caller must pass a context that is a Session; any
        // other context throws ClassCastException.
        new Reply(((Session)c), code, message).send();
    }

    protected Account requireAccount(final EventContext ctx)
            throws AuthException {
        final Account account =
                (Account)ctx.getOption(accountKey);
        // A missing account option is treated as an authentication failure, not as an anonymous
        // user.
        if (account == null) {
            throw new AuthException();
        }
        return account;
    }

    protected Group getGroup(final EventContext ctx) {
        return (Group)ctx.getOption(groupKey);
    }

    protected FileSystemSession requireFolder(final EventContext ctx)
            throws AuthException {
        final FileSystemSession folder =
                (FileSystemSession)ctx.getOption(folderKey);
        if (folder == null) {
            throw new AuthException();
        }
        return folder;
    }

    protected boolean isFlagSet(final EventContext c) {
        final Boolean flag = (Boolean)c.getOption(flagKey);
        // A missing option and Boolean.FALSE both give false, so only an explicit TRUE enables the
        // flag.
        return (flag != null) && flag.booleanValue();
    }

    protected DataSink startJob(final Session session)
            throws HandleException {
        // Opens a data connection event built with the argument true and returns its sink; a
        // failure to open surfaces as HandleException.
        return new DataConnectionEvent(session, true)
                .open().getSink();
    }

    protected void runPending(final Session session) {
        final ResponseSender2 pending = new ResponseSender2(session);
        pending.dispatch();
    }

    protected void checkAccess(final Session session, final FileEntry e) {
        // An entry that needs a secure connection is refused unless the flag option is TRUE. The
        // session is passed where an EventContext is expected, so Session must be one.
        if (e.requiresSecureConnection() && !isFlagSet(session)) {
            throw new SecurityException();
        }
    }

    protected void checkSocketAccess(final Session session, final FileEntry e) {
        // This check looks at the connection type rather than the flag: a secure-only entry is
        // refused when the session runs over a plain SocketConnection.
        if (e.requiresSecureConnection() && (session.getConnection() instanceof SocketConnection)) {
            throw new SecurityException();
        }
    }

    protected void waitForPending(final EventContext c) {
        final DataSink process = (DataSink)c.getOption(pendingKey);
        // When no pending sink is stored, the method returns at once; otherwise it blocks the
        // caller until the sink reports that it is done.
        if (process != null) {
            process.waitUntilDone();
        }
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        // Only a one-character array is changed here; that character is then also XORed in decode
        // at index 0, so it ends up XORed with both values. Empty or longer arrays pass through
        // unchanged.
        if (c.length == 1) {
            c[0] ^= '\u0043';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            // The key repeats every five characters; for example, index 7 takes the case 2 value
            // because 7 % 5 is 2.
            switch (i % 5) {
                case 0:
                    key = '\u0037';
                    break;
                case 1:
                    key = '\u0040';
                    break;
                case 2:
                    key = '\u0039';
                    break;
                case 3:
                    key = '\u005B';
                    break;
                default:
                    key = '\u0043';
            }
            c[i] ^= key;
        }
        // The array is XORed in place and then interned, so equal keys share one String instance.
        return String.valueOf(c).intern();
    }
}
