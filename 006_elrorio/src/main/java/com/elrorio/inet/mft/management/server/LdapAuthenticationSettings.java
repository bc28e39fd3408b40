/*
 * Presents an LDAP authentication service descriptor as both the read and the build side of the
 * LDAP settings, by passing each getter and setter straight through to that one descriptor.
 * create() wraps an existing descriptor, and createDefault() wraps a new empty one.
 * getDescriptor() returns that same object, so it reflects every change made through the setters.
 * The account template travels as a string in the descriptor and is wrapped and unwrapped at the
 * boundary.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.LdapSettings;
import com.elrorio.inet.mft.authentication.LdapSettingsBuilder;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.util.StringTools;

/** The settings of an LDAP bind authentication (LdapAuthenticator) over its service descriptor. */
final class LdapAuthenticationSettings implements LdapSettings, LdapSettingsBuilder {

    /**
     * The only state; both interfaces read and write it, so a change through either one is visible
     * through both.
     */
    private final LDAPAccessAuthenticationServiceDescriptor descriptor;

    private LdapAuthenticationSettings(LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static LdapAuthenticationSettings create(LDAPAccessAuthenticationServiceDescriptor descriptor) {
        return new LdapAuthenticationSettings(descriptor);
    }

    public static LdapAuthenticationSettings createDefault() {
        return new LdapAuthenticationSettings(new LDAPAccessAuthenticationServiceDescriptor());
    }

    public LDAPAccessAuthenticationServiceDescriptor getDescriptor() {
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

    public void setUseSsl(boolean useSsl) {
        descriptor.setUseSsl(useSsl);
    }

    public String getUserDnTemplate() {
        return descriptor.getUserDNPattern();
    }

    public void setUserDnTemplate(String userDnTemplate) {
        descriptor.setUserDNPattern(userDnTemplate);
    }

    public AccountTemplate getDataStore() {
        // A template string that StringTools rejects, such as null, gives null, meaning no
        // template. Any other string is wrapped in a new StringAccountTemplate on each call.
        return StringTools.isValidString(descriptor.getAccountTemplate())
                ? new StringAccountTemplate(descriptor.getAccountTemplate()) : null;
    }

    public void setDataStore(AccountTemplate template) {
        // Only a StringAccountTemplate keeps its text. null and every other template type clear
        // the stored template.
        descriptor.setAccountTemplate(template instanceof StringAccountTemplate
                ? ((StringAccountTemplate) template).getTemplate() : null);
    }

    /**
     * Read-only here, with no matching setter, so the flag can only be set on the descriptor
     * itself.
     */
    public boolean isAllowEmptyPassword() {
        return descriptor.getEmptyPasswordAllowed();
    }
}
