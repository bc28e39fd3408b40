/*
 * Base for HTTP message handlers that turns the current virtual directory of a session into a list
 * view. createListView reads the VFS session and account from Session options, checks list
 * permission and the secure-only flag, then lists and sorts the entries. It then fills a JstlView
 * with the result, login info from the AuthToken, and per-session flags. Tokens for auth, sort
 * order and auto logout live in the HTTP session under their class names, while option keys, view
 * attribute names and error keys come from the strings table built by the static block.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.DefaultAddressLookup;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.DirectoryListPermission;

import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.Event;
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

public abstract class AbstractMessageHandler implements BindableHandler {

    /**
     * This is an instance field, so it is set only after the static block has filled strings[25].
     */
    protected final Logger logger = Logger.getLogger(strings[25]);

    /**
     * Serves both as the fallback path shown when the directory lookup fails and as the entry name
     * that getDirListing filters out.
     */
    protected static final String CURRENT_DIR = "";
    protected static final String LOGIN_INFO_VISIBLE;

    protected static final String HTTP_SCHEME;
    protected static final String HTTPS_SCHEME;

    protected static final String ERROR_ACCESS_DENIED;
    protected static final String ERROR_IO;



    protected AbstractMessageHandler() {
    }




    protected boolean isHttpScheme(RequestContext requestContext) {
        return HTTP_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }
    protected boolean isHttpsScheme(RequestContext requestContext) {
        return HTTPS_SCHEME.equalsIgnoreCase(requestContext.getRequest().getScheme());
    }

    /**
     * Throws an unchecked SecurityException; inside createListView the Throwable branch catches
     * it, so the view reports ERROR_IO rather than ERROR_ACCESS_DENIED.
     */
    protected void checkSecurity(FileEntry vf, HttpServletRequest request) {
        if (vf.isSecureOnly() && !HTTPS_SCHEME.equalsIgnoreCase(request.getScheme())) {
            throw new SecurityException();
        }
    }



    protected View createListView(String viewName, WebMsg m) {
        Session session = m.getSession();
        HttpServletRequest request = m.getRequest();
        ResponseResult result = m.getResult();
        SortOrderToken sortOrderToken = getSortOrderToken(request);

        // These defaults let the view still render, with an empty listing, when any step of the
        // try block fails.
        String currentDir = CURRENT_DIR;
        FileInfo[] dirListing = new FileInfo[0];
        try {
            VfsSession vfs = getVFS(session);

            FileEntry dir = vfs.getCurrentDirectory();
            currentDir = dir.getPath();
            // Permission is checked before the scheme and before listing, so a denied directory is
            // never listed; the path is already recorded for the view.
            checkListOperationPermission(session, dir);
            checkSecurity(dir, request);

            dirListing = getDirListing(vfs, dir);
        }
        catch (PermissionException ex) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        }
        catch (Throwable ex) {
            result.setErrorKey(ERROR_IO);
        }

        List files = new ArrayList();
        for (int i = 0; i < dirListing.length; i++) {
            files.add(new WebFileInfo(dirListing[i]));
            if (breakFlag != 0) {
                Event.flag = !Event.flag;
                break;
            }
        }
        sortFiles(files, sortOrderToken);


        // result is added first so any error key set above reaches the view; each strings index
        // names one view attribute.
        View httpView = new JstlView(viewName);
        httpView.addObject(result);
        httpView.addModel(createLoginInfoModel(m));
        httpView.addObject(strings[19], sortOrderToken);
        httpView.addObject(strings[13], getAutoLogoutToken(request));
        httpView.addObject(strings[11], getConnectionTimeout(session));
        httpView.addObject(strings[20], isEmailFileDenied(session));
        httpView.addObject(strings[12], isEmailServiceEnabled(session));
        httpView.addObject(strings[16], isAppletUiAllowed(session, request));
        httpView.addObject(strings[15], getShowButtonsShortcuts(session));
        httpView.addObject(strings[17], getShowTransferType(session));
        httpView.addObject(strings[14], currentDir);
        httpView.addObject(strings[18], files);
        return httpView;
    }
    /**
     * Expects an AuthToken already stored in the HTTP session; without one, getDomain throws
     * NullPointerException. Account-link visibility comes from a session option, while the entry
     * under strings[6] is always FALSE.
     */
    protected Map createLoginInfoModel(WebMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        AuthToken authToken = getAuthToken(request);

        Map result = new HashMap();
        result.put(strings[4], authToken.getDomain());
        result.put(strings[8], authToken.getUsername());
        result.put(strings[7], isLoginInfoVisible(session));
        result.put(strings[5], isShowAccountLink(session));
        result.put(strings[6], Boolean.FALSE);
        return result;
    }

    protected VfsSession getVFS(Session session) {
        return (VfsSession) session.getOption(strings[0]);
    }
    protected Account getAccount(Session session) {
        return (Account) session.getOption(strings[3]);
    }



    /**
     * Column 1 sorts by name, 2 by size and 3 by date; any other column keeps the listing order.
     * Ascending keeps the comparator order, and descending is handled below.
     */
    private void sortFiles(List files, SortOrderToken sortOrderToken) {
        switch (sortOrderToken.getColumn()) {
            case 1 : {
                Collections.sort(files, new WebFileInfo.FilenameComparator());
                if (breakFlag == 0) break;
            }
            case 2 : {
                Collections.sort(files, new WebFileInfo.FileSizeComparator());
                if (breakFlag == 0) break;
            }
            case 3 : {
                Collections.sort(files, new WebFileInfo.FileDateComparator());
                break;
            }
            default : {
                // no-op
            }
        }

        // Descending order keeps the leading directories ahead of the files
        if (!sortOrderToken.isAscending()) {
            // Counts the run of directories at the head of the list, stopping at the first
            // non-directory.
            int index = 0;
            for (int i = 0, j = files.size(); i < j; ++i) {
                WebFileInfo info = (WebFileInfo) files.get(i);
                if(info.isDirectory()) {
                    index++;
                    if (breakFlag != 0) break;
                }
                else {
                    break;
                }
            }

            // Each part is reversed on its own: with breakFlag 0, [d1, d2, f1, f2, f3] gives index
            // 2 and ends as [d2, d1, f3, f2, f1].
            Collections.reverse(files.subList(0, index));
            Collections.reverse(files.subList(index, files.size()));
        }
    }

    /**
     * check() signals denial with PermissionException, which createListView maps to
     * ERROR_ACCESS_DENIED; the account comes from the same Session option as getAccount.
     */
    protected void checkListOperationPermission(Session session, FileEntry vf) throws PermissionException {
        new DirectoryListPermission(session, getAccount(session), vf).check();
    }
    /**
     * Stored and read under the class name, so getAuthToken and setAuthToken share one HTTP
     * session slot.
     */
    protected AuthToken getAuthToken(HttpServletRequest request) {
        String key = AuthToken.class.getName();
        return (AuthToken) request.getSession().getAttribute(key);
    }
    protected void setAuthToken(HttpServletRequest request, AuthToken token) {
        String key = AuthToken.class.getName();
        request.getSession().setAttribute(key, token);
    }
    /**
     * Copies the VFS listing, minus entries named CURRENT_DIR, into a new array sized to what was
     * kept; listFiles errors propagate to the caller.
     */
    protected FileInfo[] getDirListing(VfsSession vfs, FileEntry dir) throws Exception {
        List fileList = new ArrayList();

        FileInfo[] dirListing = vfs.listFiles(dir);
        for (int i = 0; i < dirListing.length; i++) {
            FileInfo fileInfo = dirListing[i];
            if (!CURRENT_DIR.equals(fileInfo.getName())) {
                fileList.add(fileInfo);
            }
            if (breakFlag != 0) break;
        }
        return (FileInfo[]) fileList.toArray(new FileInfo[fileList.size()]);

    }
    protected Boolean isLoginInfoVisible(Session session) {
        return (Boolean) session.getOption(strings[23]);
    }
    private Boolean isShowAccountLink(Session session) {
        return (Boolean) session.getOption(strings[10]);
    }
    /**
     * True when the domain-level request denies email, or when the service check fails; the ||
     * skips isEmailServiceEnabled once the request already denies.
     */
    protected boolean isEmailFileDenied(Session session) {
        return new EmailFileAllowedRequest(getDomainContext(session).getEnclosedContext()).fire().isDenied()
                || !isEmailServiceEnabled(session);
    }
    /**
     * Needs both the account permission and an enabled address-lookup configuration; any
     * exception, such as a missing account option, is logged at WARNING and treated as disabled.
     */
    private boolean isEmailServiceEnabled(Session session) {
        try {
            Account account = (Account) session.getOption(strings[3]);
            return account.isEmailFileTransferAllowed()
                    && new DefaultAddressLookup(getDomainContext(session)).getConfiguration().isEnabled();
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, strings[22], ex);
            return false;
        }
    }
    /**
     * Asks the domain context whether the applet UI is allowed for the request's scheme, so HTTP
     * and HTTPS may differ.
     */
    private Boolean isAppletUiAllowed(Session session, HttpServletRequest request) {
        return new GetAllowedWebUiRequest(getDomainContext(session), request.getScheme()).fire()
                .isAppletUiAllowed();
    }
    private Boolean getShowButtonsShortcuts(Session session) {
        return (Boolean) session.getOption(strings[26]);
    }
    private Boolean getShowTransferType(Session session) {
        return (Boolean) session.getOption(strings[24]);
    }
    /**
     * Casts the option unchecked, so a stored value of another type throws ClassCastException.
     */
    private Long getConnectionTimeout(Session session) {
        return (Long) session.getOption(strings[21]);
    }
    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        String key = AutoLogoutToken.class.getName();
        return (AutoLogoutToken) request.getSession().getAttribute(key);
    }
    private SortOrderToken getSortOrderToken(HttpServletRequest request) {
        String key = SortOrderToken.class.getName();
        return (SortOrderToken) request.getSession().getAttribute(key);
    }

    /**
     * Goes two enclosing levels above the session context; the email and applet checks use this
     * context.
     */
    private EventContext getDomainContext(Session session) {
        return session.getEnclosedContext().getEnclosedContext();
    }

	public static int breakFlag;

    /**
     * The static block below fills this with 27 entries; every key used above is an index into it.
     */
    private static final String[] strings;
    /**
     * Changes the char only when the string has exactly one char, XORing it with a fixed constant;
     * longer input passes through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\u001E';
        }

        return result;
    }
    /**
     * XORs each char in place with one of five key chars chosen by i % 5 and returns the interned
     * string, so equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? '^' : (((i % 5) == 1) ? '1' : (((i % 5) == 2) ? 'l' : (((i % 5) == 3) ? 'S' : '\u001E')))));
        }

        return new String(chars).intern();
    }
    static {
        // The array must exist before its entries are assigned; the final constants above also get
        // their values here, since they have no initializers.
        strings = new String[27];

        LOGIN_INFO_VISIBLE = decodeString(toXorChars(""));
        ERROR_ACCESS_DENIED = decodeString(toXorChars(""));
        HTTP_SCHEME = decodeString(toXorChars(""));
        HTTPS_SCHEME = decodeString(toXorChars(""));
        ERROR_IO = decodeString(toXorChars(""));

        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
        strings[20] = decodeString(toXorChars(""));
        strings[21] = decodeString(toXorChars(""));
        strings[22] = decodeString(toXorChars(""));
        strings[23] = decodeString(toXorChars(""));
        strings[24] = decodeString(toXorChars(""));
        strings[25] = decodeString(toXorChars(""));
        strings[26] = decodeString(toXorChars(""));
    }
}
