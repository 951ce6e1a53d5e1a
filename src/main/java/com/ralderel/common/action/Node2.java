/*
 * Contract for call-tree nodes: evaluation, source text, children and parent.
 */
package com.ralderel.common.action;

public interface Node2 {
    Object evaluate(boolean isCalc) throws Exception;

    String getText();

    void addArg(Node2 node);

    Node2 getParent();
}
