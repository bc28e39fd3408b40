/*
 * Adapts a DBAccessAuthenticationServiceDescriptor to the DbConnectionSettings and
 * DbConnectionSettingsBuilder interfaces. Every getter reads from the one descriptor and every
 * setter writes straight to it, so toDescriptor returns it with all changes already made.
 * fromDescriptor wraps an existing descriptor; createEmpty wraps a new one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.DbConnectionSettings;
import com.elrorio.inet.mft.authentication.DbConnectionSettingsBuilder;
import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.util.StringTools;

/** The settings of a database-login authentication (DbConnectionAuthenticator) over its service descriptor. */
final class AccessAuthenticationHelper implements DbConnectionSettings, DbConnectionSettingsBuilder {

    private final DBAccessAuthenticationServiceDescriptor descriptor;

    private AccessAuthenticationHelper(DBAccessAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static AccessAuthenticationHelper fromDescriptor(DBAccessAuthenticationServiceDescriptor descriptor) {
        return new AccessAuthenticationHelper(descriptor);
    }

    public static AccessAuthenticationHelper createEmpty() {
        return new AccessAuthenticationHelper(new DBAccessAuthenticationServiceDescriptor());
    }

    public DBAccessAuthenticationServiceDescriptor toDescriptor() {
        return descriptor;
    }

    public String getJdbcUrl() {
        return descriptor.getUrl();
    }

    public void setJdbcUrl(String jdbcUrl) {
        descriptor.setUrl(jdbcUrl);
    }

    /**
     * A template string that StringTools.isValidString rejects gives null instead of a template.
     */
    public AccountTemplate getDataStore() {
        return StringTools.isValidString(descriptor.getAccountTemplate())
                ? new StringAccountTemplate(descriptor.getAccountTemplate()) : null;
    }

    /**
     * Only a StringAccountTemplate keeps its text. null, or any other kind of AccountTemplate,
     * clears the stored template to null.
     */
    public void setDataStore(AccountTemplate template) {
        descriptor.setAccountTemplate(template instanceof StringAccountTemplate
                ? ((StringAccountTemplate) template).getTemplate() : null);
    }
}
