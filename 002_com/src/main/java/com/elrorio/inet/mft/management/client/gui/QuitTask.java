/*
 * Background LongTask that ends the client's session with the server. work() takes the session
 * from the client obtained through BuildFlags, sends an outgoing QuitMsg and then disconnects. The
 * title is looked up through StringResource using titleKey, which is assigned when the class
 * initializes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public final class QuitTask
        extends LongTask {
    private final EventContext context;

    /**
     * XORs each char in place with a key picked by index mod 5 and returns the interned string.
     */
    private static String fromChars(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            chars[index] = (char) (chars[index] ^
                    (char) (index % 5 == 0 ? '4' :
                            index % 5 == 1 ? 'i' :
                                    index % 5 == 2 ? 'C' :
                                            index % 5 == 3 ? '[' : '1'));
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character string is altered here.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    public QuitTask(EventContext eventContext) {
        super(new StringResource(eventContext, titleKey).toString(), true);
        this.context = eventContext;
    }

    public void launch() {
        this.start();
    }

    /**
     * A HandleException from any step is caught and ignored, so if creating or sending QuitMsg
     * throws, disconnect is skipped and nothing is reported.
     */
    protected void work() {
        try {
            Session session = new BuildFlags(this.context).getClient().getSession();
            QuitMsg quitMessage = QuitMsg.createOutgoing(session);
            quitMessage.send();
            session.disconnect();
        } catch (HandleException handleException) {
            return;
        }
    }

    private static final String titleKey = fromChars(toChars(""));
}
