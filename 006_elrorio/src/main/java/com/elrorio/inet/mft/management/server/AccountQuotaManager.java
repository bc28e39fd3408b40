/*
 * Enforces per-account upload and download transfer quotas for domains, keeping the quota records
 * in a store that is persisted to a data file. The store is loaded once at construction and saved
 * when the application is destroyed. Account add, update and delete events keep the store in step
 * with the domains. Upload and download checks look up the account's quota and deny the request
 * once the relevant limit is exceeded, while transfer offset and size events pass the moved
 * amounts to that quota. Every handler is synchronized on the manager, so store reads and updates
 * happen one at a time.
 */
package com.elrorio.inet.mft.management.server;



import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.DirectoryAccessException;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileAccessException;
import com.elrorio.inet.vfs.AccessCheckHandler;
import com.elrorio.inet.vfs.AccessRequestHandler;
import com.elrorio.inet.vfs.WritableFileRequestHandler;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.FileCreateHandler;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.WritableFileRequest;
import com.elrorio.inet.vfs.WriteAccessException;
import com.elrorio.inet.vfs.PathAccessException;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.TransferOffsetHandler;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.inet.vfs.TransferSizeHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountQuotaManager implements ApplicationDestroyedEvent.Handler, TransferOffsetHandler, FileCreateHandler, TransferSizeHandler, AccessCheckHandler, WritableFileRequestHandler, AccessRequestHandler, AccountUpdatedListener, AccountDeletedListener, AccountAddedEvent.Handler, AccountDeletedRequest.Handler {

    private final EventContext context;

    private final DataFile dataFile;

    private final Logger logger;

    private final AccountQuotaStore store;

    public AccountQuotaManager(EventContext context, DataFile dataFile) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        // Index 17 of the string table names the logger; the table is a static field, so it is
        // filled before any constructor runs.
        this.logger = Logger.getLogger(encodedStrings[17]);
        // The store is loaded before the permission check, so a manager whose check fails still
        // holds a store but never receives events.
        this.store = loadStore();
        try {
            // If the check throws PermissionException, bindEvents is skipped and only a CONFIG
            // message is logged, leaving the manager inert.
            new PermissionChecker(this.context, this.getClass()).check();
            logger.log(Level.INFO, encodedStrings[15]);
            bindEvents();
        } catch (PermissionException pe) {
            logger.log(Level.CONFIG, encodedStrings[16]);
        }
    }

  public synchronized void handle(
      final ApplicationDestroyedEvent applicationDestroyedEvent) {

    try {

      // Only this handler writes the in-memory quotas to the data file; any failure is logged as a
      // warning and shutdown continues.
      store.save(dataFile);
    }
    catch (final Exception e) {

      logger.log(Level.WARNING, encodedStrings[18], e);
    }
  }

    public synchronized void onAccountAdded(AccountAddedEvent event) {
        MftDomain account = event.getDomain();
        try {
            // The domain is added to the store before its per-domain handlers are bound, so the
            // first quota event for that domain already finds a record. A NoClassDefFoundError
            // from loadClass is an Error, not an Exception, and would pass through this catch.
            store.addDomain(account);
            bindDomainEvents(account);
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }

    public synchronized void onAccountDeletedRequest(AccountDeletedRequest prq) {
        store.removeDomain(prq.getDomain());
    }

    public synchronized void onAccountQuotaQuery(AccountQuotaQuery query) {
        query.setQuotas(store.getQuotas(query.getDomain()));
    }

    public synchronized void onAccountUpdated(AccountUpdatedEvent event) {
        // The event context is cast to MftDomain, so update and delete events must be fired with a
        // domain as their context or the cast throws.
        store.updateAccount((MftDomain) event.getContext(), event.getAccount());
    }

    public synchronized void onAccountDeleted(AccountDeletedEvent event) {
        store.removeAccount((MftDomain) event.getContext(), event.getAccount());
    }

  public synchronized void handle(final
                                  TransferOffsetEvent transferOffsetEvent) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)transferOffsetEvent.getContext(),
        transferOffsetEvent.getAccount());

    // A null quota means the store holds no limit for this account, and the transfer is neither
    // counted nor restricted.
    if (transferQuota != null) {

      // The quota receives the event's offset together with the domain; how the offset is counted
      // is left to AccountTransferQuota.
      transferQuota.dataUploaded(transferOffsetEvent.getOffset(),
          (MftDomain)transferOffsetEvent.getContext());
    }
  }

  public synchronized void handle(
      final UploadPermissionCheck coFileCreateEvent) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)coFileCreateEvent.getContext(),
        coFileCreateEvent.getAccount());

    if (transferQuota != null) {

      if (transferQuota.isUploadQuotaExceeded()) {

        // Upload checks are refused with DirectoryAccessException, while writable-file requests
        // below get WriteAccessException; only the exception type differs between the two
        // handlers.
        coFileCreateEvent.setDenied(new DirectoryAccessException());
      }
    }
  }

  public synchronized void handle(final
                                  WritableFileRequest fileCreateEvent) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)fileCreateEvent.getContext(),
        fileCreateEvent.getAccount());

    if (transferQuota != null) {

      if (transferQuota.isUploadQuotaExceeded()) {

        fileCreateEvent.setDenied(new WriteAccessException());
      }
    }
  }

  public synchronized void process(final
                                  TransferSizeEvent transferSizeEvent) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)transferSizeEvent.getContext(),
        transferSizeEvent.getAccount());

    if (transferQuota != null) {

      // Download sizes are counted through dataDownloaded, and both download checks below consult
      // isDownloadQuotaExceeded on the same quota object.
      transferQuota.dataDownloaded(transferSizeEvent.getSize(),
          (MftDomain)transferSizeEvent.getContext());
    }
  }

  public synchronized void process(
      final DownloadPermissionCheck downloadPermissionCheck) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)downloadPermissionCheck.getContext(),
        downloadPermissionCheck.getAccount());

    if (transferQuota != null) {

      if (transferQuota.isDownloadQuotaExceeded()) {

        // Download permission checks are refused with PathAccessException, whereas reads handled
        // in denyFileAccess get FileAccessException.
        downloadPermissionCheck.setDenied(new PathAccessException());
      }
    }
  }

  public synchronized void denyFileAccess(final
                                  ReadEvent downloadPermissionCheck) {

    final AccountTransferQuota transferQuota = store.getQuota(
        (MftDomain)downloadPermissionCheck.getContext(),
        downloadPermissionCheck.getAccount());

    if (transferQuota != null) {

      if (transferQuota.isDownloadQuotaExceeded()) {

        downloadPermissionCheck.setDenied(new FileAccessException());
      }
    }
  }

  public String toString() {

    return encodedStrings[14];
  }

  private AccountQuotaStore loadStore() {

    AccountQuotaStore out;
    try {

      // Any Throwable while loading falls back to an empty store, so the manager still starts; the
      // save on shutdown then writes this store over the data file.
      out = AccountQuotaStore.load(dataFile);
    }
    catch (Throwable t) {

      logger.log(Level.WARNING, encodedStrings[5], t);
      out = new AccountQuotaStore(new HashMap());
    }

    return out;
  }

  private void bindEvents() {

    // Four handler classes are bound on the shared context; each Class is resolved by name on
    // first use and kept in a static field for later calls.
    context.bind(cachedClass1 == null ? (cachedClass1 = loadClass(encodedStrings[4])) : cachedClass1, this);
    context.bind(cachedClass2 == null ? (cachedClass2 = loadClass(encodedStrings[3])) : cachedClass2, this);

    context.bind(cachedClass3 == null ? (cachedClass3 = loadClass(encodedStrings[2])) : cachedClass3, this);

    context.bind(cachedClass4 == null ? (cachedClass4 = loadClass(encodedStrings[1])) : cachedClass4, this);
  }

  private void bindDomainEvents(final MftDomain domain) {

    // Eight handler classes are bound on the individual domain so events fired on it reach this
    // manager; this runs once for each onAccountAdded call that gets past addDomain.
    domain.bind(cachedClass5 == null ? (cachedClass5 = loadClass(encodedStrings[13])) : cachedClass5, this);
    domain.bind(cachedClass6 == null ? (cachedClass6 = loadClass(encodedStrings[8])) : cachedClass6, this);

    domain.bind(cachedClass7 == null ? (cachedClass7 = loadClass(encodedStrings[12])) : cachedClass7, this);

    domain.bind(cachedClass8 == null ? (cachedClass8 = loadClass(encodedStrings[7])) : cachedClass8, this);
    domain.bind(cachedClass9 == null ? (cachedClass9 = loadClass(encodedStrings[11])) : cachedClass9, this);

    domain.bind(cachedClass10 == null ? (cachedClass10 = loadClass(encodedStrings[6])) : cachedClass10, this);
    domain.bind(cachedClass11 == null ? (cachedClass11 = loadClass(encodedStrings[10])) : cachedClass11, this);
    domain.bind(cachedClass12 == null ? (cachedClass12 = loadClass(encodedStrings[9])) : cachedClass12, this);
  }

    // Event classes, resolved by name on first use.
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;

  /**
   * A ClassNotFoundException surfaces as NoClassDefFoundError with the original exception as its
   * cause, so callers see an unchecked Error.
   */
  static Class loadClass(String className) {

    try {

      return Class.forName(className);
    }
    catch (final ClassNotFoundException e) {

      throw (NoClassDefFoundError)new NoClassDefFoundError().
          initCause(e);
    }
  }


  /**
   * Only a one-character input is changed, by XOR with 0x1f; other lengths are returned as their
   * plain character arrays for decodeString.
   */
  private static char[] toXorChars(String value) {

    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '\u001f');
    }

    return chars;
  }

  /**
   * The logger name, log messages and handler class names are all read from this table by index,
   * so the entries must keep the order the indices above expect.
   */
  private static final String[] encodedStrings = {
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
  };

  // Decodes a string by XOR-ing each character with a repeating five-value key.
  private static String decodeString(char[] chars) {

    // The array is changed in place and the result interned, so equal decoded strings share one
    // instance. For example, index 7 gives 7 % 5 = 2 and uses key 47, and index 10 wraps back to
    // key 78.
    final int length = chars.length;

    for (int i = 0; length > i; i++) {

      final char[] arr = chars;
      final int j = i;
      final int key;
      switch (i % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 80;
          break;
        default:
          key = 31;
          break;
      }
      arr[j] = (char)(arr[j] ^ key);
    }

    return new String(chars).intern();
  }

}
