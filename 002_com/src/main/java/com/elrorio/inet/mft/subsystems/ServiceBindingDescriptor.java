package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ServiceBindingDescriptor implements ServiceDescriptor {
    private static final String defaultHost = decodeString(xorChars(""));
    private static final int DEFAULT_PORT = 514;

    private String host;
    private int port;
    private String label;
    public static int debugFlag;

    private static final String[] messages;

    static {
        String[] arr = new String[3];
        arr[0] = decodeString(xorChars(""));
        arr[1] = decodeString(xorChars(""));
        arr[2] = decodeString(xorChars(""));
        messages = arr;
    }

    public ServiceBindingDescriptor() {
        setHost("");
        setPort(DEFAULT_PORT);
        setLabel(defaultHost);
    }

    public ServiceBindingDescriptor(String host, int port, String label) {
        setHost(host);
        setPort(port);
        setLabel(label);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, messages[1]);
        this.port = port;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        Assert.notNull(label);
        Assert.inRangeInclusive(label.length(), 0L, 32L, messages[0]);
        this.label = label;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        ServiceBindingDescriptor that = (ServiceBindingDescriptor) o;
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        return (31 * host.hashCode() + port);
    }

    public String toString() {
        return messages[2];
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            char c2 = c[0];
            char c3 = (char)('z' ^ c2);
            c[n] = c3;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            char[] cArray = c;
            int n = i;
            char c2 = cArray[n];
            char c3 = (char)(c2 ^ (int)getXorKey(i));
            cArray[n] = c3;
        }
        return new String(c).intern();
    }

    private static char getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return '=';
            }
            case 1: {
                return '\u0001';
            }
            case 2: {
                return '5';
            }
            case 3: {
                return '#';
            }
        }
        return 'z';
    }
}
