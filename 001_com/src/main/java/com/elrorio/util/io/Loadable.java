package com.elrorio.util.io;

import java.io.IOException;

/**
 * A view that shows the content of a named stream source (the com.beldarex.ui panels).
 */
public interface Loadable {

    /**
     * Failures reading source surface as IOException.
     */
    void load(String name, StreamSource source) throws IOException;
}
