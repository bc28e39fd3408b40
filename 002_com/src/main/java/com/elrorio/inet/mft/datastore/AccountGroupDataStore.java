/*
 * Keeps accounts and groups in memory, each keyed by its name, and mirrors each set to its own XML
 * file in a configured directory. The constructor makes sure the directory exists, loads both
 * files, then binds the instance to ten event classes so the domain's context can deliver lookup,
 * count, list, create, update and delete events to it. Each change writes the whole affected set
 * back to disk and then fires a matching event. All handlers synchronize on the instance, and the
 * private save and cleanup helpers call the list handlers directly on the same thread.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.AccountDelegate;
import com.elrorio.util.serialization.Serializer;

import com.elrorio.inet.ftp2.TransferWorkflow;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.mft.management.server.ServerContext;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * This AccountGroup DataStore stores the accounts and groups in XML files.
 */
public final class AccountGroupDataStore extends AbstractMftComponent
  implements AccountLookupListener, AccountCountListener,
  AccountListListener, AccountCreateListener, AccountUpdateListener,
  TransferQuotaListener, AccountDeleteListener, GroupLookupListener,
  GroupListListener, AbstractService {

  private static final String groupsFileName =
    decodeChars(decodeString(""));
  private static final String accountsFileName =
    decodeChars(decodeString(""));

  /**
   * Built in the last static block; it reads and writes both XML files.
   */
  private static final SerializerFactory serializerFactory;
  private final File directory;
  private final File accountsFile;
  private final NamedStore accounts;
  private final File groupsFile;
  private final NamedStore groups;
  /**
   * Event classes are resolved on first bind or unbind and then cached, so every instance shares
   * them.
   */
  static Class eventClass1;
  static Class eventClass2;
  static Class eventClass3;
  static Class eventClass4;
  static Class eventClass5;
  static Class eventClass6;
  static Class eventClass7;
  static Class eventClass8;
  static Class eventClass9;
  static Class eventClass10;

  static {
    // Fills the lookup table used for log texts, class names and assertion messages; each entry
    // comes from decodeString then decodeChars.
    final String[] strings = new String[16];
    strings[0] = decodeChars(decodeString(""));
    strings[1] = decodeChars(decodeString(""));
    strings[2] = decodeChars(decodeString(""));
    strings[3] = decodeChars(decodeString(""));
    strings[4] = decodeChars(decodeString(""));
    strings[5] = decodeChars(decodeString(""));
    strings[6] = decodeChars(decodeString(""));
    strings[7] = decodeChars(decodeString(""));
    strings[8] = decodeChars(decodeString(""));
    strings[9] = decodeChars(decodeString(""));
    strings[10] = decodeChars(decodeString(""));
    strings[11] = decodeChars(decodeString(""));
    strings[12] = decodeChars(decodeString(""));
    strings[13] = decodeChars(decodeString(""));
    strings[14] = decodeChars(decodeString(""));
    strings[15] = decodeChars(decodeString(""));
    messages = strings;
  }
  private static final String[] messages;

  /**
   * Create AccountGroup data store
   *
   * @param domain   domain context
   * @param settings settings
   *
   * @throws java.io.IOException if load failure occurs
   */
  public AccountGroupDataStore(MftDomain domain, DataStoreSettings settings)
    throws IOException {
    super(domain);
    directory = new File(settings.getDirectory());
    // Runs before either file is built, so loading and later saving always point at an existing
    // directory.
    ensureDirectory();

    accountsFile = new File(directory, accountsFileName);
    accounts = new NamedStoreImpl();
    // Accounts load before groups, and both finish before bindEvents, so no event reaches a
    // half-loaded store; an IOException here aborts construction.
    loadAccounts();

    groupsFile = new File(directory, groupsFileName);
    groups = new NamedStoreImpl();
    loadGroups();

    logger.log(Level.INFO, messages[15] + context);
    bindEvents();
  }

  /**
   * Gets directory
   *
   * @return the directory as an absolute path
   *
   * @see File#getAbsolutePath
   */
  public String getDirectory() {
    return directory.getAbsolutePath();
  }

  /**
   * Configure data store
   *
   * @param config data store configuration
   *
   * @see DataStoreConfig
   */
  public void configure(DataStoreConfig config) {
    config.setDirectory(directory.getAbsolutePath());
  }


  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountLookup(AccountLookup event) {
    // An unknown login leaves the event as it is.
    final Account account = (Account) accounts.get(event.getLogin());
    if (null != account) {
      event.setAccount(account);
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountCountRequest(CountEvent accountCountRequest) {
    accountCountRequest.setCount(accounts.size());
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountListRequest(AccountRepository accountRequest) {
    // values() yields Object[], so the entries are copied into a typed Account[]; arraycopy throws
    // ArrayStoreException if any entry is not an Account.
    final Object[] accountArray = accounts.values();
    final Account[] verifyArray = new Account[accountArray.length];
    System.arraycopy(accountArray, 0, verifyArray, 0, verifyArray.length);
    accountRequest.setAccounts(verifyArray);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountUpdate(AccountUpdateRequest accountUpdateRequest) {
    final Account account = accountUpdateRequest.getAccount();
    // The in-memory entry is replaced before the save; if saveAccounts fails, the error is only
    // logged, the request stays unhandled and no event fires, while memory keeps the new value.
    accounts.put(account.getLogin(), account);
    try {
      saveAccounts();
      accountUpdateRequest.setHandled();
      new AccountUpdatedEvent(context, account).fire();
    }
    catch (Exception e) {
      logError(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountDelete(AccountDeleter accountDeleter) {
    final Account account = (Account) accounts.remove(accountDeleter.getLogin());
    // Deleting an unknown login is still reported as handled, without writing the file or firing
    // an event.
    if (null == account) {
      accountDeleter.setHandled();
    }
    else {
      try {
        saveAccounts();
        accountDeleter.setHandled();
        new AccountDeletedEvent(context, account).fire();
      }
      catch (Exception e) {
        logError(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onAccountCreateOrGet(ServerContext server) {
    // An existing account is handed back as is, with no save and no event.
    Account account = (Account) accounts.get(server.getLogin());

    try {
      if (null == account) {
        account = server.getAccountFactory().create(
          context,
          server.getLogin(),
          server.getPassword(),
          server.getGroupName()
        );

        // Stored under the login the created account reports, which is the key later lookups use.
        accounts.put(account.getLogin(), account);
        saveAccounts();
        new AccountUpdatedEvent(context, account).fire();
      }
      // Skipped when creation or saving throws, so the caller then gets no account.
      server.setAccount(account);
    }
    catch (Exception e) {
      logError(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onGroupLookup(RenameWorkflow event) {
    // An unknown group name leaves the event as it is.
    final Group group = (Group) groups.get(event.getName());
    if (null != group) {
      event.setGroup(group);
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onGroupListRequest(GroupListRequest groupRequest) {
    final Object[] groupArray = groups.values();
    final Group[] resultArray = new Group[groupArray.length];
    System.arraycopy(groupArray, 0, resultArray, 0, resultArray.length);
    groupRequest.setGroups(resultArray);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void onGroupUpdate(GroupUpdateRequest groupUpdateRequest) {
    final Group group = groupUpdateRequest.getGroup();
    groups.put(group.getName(), group);
    try {
      saveGroups();
      groupUpdateRequest.setHandled();
      new GroupUpdatedEvent(context, group).fire();
    }
    catch (Exception e) {
      logError(e);
    }
  }


  /**
   * {@inheritDoc}
   */
  public synchronized void onGroupDelete(TransferWorkflow groupDeleteRequest) {
    final Group group = (Group) groups.remove(groupDeleteRequest.getGroupName());
    if (null == group) {
      groupDeleteRequest.setHandled();
    }
    else {
      // Member accounts are cleared before the groups file is saved; each cleared account is saved
      // through onAccountUpdate, one accounts-file write per account.
      removeAccountFromGroup(groupDeleteRequest.getGroupName());
      try {
        saveGroups();
        groupDeleteRequest.setHandled();
        new GroupDeletedEvent(context, group).fire();
      }
      catch (Exception e) {
        logError(e);
      }
    }
  }

  /**
   * @return String representation
   */
  public String toString() {
    return messages[12] + directory + messages[13];
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // Each line resolves its class from the table only while the cached field is null;
    // unbindEvents uses the same field and index pairs, so it removes exactly these bindings.
    context.bind(eventClass1 == null ? eventClass1 = classForName(messages[11]) : eventClass1, this);
    context.bind(eventClass2 == null ? eventClass2 = classForName(messages[6]) : eventClass2, this);
    context.bind(eventClass3 == null ? eventClass3 = classForName(messages[3]) : eventClass3, this);
    context.bind(eventClass4 == null ? eventClass4 = classForName(messages[10]) : eventClass4, this);
    context.bind(eventClass5 == null ? eventClass5 = classForName(messages[7]) : eventClass5, this);
    context.bind(eventClass6 == null ? eventClass6 = classForName(messages[9]) : eventClass6, this);
    context.bind(eventClass7 == null ? eventClass7 = classForName(messages[5]) : eventClass7, this);
    context.bind(eventClass8 == null ? eventClass8 = classForName(messages[8]) : eventClass8, this);
    context.bind(eventClass9 == null ? eventClass9 = classForName(messages[2]) : eventClass9, this);
    context.bind(eventClass10 == null ? eventClass10 = classForName(messages[4]) : eventClass10, this);
  }

  protected synchronized void unbindEvents() {
    // Mirrors bindEvents in reverse layering: this class unbinds first and the superclass last,
    // while bindEvents binds the superclass first.
    context.unbind(eventClass1 == null ? eventClass1 = classForName(messages[11]) : eventClass1, this);
    context.unbind(eventClass2 == null ? eventClass2 = classForName(messages[6]) : eventClass2, this);
    context.unbind(eventClass3 == null ? eventClass3 = classForName(messages[3]) : eventClass3, this);
    context.unbind(eventClass4 == null ? eventClass4 = classForName(messages[10]) : eventClass4, this);
    context.unbind(eventClass5 == null ? eventClass5 = classForName(messages[7]) : eventClass5, this);
    context.unbind(eventClass6 == null ? eventClass6 = classForName(messages[9]) : eventClass6, this);
    context.unbind(eventClass7 == null ? eventClass7 = classForName(messages[5]) : eventClass7, this);
    context.unbind(eventClass8 == null ? eventClass8 = classForName(messages[8]) : eventClass8, this);
    context.unbind(eventClass9 == null ? eventClass9 = classForName(messages[2]) : eventClass9, this);
    context.unbind(eventClass10 == null ? eventClass10 = classForName(messages[4]) : eventClass10, this);
    super.unbindEvents();
  }

  private void ensureDirectory() {
    if (!directory.exists()) {
      // mkdirs creates any missing parents; a false result fails the assertion.
      Assert.isTrue(directory.mkdirs(), messages[0]);
      // a freshly created directory needs no further check
      if (!AccountLookup.flag) {
        return;
      }
    }
    // Reached for a path that already existed, which must then be a directory rather than a plain
    // file.
    Assert.isTrue(directory.isDirectory(), messages[1]);
  }

  private void loadAccounts() throws IOException {
    // With no file present the store simply stays empty.
    if (accountsFile.exists()) {
      final FileInputStream fileInputStream = new FileInputStream(accountsFile);
      try {
        for (Account account :
          (Account[]) serializerFactory.getDeserializer(fileInputStream).deserialize()) {
          accounts.put(account.getLogin(), account);

          if (AccountLookup.flag) {
            break;
          }
        }
      }
      catch (Exception e) {
        throw new IOException(e.getMessage());
      }
      finally {
        // Runs whether loading succeeded or failed, so the stream is always released.
        IOTools.close(fileInputStream);
      }
    }
  }

  private void loadGroups() throws IOException {
    if (groupsFile.exists()) {
      // Same pattern as loadAccounts, with groups keyed by name.
      final FileInputStream fileInputStream = new FileInputStream(groupsFile);
      try {
        for (Group group :
          (Group[]) serializerFactory.getDeserializer(fileInputStream).deserialize()) {
          groups.put(group.getName(), group);

          if (AccountLookup.flag) {
            break;
          }
        }
      }
      catch (Exception e) {
        throw new IOException(e.getMessage());
      }
      finally {
        IOTools.close(fileInputStream);
      }
    }
  }

  private void saveAccounts() throws IOException {
    final Account[] accountArray;
    // Opening the stream truncates the file before the new content is written.
    final FileOutputStream fileOutputStream = new FileOutputStream(accountsFile);

    final AccountRepository accountsRequest = new AccountRepository(context);
    // Reuses the list handler to take a typed snapshot; the lock is already held by the calling
    // handler, and Java locks are reentrant.
    onAccountListRequest(accountsRequest);
    accountArray = accountsRequest.getAccounts();

    try {
      final Serializer serializer = serializerFactory.getSerializer(fileOutputStream);
      serializer.serialize(accountArray);
      // The serializer is closed first so it can finish its output; the finally block then closes
      // the underlying stream.
      serializer.close();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    finally {
      IOTools.close(fileOutputStream);
    }
  }

  private void saveGroups() throws IOException {
    final Group[] groupArray;
    // Same sequence as saveAccounts, applied to the groups file.
    final FileOutputStream fileOutputStream = new FileOutputStream(groupsFile);

    final GroupListRequest groupsRequest = new GroupListRequest(context);

    onGroupListRequest(groupsRequest);
    groupArray = groupsRequest.getGroups();

    try {
      final Serializer serializer = serializerFactory.getSerializer(fileOutputStream);
      serializer.serialize(groupArray);
      serializer.close();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    finally {
      IOTools.close(fileOutputStream);
    }
  }

  private void removeAccountFromGroup(String groupName) {
    final AccountRepository allAccountsEvent = new AccountRepository(context);
    onAccountListRequest(allAccountsEvent);
    // Loops over a snapshot array, so the puts made by onAccountUpdate do not disturb the
    // iteration.
    for (Account account : allAccountsEvent.getAccounts()) {
      if (groupName.equals(account.getGroupName())) {
        // Null means the account belongs to no group.
        account.setGroupName(null);
        onAccountUpdate(new AccountUpdateRequest(context, account));
      }
      if (AccountLookup.flag) {
        break;
      }
    }
  }

  private void logError(Exception exception) {
    // Logs with the exception attached, so the stack trace is kept even though the handler
    // swallows the error.
    logger.log(Level.WARNING, messages[14], exception);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an Error, keeping the original as its cause,
      // so the binding code needs no try block.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  static {
    // Static initializers run in textual order, so this runs after the message table is filled;
    // both delegates are registered before any instance loads a file.
    serializerFactory = new XMLSerializerFactory();
    XMLSerializer.registerDelegate(new AccountDelegateEntry());
    XMLSerializer.registerDelegate(new AccountDelegate());
  }

  private static char[] decodeString(final String s) {
    
    // Works on a copy of the input's characters and never touches the argument.
    final char[] result = s.toCharArray();
    
    // Only a one-character input is changed here; any other length is returned as is.
    if( result.length == 1 ) {
      result[0] ^= 0x52;
    }

    return result;
  }

  private static String decodeChars(final char[] decoded) {
  
    // Each character is XORed with a key that depends on its index mod 5; positions 0 to 3 have
    // their own keys and position 4 keeps the default, so indexes 0 and 5 share a key.
    int i = 0;
    for( final int len = decoded.length; i < len; ++i ) {
      int value = 0x52;
      switch( i % 5 ) {
        case 0: value = 0x48;
        break;
        case 1: value = 0x66;
        break;
        case 2: value = 0x32;
        break;
        case 3: value = 0x53;
        break;
      }
      decoded[i] ^= value;
    }
    // Interned, so equal results share a single String instance.
    return new String(decoded).intern();
  }

}
