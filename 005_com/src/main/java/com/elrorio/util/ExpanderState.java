/*
 * Character-driven template state: accept writes output and returns the state for the next
 * character.
 */
package com.elrorio.util;

public interface ExpanderState {
    ExpanderState accept(char ch, StringBuffer buf);
    void setNext(ExpanderState next);
}
