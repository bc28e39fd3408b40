/*
 * Checks that Account.toString leaves out both the secret and the token given to the constructor.
 */
package com.elrorio.util.console.names;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AccountTest {

    @Test
    public void toStringHidesSecretAndToken() {
        String text = new Account("name", "secret1", "token1").toString();
        assertFalse(text.contains("secret1"));
        assertFalse(text.contains("token1"));
    }
}
