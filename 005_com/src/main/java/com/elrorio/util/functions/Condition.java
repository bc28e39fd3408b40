package com.elrorio.util.functions;

/**
 * A condition asked before each further step of a fill.
 */
public interface Condition {

    /** A condition that is always met. */
    Condition ALWAYS = new Condition() {
        @Override
        public boolean isMet() {
            return true;
        }
    };

    boolean isMet();
}
