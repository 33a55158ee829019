/*
 * A TextView that applies sp text sizes as dp, so text ignores the system font scale. The
 * constructor reads the raw android:textSize value, resolves an "@" resource reference to its
 * string, parses an sp number from it and applies it. The setTextSize(int, float) override swaps
 * sp for dp on every call, including setTextSize(float), which passes sp.
 */
package com.brirevan.ui.widget.textview;

import app.util.AppLog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Description : 屏蔽系统设置字体时做不到更改字体大小的问题，通过重写setTextSize方法实现不随系统设置的字号大小而改变
 */
public class FixedSizeTextView extends TextView {

    public FixedSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        String value = attrs == null ? null :
                attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
        // Used when the attribute is absent.
        float size = 15;
        if (value != null) {
            value = getValueIfSpUnit(value);
            size = getNumberBySpUnit(value);
        }
        // A -1 from parsing marks a non-sp or unreadable value, so the size the superclass read
        // stays.
        if (!(size < 0)) {
            setTextSize(size);
        }
    }

    private float getNumberBySpUnit(String value) {
        String unit = "sp";
        int unitLength = unit.length();
        int index = value.length() - unitLength;
        // index > 0 needs a digit before the unit: "14sp" gives index 2 and parses "14", while
        // "14dp" or "sp" returns -1.
        if (index > 0 && unit.equalsIgnoreCase(value.substring(index, index + unitLength))) {
            try {
                return Float.parseFloat(value.substring(0, index));
            } catch (Exception e) {
                AppLog.logError("FixedSizeTextView", "getNumberBySpUnit error", e);
            }
        }
        return -1;
    }

    private String getValueIfSpUnit(String value) {
        if (value.startsWith("@")) {
            // the attribute refers to a resource id, resolve it to its text
            String resourceId = value.substring(1, value.length());
            try {
                // On failure the unresolved "@" text is returned and later parses to -1.
                value = getResources().getString(Integer.parseInt(resourceId));
            } catch (Exception e) {
                AppLog.logError("FixedSizeTextView", "getValueIfSpUnit error", e);
            }
        }
        return value;
    }

    @Override
    public final void setTextSize(int unit, float size) {
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        }
        super.setTextSize(unit, size);
    }
}
