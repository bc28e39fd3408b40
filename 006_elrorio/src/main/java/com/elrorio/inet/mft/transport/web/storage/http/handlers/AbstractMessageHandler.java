/*
 * Base for the web storage handlers that builds the directory listing page and reads per-session
 * settings and tokens. createListView resolves the session's virtual file system, checks list
 * permission and the secure-connection rule, lists the current directory, wraps and sorts the
 * entries, then fills a JstlView with the result, the login info model, tokens and flags. Settings
 * come from Session options and tokens from HttpSession attributes keyed by class names, both
 * using keys from a static string table built at class load. Token classes are loaded on first use
 * and cached in static fields shared by every handler instance.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.SettingsWriter;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.vfs.FileMoveEvent;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMessageHandler implements ConnectionHandler2 {

    // region constants ///////////////////////////////////////////////////////

    // key applied by the string table decoder
    private static final char[] xorMask = {1, 26, 4, 53, 123};

    protected static final String CURRENT_DIR = "";
    /**
     * xorDecode reads xorMask, so the mask must stay declared above these initializers, because
     * static fields are initialized in textual order.
     */
    protected static final String HTTP_SCHEME = xorDecode(xorChars(""));
    protected static final String HTTPS_SCHEME = xorDecode(xorChars(""));
    protected static final String ERROR_IO = xorDecode(xorChars(""));
    protected static final String ERROR_ACCESS_DENIED = xorDecode(xorChars(""));

    // endregion /////////////////////////////////////////////////////////////

    // region fields //////////////////////////////////////////////////////////

    protected static final String LOGIN_INFO_VISIBLE = xorDecode(xorChars(""));
    /**
     * An instance field, so it is set after class initialization has filled strings. A static
     * field here would run before strings, which is declared further down, and would read a null
     * array.
     */
    protected final Logger logger = Logger.getLogger(strings[21]);

    // endregion /////////////////////////////////////////////////////////////


    // region constructor ////////////////////////////////////////////////////

    protected AbstractMessageHandler() {
    }

    // endregion /////////////////////////////////////////////////////////////////////////

    // region utility methods /////////////////////////////////////////////////


    protected boolean isHttpScheme(RequestContext context) {
        // Compared case-insensitively, so a scheme reported as upper or mixed case still matches.
        return HTTP_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    protected boolean isHttpsScheme(RequestContext context) {
        return HTTPS_SCHEME.equalsIgnoreCase(context.getRequest().getScheme());
    }

    /**
     * Throws an unchecked SecurityException only when the entry demands a secure connection and
     * the request scheme is not HTTPS. Entries without that demand pass on any scheme.
     */
    protected void checkSecurity(FileEntry entry, HttpServletRequest request) {
        if (entry.requiresSecureConnection()) {
            if (!HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
                throw new SecurityException();
            }
        }
    }

    // endregion ////////////////////////////////////////////////////////////

    // region protected  /////////////////////////////////////////////////////////

    @SuppressWarnings({"unchecked"})
    protected View createListView(String viewName, WebMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        ResponseResult responseResult = msg.getResult();

        // Read outside the try, so sorting still has its token when the listing fails.
        SortOrderToken sortOrderToken = getSortOrderToken(request);
        // Defaults that stand when the try fails part way: the view then shows an empty file list.
        String viewPath = CURRENT_DIR;
        FileInfo[] infos = new FileInfo[0];
        try {
            FileSystemSession vfs = getVFS(session);
            FileEntry dir = vfs.getCurrent();
            // Set before the checks, so an access-denied page still shows the path of the
            // directory that was refused.
            viewPath = dir.getPath();
            checkListOperationPermission(session, dir);
            checkSecurity(dir, request);
            infos = getDirListing(vfs, dir);
        } catch (PermissionException e) {
            responseResult.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            responseResult.setErrorKey(ERROR_IO);
        }
        List<WebFileInfo> files = new ArrayList<WebFileInfo>();
        for (FileInfo info : infos) {
            files.add(new WebFileInfo(info));
        }

        // Sorting happens after wrapping because the comparators and the isDirectory test work on
        // WebFileInfo.
        sortFiles(files, sortOrderToken);

        // The view is always built and returned, so callers render a page even when the listing
        // failed and only the error key tells them so.
        View view = new JstlView(viewName);
        view.addObject(responseResult);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(strings[14], sortOrderToken);
        view.addObject(strings[16], getAutoLogoutToken(request));

        view.addObject(strings[13], getConnectionTimeout(session));
        view.addObject(strings[9], isEmailFileDenied(session));
        view.addObject(strings[11], isEmailServiceEnabled(session));
        view.addObject(strings[15], isAppletUiAllowed(session, request));
        view.addObject(strings[10], getShowButtonsShortcuts(session));
        view.addObject(strings[12],
                getShowTransferType(session));
        view.addObject(strings[17], viewPath);

        view.addObject(strings[8], files);
        return view;
    }

    @SuppressWarnings({"unchecked"})
    protected Map createLoginInfoModel(WebMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();

        AuthToken authToken = getAuthToken(request);

        // Raw map keyed by table entries; the view reads these values by the same keys.
        Map domainModel = new HashMap();
        domainModel.put(strings[5], authToken.getDomain());
        domainModel.put(strings[4], authToken.getUsername());
        domainModel.put(strings[2], isLoginInfoVisible(session));
        domainModel.put(strings[1], isShowAccountLink(session));
        // This entry is fixed to FALSE and does not depend on the session or token.
        domainModel.put(strings[3], Boolean.FALSE);

        return domainModel;
    }

    // endregion /////////////////////////////////////////////////////////////////////////////

    // region shared ////////////////////////////////////////////////////////////


    protected FileSystemSession getVFS(Session session) {
        // Plain cast of a session option, so this returns null if the option was never set and
        // fails with ClassCastException if it holds another type.
        return (FileSystemSession) session.getOption(strings[20]);
    }

    protected Account getAccount(Session session) {
        return (Account) session.getOption(strings[6]);
    }

    /**
     * Column 1 sorts by name, 2 by size, 3 by date; any other column leaves the listing order
     * unchanged.
     */
    private void sortFiles(List files, SortOrderToken sortOrderToken) {
        switch (sortOrderToken.getColumn()) {
            case 1:
                Collections.sort(files, new WebFileInfo.FilenameComparator());
                break;
            case 2:
                Collections.sort(files, new WebFileInfo.FileSizeComparator());
                break;
            case 3:
                Collections.sort(files, new WebFileInfo.FileDateComparator());
                break;
        }

        // descending order keeps directories ahead of files
        if (!sortOrderToken.isAscending()) {
            // Counts the leading run of directories and stops at the first plain file, so i is the
            // size of that run.
            int i = 0;
            for (int s = files.size(); i < s; i++) {
                WebFileInfo fileInfo = (WebFileInfo) files.get(i);
                if (!fileInfo.isDirectory()) {
                    break;
                }
            }
            // Each block is reversed on its own rather than the whole list, which keeps
            // directories ahead of files. For [d1, d2, f1, f2, f3], i is 2 and the result is [d2,
            // d1, f3, f2, f1].
            Collections.reverse(files.subList(0, i));
            Collections.reverse(files.subList(i, files.size()));
        }
    }

    protected void checkListOperationPermission(Session session, FileEntry dir) throws PermissionException {
        // A PermissionException from check propagates to createListView, which maps it to the
        // access-denied key.
        new FileMoveEvent(session, getAccount(session), dir).check();
    }

    protected AuthToken getAuthToken(HttpServletRequest request) {
        // The attribute key is the token class's name; the class is loaded on first call and
        // cached in authTokenClass. setAuthToken uses the same key, so the two stay paired.
        return (AuthToken) request.getSession().getAttribute(
                (authTokenClass == null ? (authTokenClass = classForName(strings[7])) : authTokenClass).getName());
    }

    protected void setAuthToken(HttpServletRequest request, AuthToken authToken) {
        request.getSession().setAttribute(
                (authTokenClass == null ? (authTokenClass = classForName(strings[7])) : authTokenClass).getName(),
                authToken);
    }

    protected FileInfo[] getDirListing(FileSystemSession vfs, FileEntry dir) throws Exception {
        List list = new ArrayList();
        for (FileInfo info : vfs.list(dir)) {
            // Entries whose name equals CURRENT_DIR are dropped; every other entry is kept in
            // listing order.
            if (!CURRENT_DIR.equals(info.getName())) {
                list.add(info);
            }
        }
        return (FileInfo[]) (FileInfo[]) list.toArray(new FileInfo[list.size()]);
    }

    protected Boolean isLoginInfoVisible(Session session) {
        return (Boolean) session.getOption(strings[19]);
    }

    // endregion /////////////////////////////////////////////////////////////////////////////

    // region private ////////////////////////////////////////////////////////////

    private Boolean isShowAccountLink(Session session) {
        return (Boolean) session.getOption(strings[26]);
    }

    private boolean isEmailFileDenied(Session session) {
        // Denied when the domain refuses the request or when the email service is off, so a
        // disabled service always reports denied.
        return new EmailFileAllowedRequest(getDomainContext(session).getEnclosedContext()).fire().isDenied()
                || !isEmailServiceEnabled(session);
    }

    private boolean isEmailServiceEnabled(Session session) {
        try {
            // Needs both the account permission and the domain's ad hoc transfer setting. The &&
            // skips reading the settings when the account already refuses.
            return (((Account) session.getOption(strings[6]))).isEmailFileTransferAllowed()
                    && new SettingsWriter(getDomainContext(session)).read().isAdHocTransferEnabled();
        } catch (Exception e) {
            // Any failure, including a missing account option or an unreadable setting, is logged
            // as a warning and treated as disabled instead of failing the page.
            logger.log(Level.WARNING, strings[22], e);
            return false;
        }
    }

    private Boolean isAppletUiAllowed(Session session, HttpServletRequest request) {
        return new GetAllowedWebUiRequest(getDomainContext(session),
            request.getScheme()).fire().isAppletUiAllowed();
    }

    private Boolean getShowButtonsShortcuts(Session session) {
        return (Boolean) session.getOption(strings[23]);
    }

    private Boolean getShowTransferType(Session session) {
        return (Boolean) session.getOption(strings[0]);
    }

    private Long getConnectionTimeout(Session session) {
        return (Long) session.getOption(strings[18]);
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(
                (autoLogoutTokenClass == null ? (autoLogoutTokenClass = classForName(strings[25]))
                        : autoLogoutTokenClass).getName());
    }

    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        return (SortOrderToken) request.getSession().getAttribute(
                (sortOrderTokenClass == null ? (sortOrderTokenClass = classForName(strings[24]))
                        : sortOrderTokenClass).getName());
    }

    private EventContext getDomainContext(Session session) {
        // The domain context is two levels up from the session: the session's enclosing context
        // encloses it.
        return session.getEnclosedContext().getEnclosedContext();
    }

    // endregion /////////////////////////////////////////////////////////////////////

    // region class loading adapter /////////////////////////////////////////////

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the original as its cause, so lookups need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    // endregion ////////////////////////////////////////////////////////////////


    // string table ///////////////////////////////////////////////////////////

    static Class authTokenClass;
    static Class autoLogoutTokenClass;
    static Class sortOrderTokenClass;
    public static int loopBreakFlag;
    public static int BREAK;

    /**
     * XORs each char with xorMask, cycling through the mask by index, then interns the result. The
     * buffer is changed in place.
     */
    private static String xorDecode(char[] buf) {
        for (int i = 0, s = buf.length; i < s; i++) {
            buf[i] = (char) (buf[i] ^ xorMask[i % xorMask.length]);
        }
        return new String(buf).intern();
    }

    /**
     * Single-char inputs get an extra XOR with 0x7b before xorDecode runs; longer inputs pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7b);
        }
        return chars;
    }

    /**
     * Keys and names that the rest of the class reads by index. Each entry is decoded once at
     * class load.
     */
    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
    };
    // endregion ////////////////////////////////////////////////////////////////

}
