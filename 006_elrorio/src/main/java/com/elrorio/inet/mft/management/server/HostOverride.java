/*
 * Replaces the bind address of this server's web configuration and its FTP and SFTP service
 * descriptors with one host, when a usable host was given. The host is fixed at construction. Each
 * apply method changes the objects passed in directly and returns nothing.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;

/**
 * The failover configuration's substitution: when set, the address the other server's services and web server
 * are bound to in place of this server's.
 */
class HostOverride {

    private final String host;

    HostOverride(String host) {
        this.host = host;
    }

    void applyHostToWeb(WebConfiguration web) {
        // A host that StringTools rejects, such as null, leaves both the HTTP and the HTTPS
        // address unchanged.
        if (StringTools.isValidString(host)) {
            web.setHttpAddress(host);
            web.setHttpsAddress(host);
        }
    }

    void applyHostToAll(ServiceDescriptor[] descriptors) {
        for (int i = 0; i < descriptors.length; i++) {
            applyHost(descriptors[i]);
        }
    }

    void applyHost(ServiceDescriptor descriptor) {
        // The same check as for the web addresses, so an unset override never clears a host that
        // is already set.
        if (!StringTools.isValidString(host)) {
            return;
        }
        // Only FTP and SFTP descriptors have their host replaced; descriptors of any other type
        // pass through unchanged.
        if (descriptor instanceof FtpServiceDescriptor) {
            ((FtpServiceDescriptor) descriptor).setHost(host);
        } else if (descriptor instanceof SftpServiceDescriptor) {
            ((SftpServiceDescriptor) descriptor).setHost(host);
        }
    }
}
