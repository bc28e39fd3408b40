package com.elrorio.util.cli;

/**
 * An option standing alone (a flag): its value is the argument itself.
 */
public class SingleOption extends AbstractOption {

    /**
     * Adds nothing; finding and parsing are inherited.
     */
    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }
}
