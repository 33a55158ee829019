/*
 * Shows each bitmap emitted by an RxJava stream in the activity's bitmapView, unless the bitmap is
 * null or the activity is finishing or destroyed.
 */
package privacy;

import android.graphics.Bitmap;

import com.brirevan.ui.widget.privacy.PrivacyUriActivity;

import rx.functions.Action1;

public final class PrivacyBitmapAction implements Action1 {
  public final PrivacyUriActivity activity;

  public PrivacyBitmapAction(PrivacyUriActivity activity) {
    this.activity = activity;
  }

  @Override
  public void call(Object o) {
    // A non-Bitmap value throws ClassCastException here.
    Bitmap bitmap = (Bitmap) o;
    // Only show the bitmap while the activity is still alive
    if (!activity.isDestroyed() && !activity.isFinishing() && bitmap != null) {
      activity.bitmapView.setImageBitmap(bitmap);
    }
  }
}
