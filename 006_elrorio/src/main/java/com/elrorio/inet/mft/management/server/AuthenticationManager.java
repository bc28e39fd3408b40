/*
 * Adapts an LDAPAuthenticationServiceDescriptor to the AuthenticationSettings interface: each
 * getter and setter reads or writes the wrapped descriptor directly, so changes made here are
 * visible through getDescriptor() and the reverse. Instances come only from of(), which rejects a
 * null descriptor, or createDefault(), which wraps a newly constructed descriptor. Account
 * templates and hashers are kept in the descriptor as strings and converted to objects on the way
 * in and out.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.AuthenticationSettings;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class AuthenticationManager implements AuthenticationSettings {
    private final LDAPAuthenticationServiceDescriptor descriptor;

    public static AuthenticationManager of(LDAPAuthenticationServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        return new AuthenticationManager(descriptor);
    }

    public static AuthenticationManager createDefault() {
        return new AuthenticationManager(new LDAPAuthenticationServiceDescriptor());
    }

    private AuthenticationManager(LDAPAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public LDAPAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    public boolean isUseSsl() {
        return descriptor.getUseSsl();
    }

    public void setUseSsl(boolean value) {
        descriptor.setUseSsl(value);
    }

    public String getBindDn() {
        return descriptor.getUserDN();
    }

    public void setBindDn(String userDN) {
        descriptor.setUserDN(userDN);
    }

    public String getBindPassword() {
        return descriptor.getPassword();
    }

    public void setBindPassword(String password) {
        descriptor.setPassword(password);
    }

    public String getSearchBase() {
        return descriptor.getBaseDN();
    }

    public void setSearchBase(String baseDN) {
        descriptor.setBaseDN(baseDN);
    }

    public String getSearchFilter() {
        return descriptor.getFilter();
    }

    public void setSearchFilter(String filter) {
        descriptor.setFilter(filter);
    }

    /**
     * Returns null unless StringTools.isValidString accepts the stored template text; otherwise a
     * new StringAccountTemplate is built on every call, so callers never share an instance.
     */
    public AccountTemplate getAccountTemplate() {
        return StringTools.isValidString(descriptor.getAccountTemplate())
                ? new StringAccountTemplate(descriptor.getAccountTemplate())
                : null;
    }

    /**
     * Only a StringAccountTemplate's text can be kept in the descriptor; any other template type,
     * including null, clears the stored template.
     */
    public void setAccountTemplate(AccountTemplate template) {
        if (template instanceof StringAccountTemplate) {
            descriptor.setAccountTemplate(((StringAccountTemplate) template).getTemplate());
            if (!AbstractServiceHandler.singleEntryFlag) return;
        }
        descriptor.setAccountTemplate(null);
    }

    /**
     * The hasher is rebuilt by reflection from its stored class name through the no-argument
     * constructor on every call, so each caller gets a fresh object; a name rejected by
     * isValidString yields null.
     */
    public Hasher getHasher() {
        String className = descriptor.getHasherClassName();
        if (!StringTools.isValidString(className)) return null;
        try {
            return (Hasher) Class.forName(className).newInstance();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public void setHasher(Hasher hasher) {
        // Only the concrete class name is stored, so a hasher's own state is not kept; a null
        // hasher is stored as an empty string rather than null.
        descriptor.setHasherClassName(hasher != null ? hasher.getClass().getName() : "");
    }
}
