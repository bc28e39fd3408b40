/*
 * Accepts only a token equal to its pattern, adding nothing to AbstractMatcher.
 */
package com.elrorio.util.console;

public class PlainMatcher extends AbstractMatcher {
    public PlainMatcher(String name, boolean required, int priority) throws Exception {
        super(name, required, priority);
    }
}
