/*
 * Services, each holding the name string used to refer to it.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public enum ServiceType {
    USERAUTH(""),
    CONNECTION("");

    public final String name;

    ServiceType(String name) {
        this.name = name;
    }
}
