package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** The settings of an LDAP search authentication (LdapAuthenticator2), read and written. */
public interface AuthenticationSettings {

    String getHost();

    void setHost(String host);

    /**
     * Port and SSL are set separately; switching SSL leaves the port as it was.
     */
    int getPort();

    void setPort(int port);

    boolean isUseSsl();

    void setUseSsl(boolean useSsl);

    String getBindDn();

    void setBindDn(String bindDn);

    String getBindPassword();

    void setBindPassword(String bindPassword);

    String getSearchBase();

    void setSearchBase(String searchBase);

    String getSearchFilter();

    void setSearchFilter(String searchFilter);

    /** null: no account is created on the first login. */
    AccountTemplate getAccountTemplate();

    void setAccountTemplate(AccountTemplate template);

    /** null: the password is searched for as given. */
    Hasher getHasher();

    void setHasher(Hasher hasher);
}
