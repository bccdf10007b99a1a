/*
 * Keeps a content view and a progress-indicator view on opposite visibility: while progress is
 * shown the indicator is visible and the content view is gone, and the reverse when it is hidden.
 * The requested state lives in two flags that one private update routine applies, and both
 * initialize and setIndeterminateProgressVisibility call it. The manager can be built empty and
 * wired later through initialize, and requests made before that are kept and applied once the
 * views arrive.
 */
package net.zalsatia.imbus.application.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.zalsatia.imbus.application.ImbusLog;
import net.zalsatia.imbus.application.IndeterminateProgress;
import net.zalsatia.imbus.application.R;

/**
 * This class is responsible for managing indeterminate progress.
 *
 */

public class IndeterminateProgressManager
		implements IndeterminateProgress
{

	private Context context;
	private View indeterminateProgressView;
	private View view;
	
	/**
	 * Both flags start false, so a first initialize shows the content view and hides the
	 * indicator.
	 */
	private boolean visible;
	private boolean animate;
	
	public IndeterminateProgressManager(Context context, View view, View indeterminateProgressView)
	{
		initialize(context, view, indeterminateProgressView);
	}
	
	/**
	 * Leaves every reference null, so nothing reaches the screen until initialize is called.
	 */
	public IndeterminateProgressManager()
	{
		
	}
	
	public void initialize(Context context, View view, View indeterminateProgressView)
	{
		ImbusLog.d(this, "initialize()");
		if (context == null)
		{
			throw new NullPointerException(
					"Argument 'context' must be non-null.");
		}
		
		if (view == null)
		{
			throw new NullPointerException(
					"Argument 'view' must be non-null.");
		}
		
		if (indeterminateProgressView == null)
		{
			throw new NullPointerException(
					"Argument 'indeterminateProgressView' must be non-null.");
		}
		
		// Assigned only after all three checks pass, so a failing call leaves earlier references
		// as they were.
		this.context = context;
		this.view = view;
		this.indeterminateProgressView = indeterminateProgressView;
		
		// Reflect current visibility of the UI.
		updateIndeterminateProgressVisibility();
	}

	public void setIndeterminateProgressVisibility(boolean visible, boolean animate)
	{	
		ImbusLog.d(this,
				String.format(
						"setIndeterminateProgressVisibility(visible=%s, animate=%s)",
						Boolean.toString(visible),
						Boolean.toString(animate)));
		
		// Stored even before initialize, so the requested state is kept until the views exist.
		this.visible = visible;
		this.animate = animate;
		
		updateIndeterminateProgressVisibility();
	}
	
	/**
	 * Updates the visibility of UI elements.
	 * 
	 * @return returns true if the update was succesful.
	 */
	private boolean updateIndeterminateProgressVisibility()
	{
		ImbusLog.d(this, "updateIndeterminateProgressVisibility()");
		
		// Covers the no-argument constructor path; neither caller looks at the returned value.
		if (context == null || view == null || indeterminateProgressView == null)
		{
			ImbusLog.d(this, "updateIndeterminateProgressVisibility(): false");
			// The object is not properly initialized
			return false;
		}
		
		// If present, stop the animation
		indeterminateProgressView.clearAnimation();
		
		// Hiding with animate set plays nothing, because the fade-in runs only when the indicator
		// is being shown.
		if (visible && animate)
		{
			// The progress indicator is shown and needs to be animated
			Animation animation = 
					AnimationUtils.loadAnimation(
							context, 
							R.anim.indeterminate_progress_fade_in);
			indeterminateProgressView.startAnimation(animation);
		}
		
		
		indeterminateProgressView.setVisibility(
				visible ? View.VISIBLE : View.GONE);
		
		view.setVisibility(
				visible ? View.GONE : View.VISIBLE);
		
		ImbusLog.d(this, "updateIndeterminateProgressVisibility(): true");
		return true;
	}

}
