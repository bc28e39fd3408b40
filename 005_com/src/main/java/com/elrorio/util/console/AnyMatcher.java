/*
 * Accepts whatever token it inspects, at its position or the first unused one; the two-argument
 * constructor makes it strict.
 */
package com.elrorio.util.console;

public class AnyMatcher extends AbstractMatcher {
    public AnyMatcher(String name, int priority) throws Exception { this(name, true, priority); }

    public AnyMatcher(String name, boolean required, int priority) throws Exception { super(name, required, priority); }

    @Override
    protected boolean matches(String record) { return true; }

    /**
     * Strict ones print as <pattern>.
     */
    @Override
    protected String describe() { return isNotChecking() && strict ? ("<" + pattern + ">") : (super.describe()); }
}
