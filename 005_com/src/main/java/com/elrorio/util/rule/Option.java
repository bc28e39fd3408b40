package com.elrorio.util.rule;

import com.elrorio.util.ListCursor;

public interface Option extends Comparable {

    int LIMIT = Integer.MAX_VALUE;

    /**
     * @return Key of this {@link Option}
     */
    String getKey();

    /**
     * @return {@code true} if this {@link Option} is active; {@code false} otherwise
     */
    boolean isActive();

    /**
     * @return Rank of this {@link Option}; {@link #LIMIT} is the largest possible rank
     */
    int getRank();

    /**
     * Resolves this {@link Option} to other equivalent text.
     *
     * @param cursor List, that {@code current} element will be {@link Option} key
     * @return Equivalent meaning of the {@link Option} key
     */
    String resolve(ListCursor<Token> cursor);
}
