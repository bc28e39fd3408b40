/*
 * Handles a WebDAV MKCOL request by resolving the request path and its parent through the session,
 * creating a directory when the parent is a directory and the target does not exist, and reporting
 * the result as an HTTP status. handle(RequestEvent) binds this handler to the message class on
 * the session, loading that class by name and caching it in a static field. handle(MkcolMsg) then
 * serves each request. Directory creation runs a permission check, then the filesystem call, then
 * fires an event. Every path through the request handler marks the event handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {
    private static final String ALLOW_HEADER;
    /**
     * Null until the first handle(RequestEvent) call loads the class named by strings[0]; later
     * calls reuse it.
     */
    static Class messageClass;
    /**
     * Index 0 is the class name passed to loadClass; index 1 is the option key set on the session.
     */
    private static final String[] strings;

    static {
        ALLOW_HEADER = decryptString(stringToChars(""));
        strings = new String[]{decryptString(stringToChars("")), decryptString(stringToChars(""))};
    }

    /**
     * Stores the message class under an option key and binds this handler to that class. Both
     * calls go through the same cache check, so after the first successful load the cached class
     * is reused.
     */
    public void handle(final RequestEvent event) {
        final Session session;
        (session = event.getSession()).setOption(MkcolMsgHandler.strings[1], (MkcolMsgHandler.messageClass != null) ? MkcolMsgHandler.messageClass : (MkcolMsgHandler.messageClass = loadClass(MkcolMsgHandler.strings[0])));
        session.bind((MkcolMsgHandler.messageClass != null) ? MkcolMsgHandler.messageClass : (MkcolMsgHandler.messageClass = loadClass(MkcolMsgHandler.strings[0])), this);
    }

    public void handle(final MkcolMsg event) {
        // Read once per request. When it is false, each branch below returns right after writing
        // its response.
        final boolean allowMutations = AbstractMessageHandler.allowMutations;
        final HttpServletRequest request = event.getRequest();
        final HttpServletResponse response = event.getResponse();
        try {
            final String relativePath = this.getRelativePath(request);
            final String parentPath = this.getParentPath(relativePath);
            final Session session = event.getSession();
            final FileEntry entry = this.resolvePath(relativePath, session);
            final FileEntry parentEntry = this.resolvePath(parentPath, session);
            // A null parent path, or a parent that is not a directory, falls through to the 409
            // response at the end.
            if (parentPath != null && parentEntry.isDirectory()) {
                // Only a missing entry is created. An existing entry gets the Allow header and a
                // 405 instead.
                if (!entry.exists()) {
                    this.createDirectory(entry, session);
                    response.setStatus(201);
                    if (!allowMutations) {
                        return;
                    }
                }
                // The header value is computed from the entry by the base class.
                final String allowValue = this.getAllowedMethods(entry);
                response.addHeader(ALLOW_HEADER, allowValue);
                this.sendError(response, 405);
                if (!allowMutations) {
                    return;
                }
            }
            this.sendError(response, 409);
        } catch (HandleException error) {
            this.sendError(response, 403);
        } catch (Throwable error) {
            this.sendError(response, 500);
        } finally {
            // Runs after every return and every caught error, so the event is always marked
            // handled.
            event.setHandled();
        }
    }

    /**
     * A failing permission check throws before entry.createDirectory runs. The event fires only
     * after creation returns normally.
     */
    private void createDirectory(final FileEntry entry, final Session session) throws IOException, HandleException, PermissionException {
        new CreateDirectoryPermissionCheck(session, this.getAccount(session), entry).check();
        entry.createDirectory();
        new DirectoryDeleteEvent2(session, this.getAccount(session), entry, true).fire();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause, so callers need no throws clause.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input has its character XORed with the last key before decryptString
     * runs. Longer inputs pass through unchanged.
     */
    private static char[] stringToChars(final String s) {
        final char[] chars;
        if ((chars = s.toCharArray()).length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '-';
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decryptString(final char[] chars) {
        // Keys repeat every five positions, and positions 3 and 4 share a key. For example, a
        // 7-character array uses the keys for positions 0, 1, 2, 3, 4, 0, 1. The array is changed
        // in place, and the interned string is the canonical instance for its value.
        final int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = '6';
                    break;
                }
                case 1: {
                    c = 'T';
                    break;
                }
                case 2: {
                    c = '\u001b';
                    break;
                }
                case 3: {
                    c = '-';
                    break;
                }
                default: {
                    c = '-';
                    break;
                }
            }
            final char[] array = chars;
            final int n = i;
            array[n] ^= c;
        }
        return new String(chars).intern();
    }
}
