/*
 * Sets up the management client's Swing GUI when an application-init request reaches this handler.
 * The constructor binds the instance to the shared event context under an event class loaded by
 * name. handle then sets an Alloy property, turns on decorated frames and dialogs, installs the
 * look and feel, creates the service, authentication and view handlers against the same context,
 * puts localized strings into UIManager, and opens the main frame last. Any exception on that path
 * is stored on the request instead of escaping. All strings and class names are static finals,
 * filled once by the static initializer through the private decoding helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ClientPreferences;
import com.elrorio.inet.mft.subsystems.NtlmServiceDescriptorPanelFactory;
import com.elrorio.inet.mft.subsystems.PamAuthenticationGuiRegistrar;
import com.elrorio.inet.mft.subsystems.ServiceDescriptorPanelFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * This request handler initializes the GUI application and its
 * event handlers.
 */
class ApplicationInitializer implements InitApplicationRequest.Handler {

    /**
     * Key and value handed to AlloyLookAndFeel.setProperty before any window or look and feel is
     * set up.
     */
    private static final String alloyPropertyName;
    private static final String alloyPropertyValue;

    /**
     * The look and feel whose class name setLookAndFeel installs; both its name and class name
     * come from decodeString in the static block.
     */
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo;

    /**
     * Fourteen entries: 0 to 3 are UIManager keys used by putUiStrings, 4 names the event class
     * bound in the constructor, 5 is the toString text, and 6 to 13 name the listener and event
     * classes paired in registerPanels.
     */
    private static final String[] decodedStrings;

    /**
     * Passed with themes to ClientPreferences; the four keys below are resolved to localized text
     * through StringResource in putUiStrings.
     */
    private static final String defaultThemeName;
    private static final String messageResource;
    private static final String labelResource;
    private static final String titleResource;
    private static final String tooltipResource;

    /**
     * Four themes, each built from two decoded strings, offered to ClientPreferences.
     */
    private static final ThemeInfo[] themes;


    /**
     * Creates new application initializer
     *
     * @param context
     *         the event context
     */
    public ApplicationInitializer(EventContext context) {
        // A null context fails here, before anything is bound.
        Assert.notNull(context);
        this.eventContext = context;
        // The event class is loaded on first construction, cached in the static field and reused
        // by later instances; this handler is then bound to the context under that class.
        this.eventContext.bind(bindEventClass == null ? (bindEventClass = loadClass(decodedStrings[4])) : bindEventClass, this);
    }

    public void handle(InitApplicationRequest request) {
        try {
            // The Alloy property and the decoration flags are set before the look and feel is
            // installed and before any frame or dialog exists, because Swing reads the decoration
            // defaults only when a window is created.
            AlloyLookAndFeel.setProperty(alloyPropertyName, alloyPropertyValue);
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);

            setLookAndFeel();
            registerPanels();
            putUiStrings();

            // Built last, after every handler and UI string is in place; the reference is not kept
            // here.
            new MainFrame(eventContext, new ClientPreferences(defaultThemeName, themes));
        } catch (Exception e) {
            // This also catches the RuntimeException thrown by setLookAndFeel, so the caller
            // learns of any failure through the request.
            request.setError(e);
        }
    }

    public String toString() {
        return decodedStrings[5];
    }

    /**
     * Any checked exception from UIManager.setLookAndFeel, such as a missing or unloadable class,
     * is rethrown as a RuntimeException that carries only its message.
     */
    private void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Every object is created with the shared context and none is stored here. After them, four
     * listener and event class pairs are bound on one EventClassBinder.
     */
    private void registerPanels() {
        new FtpServiceEventHandler(eventContext);
        new SftpServiceListener(eventContext);
        new HttpServiceBinder(eventContext);
        new AdministrationServiceHandler(eventContext);
        new FileLogServiceListener(eventContext);
        new DbLogServiceBinder(eventContext);
        new ServiceDescriptorPanelFactory(eventContext);
        new FileStoreServiceRegistry(eventContext);
        new DbStoreServiceHandler(eventContext);
        new AuthServiceListener(eventContext);
        new ServiceEventListener(eventContext);
        new DbAuthenticationListener(eventContext);
        new ServiceEventBinder(eventContext);
        new LdapServiceListener(eventContext);
        new NtlmServiceDescriptorPanelFactory(eventContext);
        new AuthenticationEventListener(eventContext);
        new PamAuthenticationGuiRegistrar(eventContext);

        new AccountsViewHandler(eventContext);
        new GroupsViewHandler(eventContext);
        new KeysViewHandler(eventContext);
        new TriggersViewHandler(eventContext);
        new ReportsViewHandler(eventContext);
        new DirectoryMonitorsViewHandler(eventContext);
        new ScheduleViewHandler(eventContext);
        new IpRulesViewHandler(eventContext);
        new SessionsViewHandler(eventContext);
        new ConnectionsViewHandler(eventContext);
        new SettingsViewHandler(eventContext);
        new LicenseViewHandler(eventContext);
        new ServerViewHandler(eventContext);
        new AboutViewHandler(eventContext);
        EventClassBinder impersonationSubsystem = new EventClassBinder(eventContext);
        // Each class in the pairs below is loaded by name once and cached in its static field. The
        // index pairs are 13 with 12, 6 with 7, 11 with 8, and 10 with 9.
        impersonationSubsystem
                .addBinding(
                        firstListenerClass == null ? (firstListenerClass = loadClass(decodedStrings[13]))
                                : firstListenerClass,
                        firstEventClass == null ? (firstEventClass = loadClass(decodedStrings[12])) : firstEventClass);

        impersonationSubsystem
                .addBinding(
                        secondListenerClass == null ? (secondListenerClass = loadClass(decodedStrings[6]))
                                : secondListenerClass,
                        secondEventClass == null ? (secondEventClass = loadClass(decodedStrings[7])) : secondEventClass);

        impersonationSubsystem
                .addBinding(
                        thirdListenerClass == null ? (thirdListenerClass = loadClass(decodedStrings[11]))
                                : thirdListenerClass,
                        thirdEventClass == null ? (thirdEventClass = loadClass(decodedStrings[8])) : thirdEventClass);

        impersonationSubsystem
                .addBinding(
                        fourthListenerClass == null ? (fourthListenerClass = loadClass(decodedStrings[10]))
                                : fourthListenerClass,
                        fourthEventClass == null ? (fourthEventClass = loadClass(decodedStrings[9])) : fourthEventClass);
    }

    /**
     * Each of the four UIManager keys from decodedStrings 0 to 3 receives the localized text of
     * its resource key, looked up through the event context.
     */
    private void putUiStrings() {
        UIManager.put(decodedStrings[2],
                new StringResource(eventContext, titleResource).toString());
        UIManager.put(decodedStrings[1],
                new StringResource(eventContext, messageResource).toString());
        UIManager.put(decodedStrings[0],
                new StringResource(eventContext, labelResource).toString());
        UIManager.put(decodedStrings[3],
                new StringResource(eventContext, tooltipResource).toString());
    }

    /**
     * Set once in the constructor and shared by every handler created in registerPanels.
     */
    private final EventContext eventContext;

    /**
     * Lazily filled class caches shared by all instances; each is null until loadClass fills it on
     * first use.
     */
    static Class bindEventClass;
    static Class firstListenerClass;
    static Class firstEventClass;
    static Class secondListenerClass;
    static Class secondEventClass;
    static Class thirdListenerClass;
    static Class thirdEventClass;
    static Class fourthListenerClass;
    static Class fourthEventClass;

    static {
        // Sized to the fourteen indexes read elsewhere; it is assigned to decodedStrings only
        // after every slot is filled.
        String[] strings = new String[14];

        defaultThemeName = decodeString(toXorChars(""));

        messageResource = decodeString(toXorChars(""));

        labelResource = decodeString(toXorChars(""));

        titleResource = decodeString(toXorChars(""));

        tooltipResource = decodeString(toXorChars(""));

        strings[0] = decodeString(toXorChars(""));

        strings[1] = decodeString(toXorChars(""));

        strings[2] = decodeString(toXorChars(""));

        strings[3] = decodeString(toXorChars(""));

        strings[4] = decodeString(toXorChars(""));

        strings[5] = decodeString(toXorChars(""));

        strings[6] = decodeString(toXorChars(""));

        strings[7] = decodeString(toXorChars(""));

        strings[8] = decodeString(toXorChars(""));

        strings[9] = decodeString(toXorChars(""));

        strings[10] = decodeString(toXorChars(""));

        strings[11] = decodeString(toXorChars(""));

        strings[12] = decodeString(toXorChars(""));

        strings[13] = decodeString(toXorChars(""));

        decodedStrings = strings;
        alloyPropertyName =  new String( new char[]{});

        alloyPropertyValue =  new String( new char[]{});

        // Display name and class name of the look and feel installed by setLookAndFeel.
        lookAndFeelInfo = new UIManager.LookAndFeelInfo(decodeString(toXorChars("")), decodeString(toXorChars("")));
        // The theme list is fixed at four entries for the life of the class.
        themes = new ThemeInfo[]{
                new ThemeInfo(decodeString(toXorChars("")), decodeString(toXorChars(""))),
                new ThemeInfo(decodeString(toXorChars("")), decodeString(toXorChars(""))),
                new ThemeInfo(decodeString(toXorChars("")), decodeString(toXorChars(""))),
                new ThemeInfo(decodeString(toXorChars("")), decodeString(toXorChars("")))
        };
    }

    /**
     * Class.forName is used; a ClassNotFoundException is wrapped in a NoClassDefFoundError with
     * the original as its cause, then rethrown unchecked through sneakyThrow, so callers need no
     * throws clause.
     */
    static Class loadClass(String s) {
        try {
            try { return Class.forName(s); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause((Throwable)e); }
        } catch (Throwable t) {
            throw ApplicationInitializer.<RuntimeException> sneakyThrow(t);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x4e. For example, 'A' (0x41) becomes
     * 0x0F. Empty and longer arrays pass through unchanged to decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4e);
        }
        return chars;
    }

    /**
     * Works in place, XOR-ing each char with a key picked by its position modulo 5 (115, 3, 116,
     * 103, 78), so positions 0 and 5 share key 115. For example, 'x' (0x78) at position 1 becomes
     * 0x7B. The result is interned.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 115; break;
                case 1: c = 3; break;
                case 2: c = 116; break;
                case 3: c = 103; break;
                default: c = 78; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }

    /**
     * Because of type erasure, the cast to T is unchecked at runtime, so a checked Throwable is
     * thrown without being declared. The RuntimeException return type lets callers write throw in
     * front of the call.
     */
    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
