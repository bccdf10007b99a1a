package net.zalsatia.imbus.application.runnable;

import net.zalsatia.imbus.application.IndeterminateProgress;

public class SetIndeterminateProgressVisibilityRunnable implements Runnable {
    private IndeterminateProgress indeterminateProgress;
    private boolean visiblity;
    private boolean animate;

    public SetIndeterminateProgressVisibilityRunnable(IndeterminateProgress indeterminateProgress, boolean visiblity, boolean animate) {
        if (indeterminateProgress == null) {
            throw new NullPointerException("Argument 'indeterminateProgress' must be non-null.");
        }
        this.indeterminateProgress = indeterminateProgress;
        this.visiblity = visiblity;
        this.animate = animate;
    }

    @Override
    public void run() {
        this.indeterminateProgress.setIndeterminateProgressVisibility(this.visiblity, this.animate);
    }
}
