/*
 * Builds rounded GradientDrawables and combines them. createPressedSelector resolves colors
 * through ColorResolver and makes a plain gradient for the normal state and a two-layer stack for
 * the pressed state. createStateList then wraps both in one StateListDrawable.
 * createRoundedDrawable separately makes a stroked rectangle whose ends are fully rounded.
 */
package ui.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import color.ColorResolver;

public final class DrawableFactory {

	/**
	 * The gradient runs top to bottom from start to end, and roundness must hold eight values, one
	 * x/y radius pair per corner.
	 */
	public static GradientDrawable createGradient(int start, int end,
												   float[] roundness,
												   int width, int height) {
		final int[] gradient = {start, end};

		GradientDrawable result = new GradientDrawable();
		result.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		result.setColors(gradient);
		result.setShape(GradientDrawable.RECTANGLE);
		result.setCornerRadii(roundness);
		result.setSize(width, height);
		return result;
	}

	public static LayerDrawable createLayered(int[] startGradient,
											  int[] endGradient,
											  float[] startRoundness,
											  float[] endRoundness, int width,
											  int height) {
		Drawable startDrawable = createGradient(startGradient[0], startGradient[1], startRoundness,
			width, height);
		Drawable endDrawable = createGradient(endGradient[0], endGradient[1], endRoundness, width,
			height);

		Drawable[] layered = new Drawable[] { startDrawable, endDrawable };
		LayerDrawable layerDrawable = new LayerDrawable(layered);
		// A zero inset makes the second gradient cover the whole first layer, so the first shows
		// only where the second is transparent.
		layerDrawable.setLayerInset(1, 0, 0, 0, 0);
		return layerDrawable;
	}

	// left corners use normalRadius, right corners use pressedRadius
	public static StateListDrawable createPressedSelector(Context context, int width,
														  int height, int normalRadius,
														  int pressedRadius, int[] gradient) {
		// Pairs follow the GradientDrawable order top-left, top-right, bottom-right, bottom-left,
		// so normalRadius 8 with pressedRadius 0 gives square right corners.
		float[] normalRoundness = new float[] {
			normalRadius, normalRadius,
			pressedRadius, pressedRadius,
			pressedRadius, pressedRadius,
			normalRadius, normalRadius
		};

		// Only the first two resolved colors are used, as the gradient's start and end.
		gradient = ColorResolver.resolveColors(context, gradient);
		int[] startGradient = gradient;

		int[] endGradient = ColorResolver.resolveColors(context, ColorResolver.PRESSED_COLORS);

		GradientDrawable normalDrawable =
			createGradient(startGradient[0], startGradient[1], normalRoundness, width, height);
		LayerDrawable pressedDrawable = createLayered(startGradient, endGradient, normalRoundness,
			normalRoundness, width, height);
		return createStateList(normalDrawable, pressedDrawable);
	}

	public static StateListDrawable createStateList(GradientDrawable gradientDrawable,
													 LayerDrawable layerDrawable) {
		StateListDrawable result = new StateListDrawable();
		// The pressed state must be added first, because StateListDrawable picks the first
		// matching entry and the empty state set matches every state.
		result.addState(new int[] { android.R.attr.state_pressed }, layerDrawable);
		result.addState(new int[] {}, gradientDrawable);
		return result;
	}


	public static GradientDrawable createRoundedDrawable(Context context,
														 int fillColor,
														 int width,
														 int height,
														 int strokeColor,
														 int strokeWidth) {
		// corner radius is half the height
		int radiusN = height / 2;
		GradientDrawable drawable = new GradientDrawable();
		// All eight values are equal: height 40 gives radius 20 on every corner, and because of
		// integer division an odd height of 41 also gives 20.
		float[] radius = new float[] {
			radiusN, radiusN, radiusN, radiusN, radiusN, radiusN, radiusN, radiusN
		};
		drawable.setStroke(strokeWidth, strokeColor);
		// When fillColor is 0, no fill color is set and only the stroke is configured.
		if (fillColor != 0){
			int color = ColorResolver.resolveColor(context, fillColor);
			drawable.setColor(color);
		}
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(radius);
		drawable.setSize(width, height);
		return drawable;
	}
}
