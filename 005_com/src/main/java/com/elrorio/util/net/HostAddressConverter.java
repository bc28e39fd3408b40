/*
 * Turns an InetAddress into its textual IP address through getHostAddress, without a reverse name
 * lookup.
 */
package com.elrorio.util.net;

import com.elrorio.util.function.Converter;

import java.net.InetAddress;

class HostAddressConverter extends Converter<InetAddress, String> {
    @Override
    public String convert(InetAddress eat) {
        return eat.getHostAddress();
    }
}
