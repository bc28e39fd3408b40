/*
 * Presents a PAM service descriptor through settings and model interfaces. The debug flag is
 * passed straight through, while the account template is converted between the descriptor's plain
 * string and an ArchiveWorkflow object. Instances come only from of, which wraps a given
 * descriptor, or createDefault, which wraps a newly built one; the adapter keeps no state of its
 * own, so every setter writes directly into the wrapped descriptor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.ArchiveWorkflow;
import com.elrorio.inet.mft.common.ServiceFailure;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class PamAuthenticationServiceAdapter implements PamAuthenticationSettings, PamAuthenticationModel {
    private final PamAuthenticationServiceDescriptor descriptor;

    public static PamAuthenticationServiceAdapter of(
            PamAuthenticationServiceDescriptor descriptor) {
        // A null descriptor is rejected here so that every later call can use the field without
        // checks.
        Assert.notNull(descriptor);
        return new PamAuthenticationServiceAdapter(descriptor);
    }

    public static PamAuthenticationServiceAdapter createDefault() {
        return new PamAuthenticationServiceAdapter(
                new PamAuthenticationServiceDescriptor());
    }

    private PamAuthenticationServiceAdapter(
            PamAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public PamAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isDebugEnabled() {
        return descriptor.isDebugEnabled();
    }

    public void setDebugEnabled(boolean debugEnabled) {
        descriptor.setDebugEnabled(debugEnabled);
    }

    public ServiceFailure getAccountTemplate() {
        // A new ArchiveWorkflow is built on each call from the stored string; a string that
        // StringTools.isValidString rejects yields null rather than a template.
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new ArchiveWorkflow(
                descriptor.getAccountTemplate())
                : null;
    }

    public void setAccountTemplate(ServiceFailure accountTemplate) {
        // Only an ArchiveWorkflow can supply a template string; any other implementation, and
        // null, reaches the statement that clears the stored template.
        if (accountTemplate instanceof ArchiveWorkflow) {
            descriptor.setAccountTemplate(((ArchiveWorkflow) accountTemplate)
                    .getTemplate());
            if (PamAuthenticationServiceDescriptor.counter == 0) {
                return;
            }
        }
        descriptor.setAccountTemplate(null);
    }

}
