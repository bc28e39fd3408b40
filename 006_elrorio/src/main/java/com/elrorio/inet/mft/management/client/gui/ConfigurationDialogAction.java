/*
 * Opens a settings dialog over the loaded server configuration and a new manager session, and
 * keeps reopening it until the user cancels or the entered settings apply without error. A
 * successful apply writes the server configuration, starts the session built from the collected
 * preferences and, if the binding differs from the previous configuration, runs
 * ExitAfterRefreshAction on the main frame. Errors during setup or during any apply attempt are
 * fired as ErrorEvents and never propagate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.config.SettingsNavigationPane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class ConfigurationDialogAction extends ContextAction
{

    private static final String TITLE;
    private static final String DESCRIPTION;
    private static final String DIALOG_TITLE;
    /**
     * Kept only to hand to ExitAfterRefreshAction when the binding changes.
     */
    private final MainFrame mainFrame;

    public ConfigurationDialogAction(MainFrame mainFrame)
    {
        super(mainFrame.getContext(), TITLE, DESCRIPTION);
        setAccelerator('S', '\n');
        Assert.notNull(mainFrame);
        this.mainFrame = mainFrame;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        try
        {
            ValidatingEditor serverconfiguration = ValidatingEditor.load(context);
            ManagerSession managersession = ManagerSession.create(context);
            SettingsNavigationPane settingsnavigationpane = new SettingsNavigationPane(context, serverconfiguration, managersession);
            StringResource stringresource = new StringResource(context, DIALOG_TITLE);
            StandardDialog standarddialog = new StandardDialog(null, stringresource.toString(), settingsnavigationpane, context);
            // Turns packing off so that the explicit 650x550 size below is not replaced by the
            // packed size.
            standarddialog.setPacked(false);
            standarddialog.setSize(650, 550);
            // showDialog returns true on cancel, so the loop body runs only when the user
            // confirms; after a failed apply the same dialog and pane are shown again.
            while (!showDialog(standarddialog))
            {
                // Captured before collectPreferences replaces managersession, so the binding check
                // compares the old configuration with the new one.
                ManagerConfiguration managerconfiguration = managersession.getConfiguration();
                try
                {
                    ValidatingEditor serverconfiguration1 = settingsnavigationpane.collectConfiguration();
                    managersession = settingsnavigationpane.collectPreferences();
                    // The server configuration is applied before the session starts. If either
                    // step throws, the catch below fires an error and the loop reopens the dialog.
                    serverconfiguration1.applyConfiguration();
                    managersession.start();
                    reloadIfBindingChanged(managerconfiguration, managersession.getConfiguration());
                    // Leaves after the first successful apply; the loop ends only this way or by
                    // cancel.
                    return;
                }
                catch (Throwable throwable)
                {
                    ErrorEvent errorevent = new ErrorEvent(context, throwable, true);
                    errorevent.fire();
                }
            }
        }
        catch (Throwable throwable)
        {
            ErrorEvent errorevent1 = new ErrorEvent(context, throwable, true);
            errorevent1.fire();
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was canceled;
     * true means canceled.
     */
    private boolean showDialog(StandardDialog standarddialog)
    {
        standarddialog.setVisible(true);
        standarddialog.dispose();
        return standarddialog.isCanceled();
    }

    private void reloadIfBindingChanged(ManagerConfiguration managerconfiguration, ManagerConfiguration managerconfiguration1)
    {
        // When isSameBinding is false, ExitAfterRefreshAction is invoked directly with a null
        // event.
        if (!managerconfiguration.isSameBinding(managerconfiguration1))
            (new ExitAfterRefreshAction(mainFrame)).actionPerformed(null);
    }

    static 
    {
        TITLE = decodeString(decodeChars(""));
        DESCRIPTION = decodeString(decodeChars(""));
        DIALOG_TITLE = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        char[] bytes = s.toCharArray();
        // A one-char input is XORed with 118 first, then again with 68 in decodeString.
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 118);
        return bytes;
    }

    private static String decodeString(char[] bytes) {
        char[] xorBytes = new char[bytes.length];
        // Key by index mod 5 is 68, 3, 54 or 29, else 118; for example, index 4 uses 118.
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 118;
            switch(i%5) {
                case 0: b = 68; break;
                case 1: b = 3; break;
                case 2: b = 54; break;
                case 3: b = 29; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }
}
