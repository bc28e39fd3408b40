package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Writes the settings of an LDAP bind authentication (LdapAuthenticator). */
public interface LdapSettingsBuilder {

    /**
     * The write side of LdapSettings; host, port and SSL are set separately.
     */
    void setHost(String host);

    void setPort(int port);

    void setUseSsl(boolean useSsl);

    void setUserDnTemplate(String userDnTemplate);

    void setDataStore(AccountTemplate template);
}
