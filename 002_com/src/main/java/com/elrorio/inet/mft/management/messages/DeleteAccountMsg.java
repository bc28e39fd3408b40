package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountMsg extends ManagerMsg {
    private final String domainName;
    private final String accountName;
    static Class messageClass;
    private static final String[] strings;

    public static DeleteAccountMsg createOutgoing(
            Session inSession, String domainName, String accountName) {
        long id = (new GetIdRequest(inSession)).fire().getId();
        return new DeleteAccountMsg(inSession, id, domainName, accountName);
    }

    public DeleteAccountMsg(Session inSession, long inId, String domainName,
            String accountName) {
        super(inSession, inId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(id)
                .append(strings[2]).append(this.domainName).append(strings[1])
                .append(this.accountName).toString();
    }

    protected void accept(EventHandler handler) {
        ((DeleteAccountMsg$Handler)handler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 116
                    : (char) (n % 5) == 1 ? 77 : (char) (n % 5) == 2
                            ? 120
                            : (char) (n % 5) == 3 ? 79 : 9;
            n++;
        }
        return new String(array).intern();
    }

    static {
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars(""))
                ,  decodeChars(prepareChars(""))};
    }
}
