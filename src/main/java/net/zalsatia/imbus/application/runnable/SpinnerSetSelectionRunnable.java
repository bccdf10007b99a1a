/*
 * Holds a spinner, item position and animate flag, and applies that selection only when run
 * executes.
 */
package net.zalsatia.imbus.application.runnable;

import android.widget.AbsSpinner;

public class SpinnerSetSelectionRunnable implements Runnable {
	private AbsSpinner spinner;
	private int position;
	private boolean animate;
	
	public SpinnerSetSelectionRunnable(AbsSpinner spinner, int position, boolean animate) {
		this.spinner = spinner;
		this.position = position;
		this.animate = animate;
	}
	
	@Override
	public void run() {
		// Animate is passed through unchanged.
		spinner.setSelection(position, animate);
	}
}
