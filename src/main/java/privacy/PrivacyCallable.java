/*
 * Encodes the URL passed to a PrivacyUriActivity as a black-on-white square QR code Bitmap, for
 * use off the main thread as a Callable. Its size comes from the activity's recorded view size,
 * with the smaller screen side as the fallback. The result is null when the intent carries no URL.
 */
package privacy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Makes the QR code Bitmap of the screen's "url" extra, sized to the image view's declared size (or,
 * when that is not in pixels, to the smaller side of the screen). Null when there is no URL.
 */
public final class PrivacyCallable implements Callable<Bitmap> {
  public final PrivacyUriActivity activity;

  public PrivacyCallable(PrivacyUriActivity activity) {
    this.activity = activity;
  }

  @Override
  public Bitmap call() throws Exception {
    String url = activity.getIntent().getStringExtra("url");
    // Both a missing and an empty extra yield null rather than an exception.
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    int screen = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
        activity.getResources().getDisplayMetrics().heightPixels);
    // Each side falls back on its own. For example, originalWidth 300 and originalHeight 0 on a
    // 480x800 screen give width 300 and height 480, and so size 300.
    int width = activity.originalWidth > 0 ? activity.originalWidth : screen;
    int height = activity.originalHeight > 0 ? activity.originalHeight : screen;
    // The code is square, so the smaller side wins; the floor of 1 keeps the size positive.
    int size = Math.max(1, Math.min(width, height));
    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    // A margin of 1 keeps a one-module quiet zone instead of the wider default border.
    hints.put(EncodeHintType.MARGIN, 1);
    // The text is encoded as UTF-8, so non-ASCII URLs survive.
    BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
    // The matrix's own dimensions are used, since the encoder may return more than the requested
    // size when the code needs more modules.
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Row-major: the pixel at column x of row y sits at index y * w + x, matching the stride w
        // passed to setPixels.
        pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    return bitmap;
  }
}
