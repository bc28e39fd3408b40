package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg extends ManagerMsg {

    private final License license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

    public LicenseMsg(Session session, long id, License license,
                      Class[] allowedDescriptors, boolean clientKeysAllowed,
                      boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces) {
        super(session, id);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id;
    }

    protected void accept(EventHandler handler) {
        ((LicenseMsg$Handler) handler).handle(this);
    }

    static Class messageClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static char[] decodeChars(final String str) {
        char[] data = str.toCharArray();
        if (data.length==1) {
            data[0]^=0xe;
        }
        return data;
    }

    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x46, 0x37, 0x4e, 0x23, 0xe})[i%5];
        return new String(data).intern();
    }
}
