/*
 * Checks virtual path requests for an account, and real filesystem paths, reporting problems as
 * error keys on a ResponseResult. An add must name a non-empty path not already among the
 * resources given at construction, then gets the same checks as an edit. A real path must resolve
 * and fall inside the restricted directory. A resource mapping needs a non-empty resource and
 * permission for proxy mapping. Real paths and the restricted directory both pass through
 * LocalPathFilter for the message's domain and this login and are then made canonical, so
 * containment compares resolved absolute paths.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.LocalPathFilter;
import com.elrorio.util.StringFilter;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;

public class VirtualPathValidator implements Validator {

    private String login;
    private VirtualFileDescriptor[] resources;
    private String restrictDir;
    private boolean allowProxyMapping;

    public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping) {
        // Delegates with an empty resource array, so the duplicate path check can never match;
        // UserValidator uses this form to check a root path alone.
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }

    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources,
                                String restrictDir, boolean allowProxyMapping) {
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(resources);
        this.resources = resources;
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    public void validate(WebMsg msg, ResponseResult result) {
        // EditVirtualPathMsg is tested first because it is also an AddVirtualPathMsg; testing the
        // add type first would apply the duplicate path check to edits.
        if (msg instanceof EditVirtualPathMsg) {
            validate((EditVirtualPathMsg) msg, result);
            return;
        }
        if (msg instanceof AddVirtualPathMsg) {
            validate((AddVirtualPathMsg) msg, result);
            return;
        }
        throw new IllegalArgumentException(messageKeys[2] + msg);
    }

    public void validate(AddVirtualPathMsg msg, ResponseResult result) {
        String path = msg.getPath();
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(messageKeys[5]);
            return;
        }
        // Comparison is exact String.equals, so paths differing only in case or a trailing
        // separator count as distinct.
        VirtualFileDescriptor alreadyExisted = findDescriptor(path, resources);
        if (alreadyExisted != null) {
            result.setErrorKey(messageKeys[6], path);
            return;
        }
        validatePath(msg, result);
    }

    public void validate(EditVirtualPathMsg msg, ResponseResult result) {
        validatePath(msg, result);
    }

    /**
     * An empty path and one that cannot be resolved report the same error key.
     */
    public void validateRealPath(String path, AccountMsg msg, ResponseResult result) {
        if (!StringTools.isValidString(path)) {
            result.setErrorKey(messageKeys[4]);
            return;
        }

        String resolvedRealPath = resolveLocalPath(path, msg);
        if (resolvedRealPath == null) {
            result.setErrorKey(messageKeys[4]);
            return;
        }

        // A null restricted directory, or one that fails to resolve, skips the containment check
        // instead of rejecting the path.
        String resolvedRestrictDir = resolveLocalPath(restrictDir, msg);
        if (resolvedRestrictDir != null && !isInsideDirectory(resolvedRealPath, resolvedRestrictDir)) {
            result.setErrorKey(messageKeys[3], restrictDir);
        }
    }

    // True if the path is the directory itself or lies below it, not merely sharing a name prefix
    private static boolean isInsideDirectory(String path, String directory) {
        if (path.equals(directory)) {
            return true;
        }
        // For directory /data/users the prefix is /data/users/, so /data/users2/x is outside while
        // /data/users/a is inside; a directory that already ends in the separator, such as a
        // filesystem root, is used as is.
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        return path.startsWith(prefix);
    }

    private void validatePath(AddVirtualPathMsg msg, ResponseResult result) {
        // Without a real path the entry maps a resource; an empty resource is reported before a
        // missing proxy mapping permission.
        if (msg.isRealPath()) {
            validateRealPath(msg.getRealPath(), msg, result);
        } else if (!StringTools.isValidString(msg.getResource())) {
            result.setErrorKey(messageKeys[0]);
        } else if (!allowProxyMapping) {
            result.setErrorKey(messageKeys[1]);
        }
    }

    private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] descriptors) {
        for (int i = 0; i < descriptors.length; i++) {
            VirtualFileDescriptor descriptor = descriptors[i];
            if (descriptor.getPath().equals(path)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * A filter failure and an IOException both yield null, which callers treat as unresolvable;
     * getCanonicalPath removes . and .. segments and follows symbolic links, so the containment
     * test sees the final location.
     */
    private String resolveLocalPath(String path, AccountMsg msg) {
        if (path == null) {
            return null;
        }
        try {
            LocalPathFilter localPathFilter = new LocalPathFilter(msg.getDomain().getName(), login);
            return new File(localPathFilter.apply(path)).getCanonicalPath();
        } catch (StringFilter.ProcessException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean stateFlag = false;

    // XOR-decodes a string constant
    private static String decode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= (char) ((i % 5 == 0) ? 37 : (i % 5 == 1) ? 7 : (i % 5 == 2) ? 7 : (i % 5 == 3) ? 120 : 18);
        }
        return new String(v).intern();
    }

    /**
     * Only a one-character input is XORed here before decode; longer input passes through
     * unchanged.
     */
    private static char[] xorToChars(String v) {
        char[] s = v.toCharArray();
        if (s.length == 1) {
            s[0] ^= (char) 18;
        }
        return s;
    }

    /**
     * Referred to by position in the methods above, so the order of entries decides which error
     * each check reports.
     */
    private static final String[] messageKeys = {
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars("")),
        decode(xorToChars(""))
    };

}
