/*
 * Holds the list of account templates and supplies a default template that is enabled, allows
 * email file transfer and password changes, and has one local virtual directory with default
 * access permissions. DEFAULT_TEMPLATE is built once in the static initializer, while the
 * no-argument constructor builds a separate default template, so changes to a list entry never
 * reach DEFAULT_TEMPLATE. toString returns a fixed display string.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.AccountTemplateListener;
import com.elrorio.inet.mft.TransferQuotaListener;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor, TransferQuotaListener, AccountTemplateListener {
  public static final AccountTemplate DEFAULT_TEMPLATE;
  private AccountTemplate[] templates;

  /**
   * Messages chosen by index: 0 as the default template name, 1 as the name of its local
   * directory, 2 as the toString text.
   */
  private static final String[] messages = {
      xorToString(toXorChars("")),
      xorToString(toXorChars("")),
      xorToString(toXorChars(""))
   };

  static {
    // Works only because static initializers run in source order; placed above the messages array,
    // createDefaultTemplate would read a null array and throw NullPointerException.
    DEFAULT_TEMPLATE = createDefaultTemplate();
  }

  private static AccountTemplate createDefaultTemplate() {
    String dirName = messages[1];

    AccountTemplate template = new AccountTemplate(
        messages[0],
        new VirtualFileDescriptor[]{
            new VirtualLocalFileDescriptor("", new AccessPermissions(), dirName, true)
        }
    );
    template.setEnabled(true);
    template.setEmailFileTransferAllowed(true);
    template.setPasswordChangingAllowed(true);
    return template;
  }

  public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
    setTemplates(templates);
  }

  public AccountTemplateServiceDescriptor() {
    this(new AccountTemplate[]{createDefaultTemplate()});
  }

  public AccountTemplate[] getTemplates() {
    return templates;
  }

  public void setTemplates(AccountTemplate[] templates) {
    // No null check and no copy: the array is stored and later returned exactly as given.
    this.templates = templates;
  }

  @Override
  public String toString() {
    return messages[2];
  }

    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) chars[0] ^= 41;
      return chars;
    }

    private static String xorToString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
        switch (i % 5) {
          case 0:
            chars[i] ^= 115;
            break;
          case 1:
            chars[i] ^= 103;
            break;
          case 2:
            chars[i] ^= 58;
            break;
          case 3:
            chars[i] ^= 72;
            break;
          default:
            chars[i] ^= 41;
            break;
        }
      }
      return new String(chars).intern();
    }
}
