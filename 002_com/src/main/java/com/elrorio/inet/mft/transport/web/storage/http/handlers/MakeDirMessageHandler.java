package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.vfs.MakeDirectoryCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.util.event.PermissionException;

/**
 * Handles makeDir event.
 */
public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {

    private static final String ERROR_ACCESS_DENIED = decode(toChars(""));
    private static final String SUCCESS_MSG = decode(toChars(""));
    private static final String ERROR_IO = decode(toChars(""));
    private static final String ERROR_EMPTY_DIR_NAME = decode(toChars(""));

    static Class makeDirMsgClass;

    private static final String[] encodedStrings = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars(""))
    };

    @Override
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.setOption(encodedStrings[2], makeDirMsgClass == null ? (makeDirMsgClass = loadClass(encodedStrings[1])) : makeDirMsgClass);
        session.bind(makeDirMsgClass == null ? (makeDirMsgClass = loadClass(encodedStrings[1])) : makeDirMsgClass, this);
    }

    @Override
    public void handle(MakeDirMsg message) {
        Session session = message.getSession();
        String dirName = message.getPath();
        ResponseResult result = message.getResult();

        if ((dirName != null) && (dirName.length() != 0)) {
            makeDirectory(session, dirName, result);
        }
        else {
            result.setErrorKey(ERROR_EMPTY_DIR_NAME);
            if (AbstractMessageHandler.counter != 0) {
                makeDirectory(session, dirName, result);
            }
        }

        createListView(encodedStrings[0], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void makeDirectory(Session session, String dirName, ResponseResult result) {
        try {
            FileEntry createdDir = getVFS(session).getFile(dirName);
            checkOperationPermission(session, createdDir);
            createdDir.createDirectory();
            result.setKey(SUCCESS_MSG, new String[]{createdDir.getName()}, true);

            new MakeDirectoryCommand(session, getAccount(session), createdDir, true).execute();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            result.setErrorKey(ERROR_IO);
        }
    }

    protected void checkOperationPermission(Session session, FileEntry dir) throws PermissionException {
        new CreateDirectoryPermissionCheck(session, getAccount(session), dir).check();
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
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Restores a string masked with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
