/*
 * Holds the array of directory monitors for a service, and also implements MonitorListDescriptor
 * and MonitorListSource. setMonitors, which the array constructor uses, passes the array to
 * Assert.notNull and then keeps that reference, not a copy. The copy constructor clones the source
 * array, so the two descriptors hold separate arrays that point to the same DirectoryMonitor
 * objects. getMonitors never returns null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorListDescriptor;
import com.elrorio.inet.mft.monitor.MonitorListSource;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, MonitorListDescriptor, MonitorListSource {

    private DirectoryMonitor monitors[];
    private static final String label;

    public DirectoryMonitorServiceDescriptor(DirectoryMonitor monitors[]) {
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor descriptor)
        throws CloneNotSupportedException {
        // The array clone is shallow, and a source whose monitors field is null makes this line
        // throw NullPointerException.
        monitors = (DirectoryMonitor[])(DirectoryMonitor[])descriptor.monitors.clone();
    }

    public DirectoryMonitor[] getMonitors() {
        // Returns a new empty array on each call while the field is unset; otherwise it returns
        // the stored array itself, so writes into it change this descriptor.
        return monitors != null ? monitors : new DirectoryMonitor[0];
    }

    public void setMonitors(DirectoryMonitor monitors[]) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public String toString() {
        return label;
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 0x40 here and then with 103 in decodeToString,
            // so its net key is 0x40 ^ 103 = 0x27.
            target[i] = (char)(target[i] ^ 0x40);
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeToString(char chars[]) {
        int j = chars.length;
        char buffer[] = chars;
        for(int i = 0; (j = buffer.length) > i; i++) {
            char target[] = buffer;
            int l = i;
            char c = target[l];
            int k;
            switch(i % 5) {
            case 0:
                k = 103;
                break;

            case 1:
                k = 75;
                break;

            case 2:
                k = 92;
                break;

            case 3:
                k = 69;
                break;

            default:
                k = 64;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
    }
}
