/*
 * Handles the application-init event by setting up Swing's look and feel and building the main
 * window. The constructor binds this object on the context to an event class loaded by name.
 * handle then sets an Alloy property, turns on decorated frames and dialogs, and installs the
 * look-and-feel class. It goes on to create the GUI's event handlers and binders, put localized
 * strings into UIManager, and finally construct MainFrame with a ThemeLocaleStore. Class objects
 * loaded by name are cached in static fields, so each name is resolved at most once per cache
 * slot.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ThemeLocaleStore;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.resources.StringResource;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class LookAndFeelInitializer implements ApplicationInitEvent.Handler
{

    /**
     * Used by index: 0 is the toString text and 1 is the class bound in the constructor. Entries 2
     * to 9 form event and handler class pairs for ClassMappedEventHandler, and 10 to 13 are
     * UIManager keys.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    private final EventContext context;

    /**
     * This name and the value below are handed to AlloyLookAndFeel.setProperty before the look and
     * feel is installed.
     */
    private static final String alloyPropertyName = new String(new char[]{});
    private static final String alloyPropertyValue = new String(new char[]{});
    /**
     * applyLookAndFeel uses only the class name of this entry.
     */
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(decodeString(decodeChars("")), decodeString(decodeChars("")));
    /**
     * The settings path and the theme list are both passed to the ThemeLocaleStore that MainFrame
     * is built with.
     */
    private static final String settingsFilePath = decodeString(decodeChars(""));
    private static final ThemeInfo[] themes = {
        new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))),
        new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))),
    };
    /**
     * These StringResource keys are paired in order with strings[10] to strings[13]; their
     * localized text becomes the UIManager values set in applyUiStrings.
     */
    private static final String resourceKeyOne = decodeString(decodeChars(""));
    private static final String resourceKeyTwo = decodeString(decodeChars(""));
    private static final String resourceKeyThree = decodeString(decodeChars(""));
    private static final String resourceKeyFour = decodeString(decodeChars(""));


    public LookAndFeelInitializer(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        // Binding in the constructor means creating the instance is enough to receive the event.
        // The class is loaded on first use and stored in the static cache.
        context.bind(bindEventClass == null ? (bindEventClass = loadClass(strings[1])) : bindEventClass, this);
    }


    public void handle(ApplicationInitEvent event)
    {
        try {
            // The Alloy property and the decoration flags are set before the look and feel is
            // installed and before any frame exists. Frames and dialogs created afterwards pick up
            // the decoration setting.
            AlloyLookAndFeel.setProperty(alloyPropertyName, alloyPropertyValue);
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);

            // Handlers are registered and UI strings are placed in UIManager before MainFrame is
            // constructed, so they are already present when the frame is built.
            applyLookAndFeel();
            registerListeners();
            applyUiStrings();

            new MainFrame(context, new ThemeLocaleStore(settingsFilePath, themes));
        } catch (Exception e) {
            event.setError(e);
        }
    }


    public String toString()
    {
        return strings[0];
    }


    private void applyLookAndFeel()
    {
        try {
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        } catch (Exception e) {
            // Only the message is kept and the original cause is dropped; handle catches the
            // resulting RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void registerListeners()
    {
        // None of these instances is stored, so they take effect only through what their
        // constructors do with the context.
        new FtpServiceEventHandler(context);
        new SftpServiceHandler(context);
        new HttpServiceBinder(context);
        new WebDavServiceHandler(context);
        new FileLogEventListener(context);
        new DbLogServiceBinder(context);
        new FileStoreServiceBinder(context);
        new DbStoreServiceHandler(context);
        new AccountAuthenticationListener(context);
        new ServiceEventHandler(context);
        new ServiceEventHandler2(context);
        new AccessAuthenticationListener(context);
        new LdapServiceEventHandler(context);
        new CustomAuthenticationBinder(context);
        new FtpResourceEventHandler(context);
        new SftpResourceActions(context);
        new ResourceActionHandler(context);
        new BooleanFieldHandler(context);
        new ChoiceFieldHandler(context);
        new DirectoryFieldHandler(context);
        new FileFieldHandler(context);
        new PathFieldHandler(context);
        new IntegerFieldHandler(context);
        new MemoFieldHandler(context);
        new PasswordFieldHandler(context);
        new FieldEditorHandler(context);
        new LocalFileWrapHandler(context);
        new VirtualFileActionHandler(context);

        // The four registered pairs use strings indices 4/3, 5/6, 8/9 and 2/7, with event class
        // first and handler class second.
        final ClassMappedEventHandler handler = new ClassMappedEventHandler(context);



        // Each argument reuses the cached Class if it is present; otherwise it loads the class and
        // stores it in the static field within the same expression.
        handler.register(firstEventClass == null ? (firstEventClass = loadClass(strings[4])) : firstEventClass, firstHandlerClass == null ? (firstHandlerClass = loadClass(strings[3])) : firstHandlerClass);
        handler.register(secondEventClass == null ? (secondEventClass = loadClass(strings[5])) : secondEventClass, secondHandlerClass == null ? (secondHandlerClass = loadClass(strings[6])) : secondHandlerClass);
        handler.register(thirdEventClass == null ? (thirdEventClass = loadClass(strings[8])) : thirdEventClass, thirdHandlerClass == null ? (thirdHandlerClass = loadClass(strings[9])) : thirdHandlerClass);
        handler.register(fourthEventClass == null ? (fourthEventClass = loadClass(strings[2])) : fourthEventClass, fourthHandlerClass == null ? (fourthHandlerClass = loadClass(strings[7])) : fourthHandlerClass);
    }


    private void applyUiStrings()
    {
        UIManager.put(strings[10], new StringResource(context, resourceKeyOne).toString());
        UIManager.put(strings[11], new StringResource(context, resourceKeyTwo).toString());
        UIManager.put(strings[12], new StringResource(context, resourceKeyThree).toString());
        UIManager.put(strings[13], new StringResource(context, resourceKeyFour).toString());
    }

    /**
     * These caches are filled by the ternaries in the constructor and in registerListeners; null
     * means the class has not been loaded yet.
     */
    static Class firstEventClass;
    static Class firstHandlerClass;
    static Class bindEventClass;
    static Class secondEventClass;
    static Class secondHandlerClass;
    static Class thirdEventClass;
    static Class thirdHandlerClass;
    static Class fourthEventClass;
    static Class fourthHandlerClass;

    /**
     * Converts ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets an extra XOR with 38 before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buf = chars;
        for(int i = 0; (length = length)>i; i++) {
            switch(i%5) {
                case 0: buf[i] ^= 97;
                    break;
                case 1: buf[i] ^= 50;
                    break;
                case 2: buf[i] ^= 100;
                    break;
                case 3: buf[i] ^= 91;
                    break;
                case 4: buf[i] ^= 38;
                    break;
            }
        }
        return new String(buf).intern();
    }
}
