/*
 * A long-running task that ends the client's connection. It takes the session from a new
 * ClientSession on the context, sends an outgoing quit message and closes the session. Its title
 * is a string resource looked up with a key decoded once at class load, and the second super
 * argument is true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public final class QuitTask extends LongTask {
    private static final String title = xorDecode(toXorChars(""));

    private final EventContext context;

    public QuitTask(EventContext context) {
        super(new StringResource(context, title).toString(), true);
        this.context = context;
    }

    public void launch() {
        start();
    }

    protected void work() {
        try {
            // If any of the three steps throws HandleException, the rest are skipped and the error
            // is swallowed. A failed send therefore leaves the session unclosed.
            Session session = new ClientSession(context).getConnection().getSession();
            QuitMsg.createOutgoing(session).send();
            session.close();
        } catch (HandleException ignored) {
        }
    }

    // Decodes a string constant XOR-ed with a repeating five-value key.
    private static String xorDecode(char[] c) {
        // Same five-slot repeating XOR as the other classes in this package, with this class's own
        // keys.
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 77;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra fixed mask before xorDecode.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x4d;
        return c;
    }

}
