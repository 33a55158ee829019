/*
 * Draws a rounded button whose background is a two-color gradient, with a text label, a spacer
 * view and a loading placeholder inflated inside it. The constructor sets resource defaults for
 * the corner radius and the two colors, lets XML attributes replace them, and shows the attribute
 * text if there is any. The gradient background depends on the view's size, so it is built in
 * onLayout on the first layout and again whenever the bounds change. It is a state list holding a
 * normal drawable and a pressed one that lays a mask gradient over the normal gradient.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.xtcime.R;

import app.sellatro.GradientDrawableFactory;
import app.util.Logger;
import ui.animation.DrawableFactory;
import color.ColorResolver;

public class RoundButton extends LinearLayout {
   public final TextView textView;
   public final View marginView;
   public final View loadingHolder;
   public float cornerRadius;
   public int startColor;
   public int endColor;
   public CharSequence text;
   public boolean backgroundApplied = false;

   public RoundButton(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      // The padding dimension is applied on the left and right only.
      int padding = (int)context.getResources().getDimension(R.dimen.dimen_8dp);
      this.setPadding(padding, 0, padding, 0);
      this.setGravity(Gravity.CENTER);
      this.setOrientation(HORIZONTAL);
      LayoutInflater.from(context).inflate(R.layout.layout_round_btn, this, true);
      this.loadingHolder = this.findViewById(R.id.loading_round_btn);
      this.textView = this.findViewById(R.id.tv_round_btn);
      this.marginView = this.findViewById(R.id.margin_round_btn);
      this.cornerRadius = context.getResources().getDimension(R.dimen.dimen_18dp);
      this.startColor = context.getResources().getColor(R.color.color_ff228dff);
      this.endColor = context.getResources().getColor(R.color.color_ff0394E5);
      // Styled attributes override the resource defaults.
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundButtonAttrs);
      if (array != null) {
         this.cornerRadius = array.getDimension(R.styleable.RoundButtonAttrs_rb_radius, this.cornerRadius);
         this.startColor = array.getColor(R.styleable.RoundButtonAttrs_rb_startColor, this.startColor);
         this.endColor = array.getColor(R.styleable.RoundButtonAttrs_rb_endColor, this.endColor);
         // getText returns null when rb_text is absent, and TextUtils.isEmpty treats null as
         // empty, so in that case the layout's own text is kept.
         this.text = array.getText(R.styleable.RoundButtonAttrs_rb_text);
         array.recycle();
      }

      if (!TextUtils.isEmpty(this.text)) {
         this.textView.setText(this.text);
      }

      this.setClickable(true);
   }

   public View getLoadingHolder() {
      return this.loadingHolder;
   }

   public TextView getTv() {
      return this.textView;
   }

   /**
    * Sets the spacer view's width and lays it out again. Fractional pixels are truncated; 12.7
    * becomes 12.
    */
   public void setMarginPx(float marginPx) {
      ViewGroup.LayoutParams layoutParams = this.marginView.getLayoutParams();
      int oldWidth = layoutParams.width;
      layoutParams.width = (int)marginPx;
      this.marginView.setLayoutParams(layoutParams);
      Logger.log("RoundButton", "setMarginPx src = " + oldWidth + " , new = " + marginPx);
   }

   public void setText(String text) {
      this.textView.setText(text);
   }

   @Override
   public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // backgroundApplied forces a build on the first layout even when changed is false. Later
      // layouts rebuild only when the bounds change, because the gradients are sized to the
      // current width and height.
      if (changed || !this.backgroundApplied) {
         float radius = Logger.toPixelSize(this.getContext(), this.cornerRadius);
         // Eight values, an x and a y radius for each of the four corners, all equal.
         float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
         Context context = this.getContext();
         int width = this.getWidth();
         int height = this.getHeight();
         int[] colors = new int[]{this.startColor, this.endColor};
         int[] maskColors = ColorResolver.resolveColors(context, ColorResolver.PRESSED_COLORS);
         GradientDrawable normal = GradientDrawableFactory.createGradientDrawable(colors[0], colors[1], radii, width, height);
         // The first layer is a separate gradient from normal, so the state list and the layer
         // list do not share one drawable object.
         Drawable[] layers = new Drawable[]{GradientDrawableFactory.createGradientDrawable(colors[0], colors[1], radii, width, height), GradientDrawableFactory.createGradientDrawable(maskColors[0], maskColors[1], radii, width, height)};
         // pressed look: the normal gradient with the mask gradient on top
         LayerDrawable pressed = new LayerDrawable(layers);
         // An inset of 0 on every side makes the mask layer cover the full bounds of the base
         // layer.
         pressed.setLayerInset(1, 0, 0, 0, 0);
         this.setBackground(DrawableFactory.createStateList(normal, pressed));
         this.backgroundApplied = true;
      }

   }
}
