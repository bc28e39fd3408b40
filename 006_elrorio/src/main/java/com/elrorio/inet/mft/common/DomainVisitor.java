/*
 * Callback that receives domains one at a time; DomainCatalog implements it.
 */
package com.elrorio.inet.mft.common;

/**
 * Visits domains.
 */
public interface DomainVisitor {

    void visit(MftDomain domain);
}
