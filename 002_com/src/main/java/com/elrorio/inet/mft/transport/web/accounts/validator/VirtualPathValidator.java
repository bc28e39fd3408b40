/*
 * Checks requests that add or edit one account's virtual path mappings and reports problems by
 * setting an error key on the ResponseResult instead of throwing. validate(WebMsg) dispatches on
 * the runtime message type. Add requests must also have a non-blank virtual path that no existing
 * descriptor already uses. Both kinds then go through validatePath: a real-path mapping is checked
 * against the filesystem and the optional restriction directory, and a resource mapping needs a
 * resource and permission for proxy mapping. Real paths and the restriction directory are expanded
 * with UserPathFilter for the message's domain and this login, then canonicalized before they are
 * compared.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.UserPathFilter;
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

/**
 * Virtual path validator
 *
 */
public class VirtualPathValidator implements Validator {

    /**
     * Account login passed to UserPathFilter together with the message's domain name whenever a
     * path is expanded; the constructor rejects null.
     */
    private String login;
    /**
     * Optional restriction directory, expanded the same way as real paths; null turns off the
     * containment check in validateRealPath.
     */
    private String restrictDir;
    private boolean allowProxyMapping;
    /**
     * Mappings that already exist for the account; only the add check for a duplicate virtual path
     * uses them, and the constructor rejects null.
     */
    private VirtualFileDescriptor[] resources;
    /**
     * Error keys indexed by validation outcome and built once at class load; index 0 is used as
     * exception text for an unsupported message type.
     */
    private static final String[] errorKeys = new String[]{fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars("")),
                                                           fromXorChars(toXorChars(""))};

    /**
     * Starts with no existing descriptors, so the duplicate-path check on an add request can never
     * fail.
     */
    public VirtualPathValidator(String login, String restrictDir, boolean allowProxyMapping) {
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }

    public VirtualPathValidator(String login, VirtualFileDescriptor resources[], String restrictDir, boolean allowProxyMapping) {
        Assert.notNull(login);
        this.login = login;

        Assert.notNull(resources);
        this.resources = resources;

        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    @Override
    public void validate(WebMsg message, ResponseResult result) {
        // EditVirtualPathMsg is tested first because an edit is also an AddVirtualPathMsg
        // (validatePath accepts it as one); testing the add branch first would put edits through
        // the blank-path and duplicate-path checks meant for new mappings.
        if (message instanceof EditVirtualPathMsg) {
            validate((EditVirtualPathMsg) message, result);
            return;
        }
        if (message instanceof AddVirtualPathMsg) {
            validate((AddVirtualPathMsg) message, result);
            return;
        }
        // Any other message type is a caller error, so it throws instead of setting an error key.
        throw new IllegalArgumentException(errorKeys[0] + message);
    }

    public void validate(AddVirtualPathMsg message, ResponseResult result) {
        String virtualPath = message.getPath();
        if (!StringTools.isValidString(virtualPath)) {
            result.setErrorKey(errorKeys[1]);
            return;
        }
        VirtualFileDescriptor existingDescriptor = findDescriptor(virtualPath, resources);
        if (existingDescriptor != null) {
            result.setErrorKey(errorKeys[2], virtualPath);
            return;
        }
        validatePath(message, result);

    }

    public void validate(EditVirtualPathMsg message, ResponseResult result) {
        validatePath(message, result);
    }

    /**
     * Sets at most one error key: a blank or unresolvable path gets errorKeys[3], and a resolved
     * path outside the resolved restriction directory gets errorKeys[4], with the unexpanded
     * restrictDir as its argument.
     */
    public void validateRealPath(String realPath, AccountMsg message, ResponseResult result) {
        if (!StringTools.isValidString(realPath)) {
            result.setErrorKey(errorKeys[3]);
            return;
        }
        String localPath = resolveLocalPath(realPath, message);
        if (localPath == null) {
            result.setErrorKey(errorKeys[3]);
            return;
        }
        if (restrictDir != null) {
            String localRestrictDir = resolveLocalPath(restrictDir, message);

            // If the restriction directory itself cannot be resolved, the containment check is
            // skipped and the path is accepted.
            if (localRestrictDir != null && !isInside(localPath, localRestrictDir)) {
                result.setErrorKey(errorKeys[4], restrictDir);
            }
        }
    }

    // true if the path is the directory itself or lies below it
    private boolean isInside(String path, String dir) {
        if (path.equals(dir)) {
            return true;
        }
        // Appending the separator keeps siblings that share a prefix out: with dir /data/a the
        // prefix is /data/a/, so /data/a/x passes but /data/ab does not.
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return path.startsWith(prefix);
    }

    private void validatePath(AddVirtualPathMsg message, ResponseResult result) {
        // Only the first failing branch sets a key: a real-path mapping is checked as a path,
        // while a resource mapping needs a non-blank resource and then allowProxyMapping.
        if (message.isRealPath()) {
            validateRealPath(message.getRealPath(), message, result);
        } else if (!StringTools.isValidString(message.getResource())) {
            result.setErrorKey(errorKeys[6]);
        } else if (!allowProxyMapping) {
            result.setErrorKey(errorKeys[5]);
        }
    }

    private VirtualFileDescriptor findDescriptor(String virtualPath, VirtualFileDescriptor[] resources) {
        VirtualFileDescriptor descriptor = null;
        // Linear scan using exact, case-sensitive String.equals; it returns the first match, or
        // null when nothing matches.
        for (int i = 0, length = resources.length; i < length; i++) {
            VirtualFileDescriptor current = resources[i];
            if (current.getPath().equals(virtualPath)) {
                descriptor = current;
                break;
            }
        }
        return descriptor;
    }

    private String resolveLocalPath(String path, AccountMsg message) {
        if (path == null) {
            return null;
        }
        try {
            // The path goes through the filter first and is then canonicalized, so . and ..
            // segments and symbolic links are resolved before isInside compares prefixes; for
            // example /data/a/../b becomes /data/b.
            path = new UserPathFilter(message.getDomain().getName(), login).apply(path);
            return new File(path).getCanonicalPath();
        } catch (StringFilter.ProcessException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Changes only a one-character string, with a single fixed XOR; an empty or longer input comes
     * back as its char array unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5, where remainder 4
     * keeps the default, and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int v = 21;
            switch (i % 5) {
                case 3:
                    v = 1;
                    break;
                case 2:
                    v = 73;
                    break;
                case 1:
                    v = 42;
                    break;
                case 0:
                    v = 58;
                    break;
            }
            chars[i] ^= v;
        }
        return new String(chars).intern();
    }
}
