package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.RenameCheckCommand;
import com.elrorio.inet.vfs.RenameCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.util.event.PermissionException;

/**
 * Handles rename event.
 */
public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

    private static final String ERROR_ACCESS_DENIED = decode(toChars(""));
    private static final String ERROR_IO = decode(toChars(""));
    private static final String ERROR_EMPTY_FILENAME = decode(toChars(""));
    private static final String SUCCESS_MSG = decode(toChars(""));

    static Class renameMsgClass;

    private static final String[] encodedStrings = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars(""))
    };

    @Override
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.setOption(encodedStrings[2], renameMsgClass == null ? (renameMsgClass = loadClass(encodedStrings[1])) : renameMsgClass);
        session.bind(renameMsgClass == null ? (renameMsgClass = loadClass(encodedStrings[1])) : renameMsgClass, this);
    }

    @Override
    public void handle(RenameMsg message) {
        Session session = message.getSession();
        String source = message.getSource();
        String destination = message.getDestination();
        ResponseResult result = message.getResult();

        if ((source != null) && (destination != null)) {
            rename(session, source, destination, result);
        }
        else {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            if (AbstractMessageHandler.counter != 0) {
                rename(session, source, destination, result);
            }
        }

        createListView(encodedStrings[0], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void rename(Session session, String source, String dest, ResponseResult result) {
        try {
            VfsSession vfs = getVFS(session);
            FileEntry sourceFile = vfs.getFile(source);
            FileEntry destinationFile = vfs.getFile(dest);
            checkOperationPermission(session, sourceFile, destinationFile);
            sourceFile.rename(destinationFile);
            result.setSuccessKey(SUCCESS_MSG, new String[]{source, dest});

            new RenameCommand(session, getAccount(session), sourceFile, destinationFile, true).execute();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    protected void checkOperationPermission(Session session, FileEntry source, FileEntry dest) throws PermissionException {
        new RenameCheckCommand(session, getAccount(session), source, dest).check();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Converts masked text to characters; single-character values get an extra XOR.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Restores a string masked with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
