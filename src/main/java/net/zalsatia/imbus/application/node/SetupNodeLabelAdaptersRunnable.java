/*
 * Wraps a call that hands node-label items to an adapters setup, so the work can be posted and run
 * later.
 */
package net.zalsatia.imbus.application.node;

public class SetupNodeLabelAdaptersRunnable implements Runnable {

    private NodeLabelAdapterItems items;
    private NodeLabelAdaptersSetup adaptersSetup;

    public SetupNodeLabelAdaptersRunnable(
            NodeLabelAdaptersSetup adaptersSetup,
            NodeLabelAdapterItems items) {
        // Fails at construction on a null setup; items may be null and are passed to setupAdapters
        // as given.
        if (adaptersSetup == null)
            throw new NullPointerException("'adaptersSetup' argument must be not null.");

        this.adaptersSetup = adaptersSetup;
        this.items = items;
    }

    @Override
    public void run() {
        adaptersSetup.setupAdapters(items);
    }
}
