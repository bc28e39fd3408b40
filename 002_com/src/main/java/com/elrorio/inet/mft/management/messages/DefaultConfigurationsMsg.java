package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg extends ManagerMsg {
    private final Configuration[] configurations;
    static Class messageClass;
    private static final String[] strings;

    public DefaultConfigurationsMsg(Session inSession, long inId, Configuration[] configurations) {
        super(inSession, inId);
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Configuration[] getConfigurations() {
        return this.configurations;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((DefaultConfigurationsMsg$Handler)handler).handle(this);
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
            chars[0] ^= 89;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 18
                    : (char) (n % 5) == 1 ? 54 : (char) (n % 5) == 2
                            ? 64
                            : (char) (n % 5) == 3 ? 83 : 89;
            n++;
        }
        return new String(array).intern();
    }

    static {
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")) };
    }
}
