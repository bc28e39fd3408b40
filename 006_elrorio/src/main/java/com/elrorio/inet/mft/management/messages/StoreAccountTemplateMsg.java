package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final AccountTemplate template;

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    public static StoreAccountTemplateMsg createOutgoing(Session session, String domainName, AccountTemplate template) {
        return new StoreAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(Session session, long id, String domainName, AccountTemplate template) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return encodedStrings[0] + id;
    }

    protected void accept(EventHandler h) {
        ((StoreAccountTemplateMsg$Handler) h).handle(this);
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
        final char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x52;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        for (int ss = xored.length,
                mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        switch (i % 5) {
            case 0:
                return 51;

            case 1:
                return 47;

            case 2:
                return 48;

            case 3:
                return 12;

            default:
                return 82;
        }
    }

}
