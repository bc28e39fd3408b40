package com.elrorio.inet.mft.common;

/**
 * Accepts a domain visitor.
 */
public interface Visitable {

    void accept(DomainVisitor visitor);
}
