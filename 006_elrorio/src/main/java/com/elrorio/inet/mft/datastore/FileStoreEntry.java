/*
 * Holds accounts keyed by login and groups keyed by name in two in-memory stores, loaded from two
 * XML files in a configured directory. It answers the datastore request events. The constructor
 * checks or creates the directory, loads accounts and then groups, and binds to events last. Every
 * handler is synchronized on the instance. Each change updates memory first, rewrites the whole
 * file through the XML serializer, marks the request handled and then fires an updated or deleted
 * event. A failed save is only logged, so memory keeps the change while the request stays
 * unhandled.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public final class FileStoreEntry extends AbstractMftComponent implements GroupListHandler, AccountCountHandler, AccountListRequest.Handler, AccountPutRequest.Handler, AccountDeleteRequest.Handler, GroupGetRequest.Handler, GroupListRequest.Handler, GroupPutRequest.Handler, GroupDeleteRequest.Handler, AccountCreateRequest.Handler {

    /**
     * Shared by all instances; the static block registers the account and group delegates with
     * XMLSerializer before any instance loads or saves.
     */
    private static final SerializerFactory serializerFactory;

    /**
     * Log texts and the class names that bindEvents and unbindEvents resolve through findClass.
     */
    private static final String[] messages;

    private static final String groupsFileName;
    private static final String accountsFileName;

    private final File directory;

    private final File accountsFile;
    /**
     * Keys are logins; loading and updateAccount overwrite an existing entry with the same login.
     */
    private final KeyedStore accounts;

    private final File groupsFile;
    private final KeyedStore groups;


    static {
        String[] strings = new String[16];
        groupsFileName = decodeString(toXorChars(""));
        accountsFileName = decodeString(toXorChars(""));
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
        messages = strings;
        serializerFactory = new XMLSerializerFactory();
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    public FileStoreEntry(MftDomain domain, StoreConfig config) throws IOException {
        super(domain);
        directory = new File(config.getDirectory());
        // The directory must exist before the file objects are resolved against it. bindEvents
        // runs last, so no event reaches a half-loaded store.
        ensureDirectory();
        accountsFile = new File(directory, accountsFileName);
        accounts = new MemoryKeyedStore();
        loadAccounts();
        groupsFile = new File(directory, groupsFileName);
        groups = new MemoryKeyedStore();
        loadGroups();
        logger.log(Level.INFO, FileStoreEntry.messages[5] + context);
        bindEvents();
    }

    public String getDirectoryPath() {
        return directory.getAbsolutePath();
    }

    public void applyDirectory(DirectoryConfig config) {
        config.setDirectory(directory.getAbsolutePath());
    }

    public synchronized void lookupAccount(AccountGetRequest request) {
        // An unknown login leaves the request unanswered rather than failing it.
        Account account = (Account)accounts.get(request.getLogin());
        if (account != null)
            request.setAccount(account);
    }

    public synchronized void getAccountCount(AccountCountRequest request) {
        request.setCount(accounts.size());
    }

    public synchronized void listAccounts(AccountListRequest request) {
        // The store returns Object[], so elements are copied into a typed Account[]; arraycopy
        // throws ArrayStoreException if any element is not an Account.
        Object[] objects = accounts.toArray();
        Account[] accounts = new Account[objects.length];
        System.arraycopy(objects, 0, accounts, 0, accounts.length);
        request.setAccounts(accounts);
    }

    public synchronized void updateAccount(AccountPutRequest request) {
        Account account = request.getAccount();
        // The memory change comes before the save, so an IOException leaves memory and file
        // different and the request unhandled.
        accounts.put(account.getLogin(), account);
        try {
            saveAccounts();
            request.setHandled();
            // The event fires only after the file was written, so listeners never see an unsaved
            // update.
            new AccountUpdatedEvent(context, account).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void deleteAccount(AccountDeleteRequest request) {
        Account account = (Account)accounts.remove(request.getLogin());
        // Deleting an unknown login counts as success: handled, with no save and no event.
        if (account == null) {
            request.setHandled();
            return;
        }
        try {
            saveAccounts();
            request.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void getOrCreateAccount(AccountCreateRequest request) {
        // Get-or-create: an existing account is returned as is, without a save or an event. A new
        // one is built by the request's factory and stored under its own getLogin().
        Account account = (Account)accounts.get(request.getLogin());
        try {
            if (account == null) {
                account = request.getAccountFactory().createAccount(context, request.getLogin(), request.getPassword(), request.getProperties());
                accounts.put(account.getLogin(), account);
                saveAccounts();
                new AccountUpdatedEvent(context, account).fire();
            }
            request.setAccount(account);
        } catch (Exception e) {
            // On any failure setAccount is never called, so the request keeps no account.
            logError(e);
        }
    }

    public synchronized void lookupGroup(GroupGetRequest request) {
        Group group = (Group)groups.get(request.getName());
        if (group != null)
            request.setGroup(group);
    }

    public synchronized void listGroups(GroupListRequest request) {
        Object[] objects = groups.toArray();
        // Same typed-copy step as listAccounts.
        Group[] Groups = new Group[objects.length];
        System.arraycopy(objects, 0, Groups, 0, Groups.length);
        request.setGroups(Groups);
    }

    public synchronized void updateGroup(GroupPutRequest request) {
        Group group = request.getGroup();
        groups.put(group.getName(), group);
        try {
            saveGroups();
            request.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void deleteGroup(GroupDeleteRequest request) {
        Group group = (Group)groups.remove(request.getName());
        // Like deleteAccount, a missing group counts as handled.
        if (group == null) {
            request.setHandled();
            return;
        }
        // Accounts are detached before the groups file is saved, so their changes are written even
        // if saveGroups then fails.
        removeGroupFromAccounts(request.getName());
        try {
            saveGroups();
            request.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public String toString() {
        return messages[4] + directory + messages[3];
    }

    /**
     * Binds this instance to ten event classes named in messages, after the superclass bindings.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(findClass(messages[12]), this);
        context.bind(findClass(messages[11]), this);
        context.bind(findClass(messages[13]), this);
        context.bind(findClass(messages[6]), this);
        context.bind(findClass(messages[15]), this);
        context.bind(findClass(messages[14]), this);
        context.bind(findClass(messages[7]), this);
        context.bind(findClass(messages[8]), this);
        context.bind(findClass(messages[9]), this);
        context.bind(findClass(messages[10]), this);
    }

    /**
     * Unbinds the same ten classes in the same order, then the superclass bindings last, the
     * reverse of bindEvents.
     */
    protected synchronized void unbindEvents() {
        context.unbind(findClass(messages[12]), this);
        context.unbind(findClass(messages[11]), this);
        context.unbind(findClass(messages[13]), this);
        context.unbind(findClass(messages[6]), this);
        context.unbind(findClass(messages[15]), this);
        context.unbind(findClass(messages[14]), this);
        context.unbind(findClass(messages[7]), this);
        context.unbind(findClass(messages[8]), this);
        context.unbind(findClass(messages[9]), this);
        context.unbind(findClass(messages[10]), this);
        super.unbindEvents();
    }

    private void ensureDirectory() {
        // A missing directory is created with all its parents. An existing path must be a
        // directory, so a plain file there fails the assertion.
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), FileStoreEntry.messages[1]);
            return;
        }
        Assert.isTrue(directory.isDirectory(), FileStoreEntry.messages[2]);
    }

    private void loadAccounts() throws IOException {
        // A missing file leaves the store empty.
        if (!accountsFile.exists())
            return;
        FileInputStream fis = new FileInputStream(accountsFile);
        try {
            // The file root must be an array of accounts. Any failure becomes an IOException that
            // carries only the message, and the stream is closed in finally.
            Account[] accounts = (Account[])serializerFactory.getDeserializer(fis).deserialize();
            for (int i = 0; i < accounts.length; i++) {
                this.accounts.put(accounts[i].getLogin(), accounts[i]);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fis);
        }
    }

    private void loadGroups() throws IOException {
        if (!groupsFile.exists())
            return;
        FileInputStream fis = new FileInputStream(groupsFile);
        try {
            Group[] groups = (Group[])serializerFactory.getDeserializer(fis).deserialize();
            for (int i = 0; i < groups.length; i++) {
                this.groups.put(groups[i].getName(), groups[i]);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fis);
        }
    }

    private void saveAccounts() throws IOException {
        // Opening the stream truncates the file before the snapshot is taken; every save writes
        // the whole collection.
        FileOutputStream fos = new FileOutputStream(accountsFile);
        AccountListRequest alr = new AccountListRequest(context);
        // The handler method is called directly, not fired, so the request serves only as a holder
        // for the snapshot.
        listAccounts(alr);
        Account[] accounts = alr.getAccounts();
        try {
            Serializer serializer = serializerFactory.getSerializer(fos);
            serializer.serialize(accounts);
            // Closing the serializer here, and the stream again in finally, covers both the
            // success and the failure path.
            serializer.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fos);
        }
    }

    private void saveGroups() throws IOException {
        // Same truncate-and-rewrite pattern as saveAccounts.
        FileOutputStream fos = new FileOutputStream(groupsFile);
        GroupListRequest glr = new GroupListRequest(context);
        listGroups(glr);
        Group[] groups = glr.getGroups();
        try {
            Serializer serializer = serializerFactory.getSerializer(fos);
            serializer.serialize(groups);
            serializer.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fos);
        }
    }

    // Detaches every account that still refers to the given group.
    private void removeGroupFromAccounts(String name) {
        AccountListRequest cList = new AccountListRequest(context);
        listAccounts(cList);
        Account[] accounts = cList.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (name.equals(account.getGroupName())) {
                account.setGroupName(null);
                // Each match goes through updateAccount, which rewrites the accounts file and
                // fires AccountUpdatedEvent. Three matching accounts therefore cause three full
                // writes.
                updateAccount(new AccountPutRequest(context, account));
            }
        }
    }

    private void logError(Exception e) {
        // All handler failures are logged at WARNING with the same text and the exception
        // attached.
        logger.log(Level.WARNING, FileStoreEntry.messages[0], e);
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original cause, so a bad name makes
     * bindEvents fail with an Error.
     */
    static Class findClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        // Only a one-character value is changed before decodeString.
        char[] xorChars = value.toCharArray();

        if (xorChars.length == 1)
            xorChars[0] ^= 0x4d;

        return xorChars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] xorChars) {
        for (int i = 0; i < xorChars.length; i++) {
            int key;
            // The key repeats every five positions: index 12 gives 12 % 5 = 2, the third case.
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 77;
                    break;
            }
            xorChars[i] = (char)(xorChars[i] ^ key);
        }
        return new String(xorChars).intern();
    }
}
