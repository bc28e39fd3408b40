package com.elrorio.util.workflow;

/** An operator of two operands (comparison, boolean connective) of a workflow condition. */
public interface BinaryOperator {

    /**
     * Takes two already computed operand values, left then right, and returns the result value.
     */
    Object apply(Object operandA, Object operandB);
}
