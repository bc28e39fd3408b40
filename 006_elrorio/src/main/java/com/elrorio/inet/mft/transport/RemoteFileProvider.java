/*
 * Opens files that live on remote resources of the MftDomain. openFile casts the descriptor to
 * VirtualRemoteFileDescriptor and fires one request for the shared ResourcePool and another that
 * finds the resource descriptor by the file's name. It then builds a RemoteFile from the two. When
 * the resource is marked as using credentials, the username and password given to this provider
 * are set on the result of resource.copy(), not on the found descriptor. Every failure surfaces as
 * FileSystemException.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileResolver;
import com.elrorio.inet.vfs.FileSystemException;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourcePool;

public class RemoteFileProvider {

    private final MftDomain server;
    private final String username;
    private final String password;

    /**
     * Text placed around the file name when no resource is found: strings[1] goes before the name
     * and strings[0] after it.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public RemoteFileProvider(MftDomain server, String username, String password) {
        Assert.notNull(server);
        this.server = server;
        this.username = username;
        this.password = password;
    }

    /**
     * openFile casts without checking. A descriptor for which this returns false makes openFile
     * fail with a FileSystemException wrapping the ClassCastException.
     */
    public boolean isRemoteFile(VirtualFileDescriptor file) {
        return file instanceof VirtualRemoteFileDescriptor;
    }

    public FileEntry openFile(VirtualFileDescriptor descriptor) throws FileSystemException {
        try {
            VirtualRemoteFileDescriptor remoteFileDescriptor = (VirtualRemoteFileDescriptor)descriptor;
            ResourcePool resourcePool = new GetResourcePoolRequest(server).fire().getPool();
            RemoteResourceDescriptor resource = (RemoteResourceDescriptor) new FindResourceRequest(server, 
                    remoteFileDescriptor.getName()).fire().getResourceDescriptor();
            if (resource == null) {
                // A missing resource is raised as a plain Exception, so the single catch below
                // wraps it in FileSystemException like every other failure.
                throw new Exception(new StringBuffer().append(strings[1]).append(remoteFileDescriptor.getName()).append(strings[0]).toString());
            }

            if (resource.getUsingCredentials()) {
                resource = resource.copy();
                resource.setUsername(username);
                resource.setPassword(password);
            }

            return new RemoteFile(remoteFileDescriptor, resource, resourcePool, "");
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }
    
    /**
     * XORs a one-char input with the fifth key; any other length is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\022');
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys by index mod 5, so index 2 uses the third key.
     * The String is interned before it is returned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ '\030');
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ '*');
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ '[');
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ '?');
                break;
            default:
                chars[i] = (char)(chars[i] ^ '\022');
                break;
            }
        }
        return new String(chars).intern();
    }
}
