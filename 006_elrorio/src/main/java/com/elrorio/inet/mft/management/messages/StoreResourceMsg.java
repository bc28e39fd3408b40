package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {

    private final String domainName;
    private final ResourceDescriptor descriptor;

    protected void accept(EventHandler eventHandler) {
        ((StoreResourceMsg$Handler) eventHandler).handle(this);
    }

    public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor resourceDescriptor) {
        return new StoreResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, resourceDescriptor);
    }

    public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor resourceDescriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceDescriptor);
        this.descriptor = resourceDescriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    private static final String[] STRINGS = {xor(xor("")), xor(xor(""))};

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }

    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 122;
                    break;
                case 1:
                    k = 14;
                    break;
                case 2:
                    k = 3;
                    break;
                case 3:
                    k = 49;
                    break;
                default:
                    k = 97;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

}
