/*
 * A plain option that matches only a token equal to its name.
 */
package com.elrorio.util.choice;

public class SimpleOption extends Option {

    public SimpleOption(String name, boolean required, int limit) {
        super(name, required, limit);
    }
}
