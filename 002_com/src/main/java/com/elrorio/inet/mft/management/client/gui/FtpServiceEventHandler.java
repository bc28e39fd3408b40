/*
 * Registers itself with the EventContext for three event classes and answers them by attaching
 * FTP-specific UI. When a service event or the state object passed to attachFtpHandler carries an
 * FtpServiceDescriptor, it attaches an FtpServicePanel or an FtpServiceEntry. When an AuthEvent
 * asks for one specific class, it attaches a panel built without a descriptor. Panels get their
 * alias lists from the key pairs in KeyStoreSettings. The event classes are resolved by name on
 * first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class FtpServiceEventHandler implements ServiceEventListener2, ServiceCreateListener, ClassEventListener {
    private static final String handlerKeyA = decodeString(decodeChars(""));
    private static final String handlerKeyB = decodeString(decodeChars(""));
    private final EventContext context;
    /**
     * Cached Class objects; each stays null until its first lookup through loadClassByName.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;
    static Class aliasRequestClass;
    private static final String[] decodedStrings;

    static {
        String[] staticStrings = new String[4];
        staticStrings[0] = decodeString(decodeChars(""));
        staticStrings[1] = decodeString(decodeChars(""));
        staticStrings[2] = decodeString(decodeChars(""));
        staticStrings[3] = decodeString(decodeChars(""));
        decodedStrings = staticStrings;
    }

    /**
     * Binds this one handler for all three event classes. The class lookups happen only when a
     * cache field is still null, so later instances reuse the cached classes.
     */
    public FtpServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.context.bind(firstEventClass == null ? (firstEventClass = loadClassByName(decodedStrings[2])) : firstEventClass, this);
        this.context.bind(secondEventClass == null ? (secondEventClass = loadClassByName(decodedStrings[3])) : secondEventClass, this);
        this.context.bind(thirdEventClass == null ? (thirdEventClass = loadClassByName(decodedStrings[1])) : thirdEventClass, this);
    }

    public void attachFtpPanel(ServiceEvent serviceEvent) {
        ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
        // Descriptors of other service types are ignored, and the event's panel is left as it was.
        if (serviceDescriptor instanceof FtpServiceDescriptor) {
            serviceEvent.setPanel(new FtpServicePanel(this.context, loadAliases(), (FtpServiceDescriptor) serviceDescriptor));
        }
    }

    public void attachFtpHandler(ObfuscationState obfuscationState) {
        ServiceDescriptor serviceDescriptor = obfuscationState.getDescriptor();
        if (serviceDescriptor instanceof FtpServiceDescriptor) {
            obfuscationState.setEntry(new FtpServiceEntry((FtpServiceDescriptor) serviceDescriptor));
        }
    }

    public void attachAliasPanel(AuthEvent authEvent) {
        Class classRequested = authEvent.getRequestedClass();
        // Attaches a panel only when the requested Class equals the lazily loaded class.
        if ((aliasRequestClass == null ? (aliasRequestClass = loadClassByName(decodedStrings[0])) : aliasRequestClass).equals(classRequested)) {
            authEvent.setPanel(new FtpServicePanel(this.context, loadAliases()));
        }
    }

    /**
     * Reads the aliases afresh on each call. On any Throwable it fires an ErrorEvent and returns
     * an empty array, so the panel is still built, only without aliases.
     */
    private String[] loadAliases() {
        try {
            return KeyStoreSettings.load(this.context).getKeyPairMap().getAliases();
        } catch (Throwable th) {
            new ErrorEvent(this.context, th, true).fire();
            return new String[0];
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so callers can use this inside field-assignment expressions.
     */
    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    // First step of decoding a string constant: single characters get an extra XOR
    private static char[] decodeChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 25;
        }

        return chars;
    }

    // Second step: XOR each character with a repeating five-value key
    private static String decodeString(char[] key) {
        char[] array = key;
        int arrayLength = array.length;

        for (int index = 0; arrayLength > index; ++index) {

            char c = array[index];
            int keyValue;

            // The key value depends on index % 5; for example, the character at index 6 uses the
            // case-1 value, 33.
            switch (index % 5) {
                case 0: {
                    keyValue = 108;
                    break;
                }

                case 1: {
                    keyValue = 33;
                    break;
                }

                case 2: {
                    keyValue = 39;
                    break;
                }

                case 3: {
                    keyValue = 98;
                    break;
                }

                default: {
                    keyValue = 25;
                }
            }

            array[index] = (char) (c ^ keyValue);
        }

        return new String(key).intern();
    }
}
