package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Logs a user in on a session: given the login and either a password or an accepted public key, the
 * answer is the account, its group and the file system the session works in.
 */
public class LoginEvent extends Event {

    private final String login;
    private final String password;
    private final PublicKey key;
    private Account account;
    private Group group;
    private FileSystemSession fileSystemSession;

    public LoginEvent(Session session, String login, String password, PublicKey key) {
        super(session);
        Assert.notNull(login);
        this.login = login;
        this.password = password;
        this.key = key;
    }

    public String getLogin() {
        return login;
    }

    /** null for a public-key login. */
    public String getPassword() {
        return password;
    }

    /** null for a password login. */
    public PublicKey getKey() {
        return key;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setFileSystemSession(FileSystemSession fileSystemSession) {
        this.fileSystemSession = fileSystemSession;
        setHandled();
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public FileSystemSession getFileSystemSession() {
        return fileSystemSession;
    }

    /** HandleException when nobody logged the user in (no file system set). */
    public LoginEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).login(this);
    }

    public interface Handler extends EventHandler {
        void login(LoginEvent event);
    }
}
