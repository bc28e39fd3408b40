package com.elrorio.inet.mft.authentication;

/** An external authenticator (LDAP, SQL, database) refused the login. */
public class ServiceErrorEvent extends Exception {

    /**
     * An exception to throw, not an event to fire.
     */
    public ServiceErrorEvent() {
        super();
    }

    public ServiceErrorEvent(String message) {
        super(message);
    }
}
