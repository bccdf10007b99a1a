/*
 * Callback that reports a node label row and its new checked state.
 */
package net.zalsatia.imbus.application.node;

public interface OnNodeLabelCheckedChangedListener {
    void onNodeLabelCheckedChanged(NodeLabelViewRow nodeLabelViewRow, boolean checked);
}
