/*
 * Keeps four key maps (certificates, public keys, key pairs and PGP keys), each loaded from its
 * own DataSource. It hands them out to in-process requests and serves the get and set keystore
 * management messages. At construction it writes the certificates to a keystore file and publishes
 * that file's path as a system property. Each successful set rewrites the file and dispatches a
 * KeyStoreEvent carrying the new maps. Every method that reads or replaces the maps is
 * synchronized on the instance, and binding classes are loaded lazily into static fields that all
 * instances share.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.mft.common.KeyPairRequestHandler;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.inet.mft.common.PgpKeysRequest;
import com.elrorio.inet.mft.common.PgpKeysRequestHandler;


import com.elrorio.PgpKeyMapFile;
import com.elrorio.inet.KeyMapsRequestHandler;
import com.elrorio.inet.KeyMapsRequest;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.serialization.DataSource;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;

public class KeystoreService
  extends AbstractManagerHandler implements ConfigEventHandler2, ConnectionHandler2, GetKeystoreMsg.Handler, SetKeystoreMsg.Handler, KeyPairRequestHandler, KeyMapsRequestHandler, CertificateMapEventHandler, PgpKeysRequestHandler {
  /**
   * Name of the system property that receives the keystore path in the constructor.
   */
  private static final String keystorePathProperty = decodeString(toXorChars(""));

  private static final String[] strings;

  static {
    String[] str = new String[12];
    str[0] = decodeString(toXorChars(""));
    str[1] = decodeString(toXorChars(""));
    str[2] = decodeString(toXorChars(""));
    str[3] = decodeString(toXorChars(""));
    str[4] = decodeString(toXorChars(""));
    str[5] = decodeString(toXorChars(""));
    str[6] = decodeString(toXorChars(""));
    str[7] = decodeString(toXorChars(""));
    str[8] = decodeString(toXorChars(""));
    str[9] = decodeString(toXorChars(""));
    str[10] = decodeString(toXorChars(""));
    str[11] = decodeString(toXorChars(""));
    strings = str;
    // messageAssemblers is declared below this block but assigned inside it, which Java permits
    // for a plain assignment; these three assemblers are registered with each session.
    ManagerMsgAssembler[] mma = new ManagerMsgAssembler[3];
    mma[0]  = new GetKeystoreMsg.Assembler();
    mma[1]  = new KeystoreMsg.Assembler();
    mma[2]  = new SetKeystoreMsg.Assembler();
      messageAssemblers = mma;
  }
  private static final ManagerMsgAssembler[] messageAssemblers;

  private final CertificateMapFile certificateMapFile;
  private final PublicKeyMapFile publicKeyMapFile;
  private final KeyPairMapFile keyPairMapFile;
  private final PgpKeyMapFile pgpKeyMapFile;
  private final File keystoreFile;

  public KeystoreService(EventContext context,
                         DataSource certificateDataSource,
						 DataSource publicKeyDataSource,
						 DataSource keyPairDataSource,
						 DataSource pgpKeyDataSource,
						 String  keystorePath)
    throws Exception
  {
    super(context);
    certificateMapFile = new CertificateMapFile(certificateDataSource);
    Assert.notNull(keystorePath);
    keystoreFile = new File(keystorePath);
    // saveKeystore uses only certificateMapFile and keystoreFile, so it can run before the other
    // three map files exist, but not before either of those two is assigned.
    saveKeystore();
    // Reached only after the save succeeds; if the save throws, construction fails and the
    // property stays unchanged.
    System.setProperty(keystorePathProperty, keystorePath);
    publicKeyMapFile = new PublicKeyMapFile(publicKeyDataSource);
    keyPairMapFile = new KeyPairMapFile(keyPairDataSource);
    pgpKeyMapFile = new PgpKeyMapFile(pgpKeyDataSource);
    logger.log(Level.INFO, strings[5]);
    // On first use each conditional loads the class and caches it in a static field, so later
    // calls and later instances reuse the cached Class.
    this.context.bind(firstBoundClass == null ? (firstBoundClass = KeystoreService.truncate(strings[4])) : firstBoundClass, this);
    this.context.bind(secondBoundClass == null ? (secondBoundClass = KeystoreService.truncate(strings[3])) : secondBoundClass, this);
    this.context.bind(thirdBoundClass == null ? (thirdBoundClass = KeystoreService.truncate(strings[2])) : thirdBoundClass, this);
    this.context.bind(fourthBoundClass == null ? (fourthBoundClass = KeystoreService.truncate(strings[7])) : fourthBoundClass, this);
    this.context.bind(fifthBoundClass == null ? (fifthBoundClass = KeystoreService.truncate(strings[6])) : fifthBoundClass, this);
  }

  public void handle(BindingEvent event)
  {
    com.elrorio.inet.mft.common.MftDomain domain = event.getDomain();
    // Binds to the domain under two of the classes used for the context, entries 6 and 7, plus
    // entry 8.
    domain.bind(fifthBoundClass == null ? (fifthBoundClass = KeystoreService.truncate(strings[6])) : fifthBoundClass, this);
    domain.bind(fourthBoundClass == null ? (fourthBoundClass = KeystoreService.truncate(strings[7])) : fourthBoundClass, this);
    domain.bind(sixthBoundClass == null ? (sixthBoundClass = KeystoreService.truncate(strings[8])) : sixthBoundClass, this);
    }

  /**
   * Supplies maps.
   *
   * @param mapsRequest request
   */
  public synchronized void provideMaps(KeyMapsRequest mapsRequest)
  {
    try
    {
      KeystoreSaver e = new KeystoreSaver(context);
      e.execute();
      // setMaps runs only if the saver returns normally, and nothing is logged on failure.
      mapsRequest.setMaps(certificateMapFile.getMap(), publicKeyMapFile.getMap());
    }
    catch (Throwable e)
    {
      // on failure the request is left without maps
    }
  }

  public synchronized void provideKeyPair(KeyPairRequest event)
  {
	  String keyAlias = event.getAlias();
	  // An unknown alias returns without setting anything, so the requester receives no key pair
	  // and no error.
	  if (!keyPairMapFile.getMap().contains(keyAlias))
		  return;
	  event.setKeyPair(keyPairMapFile.getMap().get(keyAlias));
  }

    public synchronized void handleCertificateMap(CertificateMapEvent keystoresRequest)
    {
      keystoresRequest.setMaps(certificateMapFile.getMap(), publicKeyMapFile.getMap(), keyPairMapFile.getMap(), pgpKeyMapFile.getMap());
    }

    public synchronized void providePgpKeys(PgpKeysRequest event)
    {
        event.setPgpKeys(pgpKeyMapFile.getMap());
    }

  public void handle(RequestEvent event)
  {
    Session session = event.getSession();
    session.bind(seventhBoundClass == null ? (seventhBoundClass = KeystoreService.truncate(strings[1])) : seventhBoundClass, this);
    session.bind(eighthBoundClass == null ? (eighthBoundClass = KeystoreService.truncate(strings[0])) : eighthBoundClass, this);
    // Each new session gets this object under two classes and the three assemblers from the static
    // block.
    registerAssemblers(session, messageAssemblers);
  }

  public synchronized void handle(GetKeystoreMsg msg)
  {
    // The reply goes back on the request's session with the same id, carrying all four current
    // maps.
    new KeystoreMsg(msg.getSession(), msg.getId(), certificateMapFile.getMap(), publicKeyMapFile.getMap(), keyPairMapFile.getMap(), pgpKeyMapFile.getMap()).send();
    msg.setHandled();
  }

  public synchronized void handle(SetKeystoreMsg msg)
  {
    Session session = msg.getSession();
    try
    {
        // The maps are replaced one at a time, and the catch does not restore them, so a failure
        // partway through leaves the earlier maps already replaced.
        certificateMapFile.setMap(msg.getCertificates());
        publicKeyMapFile.setMap(msg.getPublicKeys());
        keyPairMapFile.setMap(msg.getKeyPairs());
        pgpKeyMapFile.setMap(msg.getPgpKeys());
      saveKeystore();
      // Dispatched only after the file is written; the OK reply is sent last.
      new KeyStoreEvent(context, certificateMapFile.getMap(), publicKeyMapFile.getMap(), keyPairMapFile.getMap(), pgpKeyMapFile.getMap()).dispatch();
      sendOk(session, msg.getId());
    }
    catch (Throwable e)
    {
      logger.log(Level.WARNING, strings[11], e);
      sendError(session, msg.getId(), strings[10], e.getMessage());
    }
    finally
    {
      // Runs on success and on error alike, so the message is always marked handled.
      msg.setHandled();
    }
  }

  private void saveKeystore()
    throws Exception
  {
    // The keystore is rebuilt empty on every save, so an alias removed from the certificate map
    // also disappears from the file; only certificates are written, and the other three maps are
    // not stored.
    KeyStore store = KeyStoreTools.createNew(strings[9], null);
    CertificateMap map = certificateMapFile.getMap();
    for (String str : map.getAliases())
    {
      store.setCertificateEntry(str, map.get(str).getCertificate());
    }
    // Stored under an empty password.
    KeyStoreTools.store(store, keystoreFile.getAbsolutePath(), new char[0]);
  }

  private static char[] toXorChars(final String str)
  {
      char[] chars = str.toCharArray();
	    if (chars.length == 1)
	    {
	      chars[0] ^= 79;
	    }
	    return chars;
	  }

  private static String decodeString(final char[] chars)
  {
    for (int i = 0, l = chars.length; i < l; i++)
    {
	      // The same five-position cyclic XOR as the other helpers, but with this class's own key
	      // values.
	      chars[i] = (char) (chars[i] ^ new int[]{81, 27, 38, 21, 79} [i % 5]);
    }
    return new String(chars).intern();
  }

      private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
          throw (T) x;
      }

      static Class firstBoundClass;
      static Class secondBoundClass;
      static Class thirdBoundClass;
      static Class fourthBoundClass;
      static Class fifthBoundClass;
      static Class sixthBoundClass;
      static Class seventhBoundClass;
      static Class eighthBoundClass;
      /**
       * Loads a class by name; failures leave unchecked, with ClassNotFoundException wrapped in
       * NoClassDefFoundError.
       */
      static Class truncate(String className)  {
          try {
              try {
                  return Class.forName(className);
              } catch (ClassNotFoundException cnfe) {
                  throw new NoClassDefFoundError().initCause(cnfe);
              }
          } catch (Throwable x) {
              throw rethrow(x);
          }
      }
  }
