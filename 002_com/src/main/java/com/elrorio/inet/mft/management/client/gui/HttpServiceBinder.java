/*
 * Registers HTTP service support with an event context. The constructor binds the instance for
 * three event classes resolved by name, and the instance then answers three kinds of request. A
 * service event with an HttpServiceDescriptor gets an HttpServicePanel for that descriptor. A
 * service-info request with such a descriptor gets an HttpServiceInfo response. A result query for
 * the type named by the first stored string gets an HttpServicePanel built from the context alone.
 * Resolved classes are cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class HttpServiceBinder implements EventResultHandler, FieldEventHandler, ClientEventHandler {

    private final EventContext eventContext;

    static Class firstEventClass;

    static Class secondEventClass;

    static Class thirdEventClass;

    static Class fourthEventClass;

    /**
     * Classes are bound in the order of the stored names at indices 3, 1 and 2. Index 0 is never
     * bound; it is only compared against in onEvent.
     */
    public HttpServiceBinder(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        EventContext firstTarget = this.eventContext;
        Class firstClass = firstEventClass;
        if(firstClass == null) firstEventClass = firstClass = classForName(encodedStrings[3]);
        firstTarget.bind(firstClass, this);
        EventContext secondTarget = this.eventContext;
        Class secondClass = secondEventClass;
        if(secondClass == null) secondEventClass = secondClass = classForName(encodedStrings[1]);
        secondTarget.bind(secondClass, this);
        EventContext thirdTarget = this.eventContext;
        Class thirdClass = thirdEventClass;
        if(thirdClass == null) thirdEventClass = thirdClass = classForName(encodedStrings[2]);
        thirdTarget.bind(thirdClass, this);
    }

    public void handleResult(ServiceEvent2 serviceEvent) {
        ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
        if(serviceDescriptor instanceof HttpServiceDescriptor) serviceEvent.setPanel(new HttpServicePanel(eventContext, (HttpServiceDescriptor)serviceDescriptor));
    }

    /**
     * Uses the same descriptor test as handleResult but sets a response object instead of a panel.
     * Other descriptor types leave the event unchanged.
     */
    public void handle(ServiceEvent obfuscationState) {
        ServiceDescriptor serviceDescriptor = obfuscationState.getServiceDescriptor();
        if(serviceDescriptor instanceof HttpServiceDescriptor) obfuscationState.setResponse(new HttpServiceInfo(eventContext, (HttpServiceDescriptor)serviceDescriptor));
    }

    public void onEvent(ResultEvent authEvent) {
        Class queriedClass = authEvent.getType();
        Class panelClass = fourthEventClass;
        if(panelClass == null) fourthEventClass = panelClass = classForName(encodedStrings[0]);
        // The test is exact Class equality, so only queries for that one type receive the panel.
        if(panelClass.equals(queriedClass)) authEvent.addResult(new HttpServicePanel(eventContext));
    }

    static Class classForName(String string) {        try {
            return Class.forName(string);
        } catch(ClassNotFoundException classnotfoundexception) {
            // Wraps the checked lookup failure in a NoClassDefFoundError that keeps it as the
            // cause, so a missing class surfaces as an error at bind time or at query time.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static final String encodedStrings[];

    static {
        String encodedStringArray[] = new String[4];
        encodedStringArray[0] = decodeString(prepareChars(""));
        encodedStringArray[1] = decodeString(prepareChars(""));
        encodedStringArray[2] = decodeString(prepareChars(""));
        encodedStringArray[3] = decodeString(prepareChars(""));
        encodedStrings = encodedStringArray;
    }

    private static char[] prepareChars(String string) {
        char ac[] = string.toCharArray();
        if(ac.length == 1) ac[0] ^= 0x28;
        return ac;
    }

    // Decodes an XOR-obfuscated string using a five-character key cycle
    private static String decodeString(char ac[]) {
        int len = ac.length;
        char[] chars = ac;
        for(int j = 0; j < len; j++) {
            int key;
            // Each char is XORed in place with a key chosen by its index mod 5, so the key pattern
            // repeats every five chars. For example, index 5 reuses the key of index 0.
            switch(j % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        return (new String(chars)).intern();
    }

}
