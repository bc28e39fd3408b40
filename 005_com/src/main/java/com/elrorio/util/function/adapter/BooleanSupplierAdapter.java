/*
 * Wraps a java.util.function.Supplier of Boolean as a BooleanCondition; evaluate asks the supplier
 * again on every call.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.BooleanCondition;
import java.util.function.Supplier;

public class BooleanSupplierAdapter extends BooleanCondition {

    private Supplier<Boolean> supplier;

    public static BooleanCondition of(Supplier<Boolean> supplier) {
        return new BooleanSupplierAdapter(supplier);
    }

    public BooleanSupplierAdapter(Supplier<Boolean> supplier) {
        this.supplier = supplier;
    }

    @Override
    public boolean evaluate() {
        // Unboxing means a supplier that yields null makes evaluate throw a NullPointerException.
        return supplier.get();
    }

}
