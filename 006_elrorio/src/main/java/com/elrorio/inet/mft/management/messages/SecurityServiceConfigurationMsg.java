package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SecurityServiceConfigurationMsg extends ManagerMsg {

    private final SecurityServiceConfiguration configuration;
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public SecurityServiceConfigurationMsg(Session session, long requestId,
                                           SecurityServiceConfiguration configuration) {
        super(session, requestId);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id;
    }        

    /*-[ Event Handler Interface ]-------------------------------------------------------------------------------------*/

    protected void accept(EventHandler eventHandler) {
        ((SecurityServiceConfigurationMsg$Handler)eventHandler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
