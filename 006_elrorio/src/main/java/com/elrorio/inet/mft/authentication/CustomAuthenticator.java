package com.elrorio.inet.mft.authentication;

/**
 * The custom-authentication plug-in: a custom authentication service (CustomAuthenticationService) loads the class
 * its descriptor names, which implements this and has a public constructor without arguments.
 */
public interface CustomAuthenticator {

    /** true when the login and password are valid. */
    boolean authenticate(String login, String password) throws Exception;
}
