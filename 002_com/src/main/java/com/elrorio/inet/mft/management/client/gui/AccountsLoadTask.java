/*
 * Loads accounts that match a search string by running an accounts task inside the shared task
 * runner. The runner's title is a localized string looked up by titleKey. A caller runs
 * startAndWait first, which starts the task and rethrows any failure. Only then should it read the
 * accounts array or the quota map from that same task instance. The cast in each getter relies on
 * the constructor having passed in that task type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.Map;

final class AccountsLoadTask extends BaseTaskRunner {

    public AccountsLoadTask(EventContext eventContext, String searchString)  {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new com.elrorio.inet.mft.management.AccountsTask(eventContext, searchString));
    }

    public Account[] getAccounts() {
        return ((com.elrorio.inet.mft.management.AccountsTask) task).getAccounts();
    }

    public Map getAccountMap() {
        return ((com.elrorio.inet.mft.management.AccountsTask) task).getQuotas();
    }

    /**
     * Returns this so a caller can chain a getter straight after a successful run.
     */
    public AccountsLoadTask startAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Resource key for the runner title, built once when the class loads.
     */
    private static final String titleKey = decodeString(encodeChars(""));

    /**
     * Only a one-character input is changed, by XOR with 0x46; input of any other length comes
     * back as a plain char array.
     */
    private static char[] encodeChars(String plainString) {
        char[] chars = plainString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x46;
        return chars;
    }

    // XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            int key = 0;
            char symbol = chars[i];
            // Position i picks its key from i % 5. For example, index 7 gives 2, so that character
            // is XORed with 0x3b.
            switch(i % 5) {
              case 0:
                key = 0x44;
                break;
              case 1:
                key = 0x62;
                break;
              case 2:
                key = 0x3b;
                break;
              case 3:
                key = 0x73;
                break;
              default:
                key = 0x46;
            }
            chars[i] = (char)(symbol ^ key);
        }
        // The array has already been rewritten in place, and interning lets equal results share
        // one String instance.
        return new String(chars).intern();
    }
}
