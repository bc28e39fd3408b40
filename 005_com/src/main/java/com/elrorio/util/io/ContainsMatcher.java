/*
 * Condition that matches an object when its toString form is among the owner PropertiesResource's
 * keys, read at each call, so later key changes are seen; a null object throws.
 */
package com.elrorio.util.io;

import com.elrorio.util.function.Condition;

class ContainsMatcher extends Condition<Object> {

    final PropertiesResource owner;

    private ContainsMatcher(PropertiesResource owner) {
        this.owner = owner;
    }

    @Override
    public boolean matches(Object o) {
        return owner.keys.contains(o.toString());
    }

    // synthetic access stub
    ContainsMatcher(PropertiesResource x0, Owner x1) {
        this(x0);
    }
}
