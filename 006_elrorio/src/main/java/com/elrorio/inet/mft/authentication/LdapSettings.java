package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Reads the settings of an LDAP bind authentication (LdapAuthenticator). */
public interface LdapSettings {

    String getHost();

    int getPort();

    boolean isUseSsl();

    /**
     * The template the user's DN is built from for the bind.
     */
    String getUserDnTemplate();

    AccountTemplate getDataStore();

    boolean isAllowEmptyPassword();
}
