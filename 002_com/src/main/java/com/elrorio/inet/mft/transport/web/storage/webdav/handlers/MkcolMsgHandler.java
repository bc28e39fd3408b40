package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.MakeDirectoryCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for HTTP MKCOL method.
 */
public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {

    /**
     * Registers this handler for MKCOL messages with the session.
     */
    public void handle(MessageEvent e) {
        Session session = e.getSession();
        session.setOption(strings[1], mkcolMsgClass == null ? (mkcolMsgClass = classForName(strings[0])) : mkcolMsgClass);
        session.bind(mkcolMsgClass == null ? (mkcolMsgClass = classForName(strings[0])) : mkcolMsgClass, this);
    }

    /* (non-Javadoc)
     * 
     * @see
     * com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg.Handler#handle(com.elrorio.inet.mft.
     * transport.web.storage.webdav.messages.MkcolMsg) */
    public void handle(MkcolMsg msg) {
        boolean debug = AbstractMessageHandler.toggled;
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String resourceAddress = getRelativePath(request);
            String parentAddress = getParentPath(resourceAddress);
            Session session = msg.getSession();
            FileEntry file = resolvePath(resourceAddress, session);
            FileEntry parent = resolvePath(parentAddress, session);
            if (parentAddress != null && parent.isDirectory()) {
                if (!file.exists()) {
                    createDirectory(file, session);
                    response.setStatus(HttpServletResponse.SC_CREATED);
                    if (!debug) {
                        return;
                    }
                }
                String allowedMethods = getAllowedMethods(file);
                response.addHeader(ALLOW_HEADER, allowedMethods);
                sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                if (!debug) {
                    return;
                }
            }
            sendError(response, HttpServletResponse.SC_CONFLICT);
        } catch (HandleException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    private void createDirectory(FileEntry file, Session session) throws IOException, HandleException,
        PermissionException {
        new CreateDirectoryPermissionCheck(session, getAccount(session), file).check();
        file.createDirectory();
        MakeDirectoryCommand makeDirectory = new MakeDirectoryCommand(session, getAccount(session), file, true);
        makeDirectory.fire();
    }

    static Class mkcolMsgClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharsForDecode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u005e';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int i = 0;
        while (length > i) {
            int index = i;
            buffer[index] = ((char)(buffer[index] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\u005e' : '\u0007' : '\u0001' : '\u005d' : '\u006f')));
            i++;
        }
        return new String(buffer).intern();
    }

    private static final String ALLOW_HEADER;
    private static final String[] strings;

    static {
        String[] values = new String[2];
        ALLOW_HEADER = decodeString(toCharsForDecode(""));
        values[0] = decodeString(toCharsForDecode(""));
        values[1] = decodeString(toCharsForDecode(""));
        strings = values;
    }
}
