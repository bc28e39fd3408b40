/*
 * Serves the web forms that add and edit virtual path mappings on a managed account.
 * handle(RequestEvent) binds this object to the session for the add and edit message classes, and
 * those messages are then routed to the two typed handle methods. Each typed handler first
 * reorders or trims the account's descriptors to match the submitted path list. On a save it
 * validates the form and inserts or replaces a descriptor, and it stores the list back on the
 * account whether or not a save happened. It then renders a redirect or a form view; the static
 * AccountMsg.enabled flag changes several of these branches and loops.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.resources.GetResourcesRequest;
import com.elrorio.inet.mft.transport.web.accounts.validator.VirtualPathValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ManageVirtualPathsHandler extends AccountMessageHandler implements AddVirtualPathMsg.Handler, EditVirtualPathMsg.Handler {

    /**
     * Table filled once by the static initializer; entries serve as session option keys, class
     * names for loadClass, view names, the redirect target and model attribute names.
     */
    private static final String[] strings;

    /**
     * Registers this handler for both message types; each Class is resolved lazily through
     * loadClass and cached in a static field, so later calls skip the lookup.
     */
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // On the first call the ternary loads and caches the class, so the bind call below reuses
        // the cached Class object.
        session.setOption(strings[3], addVirtualPathMsgClass == null
                ? (addVirtualPathMsgClass = loadClass(strings[5])) : addVirtualPathMsgClass);
        session.bind(addVirtualPathMsgClass == null
                ? (addVirtualPathMsgClass = loadClass(strings[5])) : addVirtualPathMsgClass, this);
        session.setOption(strings[6], editVirtualPathMsgClass == null
                ? (editVirtualPathMsgClass = loadClass(strings[4])) : editVirtualPathMsgClass);
        session.bind(editVirtualPathMsgClass == null
                ? (editVirtualPathMsgClass = loadClass(strings[4])) : editVirtualPathMsgClass, this);
    }

    /**
     * Handles the add form: GET or failed validation re-renders the form, while cancel or a
     * successful save redirects unless AccountMsg.enabled is set.
     */
    public void handle(AddVirtualPathMsg msg) {
        View view;
        ResponseResult result = msg.getResult();

        Account account = getManagedAccount(msg);
        // The merge runs before the save check, so reordering or removal from the submitted path
        // list is written back even on cancel or a failed save.
        List resources = mergeResources(msg.getActualPaths(), account.getResources());
        if (isSave(msg)) {
            // Validation checks against the account's stored descriptors and the session account's
            // restrict dir and mapping flag, and writes any errors into result.
            new VirtualPathValidator(account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg)).validate((WebMsg) msg, result);
            if (result.isSuccess()) {
                // A new mapping goes to the end of the merged list.
                resources.add(getDescriptor(msg));
            }
        }
        // Written back on every request, not only on save.
        account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));

        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(strings[2]);
            if (AccountMsg.enabled) {
                view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
            }
        } else {
            view = createAddView(getAccount(msg.getSession()).getAdministration(), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Handles the edit form; the flag value at entry is kept in bInfo, because the flag may be
     * flipped at the end.
     */
    public void handle(EditVirtualPathMsg msg) {
        boolean bInfo = AccountMsg.enabled;
        View view;
        ResponseResult result = msg.getResult();

        Account account = getManagedAccount(msg);
        List resources = mergeResources(msg.getActualPaths(), account.getResources());
        // When the path is not in the merged list, i is -1; a save then changes nothing and the
        // view receives a null descriptor.
        int i = indexOfPath(msg.getPath(), resources);
        if (isSave(msg)) {
            new VirtualPathValidator(account.getLogin(), account.getResources(), getRestrictDir(msg), isAllowProxyMapping(msg)).validate((WebMsg) msg, result);
            if (result.isSuccess()) {
                if (i != -1) {
                    // Replaces in place, so the mapping keeps its position in the list.
                    resources.set(i, getDescriptor(msg));
                }
            }
        }
        account.setResources((VirtualFileDescriptor[]) resources.toArray(new VirtualFileDescriptor[resources.size()]));

        if (isCancel(msg) || (isSave(msg) && result.isSuccess())) {
            view = new RedirectView(strings[2]);
            if (bInfo) {
                view = createEditView((i != -1) ? (VirtualFileDescriptor) resources.get(i) : null, getAccount(msg.getSession()).getAdministration(), msg);
            }
        } else {
            view = createEditView((i != -1) ? (VirtualFileDescriptor) resources.get(i) : null, getAccount(msg.getSession()).getAdministration(), msg);
        }
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        // When Event.enabled is set, AccountMsg.enabled is set to the inverse of its value at
        // entry to this method.
        if (Event.enabled) {
            AccountMsg.enabled = !bInfo;
        }
    }

    /**
     * The add form starts from default permissions and also exposes the administrator's restrict
     * dir, or null when there is no administration.
     */
    private View createAddView(DomainAdministration administration, AddVirtualPathMsg msg) {
        return createView(strings[10], new AccessPermissions(), administration, msg)
                .addObject(strings[11], (administration != null) ? administration.getRestrictDir() : null);
    }

    /**
     * The edit form is prefilled from the descriptor's own permissions and the descriptor itself.
     */
    private View createEditView(VirtualFileDescriptor descriptor, DomainAdministration administration, EditVirtualPathMsg msg) {
        return createView(strings[1], descriptor.getAccessPermissions(), administration, msg)
                .addObject(strings[0], descriptor);
    }

    /**
     * Builds the model common to both forms: login info, the validation result, whether resource
     * mapping is allowed (FALSE without an administration), the domain's resources and the
     * permissions to show.
     */
    private View createView(String view, AccessPermissions permissions, DomainAdministration administration, AccountMsg msg) {
        View v = new JstlView(view);
        v.addModel(createLoginInfoModel(msg));
        v.addObject(msg.getResult());
        v.addObject(strings[9], (administration != null) ? Boolean.valueOf(administration.isAllowResourceMapping()) : Boolean.FALSE);
        v.addObject(strings[8], getResources(msg.getDomain()));
        v.addObject(strings[7], permissions);
        return v;
    }

    /**
     * Linear scan returning the first index whose path equals the given path; with the flag set
     * the loop stops after index 0, so only a first-element match is found.
     */
    private int indexOfPath(String path, List resources) {
        boolean bInfo = AccountMsg.enabled;
        int i = 0;
        while (i < resources.size()) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) resources.get(i);
            if (descriptor.getPath().equals(path)) {
                return i;
            }
            ++i;
            if (bInfo) {
                break;
            }
        }
        return -1;
    }

    /**
     * Reads the account bound to the session, not the managed account; null when that account has
     * no administration.
     */
    private String getRestrictDir(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());
        return (account.getAdministration() != null) ? account.getAdministration().getRestrictDir() : null;
    }

    /**
     * False unless the session account has an administration that allows resource mapping.
     */
    private boolean isAllowProxyMapping(AddVirtualPathMsg msg) {
        Account account = getAccount(msg.getSession());
        return (account.getAdministration() != null) && (account.getAdministration().isAllowResourceMapping());
    }

    /**
     * Fires the request for the domain and returns its descriptors directly.
     */
    private ResourceDescriptor[] getResources(MftDomain domain) {
        GetResourcesRequest request = new GetResourcesRequest(domain);
        return request.fire().getDescriptors();
    }

    /**
     * Counts only for POST requests that carry the cancel parameter, whatever its value.
     */
    private boolean isCancel(AccountMsg msg) {
        RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && (context.getParameter(PARAM_CANCEL) != null);
    }

    /**
     * Same test as isCancel, for the save parameter; a GET never saves.
     */
    private boolean isSave(AccountMsg msg) {
        RequestContext context = msg.getRequestContext();
        return context.isPostMethod() && (context.getParameter(PARAM_SAVE) != null);
    }

    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;

    // Reorders the descriptors after the given paths, dropping those whose path is not listed.
    private List mergeResources(String[] actualPaths, VirtualFileDescriptor[] virtualPaths) {
        boolean bInfo = AccountMsg.enabled;
        // Copied into an ArrayList because Arrays.asList is fixed-size and callers add, set and
        // remove.
        List resources = new ArrayList(Arrays.asList(virtualPaths));
        // Without a submitted list the stored order is kept unchanged.
        if (actualPaths == null) {
            return resources;
        }
        List actualPathsList = Arrays.asList(actualPaths);
        int i = 0;
        while (i < resources.size()) {
            // The index comes from the submitted list and is used as a target position in
            // resources.
            int actualPathIdx = actualPathsList.indexOf(((VirtualFileDescriptor) resources.get(i)).getPath());
            check: {
                if (actualPathIdx == -1) {
                    // Decrementing i after removal makes the loop re-examine the element that slid
                    // into this slot. Example: stored [/a,/b,/c], submitted [/b,/a]. At i=0, /a
                    // swaps to index 1, giving [/b,/a,/c]; at i=1, /a is in place; at i=2, /c is
                    // removed, giving [/b,/a].
                    resources.remove(i--);
                    if (!bInfo) {
                        break check;
                    }
                }
                if (actualPathIdx != i) {
                    Collections.swap(resources, i, actualPathIdx);
                }
            }
            ++i;
            if (bInfo) {
                break;
            }
        }
        return resources;
    }

    /**
     * Cached Class objects for the two message types, filled on first use in handle.
     */
    static Class addVirtualPathMsgClass;
    static Class editVirtualPathMsgClass;

    /**
     * Builds a descriptor from the form. The path is resolved against PathUtils.emptyPath(), and
     * if it resolves to exactly that, the separator is appended.
     */
    private VirtualFileDescriptor getDescriptor(AddVirtualPathMsg msg) {
        String path = PathUtils.resolve(PathUtils.emptyPath(), msg.getPath());

        if (path.equals(PathUtils.emptyPath())) {
            path = new StringBuffer().append(path).append(PathUtils.separator()).toString();
        }

        // Nine permission flags are copied one to one from the message.
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(msg.isFileDownloadingAllowed());
        permissions.setFileUploadingAllowed(msg.isFileUploadingAllowed());
        permissions.setFileAppendingAllowed(msg.isFileAppendingAllowed());
        permissions.setDirectoryMakingAllowed(msg.isDirectoryMakingAllowed());
        permissions.setDirectoryDeletionAllowed(msg.isDirectoryDeletionAllowed());
        permissions.setFileDeletionAllowed(msg.isFileDeletionAllowed());
        permissions.setFileListingAllowed(msg.isFileListingAllowed());
        permissions.setDirectoriesListingAllowed(msg.isDirectoriesListingAllowed());
        permissions.setSubdirectoriesBrowsingAllowed(msg.isSubdirectoriesBrowsingAllowed());
        // A real-path mapping becomes a local descriptor with its real path, create flag and
        // secured and denied flags; otherwise a remote descriptor named by msg.getResource() is
        // built, with no secured or denied flag set.
        if (msg.isRealPath()) {
            VirtualFileDescriptor descriptor = new VirtualLocalFileDescriptor(path, permissions, msg.getRealPath(), msg.isCreateIfNotExists());
            descriptor.setSecured(msg.isSecured());
            descriptor.setDenied(msg.isDenied());
            return descriptor;
        } else {
            VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
            descriptor.setAccessPermissions(permissions);
            descriptor.setName(msg.getResource());
            descriptor.setPath(path);
            return descriptor;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Only a one-character input has its character XORed with 44; longer inputs come back as plain
     * char arrays.
     */
    private static char[] decodeToChars(final String asString) {
        final char[] toChars = asString.toCharArray();
        if (toChars.length == 1) {
            toChars[0] ^= 44;
        }
        return toChars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 and returns the interned
     * result. For example, index 7 gives 7 % 5 = 2 and uses 117, while index 9 falls to the
     * default and uses 44.
     */
    private static String decodeToString(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            int n2 = 0;
            switch (n) {
                case 0: {
                    n2 = 70;
                    break;
                }
                case 1: {
                    n2 = 21;
                    break;
                }
                case 2: {
                    n2 = 117;
                    break;
                }
                case 3: {
                    n2 = 5;
                    break;
                }
                default: {
                    n2 = 44;
                    break;
                }
            }
            final char[] array2 = array;
            final int n3 = i;
            array2[n3] ^= (char)n2;
        }
        return new String(array).intern();
    }

    static {
        // Runs once at class load, before any handler method can read the table or parameter
        // names; the table is published to strings only after all twelve entries are set.
        String[] newStrings = new String[12];
        PARAM_CANCEL = decodeToString(decodeToChars(""));
        PARAM_SAVE = decodeToString(decodeToChars(""));
        newStrings[0] = decodeToString(decodeToChars(""));
        newStrings[1] = decodeToString(decodeToChars(""));
        newStrings[2] = decodeToString(decodeToChars(""));
        newStrings[3] = decodeToString(decodeToChars(""));
        newStrings[4] = decodeToString(decodeToChars(""));
        newStrings[5] = decodeToString(decodeToChars(""));
        newStrings[6] = decodeToString(decodeToChars(""));
        newStrings[7] = decodeToString(decodeToChars(""));
        newStrings[8] = decodeToString(decodeToChars(""));
        newStrings[9] = decodeToString(decodeToChars(""));
        newStrings[10] = decodeToString(decodeToChars(""));
        newStrings[11] = decodeToString(decodeToChars(""));
        strings = newStrings;
    }


}
