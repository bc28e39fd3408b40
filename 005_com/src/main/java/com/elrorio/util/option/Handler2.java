package com.elrorio.util.option;

import com.elrorio.util.ListCursor;

/**
 * Applies command line arguments to an option.
 */
public interface Handler2 {

    /**
     * Looks for the arguments that belong to the option, sets the option from them and marks them as used.
     *
     * @param currentOption Option to be filled
     * @param arguments Arguments to look through
     * @throws ParseException2 Thrown if the arguments do not fit the option
     */
    void handle(Argument currentOption, ListCursor<Candidate> arguments) throws ParseException2;
}
