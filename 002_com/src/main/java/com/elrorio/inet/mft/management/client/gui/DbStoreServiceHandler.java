/*
 * Supplies DB-store editor panels to the event system. The constructor registers this instance on
 * the given context for two event classes, each loaded by name once and then cached in a static
 * field. A ServiceEvent2 carrying a DBStoreServiceDescriptor gets a panel built around that
 * descriptor. A ResultEvent whose type matches a third cached class gets a fresh panel with no
 * descriptor. The class names come from the strings table, which is built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbStoreServiceHandler
    implements EventResultHandler, ClientEventHandler {
    private final EventContext context;

    public DbStoreServiceHandler(EventContext context) {
        // A null context fails here, before anything is bound.
        Assert.notNull(context);
        this.context = context;
        // The ternary loads the class on first use and reuses the cached static afterwards. Both
        // bindings register this same handler, so one object answers both event classes.
        this.context.bind(startEventClass == null ? (startEventClass = classForName(strings[1])) : startEventClass, this);
        this.context.bind(stopEventClass == null ? (stopEventClass = classForName(strings[0])) : stopEventClass, this);
    }

    public void handleResult(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Descriptors of other service kinds are left alone, and the event keeps whatever panel it
        // already had.
        if (!(descriptor instanceof DBStoreServiceDescriptor)) {
            return;
        }

        DBStorePanel panel;
        panel = new DBStorePanel(context,
                (DBStoreServiceDescriptor) descriptor);

        event.setPanel(panel);
    }

    public void onEvent(ResultEvent event) {
        Class serviceClass = event.getType();
        // Only events whose type equals the cached third class are answered. Class equality is
        // identity, so a subclass does not match.
        if (!(queryEventClass == null ? (queryEventClass = classForName(strings[2])) : queryEventClass).equals(serviceClass)) {
            return;
        }

        DBStorePanel panel;

        panel = new DBStorePanel(context);

        event.addResult(panel);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the call can sit inside the ternary expressions and field
     * initializers.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR here before decode. Its only character is
        // therefore masked twice: 24 here, then 0x08 from case 0, a net mask of 0x10.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 24);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // The mask cycles with period five by index. For example, index 7 gives 7 % 5 = 2 and
            // uses 0x33.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x08;
                    break;
                case 1:
                    chars[i] ^= 0x37;
                    break;
                case 2:
                    chars[i] ^= 0x33;
                    break;
                case 3:
                    chars[i] ^= 0x33;
                    break;
                case 4:
                    chars[i] ^= 0x18;
                    break;
            }
        }
        // Interning makes equal restored strings share one instance.
        return new String(chars).intern();
    }

    static Class startEventClass;
    static Class stopEventClass;
    static Class queryEventClass;

    /**
     * Static fields initialize in textual order, so this table is built after the class fields
     * above. It is read only from instance code, which runs after class setup has finished.
     */
    private static final String[] strings = new String[]{
    decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
