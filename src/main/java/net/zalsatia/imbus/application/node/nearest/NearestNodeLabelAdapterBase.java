/*
 * Declares a list adapter that must report its maximum distance as a float.
 */
package net.zalsatia.imbus.application.node.nearest;

import android.widget.BaseAdapter;

public abstract class NearestNodeLabelAdapterBase extends BaseAdapter {
    public abstract float getMaxDistance();
}
