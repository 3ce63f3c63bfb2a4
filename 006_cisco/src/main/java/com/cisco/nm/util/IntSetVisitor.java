package com.cisco.nm.util;

/**
 * Called by IntSet.visit for each member.
 */
public interface IntSetVisitor {
    void visit(int v) throws Exception;
}
