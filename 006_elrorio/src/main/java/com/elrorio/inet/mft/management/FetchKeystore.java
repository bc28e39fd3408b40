package com.elrorio.inet.mft.management;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class FetchKeystore extends ManagerTask {

  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetKeystoreMsg.Assembler(),
    new KeystoreMsg.Assembler()
  };

  private CertificateMap certificates;
  private PublicKeyMap publicKeys;
  private KeyPairMap keyPairs;
  private ConfigurationValues pgpKeys;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchKeystore(EventContext context) {
    super(context);
  }

  public CertificateMap getCertificates() {
    return certificates;
  }

  public PublicKeyMap getPublicKeys() {
    return publicKeys;
  }

  public KeyPairMap getKeyPairs() {
    return keyPairs;
  }

  public ConfigurationValues getPgpKeys() {
    return pgpKeys;
  }

  protected void execute() throws Exception {
    // ManagerTask.counter is read once, before any network work, and checked only after the reply
    // parts have been stored.
    int mode = ManagerTask.counter;
    // All four results are cleared together, so a failed exchange leaves every getter returning
    // null instead of values from an earlier run.
    certificates = null;
    publicKeys = null;
    keyPairs = null;
    pgpKeys = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // The reply is kept in a local variable because four parts are taken from it, unlike the
    // single-value fetch tasks.
    KeystoreMsg msg = (KeystoreMsg)sendAndReceive(GetKeystoreMsg.createOutgoing(session),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass
    );
    certificates = msg.getCertificates();
    publicKeys = msg.getPublicKeys();
    keyPairs = msg.getKeyPairs();
    pgpKeys = msg.getPgpKeys();
    // Reached only when the exchange succeeded, since any exception above skips it; a non-zero
    // counter value flips the shared Event.flag once per call.
    if (mode != 0) Event.flag = !Event.flag;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Wraps the checked exception as an error, keeping it as the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // A single-character constant is masked once more before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 102; break;
        // Index 8 gives 8 % 5 = 3, so the key 11 is used.
        case 1: key = 89; break;
        case 2: key = 51; break;
        case 3: key = 11; break;
        default: key = 52; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
