/*
 * Holds a visibility flag and an animation flag and applies both to an IndeterminateProgress when
 * run, as a Runnable that can be passed to a thread or handler.
 */
package net.zalsatia.imbus.application.runnable;

import net.zalsatia.imbus.application.IndeterminateProgress;

public class SetIndeterminateProgressVisibilityRunnable implements Runnable {
    private IndeterminateProgress indeterminateProgress;
    private boolean visibility;
    private boolean animate;

    public SetIndeterminateProgressVisibilityRunnable(IndeterminateProgress indeterminateProgress, boolean visibility, boolean animate) {
        // The null check happens at construction, so a missing target fails where the runnable is
        // built rather than later on whatever thread runs it.
        if (indeterminateProgress == null) {
            throw new NullPointerException("Argument 'indeterminateProgress' must be non-null.");
        }
        this.indeterminateProgress = indeterminateProgress;
        this.visibility = visibility;
        this.animate = animate;
    }

    @Override
    public void run() {
        this.indeterminateProgress.setIndeterminateProgressVisibility(this.visibility, this.animate);
    }
}
