/*
 * Adapts a DBAuthenticationServiceDescriptor to the SqlSettings and SqlSettingsBuilder interfaces.
 * URI, user name, password, query, account template, hasher and password mode each map onto a
 * descriptor property. Every accessor works directly on the one descriptor, so toDescriptor
 * returns it with all changes applied. The query maps to the descriptor's sql property and the
 * password mode to its statement type.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.authentication.SqlSettings;
import com.elrorio.inet.mft.authentication.SqlSettingsBuilder;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.util.StringTools;

/** The settings of an SQL query authentication (SqlAuthenticator) over its service descriptor. */
final class AuthenticationHelper implements SqlSettings, SqlSettingsBuilder {

    private final DBAuthenticationServiceDescriptor descriptor;

    private AuthenticationHelper(DBAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static AuthenticationHelper fromDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        return new AuthenticationHelper(descriptor);
    }

    public static AuthenticationHelper createEmpty() {
        return new AuthenticationHelper(new DBAuthenticationServiceDescriptor());
    }

    public DBAuthenticationServiceDescriptor toDescriptor() {
        return descriptor;
    }

    public String getUri() {
        return descriptor.getUrl();
    }

    public void setUri(String uri) {
        descriptor.setUrl(uri);
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    public void setUsername(String username) {
        descriptor.setUsername(username);
    }

    public String getPassword() {
        return descriptor.getPassword();
    }

    public void setPassword(String password) {
        descriptor.setPassword(password);
    }

    public String getQuery() {
        return descriptor.getSql();
    }

    public void setQuery(String query) {
        descriptor.setSql(query);
    }

    /**
     * A template string that StringTools.isValidString rejects yields null.
     */
    public AccountTemplate getDataStore() {
        return StringTools.isValidString(descriptor.getAccountTemplate())
                ? new StringAccountTemplate(descriptor.getAccountTemplate()) : null;
    }

    /**
     * Anything but a StringAccountTemplate, null included, clears the stored template to null.
     */
    public void setDataStore(AccountTemplate template) {
        descriptor.setAccountTemplate(template instanceof StringAccountTemplate
                ? ((StringAccountTemplate) template).getTemplate() : null);
    }

    /**
     * The hasher is stored only as a class name and rebuilt on each call as a new instance from
     * its no-argument constructor. Any failure, such as an unknown class or a class that is not a
     * Hasher, is rethrown wrapped in RuntimeException.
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
        // A null hasher is stored as an empty class name rather than null. Only the class is kept,
        // so any state held by the given instance is lost.
        descriptor.setHasherClassName(hasher != null ? hasher.getClass().getName() : "");
    }

    public String getPasswordMode() {
        return descriptor.getStatementType();
    }

    public void setPasswordMode(String passwordMode) {
        descriptor.setStatementType(passwordMode);
    }
}
