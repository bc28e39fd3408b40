/*
 * Wraps a custom authentication service descriptor and reads and writes its settings straight
 * through to it, so the descriptor is the only state. fromDescriptor wraps an existing descriptor,
 * create() starts from a new empty one, and toDescriptor() hands back the same wrapped object with
 * every change made through the setters.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.mft.common.StringAccountTemplate;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.util.StringTools;

/** The settings of a custom authentication (CustomAuthenticationService) over its service descriptor. */
public final class CustomAuthenticationConfig {

    /**
     * Shared with whoever passed it in or got it from toDescriptor(); a setter call here changes
     * that caller's descriptor too.
     */
    private final CustomAuthenticationServiceDescriptor descriptor;

    private CustomAuthenticationConfig(CustomAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static CustomAuthenticationConfig fromDescriptor(CustomAuthenticationServiceDescriptor descriptor) {
        return new CustomAuthenticationConfig(descriptor);
    }

    public static CustomAuthenticationConfig create() {
        return new CustomAuthenticationConfig(new CustomAuthenticationServiceDescriptor());
    }

    public CustomAuthenticationServiceDescriptor toDescriptor() {
        return descriptor;
    }

    public String getAuthenticatorClassName() {
        return descriptor.getAuthenticationClassName();
    }

    public void setAuthenticatorClassName(String className) {
        descriptor.setAuthenticationClassName(className);
    }

    /** null: no account is created on the first login. */
    public AccountTemplate getAccountTemplate() {
        // The descriptor stores the template as a plain string. A string that StringTools rejects,
        // such as null, gives null here, which means no account on first login; any other string
        // is wrapped in a new StringAccountTemplate on each call.
        return StringTools.isValidString(descriptor.getAccountTemplate())
                ? new StringAccountTemplate(descriptor.getAccountTemplate()) : null;
    }

    public void setAccountTemplate(AccountTemplate template) {
        // Only a StringAccountTemplate keeps its text; any other template type, and null, clears
        // the stored template to null.
        descriptor.setAccountTemplate(template instanceof StringAccountTemplate
                ? ((StringAccountTemplate) template).getTemplate() : null);
    }
}
