package com.elrorio.ftcl;

/**
 * The FTCL script parser that builds the nodes of a script tree.
 */
public interface FtclParent {
}
