package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;

public final class FetchLicense extends ManagerTask {

  private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    new GetLicenseMsg.Assembler(),
    new LicenseMsg.Assembler()
  };

  /**
   * Holds the reply itself rather than copies of its parts, so every getter reads straight from
   * it.
   */
  private LicenseMsg license;
  static Class responseClass;
  private static final String RESPONSE_CLASS_NAME = decode(toChars(""));

  public FetchLicense(EventContext context) {
    super(context);
  }

  /**
   * Valid only after execute has completed; before that, or after a failed run, license is null
   * and every getter here throws NullPointerException.
   */
  public License getLicense() {
    return license.getLicense();
  }

  public Class[] getAllowedDescriptors() {
    return license.getAllowedDescriptors();
  }

  public boolean isClientKeysAllowed() {
    return license.isClientKeysAllowed();
  }

  public boolean isAccountQuotaAllowed() {
    return license.isAccountQuotaAllowed();
  }

  public NetworkInterfaceInfo[] getInterfaces() {
    return license.getInterfaces();
  }

  protected void execute() throws Exception {
    // Cleared first so a failed exchange cannot leave a stale reply behind.
    license = null;
    Session session = createConnection();
    registerAssemblers(session, assemblers);
    // The reply is cast to LicenseMsg and stored whole; the reply class is loaded only while
    // responseClass is still null.
    license = (LicenseMsg)sendAndReceive(GetLicenseMsg.createOutgoing(session),
      responseClass == null ? (responseClass = loadClass(RESPONSE_CLASS_NAME)) : responseClass
    );
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // A single-character constant is masked once more before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x71;
    }
    return chars;
  }

  // Decodes an XOR-masked string constant with a five-value key
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Index 9 gives 9 % 5 = 4, the default branch, so the key is 113.
      switch (i % 5) {
        case 0: key = 21; break;
        case 1: key = 85; break;
        case 2: key = 75; break;
        case 3: key = 112; break;
        default: key = 113; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
