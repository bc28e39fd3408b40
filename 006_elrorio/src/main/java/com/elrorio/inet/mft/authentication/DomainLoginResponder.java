package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.GroupGetRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.MountedFileSystem;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs an authenticated user in on a session of the domain (vfs.LoginEvent, fired by the FTP, SFTP and web
 * services after the credentials were accepted): the answer is the user's account from the data store, its
 * group, and a file system of the account's local folders followed by the group's.
 * A login the data store does not know, or a disabled or expired account, stays unanswered (refused).
 */
public class DomainLoginResponder implements LoginEvent.Handler {

    private final EventContext domain;

    public DomainLoginResponder(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
        // Binding in the constructor makes a new responder answer this domain's logins at once.
        domain.bind(LoginEvent.class, this);
    }

    public void login(LoginEvent event) {
        Account account = new AccountGetRequest(domain, event.getLogin()).fire().getAccount();
        // Returning without setting an account leaves the login unanswered, which refuses it.
        if (account == null || !account.isEnabled() || account.isExpired()) {
            return;
        }
        Group group = null;
        // An empty group name means no group, the same as null.
        if (account.getGroupName() != null && account.getGroupName().length() > 0) {
            group = new GroupGetRequest(domain, account.getGroupName()).execute().getGroup();
        }
        List nodes = new ArrayList();
        // The account's folders come first, then the group's, so the file system lists the
        // account's before the group's.
        addLocalFolders(account.getResources(), nodes);
        if (group != null) {
            addLocalFolders(group.getResources(), nodes);
        }
        event.setAccount(account);
        event.setGroup(group);
        // The array is sized to the list, so toArray fills it and returns it.
        event.setFileSystemSession(new MountedFileSystem((FileEntry[]) nodes.toArray(new FileEntry[nodes.size()])));
    }

    private static void addLocalFolders(VirtualFileDescriptor[] resources, List nodes) {
        // A null resources array counts as none; descriptors that are not local are skipped.
        for (int i = 0; resources != null && i < resources.length; i++) {
            if (resources[i] instanceof VirtualLocalFileDescriptor) {
                nodes.add(new LocalFileNode((VirtualLocalFileDescriptor) resources[i]));
            }
        }
    }
}
