/*
 * Checks that ConnectionParameters.toString never includes a proxy password set on it, using
 * localhost port 22.
 */
package com.elrorio.inet.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ConnectionParametersTest {

    @Test
    public void toStringHidesProxyPassword() {
        ConnectionParameters parameters = new ConnectionParameters("localhost", 22);
        parameters.setProxyPassword("secret1");
        assertFalse(parameters.toString().contains("secret1"));
    }
}
