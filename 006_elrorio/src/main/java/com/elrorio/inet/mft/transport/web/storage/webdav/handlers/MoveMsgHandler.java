/*
 * Handles a WebDAV MOVE request by renaming the entry at the request path to the entry at the
 * destination path, with both resolved through the session. handle(RequestEvent) binds this
 * handler to the message class on the session, loading that class by name and caching it in a
 * static field. handle(MoveMsg) rejects a missing destination with 400 and an unchanged path with
 * 403. It then checks permission through a FileMoveEvent before the rename, and answers 204 on
 * success. Every outcome marks the event handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileMoveEvent;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {
    /**
     * Null until the first handle(RequestEvent) call loads the class named by strings[1].
     */
    static Class messageClass;
    /**
     * Index 0 is the option key set on the session; index 1 is the class name passed to loadClass.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decryptString(stringToChars("")), decryptString(stringToChars(""))};
    }

    public void handle(final RequestEvent event) {
        final Session session;
        (session = event.getSession()).setOption(MoveMsgHandler.strings[0], (MoveMsgHandler.messageClass != null) ? MoveMsgHandler.messageClass : (MoveMsgHandler.messageClass = loadClass(MoveMsgHandler.strings[1])));
        session.bind((MoveMsgHandler.messageClass != null) ? MoveMsgHandler.messageClass : (MoveMsgHandler.messageClass = loadClass(MoveMsgHandler.strings[1])), this);
    }

    public void handle(final MoveMsg event) {
        // Read once per request. When it is false, the early checks below return right after
        // sending their error.
        final boolean allowMutations = AbstractMessageHandler.allowMutations;
        final HttpServletRequest request = event.getRequest();
        final HttpServletResponse response = event.getResponse();
        try {
            final String relativePath = this.getRelativePath(request);
            final String destination = this.getDestinationPath(request);
            // getDestinationPath yields null when the request gives no usable destination, which
            // is answered with 400.
            if (destination == null) {
                this.sendError(response, 400);
                if (!allowMutations) {
                    return;
                }
            }
            // A destination equal to the source path is answered with 403.
            if (destination.equals(relativePath)) {
                this.sendError(response, 403);
                if (!allowMutations) {
                    return;
                }
            }
            final Session session = event.getSession();
            final FileEntry source = this.resolvePath(relativePath, session);
            final FileEntry target = this.resolvePath(destination, session);
            try {
                // The check must come before the rename. A PermissionException skips the rename
                // and maps to 403, and an IOException from the rename maps to 500 without setting
                // 204.
                new FileMoveEvent(session, this.getAccount(session), source, target).check();
                source.rename(target);
                response.setStatus(204);
            } catch (PermissionException e) {
                this.sendError(response, 403);
            } catch (IOException e) {
                this.sendError(response, 500);
            }
        } catch (Throwable e) {
            this.sendError(response, 500);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause.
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
     * runs.
     */
    private static char[] stringToChars(final String s) {
        final char[] chars;
        if ((chars = s.toCharArray()).length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= 'Q';
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decryptString(final char[] chars) {
        // Keys repeat every five positions, and positions 3 and 4 share a key. For example, index
        // 6 uses the key for position 1. The result is interned.
        final int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 'i';
                    break;
                }
                case 1: {
                    c = '9';
                    break;
                }
                case 2: {
                    c = '\u001c';
                    break;
                }
                case 3: {
                    c = '@';
                    break;
                }
                default: {
                    c = 'Q';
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
