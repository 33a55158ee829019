/*
 * Static helpers that look up colour resource ids through a Context's Resources, one id at a time
 * or a whole array, plus the resource pair for the pressed-button mask.
 */
package color;

import android.content.Context;

import com.brirevan.xtcime.R;

/**
 * Turns colour resource ids into colour values.
 */
public final class ColorResolver {

    /** Top and bottom colour of the translucent mask laid over a gradient button while pressed. */
    public static final int[] PRESSED_COLORS = {R.color.pressed_mask_top, R.color.pressed_mask_bottom};

    private ColorResolver() {
    }

    public static int resolveColor(Context context, int colorResId) {
        return context.getResources().getColor(colorResId);
    }

    public static int[] resolveColors(Context context, int[] colorResIds) {
        // The output keeps the input's length and order, and an empty array gives an empty one.
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = resolveColor(context, colorResIds[i]);
        }
        return colors;
    }
}
