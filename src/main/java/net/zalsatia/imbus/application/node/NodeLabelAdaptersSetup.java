/*
 * Callback that configures adapters from a freshly built set of node label items.
 */
package net.zalsatia.imbus.application.node;

public interface NodeLabelAdaptersSetup {
    void setupAdapters(NodeLabelAdapterItems items);
}
