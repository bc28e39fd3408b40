/*
 * Handles change-directory requests for a web storage session. The MessageEvent handler registers
 * this object on the session for two message classes, which are loaded by name and cached in
 * static fields. The CwdMsg handler resolves the requested path in the session's virtual file
 * system and checks it. It then makes that entry the current directory and runs a CopyFileCommand
 * from the old directory to the new one. Failures are not thrown; they become error keys on the
 * message's ResponseResult, and a list view is rendered afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.vfs.CopyFileCommand;
import com.elrorio.inet.vfs.VfsFactory;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {
    /**
     * Decoded constants: indexes 2 and 3 are class names passed to loadClass, 1 and 4 are session
     * option keys, and 0 names the list view.
     */
    private static final java.lang.String[] strings;

    /**
     * Registration step: for each of the two message classes, stores the Class under a session
     * option and binds this handler to that class on the session.
     */
    public void handle(MessageEvent messageevent)
    {
        Session session = messageevent.getSession();
        Class msgClass = CwdMessageHandler.cwdMsgClass;
        // The conditional fills cwdMsgClass on first use, so setOption and bind on the next line
        // share one Class object. An unresolvable name makes loadClass throw NoClassDefFoundError
        // out of this method.
        session.setOption(strings[4], msgClass != null ? msgClass : (CwdMessageHandler.cwdMsgClass = loadClass(strings[2])));
        session.bind((CwdMessageHandler.cwdMsgClass != null ? CwdMessageHandler.cwdMsgClass : (CwdMessageHandler.cwdMsgClass = loadClass(strings[2]))), this);
        msgClass = CwdMessageHandler.cdupMsgClass;
        session.setOption(strings[1], msgClass != null ? msgClass : (CwdMessageHandler.cdupMsgClass = loadClass(strings[3])));
        session.bind((CwdMessageHandler.cdupMsgClass != null ? CwdMessageHandler.cdupMsgClass : (CwdMessageHandler.cdupMsgClass = loadClass(strings[3]))), this);
    }

    public void handle(CwdMsg cwdmsg)
    {
        Session session = cwdmsg.getSession();
        String path = cwdmsg.getPath();
        ResponseResult responseresult = cwdmsg.getResult();
        // When StringTools.isValidString rejects the path, the file system is never touched and
        // only ERROR_EMPTY_DIR is recorded.
        if(StringTools.isValidString(path))
        {
            changeDirectory(session, path, responseresult);
            if(AbstractMessageHandler.breakFlag != 0)
            {
                responseresult.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else
        {
            responseresult.setErrorKey(ERROR_EMPTY_DIR);
        }
        // Runs on both branches, so a rejected or failed change still produces a listing response.
        createListView(strings[0], cwdmsg).render(cwdmsg.getRequest(), cwdmsg.getResponse());
        cwdmsg.setHandled();
    }

    /**
     * Every failure maps to an error key: SecurityException from the permission check gives
     * ERROR_ACCESS_DENIED, and any other Throwable gives ERROR_IO. A null entry from getFile leads
     * to a NullPointerException inside checkOperationPermission, which also lands in ERROR_IO.
     */
    private void changeDirectory(Session session, String path, ResponseResult responseresult)
    {
        try
        {
            VfsSession vfssession = getVFS(session);
            FileEntry virtualfile = vfssession.getFile(path);
            // The old directory is captured before setCurrentDirectory, so the CopyFileCommand can
            // receive both the old and the new directory.
            FileEntry previousDirectory = vfssession.getCurrentDirectory();
            // The check runs before the state change, so a denied request leaves the current
            // directory as it was.
            checkOperationPermission(vfssession, virtualfile);
            vfssession.setCurrentDirectory(virtualfile);
            (new CopyFileCommand(session, getAccount(session), previousDirectory, virtualfile, true)).execute();
        }
        catch(SecurityException securityexception)
        {
            responseresult.setErrorKey(ERROR_ACCESS_DENIED);
        }
        catch(Throwable throwable)
        {
            responseresult.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Looks up the entry at the normalized form of the target's own path. It rejects only when
     * that entry exists, is not an ancestor of the target, and does not allow subdirectory
     * browsing; a null lookup passes.
     */
    private void checkOperationPermission(VfsSession vfssession, FileEntry virtualfile)
        throws FileSystemException
    {
        FileEntry baseDirectory = vfssession.getFile(VfsFactory.normalizePath(virtualfile.getPath()));
        if(baseDirectory != null && !baseDirectory.isAncestorOf(virtualfile) && !baseDirectory.getPermissions().isSubdirectoriesBrowsingAllowed())
        {
            throw new SecurityException();
        } else
        {
            return;
        }
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * ClassNotFoundException as its cause.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Prepares an encoded string constant for xorDecode.
    private static final char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        // Single-character inputs get one extra XOR before xorDecode applies the per-position key;
        // longer inputs pass through unchanged.
        if(chars.length == 1)
        {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static final String xorDecode(char chars[])
    {
        // Works in place: the char at position i is XORed with the key picked by i % 5. For
        // example, position 7 gives 7 % 5 = 2 and key 110. The result is interned, so equal
        // constants share one instance.
        int length = chars.length;
        for(int i = 0; length > i; i++)
        {
            char target[] = chars;
            int index = i;
            char c = target[index];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 94;
                break;

            case 1:
                key = 85;
                break;

            case 2:
                key = 110;
                break;

            case 3:
                key = 122;
                break;

            default:
                key = 95;
                break;
            }
            target[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * Class objects cached lazily by the registration handler; null until first use.
     */
    static Class cwdMsgClass;
    static Class cdupMsgClass;
    private static final String ERROR_EMPTY_DIR;
    private static final String ERROR_ACCESS_DENIED;
    private static final String ERROR_IO;

    /**
     * Initializes every constant at class loading, before any handler method can read them.
     */
    static 
    {
        ERROR_EMPTY_DIR = xorDecode(toXorChars(""));
        ERROR_ACCESS_DENIED = xorDecode(toXorChars(""));
        ERROR_IO = xorDecode(toXorChars(""));
        strings = (new String[] {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
        });
    }
}
