package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestAuthenticationServiceMsg extends ManagerMsg {

    private final ServiceDescriptor descriptor;

    private final String login;

    private final String password;

    protected void accept(EventHandler eventHandler) {
        ((TestAuthenticationServiceMsg$Handler) eventHandler).handle(this);
    }

    public static TestAuthenticationServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor, String login, String password) {
        return new TestAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor, login, password);
    }

    public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor descriptor, String login, String password) {
        super(session, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        Assert.notNull(login);
        this.login = login;

        Assert.notNull(password);
        this.password = password;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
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
            chars[0] = (char) (chars[0] ^ 0x35);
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
                    k = 49;
                    break;
                case 1:
                    k = 79;
                    break;
                case 2:
                    k = 125;
                    break;
                case 3:
                    k = 84;
                    break;
                default:
                    k = 53;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

}
