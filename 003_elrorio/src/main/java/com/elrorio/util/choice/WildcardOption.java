package com.elrorio.util.choice;

/**
 * A {@link WildcardOption} models a wildcard option that matches additional
 * unnamed arguments. For example, list of files for a zip command (source
 * filenames).
 *
 */
public class WildcardOption extends Option {

    public WildcardOption(String name, int limit) {
        super(name, true, limit);
    }

    public WildcardOption(String name, boolean required, int limit) {
        super(name, required, limit);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean matches(String tokenText) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected String describe() {
        return !enabled && required ? "<"+name+">":
                super.describe();
    }
}
