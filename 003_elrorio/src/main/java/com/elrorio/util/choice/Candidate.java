package com.elrorio.util.choice;

import com.elrorio.util.ListCursor;

/**
 * A {@link Candidate} models a candidate interface for an option of a command line.
 *
 */
public interface Candidate extends Comparable {

    int UNLIMITED = Integer.MAX_VALUE;

    /**
     * @return the textual name of this candidate
     */
    String getName();

    /**
     * @return <code>true</code> if this candidate is required, <code>false</code> otherwise
     *
     */
    boolean isRequired();

    /**
     * @return the limit of this candidate, {@link #UNLIMITED} if it has none
     */
    int getLimit();

    /**
     * @param tokens list of tokens (possibly) identified as this option candidate
     *
     * @return selected text found
     *
     */
    String select(ListCursor tokens);
}
