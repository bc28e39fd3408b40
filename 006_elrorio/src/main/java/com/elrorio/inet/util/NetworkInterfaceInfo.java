package com.elrorio.inet.util;

import java.io.Serializable;

/**
 * A network interface of the server machine and its addresses, as the management client shows them.
 */
public class NetworkInterfaceInfo implements Serializable {

    private String name;
    private String displayName;
    private String[] addresses;

    public NetworkInterfaceInfo() {
    }

    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        this.name = name;
        this.displayName = displayName;
        this.addresses = addresses;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String[] getAddresses() { return addresses; }

    public void setAddresses(String[] addresses) { this.addresses = addresses; }
}
