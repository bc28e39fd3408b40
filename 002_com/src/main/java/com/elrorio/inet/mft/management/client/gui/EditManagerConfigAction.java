/*
 * Lets the user edit the manager configuration set and its default settings in a
 * ConfigNavigationPane dialog, bound to Ctrl+Alt+S. On each confirmed dialog both objects are
 * collected from the editor and saved. A save failure is reported and the dialog is shown again,
 * while cancelling saves nothing. After a successful save, a change of binding between the
 * previous and new ManagerConfiguration runs ExitAfterRefreshAction on the owning MainFrame.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.panels.ConfigNavigationPane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class EditManagerConfigAction extends ContextAction {

    private final MainFrame manager;

    public EditManagerConfigAction(MainFrame manager) {
        super(manager.getEventContext(), actionTitle, actionDescription);
        setAccelerator(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
        Assert.notNull(manager);
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ManagerConfigurationSet configs = ManagerConfigurationSet.getInstance(context);
            ManagerConfigurations settings = ManagerConfigurations.getInstance(context);
            ConfigNavigationPane editor = new ConfigNavigationPane(context, configs, settings);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), editor, context);
            // Packing is turned off so that the explicit 650 by 550 size is the one used.
            dialog.setPacked(false);
            dialog.setSize(650, 550);
            while (!showDialog(dialog)) {
                // The previous configuration is read at the start of each attempt from the current
                // settings object. After a failed attempt, that object may already be the one
                // collected from the editor.
                ManagerConfiguration previousConfig = settings.getConfiguration();
                try {
                    configs = editor.collectSettings();
                    settings = editor.collectDefaults();

                    // Both saves finish before the binding check, so a restart follows only a
                    // fully successful save. If configs.save succeeds and settings.save throws,
                    // the first save stays in place and the dialog reopens.
                    configs.save();
                    settings.save();
                    restartIfBindingChanged(previousConfig, settings.getConfiguration());
                    break;
                } catch (Throwable err) {
                    new ErrorEvent(context, err, true).fire();
                }
            }
        } catch (Throwable err) {
            new ErrorEvent(context, err, true).fire();
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void restartIfBindingChanged(ManagerConfiguration oldConfig, ManagerConfiguration newConfig) {
        // ExitAfterRefreshAction is run directly, with a null event, only when isSameBinding
        // reports a difference.
        if (!oldConfig.isSameBinding(newConfig)) {
            ExitAfterRefreshAction restartAction = new ExitAfterRefreshAction(manager);
            restartAction.actionPerformed(null);
        }
    }

    private static final String actionTitle = xorToString(toXorChars(""));
    private static final String actionDescription;
    private static final String dialogTitle = xorToString(toXorChars(""));

    static {
      actionDescription = xorToString(toXorChars(""));
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x0f;
      }
      return s;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
      char[] xor = "8)Fc\017".toCharArray();
      for (int i = 0; i < s.length; i++) {
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }
}
