/*
 * Wraps an array of DirectoryMonitor objects as the settings of a directory-monitoring service.
 * The array comes from the constructor or setMonitors, both of which reject null, and getMonitors
 * hands back a new empty array while nothing is set. setMonitors and getMonitors share the
 * caller's array itself, so changes to its slots show through this descriptor.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorServiceSettings;
import com.elrorio.inet.mft.monitor.MonitorSettings;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, MonitorServiceSettings, MonitorSettings {
    private DirectoryMonitor[] monitors;
    private static final String text = decode(prepare(""));

    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        this.setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor descriptor) throws CloneNotSupportedException {
        // Array clone copies only the slots, so the new descriptor gets its own array but points
        // at the same DirectoryMonitor objects as the source.
        this.monitors = (DirectoryMonitor[])((DirectoryMonitor[])descriptor.monitors.clone());
    }

    public DirectoryMonitor[] getMonitors() {
        // The empty array is made fresh on each call and not stored, so monitors stays null until
        // setMonitors is called.
        return this.monitors != null?this.monitors:new DirectoryMonitor[0];
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public String toString() {
        return text;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    /**
     * Picks one of five keys from the index modulo 5, XORs the character with it in place, and
     * interns the finished string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
