/*
 * Captures an activity and a title at construction and applies the title only when run is called.
 */
package net.zalsatia.imbus.application.runnable;

import android.app.Activity;

public class SetActivityTitleRunnable implements Runnable {
	private Activity activity;
	private String title;
	
	public SetActivityTitleRunnable(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}
	
	@Override
	public void run() {
		activity.setTitle(title);
	}
}
