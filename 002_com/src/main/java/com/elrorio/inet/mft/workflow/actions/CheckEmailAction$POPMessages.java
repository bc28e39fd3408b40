package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.pop.ProtocolClient;
import com.elrorio.inet.pop.ProtocolException;
import com.elrorio.inet.pop3.Pop3sClient;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages implements Iterator {

    private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

    private final ProtocolClient store;
    private final int count;
    private int index;

    public CheckEmailAction$POPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugLog) throws ProtocolException {
        super();
        store = createImpl(hostname, port, username, password, connectionType);
        if (debugLog != null) {
            store.setDebug(true);
            store.setLogStream(debugLog);
        }
        store.connect();
        count = store.getMessageCount();
        index = 0;
    }

    public void remove() {
        try {
            store.deleteMessage(index);
        } catch (ProtocolException ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean hasNext() {
        boolean has;
        try {
            has = count > 0 && index < count;
            if (!has) {
                store.disconnect();
            }
        } catch (ProtocolException ex) {
            throw new RuntimeException(ex);
        }
        return has;
    }

    public Object next() {
        index++;
        try {
            return new CheckEmailAction$EmailEntry(store.getMessageId(index), store.getMessage(index));
        } catch (ProtocolException ex) {
            throw new RuntimeException(ex);
        }
    }

    private ProtocolClient createImpl(String hostname, int port, String username, String password, String connectionType) {
        if (strings[1].equals(connectionType)) {
            ProtocolClient impl = new ProtocolClient(hostname, username, password);
            impl.setPort(port);
            return impl;
        }
        Pop3sClient impl = new Pop3sClient(hostname, username, password);
        impl.setMode(strings[0].equals(connectionType) ? 0 : 1);
        impl.setPort(port);
        return impl;
    }

    private static char[] xorChars(String key) {
        char temp[] = key.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 123;
        }
        return temp;
    }

    // XOR-decodes an obfuscated string
    private static String xorToString(char temp[]) {
        for (int i = 0, j = temp.length; i < j; i++) {
            int which;
            switch (i % 5) {
            case 0:
                which = 9;
                break;

            case 1:
                which = 5;
                break;

            case 2:
                which = 99;
                break;

            case 3:
                which = 39;
                break;

            default:
                which = 123;
                break;
            }
            temp[i] = (char) (temp[i] ^ which);
        }

        return (new String(temp)).intern();
    }
}
