/*
 * Underlines its text range and, on API level Q (29) and later, also sets that underline's color
 * to the given value and its thickness to 5.
 */
package app.keyboard.ui;

import android.os.Build;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public final class ColoredUnderlineSpan extends UnderlineSpan {

    public final int color;

    public ColoredUnderlineSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // underlineColor and underlineThickness are TextPaint fields that exist only from API 29,
        // so older versions keep the plain default underline.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            tp.underlineColor = color;
            tp.underlineThickness = 5f;
        }
        tp.setUnderlineText(true);
    }
}
