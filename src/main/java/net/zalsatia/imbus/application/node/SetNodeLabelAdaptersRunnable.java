/*
 * Runnable holding a prebuilt item set and handing it to the adapter's setItems when run.
 */
package net.zalsatia.imbus.application.node;

public class SetNodeLabelAdaptersRunnable implements Runnable {
    private NodeLabelAdapter adapter;
    private NodeLabelAdapterItems items;

    public SetNodeLabelAdaptersRunnable(NodeLabelAdapter adapter, NodeLabelAdapterItems items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        adapter.setItems(items);
    }
}
