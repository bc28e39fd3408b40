/*
 * Holds failover settings: the manager connection to fail over to, an optional substitution string
 * and an enabled flag. Equality compares the flag and the substitution by value. It compares the
 * manager only by binding, through ManagerConfiguration.isSameBinding, so two instances that
 * differ only in password, timeout or debug count as equal.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {
    private ManagerConfiguration managerConfiguration;
    private String              substitution;
    private boolean             enabled;

    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration,
                                        String substitution,
                                        boolean enabled) {
        // Because this goes through the setter, a null manager configuration is rejected at
        // construction.
        this.setManagerConfiguration(managerConfiguration);
        this.setSubstitution(substitution);
        this.setEnabled(enabled);
    }

    public FailoverServiceConfiguration() {
    }

    public ManagerConfiguration getManagerConfiguration() {
        return this.managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return this.substitution;
    }

    /**
     * Null is allowed here, and equals treats two null substitutions as equal.
     */
    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        if (this.enabled != that.enabled) {
            return false;
        }
        if ((this.substitution != null) ? !this.substitution.equals(that.substitution) : that.substitution != null) {
            return false;
        }
        // Reads this.managerConfiguration directly, so it needs a manager to be set, which the
        // no-argument constructor does not do.
        return this.managerConfiguration.isSameBinding(that.managerConfiguration);
    }
}
