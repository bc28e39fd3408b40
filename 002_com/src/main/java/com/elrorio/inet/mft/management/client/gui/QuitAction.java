package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class QuitAction extends ContextAction {

    public static final String actionName;
    private static final String actionDescription;
    public static final String confirmTitle;
    public static final String confirmMessage;

    public QuitAction(EventContext context) {
        super(context, actionName, actionDescription);
        setAccelerator(KeyEvent.VK_X, KeyEvent.ALT_MASK);
    }

    public void actionPerformed(ActionEvent e) {
        if (!confirmQuit()) {
            return;
        }

        try {
            Session session = new BuildFlags(context).getClient().getSession();
            QuitMsg.createOutgoing(session).send();
            session.disconnect();
        } catch (Exception e2) {
            // Exit even if the server could not be notified
        }

        System.exit(0);
    }

    private boolean confirmQuit() {
        return new Confirmation(context, confirmTitle, confirmMessage).show();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\u0001');
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        String xorKey = "\u0007\u0013o\u0005\u0001";
        for (int i = 0, n = chars.length; i < n; ++i) {
            chars[i] = (char)(chars[i] ^ xorKey.charAt(i % xorKey.length()));
        }

        return new String(chars).intern();
    }

    static {
        actionName = xorToString(toXorChars(""));
        actionDescription = xorToString(toXorChars(""));
        confirmTitle = xorToString(toXorChars(""));
        confirmMessage = xorToString(toXorChars(""));
    }
}
