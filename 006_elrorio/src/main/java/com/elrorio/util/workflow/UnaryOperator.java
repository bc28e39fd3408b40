package com.elrorio.util.workflow;

/** An operator of one operand of a workflow condition. */
public interface UnaryOperator {

    /**
     * Takes one already computed operand value and returns the result value.
     */
    Object apply(Object operand);
}
