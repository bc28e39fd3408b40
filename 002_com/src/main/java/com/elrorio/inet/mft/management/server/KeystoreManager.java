/*
 * Owns the server's certificate, public key, key pair and PGP key stores, each backed by its own
 * data source, and keeps a keystore file in step with the certificates. The constructor loads the
 * stores, writes the keystore file, records its path in a system property and binds this object in
 * the event context. handle(DomainBusEvent) and handle(RequestEvent) extend those bindings to each
 * domain and session, and the latter also registers the message assemblers. SetKeystoreMsg
 * replaces all four stores, rewrites the file and fires KeyStoreChangedEvent, and the methods that
 * touch the stores after construction are synchronized on this object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.inet.mft.common.PgpKeysRequest;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;

import com.elrorio.inet.RequestEvent;

import com.elrorio.PgpKeyStoreFile;
import com.elrorio.inet.MapRequest;
import com.elrorio.inet.MapRequestHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.KeyPairRequestHandler;
import com.elrorio.inet.mft.common.PgpKeysRequestHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.serialization.DataSource;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;

public class KeystoreManager extends AbstractManagerHandler implements KeyPairRequestHandler, ConnectionHandler2, GetKeystoreMsg.Handler, SetKeystoreMsg.Handler {
    private static final String propertyName;
    private static final ManagerMsgAssembler[] messageAssemblers;
    private final CertificateMapFile certificateMapFile;
    private final PublicKeyMapFile publicKeyMapFile;
    private final KeyPairMapFile keyPairMapFile;
    private final PgpKeyStoreFile pgpKeys;
    private final File keystoreFile;
    /**
     * Filled lazily through loadClass from entries of strings, these serve as binding keys in the
     * event context, in domains and in sessions.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    private static final String[] strings;

    static {
        String[] stringArray = new String[12];
        String[] stringArray2 = stringArray;
        propertyName = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray[0] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[1] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[2] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[3] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[4] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[5] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[6] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[7] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[8] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[9] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[10] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        stringArray2[11] = KeystoreManager.xorDecode(KeystoreManager.toKeyChars(""));
        strings = stringArray;
        messageAssemblers = new ManagerMsgAssembler[]{new GetKeystoreMsg.Assembler(), new KeystoreMsg.Assembler(), new SetKeystoreMsg.Assembler()};
    }

    /**
     * The four data sources back, in order, the certificates, public keys, key pairs and PGP keys.
     * The last argument is the keystore file path and must not be null.
     */
    public KeystoreManager(EventContext eventContext, DataSource dataSource, DataSource dataSource2, DataSource dataSource3, DataSource dataSource4, String string) throws Exception {
        super(eventContext);
        int n = AuditLogStore.constructedCount;
        // Created before storeCertificates runs, because that method reads the certificate map.
        // The keystore file is thus written before the other three stores are opened.
        this.certificateMapFile = new CertificateMapFile(dataSource);
        Assert.notNull(string);
        this.keystoreFile = new File(string);
        this.storeCertificates();
        // The property is set only after the file was written, so a reader of the property finds
        // the file. If storeCertificates throws, the constructor fails before this line.
        System.setProperty(propertyName, string);
        this.publicKeyMapFile = new PublicKeyMapFile(dataSource2);
        this.keyPairMapFile = new KeyPairMapFile(dataSource3);
        this.pgpKeys = new PgpKeyStoreFile(dataSource4);
        this.logger.log(Level.INFO, strings[4]);
        // Binds this object under five classes. cachedClass4 and cachedClass5 are also bound into
        // each domain by handle(DomainBusEvent).
        this.eventContext.bind((cachedClass1 == null ? (cachedClass1 = KeystoreManager.loadClass(strings[6])) : cachedClass1), this);
        this.eventContext.bind(cachedClass2 == null ? (cachedClass2 = KeystoreManager.loadClass(strings[2])) : cachedClass2, this);
        this.eventContext.bind(cachedClass3 == null ? (cachedClass3 = KeystoreManager.loadClass(strings[7])) : cachedClass3, this);
        this.eventContext.bind(cachedClass4 == null ? (cachedClass4 = KeystoreManager.loadClass(strings[3])) : cachedClass4, this);
        this.eventContext.bind(cachedClass5 == null ? (cachedClass5 = KeystoreManager.loadClass(strings[5])) : cachedClass5, this);
        if (n != 0) {
            Event.flag = !Event.flag;
        }
    }

    public void handle(DomainBusEvent domainBusEvent) {
        MftDomain domain = domainBusEvent.getDomain();
        // Each domain sees this object under three classes, two shared with the constructor's
        // bindings and cachedClass6, which is bound only here.
        domain.bind(cachedClass5 == null ? (cachedClass5 = KeystoreManager.loadClass(strings[5])) : cachedClass5, this);
        domain.bind(cachedClass4 == null ? (cachedClass4 = KeystoreManager.loadClass(strings[3])) : cachedClass4, this);
        domain.bind(cachedClass6 == null ? (cachedClass6 = KeystoreManager.loadClass(strings[8])) : cachedClass6, this);
    }

    public synchronized void handleMapRequest(MapRequest mapRequest) {
        try {
            // The access check runs before any map is read. evaluate throws on denial, so setMaps
            // is reached only when access is granted.
            new KeystoreAccessRequest(this.eventContext).evaluate();
            // Only certificates and public keys are passed here; key pairs and PGP keys go out
            // through provideKeyPair, handleKeystoreRequest and handlePgpKeysRequest.
            mapRequest.setMaps(this.certificateMapFile.getMap(), this.publicKeyMapFile.getMap());
        } catch (Throwable thrown) {
            // access denied or failed: the request is left unanswered
        }
    }

    public synchronized void provideKeyPair(KeyPairRequest keyPairRequest) {
        String string = keyPairRequest.getAlias();
        // An unknown alias returns without touching the request, so the caller keeps whatever key
        // pair it held before.
        if (!this.keyPairMapFile.getMap().contains(string)) {
            return;
        }
        keyPairRequest.setKeyPair(this.keyPairMapFile.getMap().get(string));
    }

    public synchronized void handleKeystoreRequest(KeystoreRequest keystoreRequest) {
        // All four collections are handed over in one synchronized step, so they reflect the same
        // state even while a SetKeystoreMsg is being applied.
        keystoreRequest.setKeystore(this.certificateMapFile.getMap(), this.publicKeyMapFile.getMap(), this.keyPairMapFile.getMap(), this.pgpKeys.getKeys());
    }

    public synchronized void handlePgpKeysRequest(PgpKeysRequest pgpKeysRequest) {
        pgpKeysRequest.setPgpKeys(this.pgpKeys.getKeys());
    }

    public void handle(RequestEvent messageEvent) {
        Session session = messageEvent.getSession();
        session.bind((cachedClass7 == null ? (cachedClass7 = KeystoreManager.loadClass(strings[11])) : cachedClass7), this);
        session.bind((cachedClass8 == null ? (cachedClass8 = KeystoreManager.loadClass(strings[10])) : cachedClass8), this);
        this.registerAssemblers(session, messageAssemblers);
    }

    public synchronized void handle(GetKeystoreMsg getKeystoreMsg) {
        // The reply carries the request id so the client can pair it with its request, and all
        // four collections are read under the same lock.
        new KeystoreMsg(getKeystoreMsg.getSession(), getKeystoreMsg.getId(), this.certificateMapFile.getMap(), this.publicKeyMapFile.getMap(), this.keyPairMapFile.getMap(), this.pgpKeys.getKeys()).send();
        getKeystoreMsg.setHandled();
    }

    public synchronized void handle(SetKeystoreMsg setKeystoreMsg) {
        Session session = setKeystoreMsg.getSession();
        try {
            // The stores are replaced one by one. If a later step throws, the earlier stores keep
            // their new content, and an error reply is sent instead of the OK.
            this.certificateMapFile.setMap(setKeystoreMsg.getCertificates());
            this.publicKeyMapFile.setMap(setKeystoreMsg.getPublicKeys());
            this.keyPairMapFile.setMap(setKeystoreMsg.getKeyPairs());
            this.pgpKeys.setKeys(setKeystoreMsg.getPgpKeys());
            // The keystore file is rewritten only after the certificate map has been replaced, and
            // the change event fires only after that write succeeds.
            this.storeCertificates();
            new KeyStoreChangedEvent(this.eventContext, this.certificateMapFile.getMap(), this.publicKeyMapFile.getMap(), this.keyPairMapFile.getMap(), this.pgpKeys.getKeys()).fire();
            this.sendOk(session, setKeystoreMsg.getId());
        } catch (Throwable th) {
            this.logger.log(Level.WARNING, strings[1], th);
            // The error reply carries the same message id, a fixed error text and the exception's
            // message, which can be null.
            this.sendError(session, setKeystoreMsg.getId(), strings[0], th.getMessage());
            return;
        } finally {
            // Runs on both the success and the failure path, so the message is marked handled even
            // after an error reply.
            setKeystoreMsg.setHandled();
        }
    }

    // Writes every stored certificate into the keystore file with an empty password.
    private void storeCertificates() throws Exception {
        int n = AuditLogStore.constructedCount;
        // A new, empty keystore is built on each call, so aliases removed from the certificate map
        // also disappear from the rewritten file.
        KeyStore keyStore = KeyStoreTools.createNew(strings[9], null);
        CertificateMap certificateMap = this.certificateMapFile.getMap();
        String[] stringArray = certificateMap.getAliases();
        int n2 = 0;
        while (n2 < stringArray.length) {
            String string = stringArray[n2];
            keyStore.setCertificateEntry(string, certificateMap.get(string).getCertificate());
            ++n2;
            if (n != 0) break;
        }
        KeyStoreTools.store(keyStore, this.keystoreFile.getAbsolutePath(), new char[0]);
    }

    // Loads a class by name, rethrowing any failure unchecked.
    static Class loadClass(String string) {
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException ex) {
                // A ClassNotFoundException becomes a NoClassDefFoundError that keeps the original
                // as its cause. The outer catch then rethrows that error, or any other throwable,
                // without wrapping it.
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static char[] toKeyChars(String string) {
        char[] arrc = string.toCharArray();
        if (arrc.length == 1) {
            char[] arrc2 = arrc;
            // A one-character input is XORed with 10 here, before xorDecode applies its index-0
            // key of 35.
            arrc2[0] = (char) (arrc2[0] ^ 10);
        }
        return arrc;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] arrc) {
        int n;
        char[] arrc2 = arrc;
        char[] arrc3 = arrc2;
        int n2 = arrc3.length;
        int n3 = 0;
        while (n3 < (n = n2)) {
            char[] arrc4 = arrc2;
            int n4 = n3;
            // The key cycles by position modulo 5 through 35, 7, 92, 84 and 10; for example, index
            // 8 gives 8 % 5 = 3, so key 84.
            arrc4[n4] = (char) (arrc4[n4] ^ (int) (switch (n3 % 5) {
                case 0: {
                    yield 35;
                }
                case 1: {
                    yield 7;
                }
                case 2: {
                    yield 92;
                }
                case 3: {
                    yield 84;
                }
                default: {
                    yield 10;
                }
            }));
            ++n3;
        }
        return new String(arrc2).intern();
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, leaves this method undeclared and
     * unchanged. The RuntimeException return type lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
