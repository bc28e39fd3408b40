/*
 * Opens a JavaHelp help set when triggered, and is bound to F1. The help set is found through the
 * class loader of a class loaded by name on first use and cached in a static field. Any Exception
 * while loading or displaying it shows a notification instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpSet;

final class HelpAction extends ContextAction
{
    private static final String nameKey = xorToString(toXorChars(""));
    private static final String descriptionKey = xorToString(toXorChars(""));
    private static final String helpSetName = xorToString(toXorChars(""));
    private static final String titleKey = xorToString(toXorChars(""));
    private static final String messageKey = xorToString(toXorChars(""));
    private static final String helpClassName = xorToString(toXorChars(""));

    // loaded lazily on first use
    static Class helpClass;

    public HelpAction(EventContext eventContext)
    {
        super(eventContext, nameKey, descriptionKey);
        // F1 with no modifier keys triggers the action.
        setAccelerator(KeyEvent.VK_F1, 0);
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // The class is loaded once and then reused; its class loader decides where findHelpSet
            // looks for the help set resource.
            Class clazz = helpClass != null ? helpClass : (helpClass = loadClass(helpClassName));
            ClassLoader cl = clazz.getClassLoader();
            URL hsURL = HelpSet.findHelpSet(cl, helpSetName);
            HelpSet hs = new HelpSet(cl, hsURL);
            hs.createHelpBroker().setDisplayed(true);
        }
        catch (Exception e)
        {
            // Exceptions from finding or building the help set or its broker end here; a
            // NoClassDefFoundError from loadClass is an Error and is not caught by this clause.
            showError();
        }
    }

    private void showError()
    {
        new Notification(context, titleKey, messageKey).show();
    }

    /**
     * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with the
     * original as its cause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 68;
        return chars;
    }

    /**
     * Xors each character in place by index modulo 5 and interns the result.
     */
    private static String xorToString(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 84 : (i % 5 == 1 ? 45 : (i % 5 == 2 ? 106 : (i % 5 == 3 ? 98 : 68)));
        return new String(chars).intern();
    }
}
