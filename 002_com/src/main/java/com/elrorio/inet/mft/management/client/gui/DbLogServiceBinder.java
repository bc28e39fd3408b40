/*
 * Hooks DB log service support into an event context. On construction the binder registers itself
 * for two event classes resolved by name, and it then answers two kinds of request. A service
 * event carrying a DBLogServiceDescriptor gets a DBLogServicePanel built from that descriptor. A
 * result query for the type named by the third stored string gets a DBLogServicePanel built from
 * the context alone. Class objects are looked up on first use and cached in static fields shared
 * by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbLogServiceBinder implements EventResultHandler, ClientEventHandler {

    private final EventContext eventContext;

    static Class firstEventClass;

    static Class secondEventClass;

    static Class thirdEventClass;

    public DbLogServiceBinder(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        EventContext firstTarget = this.eventContext;
        Class firstClass = firstEventClass;
        // The cached class is copied to a local first. Only while the cache is still null is the
        // name resolved and stored, so later binders skip Class.forName.
        if(firstClass == null) firstEventClass = firstClass = classForName(encodedStrings[1]);
        firstTarget.bind(firstClass, this);
        EventContext secondTarget = this.eventContext;
        Class secondClass = secondEventClass;
        if(secondClass == null) secondEventClass = secondClass = classForName(encodedStrings[0]);
        secondTarget.bind(secondClass, this);
    }

    public void handleResult(ServiceEvent2 serviceEvent) {
        ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
        // Any other descriptor type leaves the event untouched.
        if(serviceDescriptor instanceof DBLogServiceDescriptor) serviceEvent.setPanel(new DBLogServicePanel(eventContext, (DBLogServiceDescriptor)serviceDescriptor));
    }

    public void onEvent(ResultEvent authEvent) {
        Class queriedClass = authEvent.getType();
        Class panelClass = thirdEventClass;
        if(panelClass == null) thirdEventClass = panelClass = classForName(encodedStrings[2]);
        // The match is exact equality of Class objects, so a subclass or superclass of the named
        // type does not count.
        if(panelClass.equals(queriedClass)) authEvent.addResult(new DBLogServicePanel(eventContext));
    }

    static Class classForName(String className) {        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError with the lookup failure as
            // its cause, so callers such as the constructor need no checked-exception handling.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static final String encodedStrings[];

    static {
        String encodedStringArray[] = new String[3];
        encodedStringArray[0] = decodeString(prepareChars(""));
        encodedStringArray[1] = decodeString(prepareChars(""));
        encodedStringArray[2] = decodeString(prepareChars(""));
        encodedStrings = encodedStringArray;
    }

    private static char[] prepareChars(String string) {
        char ac[] = string.toCharArray();
        if(ac.length == 1) ac[0] ^= 0x56;
        return ac;
    }

    // Decodes an XOR-obfuscated string using a five-character key cycle
    private static String decodeString(char ac[]) {
        int len = ac.length;
        char[] chars = ac;
        for(int j = 0; j < len; j++) {
            int key;
            switch(j % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        return (new String(chars)).intern();
    }

}
