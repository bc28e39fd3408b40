package com.elrorio.util;

/**
 * A text transformation that hands its result on to the next filter of a chain
 * (e.g. a placeholder replaced by the user name, then result-set columns filled in).
 */
public abstract class StringFilter {

    private final StringFilter next;

    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    public final String apply(String text) throws ProcessException {
        String result = doApply(text);
        // Each filter works on the result of the one before. A ProcessException stops the chain.
        return next != null ? next.apply(result) : result;
    }

    /** Releases what the filters of the chain hold. */
    public final void dispose() {
        // This filter is disposed first, then the rest of the chain.
        doDispose();
        if (next != null) {
            next.dispose();
        }
    }

    protected abstract String doApply(String text) throws ProcessException;

    protected void doDispose() {
    }

    public static class ProcessException extends Exception {

        public ProcessException(StringFilter filter, Throwable cause) {
            // The message is the filter's toString, or "null" for no filter.
            super(String.valueOf(filter), cause);
        }
    }
}
