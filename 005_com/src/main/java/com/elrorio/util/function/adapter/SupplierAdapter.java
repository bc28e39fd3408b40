/*
 * Does the reverse of BooleanSupplierAdapter: it exposes a BooleanCondition as a
 * java.util.function.Supplier of Boolean and evaluates the condition on each get.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.BooleanCondition;
import java.util.function.Supplier;

public class SupplierAdapter implements Supplier<Boolean> {

    private BooleanCondition supplier;

    public static Supplier<Boolean> of(BooleanCondition condition) {
        return new SupplierAdapter(condition);
    }

    public SupplierAdapter(BooleanCondition supplier) {
        this.supplier = supplier;
    }

    @Override
    public Boolean get() {
        return supplier.evaluate();
    }

}
