package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ssl2.SslProxyConnection;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages implements Iterator {

    private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

    private final ImapClient store;
    private final int ids[];
    private int index;

    public CheckEmailAction$IMAPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugLog) throws ImapException {
        super();
        store = getStore(hostname, port, username, password, connectionType);
        if (debugLog != null) {
            store.setDebug(true);
            store.setLogStream(debugLog);
        }
        store.connect();
        ids = getMessageIDs();
        index = -1;
    }

    public void remove() {
        try {
            store.deleteMessage(index);
        } catch (ImapException ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean hasNext() {
        boolean has;
        try {
            // next() advances the index before reading, so one more element must remain
            has = ids.length > 0 && index < ids.length - 1;
            if (!has) {
                store.disconnect();
            }
        } catch (ImapException ex) {
            throw new RuntimeException(ex);
        }
        return has;
    }

    public Object next() {
        index++;
        try {
            int id = ids[index];
            return new CheckEmailAction$EmailEntry(Integer.toString(store.getMessageSize(id)), store.fetchBody(id));
        } catch (ImapException ex) {
            throw new RuntimeException(ex);
        }
    }

    private ImapClient getStore(String hostname, int port, String username, String password, String connectionType) {
        if (strings[1].equals(connectionType)) {
            ImapClient impl = new ImapClient(hostname, username, password);
            impl.setPort(port);
            return impl;
        }
        SslProxyConnection impl = new SslProxyConnection(hostname, username, password);
        impl.setMode(strings[0].equals(connectionType) ? 0 : 1);
        impl.setPort(port);
        return impl;
    }

    private int[] getMessageIDs() throws ImapException {
        int ids[] = store.searchAll();
        return ids == null ? new int[0] : ids;
    }

    private static char[] xorChars(String key) {
        char temp[] = key.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 96;
        }
        return temp;
    }

    // XOR-decodes an obfuscated string
    private static String xorToString(char temp[]) {
        for (int i = 0, j = temp.length; i < j; i++) {
            int which;
            switch (i % 5) {
            case 0:
                which = 116;
                break;

            case 1:
                which = 100;
                break;

            case 2:
                which = 68;
                break;

            case 3:
                which = 75;
                break;

            default:
                which = 96;
                break;
            }
            temp[i] = (char) (temp[i] ^ which);
        }

        return (new String(temp)).intern();
    }
}
