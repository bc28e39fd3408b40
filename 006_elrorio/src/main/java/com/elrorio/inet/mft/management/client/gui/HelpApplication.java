/*
 * Standalone JavaHelp viewer. The constructor installs the Alloy look and feel, then builds a
 * HelpBroker from a help set located through a class loader. run shows the broker, checks every
 * 500 ms whether it is still displayed, and exits the JVM once it is not. main starts it with the
 * static helpSetPath and prints any startup exception. Static fields are set in declaration order:
 * helpSetPath is initialized before the static block fills strings, the Alloy property and the
 * look-and-feel info.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.util.event.Event;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication
{
    private final HelpBroker helpBroker;

    public HelpApplication(String helpSetPath)
        throws Exception
    {
        // initUI runs first so that Swing components later created by the broker use the installed
        // look and feel and decorated frames.
        initUI();
        helpBroker = createHelpBroker(helpSetPath);
    }

    public void run()
    {
        // Event.singleStep is read once. It only decides how an interrupt during the wait is
        // handled.
        boolean singleStep = Event.singleStep;
        helpBroker.setDisplayed(true);
        do
        {
            // Polling is the only way the end of viewing is detected. The loop exits as soon as
            // isDisplayed reports false.
            if(!helpBroker.isDisplayed())
                break;
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException ex) {
                // An interrupt stops polling only when singleStep was true on entry. Otherwise it
                // is ignored and the 500 ms checks continue.
                if(singleStep)
                	break;
                
            }
        } while(true);
        // System.exit ends the whole JVM, including Swing threads that could otherwise keep it
        // running after the help window closes.
        System.exit(0);
    }

    private void initUI()
        throws Exception
    {
        // The Alloy property is set before setLookAndFeel installs the look and feel.
        AlloyLookAndFeel.setProperty(alloyKey, alloyValue);
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        // Any exception from installing the look and feel leaves the constructor and reaches main.
        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }

    private HelpBroker createHelpBroker(String helpSetPath)
        throws HelpSetException
    {
        // The class named by strings[0] is loaded once and cached. Its class loader is used both
        // to find the help set and to build it.
        ClassLoader loader = (helpApplicationClass == null ? (helpApplicationClass = loadClass(strings[0])) : helpApplicationClass).getClassLoader();
        // findHelpSet resolves helpSetPath against the resources of that loader.
        URL url = HelpSet.findHelpSet(loader, helpSetPath);
        HelpSet helpSet = new HelpSet(loader, url);
        return helpSet.createHelpBroker();
    }

    public static void main(String args[])
    {
        try
        {
            (new HelpApplication(helpSetPath)).run();
        }
        catch(Exception ex)
        {
            // A startup failure is printed to standard output with strings[1] as its prefix. main
            // then returns without calling System.exit.
            System.out.println((new StringBuffer()).append(strings[1]).append(ex).toString());
        }
    }

    static Class helpApplicationClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)33);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decryptString(char[] encryptedString) {
        StringBuffer builder = new StringBuffer();

        int xorHex;
        char[] chars = encryptedString;
        int length = encryptedString.length;

        for (int i = 0; i < length; i++) {
            char currentChar = chars[i];

            // Example: index 1 gives 1 % 5 == 1, so that character is XORed with 55.
            switch (i % 5) {
                case 0:
                    xorHex = 54;
                    break;
                case 1:
                    xorHex = 55;
                    break;
                case 2:
                    xorHex = 101;
                    break;
                case 3:
                    xorHex = 3;
                    break;
                default:
                    xorHex = 33;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    /**
     * Static initializers run in textual order, so this field is set before the static block
     * below. main reads it.
     */
    public static final String helpSetPath = decryptString(decryptChars("")) ;
    private static final String alloyKey;
    private static final String alloyValue;
    private static final javax.swing.UIManager.LookAndFeelInfo lookAndFeelInfo;
    private static final String strings[];

    static 
    {
        String[] tmp = new String[2];
        tmp[0] = decryptString(decryptChars("")) ;
        tmp[1] = decryptString(decryptChars("")) ;
        strings = tmp;
        alloyKey = new String(new char[] {});
        alloyValue = new String(new char[] {});
        // LookAndFeelInfo pairs a display name with a class name; initUI uses only the class name.
        lookAndFeelInfo = new javax.swing.UIManager.LookAndFeelInfo(decryptString(decryptChars("")), decryptString(decryptChars("")));
    }
}
