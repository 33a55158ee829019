/*
 * Holds a view and its flags, and animates that view over 150 ms to full scale and/or opacity
 * using the enter interpolator's ease-out curve.
 */
package ui.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;

public final class ViewTransition {

	public View view;
	public boolean fadeIn;
	public boolean scaleIn;
	public PathInterpolator enterInterpolator;
	public PathInterpolator exitInterpolator;

	public ViewTransition(View animatedView, boolean fadeIn, boolean scaleIn) {
		this.view = animatedView;
		this.fadeIn = fadeIn;
		this.scaleIn = scaleIn;
		enterInterpolator = new PathInterpolator(0, 0, 0.58f, 1f);
		exitInterpolator = new PathInterpolator(0.42f, 0, 1, 1);
	}

	// animates the view back to full scale and/or full opacity
	public final void animate() {
		ViewPropertyAnimator animator = view.animate()
			.setDuration(150);

		// Only end values are set, so the caller must first lower scale or alpha, or nothing
		// visibly changes.
		if (scaleIn) animator
			.scaleX(1f)
			.scaleY(1f);

		if (fadeIn) animator.
			alpha(1f);

		if (enterInterpolator != null) animator.setInterpolator(enterInterpolator);
		animator.start();

	}
}
