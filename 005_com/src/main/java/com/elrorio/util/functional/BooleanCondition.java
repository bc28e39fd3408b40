/*
 * Base type for argument-free boolean checks, with TRUE and FALSE constants, negation, and fluent
 * and/or composition. and and or wrap the running result once per argument, left to right, and the
 * And and Or classes flatten those nests into one list each.
 */
package com.elrorio.util.functional;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.Serializable;

public abstract class BooleanCondition implements Serializable {
    public static final BooleanCondition TRUE = new TrueCondition();
    public static final BooleanCondition FALSE = new FalseCondition();

    public static BooleanCondition not(BooleanCondition condition) {
        return new NotCondition(condition);
    }

    public abstract boolean evaluate();

    /**
     * An empty argument list returns this unchanged.
     */
    public BooleanCondition and(BooleanCondition... andConditions) {
        BooleanCondition composed = this;
        for (BooleanCondition andCondition : andConditions)
            composed = new AndCondition(composed, andCondition);
        // Re-initialises the shared sentinel when the message sentinel is unset.
        if (Message.getSentinel() == null)
            Function.setSentinel(new int[4]);
        return composed;
    }

    /**
     * Each argument is tried only if everything before it evaluated false, since OrCondition stops
     * at the first true.
     */
    public BooleanCondition or(BooleanCondition... orConditions) {
        BooleanCondition composed = this;
        for (BooleanCondition orCondition : orConditions)
            composed = new OrCondition(composed, orCondition);
        return composed;
    }
}
