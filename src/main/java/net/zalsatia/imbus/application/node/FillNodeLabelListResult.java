/*
 * Carries the outcome of filling a node label list: the built adapter items and an exception, both
 * fixed at construction and exposed read-only.
 */
package net.zalsatia.imbus.application.node;

public class FillNodeLabelListResult {
    private NodeLabelAdapterItems items;
    private Exception exception;

    public FillNodeLabelListResult(NodeLabelAdapterItems items, Exception exception) {
        this.items = items;
        this.exception = exception;
    }

    public NodeLabelAdapterItems getItems() {
        return items;
    }

    public Exception getException() {
        return exception;
    }
}
