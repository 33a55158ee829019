/*
 * Shows a settings-style row with text on the left and text plus an icon on the right, all
 * inflated from one layout. Taps on the inner root layout go to an ActivityClickListener built
 * with this item. A listener passed to setOnClickListener is both registered on the frame and kept
 * in clickListener.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirevan.xtcime.R;

import listener.ActivityClickListener;

import com.brirevan.ui.widget.scalablecontainer.AppLinearLayout;

public class RightTextIconItem extends FrameLayout {
   /**
    * Sentinel resource id for no icon, which setRightIconResource ignores.
    */
   public static final int NO_ICON_RESOURCE = 0;
   public AppLinearLayout contentLayout;
   public TextView leftText;
   public TextView rightText;
   public ImageView rightIcon;
   public OnClickListener clickListener;

   public RightTextIconItem(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      inflate(context, R.layout.item_right_text_icon, this);
      this.contentLayout = this.findViewById(R.id.all_root_layout);
      this.leftText = this.findViewById(R.id.tv_content_left);
      this.rightText = this.findViewById(R.id.tv_content_right);
      this.rightIcon = this.findViewById(R.id.iv_content_right);
      this.contentLayout.setOnClickListener(new ActivityClickListener(this, 1));
   }

   public TextView getLeftTextView() {
      return this.leftText;
   }

   public ImageView getRightIconImageView() {
      return this.rightIcon;
   }

   public TextView getRightTextView() {
      return this.rightText;
   }

   public void setLeftText(String text) {
      this.leftText.setText(text);
   }

   @Override
   public void setOnClickListener(OnClickListener listener) {
      super.setOnClickListener(listener);
      this.clickListener = listener;
   }

   public void setRightIconResource(int resId) {
      // An id of 0 leaves the current image as it is rather than clearing it.
      if (resId != NO_ICON_RESOURCE) {
         this.rightIcon.setImageResource(resId);
      }
   }

   public void setRightIconVisibility(int visibility) {
      this.rightIcon.setVisibility(visibility);
   }

   public void setRightText(String text) {
      this.rightText.setText(text);
   }
}
