/*
 * Installer action that writes the manager and client configuration files into the installation
 * directory. It uses host, port and password values taken from installer variables. Before
 * replacing an existing file it asks the user to confirm. The manager file gets the manager
 * timeout, and the client file gets the same configuration with its timeout changed to the client
 * value. Any failure is shown as an error message and makes install return false.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {

    private static final String[] strings = new String[5];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
    }

    private static final String CLIENT_CONFIG_FILE = decode(toChars(""));
    private static final String MANAGER_CONFIG_FILE = decode(toChars(""));
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        try {
            String installHost = (String)installerContext.getVariable(strings[4]);
            // If the variable is missing or is not an Integer, the cast or unboxing throws, and
            // the catch below reports it.
            int installPort = ((Integer)installerContext.getVariable(strings[2])).intValue();
            String installPassword = (String)installerContext.getVariable(strings[3]);

            ManagerConfiguration configuration = new ManagerConfiguration(installHost, installPort, installPassword, DEFAULT_MANAGER_TIMEOUT, false);

            File managerCfgFile = new File(installerContext.getInstallationDirectory(), MANAGER_CONFIG_FILE);
            // Short-circuit evaluation means the confirmation dialog appears only when the file
            // already exists.
            if (!managerCfgFile.exists() || confirmFileOverwriting(managerCfgFile)) {
                new ManagerConfigurationFile(managerCfgFile.getAbsolutePath(), null).write(configuration);
            }

            File clientCfgFile = new File(installerContext.getInstallationDirectory(), CLIENT_CONFIG_FILE);
            if (!clientCfgFile.exists() || confirmFileOverwriting(clientCfgFile)) {
                // The timeout changes only when the client file is written, and always after the
                // manager file has been written with the manager timeout.
                configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(clientCfgFile.getAbsolutePath(), null).write(configuration);
            }
        } catch (Throwable e) {
            // Every Throwable ends up here, including failed casts and write errors; returning
            // false reports that the action failed.
            Util.showErrorMessage(e.getMessage());
            return false;
        }

        return true;
    }

    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        // The dialog has no parent and is built from strings[0] plus the file's absolute path
        // followed by strings[1]; its boolean answer decides whether the file is overwritten.
        Confirmation confirmation = new Confirmation(null, strings[0], file.getAbsolutePath() + strings[1]);
        return confirmation.show();
    }

  // Single-character strings get an extra XOR before decoding
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    // A single-character input is XORed with 37 before decode applies its index-0 key of 100.
    if (chars.length == 1) chars[0] ^= 37; return chars;
  }

  // XORs each character with a key that cycles every five positions
  private static String decode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // 37 applies where i % 5 == 4; positions 0 through 3 use 100, 14, 108 and 73.
      char c = 37;
      switch (i % 5) {
        case 0:
          c = 100;
          break;
        case 1:
          c = 14;
          break;
        case 2:
          c = 108;
          break;
        case 3:
          c = 73;
          break;
      }

      chars[i] = (char)(chars[i] ^ c);
    }

    return new String(chars).intern();
  }
}
