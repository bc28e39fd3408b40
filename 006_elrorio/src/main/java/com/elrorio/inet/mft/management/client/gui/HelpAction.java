/*
 * Opens the JavaHelp viewer for a help set. On the first action, the class named by helpClassName
 * is loaded and cached in helpClass. That class's loader locates the help set named helpSetName,
 * and a HelpSet and HelpBroker are built from it and displayed. Any Exception along the way shows
 * a Notification with the error title and message instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

final class HelpAction extends ContextAction
{
	private static final String actionName;
	private static final String actionDescription;
	private static final String errorTitle;
	private static final String errorMessage;
	private static final String helpSetName;
	/**
	 * Null until the first successful load, then shared by all instances, so later actions skip
	 * the lookup.
	 */
	static Class helpClass;
	private static final String helpClassName = decodeString(decodeChars(""));

	public HelpAction(EventContext context)
	{
		super(context, actionName, actionDescription);
		setAccelerator(112, 0);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			ClassLoader classLoader;
			if(helpClass == null)
			{
				helpClass = loadClass(helpClassName);
			}
			// Using this class's loader means the help set is searched for on the same classpath
			// the class came from.
			classLoader = helpClass.getClassLoader();
			URL hsURL = HelpSet.findHelpSet(classLoader, helpSetName);
			HelpSet hs = new HelpSet(classLoader, hsURL);
			HelpBroker hb = hs.createHelpBroker();
			hb.setDisplayed(true);
		}
		catch(Exception ee)
		{
			showHelpError();
		}
	}

	private void showHelpError()
	{
		(new Notification(context, errorTitle, errorMessage)).show();
	}

	/**
	 * Rethrows ClassNotFoundException as a NoClassDefFoundError with the original as its cause.
	 * Because that is an Error, it passes through actionPerformed's catch of Exception to the
	 * caller.
	 */
	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}
	}

	private static char[] decodeChars(String str)
	{
        char string[] = str.toCharArray();
        if(string.length == 1)
        {
        	int len = 0;
            string[len] ^= 34;
        }
        return string;
    }

    /**
     * XORs each character in place with getKey1 of its index, cycling through five keys, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= getKey1(i);
        }
        return new String(chars).intern();
    }

    private static int getKey1(int count)
    {
        switch(count % 5)
        {
            case 0:
                return 9;

            case 1:
                return 61;

            case 2:
                return 9;

            case 3:
                return 58;
        }
        return 34;
    }

    /**
     * Static initializers run in textual order, so this block runs after helpClassName is set; it
     * fills the help set name and the display strings.
     */
    static 
    {
        String value = decodeString(decodeChars(""));
        helpSetName = value;
        value = decodeString(decodeChars(""));
        actionName = value;
        value = decodeString(decodeChars(""));
        actionDescription = value;
        value = decodeString(decodeChars(""));
        errorTitle = value;
        value = decodeString(decodeChars(""));
        errorMessage = value;
    }
}
