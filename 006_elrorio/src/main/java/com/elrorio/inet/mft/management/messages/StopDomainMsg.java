package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StopDomainMsg extends ManagerMsg {

    private final String domainName;

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    public static StopDomainMsg createOutgoing(Session session, String domainName) {
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return encodedStrings[0] + id;
    }

    protected void accept(EventHandler h) {
        ((StopDomainMsg$Handler) h).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1d;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        int ss = xored.length;
        for (int mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        switch (i % 5) {
            case 0:
                return 83;

            case 1:
                return 29;

            case 2:
                return 87;

            case 3:
                return 10;

            default:
                return 29;
        }
    }

}
