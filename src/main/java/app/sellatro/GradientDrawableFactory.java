package app.sellatro;

import android.graphics.drawable.GradientDrawable;

public final class GradientDrawableFactory {
    /**
     * 创建一个从上到下渐变的矩形GradientDrawable
     *
     * @param toggleColor1 第一个颜色
     * @param toggleColor2 第二个颜色
     * @param radii        圆角半径
     * @param width        宽度
     * @param height       高度
     * @return 该 GradientDrawable
     */
    public static GradientDrawable createGradientDrawable(int toggleColor1, int toggleColor2, float[] radii, int width, int height) {
        // The first color is drawn at the top and the second at the bottom.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setColors(new int[]{toggleColor1, toggleColor2});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Android expects eight values here: an x and y radius for each corner, clockwise from
        // top-left.
        gradientDrawable.setCornerRadii(radii);
        // Sets the drawable's intrinsic size, used when no bounds are set.
        gradientDrawable.setSize(width, height);
        return gradientDrawable;
    }
}
