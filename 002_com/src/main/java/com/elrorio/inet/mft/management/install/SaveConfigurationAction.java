/*
 * Reads host, port and password from installer variables and writes them into two files under the
 * installation directory, one with the manager timeout and one with the client timeout. An
 * existing file is replaced only after the user confirms; declining skips that file, but the step
 * still succeeds. Any throwable in the try, including one raised while confirming, is shown as an
 * error message and makes the step return false.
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

/**
 * This class writes the manager and client configuration files into the installation directory.
 */
public final class SaveConfigurationAction extends AbstractInstallAction {
    private static final String MANAGER_CONFIG_FILE = decode(prepare(""));
    private static final String CLIENT_CONFIG_FILE = decode(prepare(""));
    private static final int DEFAULT_CLIENT_TIMEOUT = 5 * 60 * 1000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 10 * 60 * 1000;

    private static final String[] strings = {
		 decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare("")),
                decode(prepare(""))
    };

	@Override
    public boolean install(InstallerContext context) throws UserCanceledException {
        try {
            String host = (String)context.getVariable(strings[2]);
            // Unboxing fails with NullPointerException if the variable is unset and with
            // ClassCastException if it is not an Integer; both end in the catch below.
            int port = (Integer)context.getVariable(strings[0]);
            String password = (String)context.getVariable(strings[1]);
            ManagerConfiguration managerConfiguration = new ManagerConfiguration(host, port, password,
                    DEFAULT_MANAGER_TIMEOUT, false);
            File managerConfigFile = new File(context.getInstallationDirectory(), MANAGER_CONFIG_FILE);
            if (!managerConfigFile.exists() || confirmFileOverwriting(managerConfigFile)) {
                ManagerConfigurationFile managerConfigurationFile =
                        new ManagerConfigurationFile(managerConfigFile.getAbsolutePath(), null);
                managerConfigurationFile.write(managerConfiguration);
            }
            File clientConfigFile = new File(context.getInstallationDirectory(), CLIENT_CONFIG_FILE);
            if (!clientConfigFile.exists() || confirmFileOverwriting(clientConfigFile)) {
                // Set only inside this branch and after the manager write, so the manager file
                // keeps 600000 while the client file gets 300000.
                managerConfiguration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                ManagerConfigurationFile clientConfigurationFile =
                        new ManagerConfigurationFile(clientConfigFile.getAbsolutePath(), null);
                clientConfigurationFile.write(managerConfiguration);
            }
            return true;
    } catch (Throwable e) {
            Util.showErrorMessage(e.getMessage());
    }
        // Reached only when something in the try threw.
        return false;
    }

    /**
     * Shows a Confirmation with no parent, passing strings[3] and the absolute path followed by
     * strings[4]; a true result means the file is overwritten.
     */
    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        return new Confirmation(null, strings[3], file.getAbsolutePath()+strings[4]).show();
    }

    /**
     * First step of restoring an obfuscated string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 0x58 equals the default key 88, so a single character is XORed with 88 here and then
            // with 30 in decode.
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Restores an obfuscated string constant with a rotating XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index i uses key 30, 67, 72, 103 or 88 for i % 5 = 0 to 4; for example, index 6
            // gives 6 % 5 = 1 and key 67.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
