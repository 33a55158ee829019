/*
 * Parses a keyboard xml resource once, in the constructor, into a flat list of Item keys with
 * pixel positions and sizes. load walks the pull parser: a Keyboard tag sets the defaults, a Row
 * tag resets x and sets that row's height and gap, and each Key start tag reads its attributes and
 * placement. The Key and Row end tags then advance x and y. The views read the public fields
 * afterwards: layout for drawing and hit testing, totalWidth and totalHeight for measuring, and
 * row for grouping. A parse failure is logged and keeps whatever keys were read before it.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.util.Xml;

import app.util.Logger;

import com.brirevan.xtcime.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * A keyboard read from an xml resource: {@code <Keyboard>} with {@code <Row>}s of {@code <Key>}s,
 * the format of android.inputmethodservice.Keyboard (attrs keyWidth, keyHeight, horizontalGap,
 * verticalGap, codes, keyLabel, keyIcon, keyOutputText, isRepeatable). Widths and gaps may be given
 * as a fraction of the keyboard width ("25%p"). The keys, placed row by row, are in {@link #layout}.
 */
public class KeyboardLayout {

    private static final String TAG = "KeyboardLayout";

    /** All keys in xml order; elements are {@link Item}. */
    public ArrayList layout = new ArrayList();

    public int displayWidth;
    public int defaultWidth;
    public int defaultHeight;
    public int defaultHorizontalGap;
    public int defaultVerticalGap;
    /** Size of the whole keyboard once laid out. */
    public int totalWidth;
    public int totalHeight;
    /** Number of rows read. */
    public int rowCount;

    public KeyboardLayout(Context context, int xmlResId) {
        this(context, xmlResId, context.getResources().getDisplayMetrics().widthPixels);
    }

    public KeyboardLayout(Context context, int xmlResId, int width) {
        displayWidth = width;
        // Defaults before any Keyboard tag: keys a tenth of the width and square, so a 480 px
        // width gives 48 by 48 px keys.
        defaultWidth = displayWidth / 10;
        defaultHeight = defaultWidth;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlResId);
            load(context.getResources(), parser);
        } catch (Exception e) {
            Logger.error(TAG, "parse keyboard xml " + xmlResId + " failed", e);
        } finally {
            if (parser != null) {
                // The parser is closed whether or not parsing succeeded.
                parser.close();
            }
        }
    }

    private void load(Resources res, XmlResourceParser parser) throws Exception {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int rowGap = 0;
        boolean inRow = false;
        Item current = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
                    defaultWidth = dimenOrFraction(a, R.styleable.Keyboard_keyWidth, displayWidth, displayWidth / 10);
                    // A height given as a fraction is also taken of the display width, not of any
                    // height.
                    defaultHeight = dimenOrFraction(a, R.styleable.Keyboard_keyHeight, displayWidth, defaultWidth);
                    defaultHorizontalGap = dimenOrFraction(a, R.styleable.Keyboard_horizontalGap, displayWidth, 0);
                    defaultVerticalGap = dimenOrFraction(a, R.styleable.Keyboard_verticalGap, displayWidth, 0);
                    a.recycle();
                } else if ("Row".equals(tag)) {
                    inRow = true;
                    // Every row starts again at the left edge; y carries on from the rows before.
                    x = 0;
                    TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
                    // The row height starts from the Row's own keyHeight or the keyboard default,
                    // and taller keys can still grow it later.
                    rowHeight = dimenOrFraction(a, R.styleable.Keyboard_keyHeight, displayWidth, defaultHeight);
                    rowGap = dimenOrFraction(a, R.styleable.Keyboard_verticalGap, displayWidth, defaultVerticalGap);
                    a.recycle();
                } else if ("Key".equals(tag) && inRow) {
                    current = new Item();
                    // The row index is the count of rows closed so far, so the first row is 0.
                    current.row = rowCount;
                    TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
                    current.width = dimenOrFraction(a, R.styleable.Keyboard_keyWidth, displayWidth, defaultWidth);
                    current.height = dimenOrFraction(a, R.styleable.Keyboard_keyHeight, displayWidth, rowHeight);
                    current.gap = dimenOrFraction(a, R.styleable.Keyboard_horizontalGap, displayWidth, defaultHorizontalGap);
                    a.recycle();
                    // Key-specific attributes live in a second styleable, read after the size
                    // attributes are recycled.
                    a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardKeyAttrs);
                    // The gap is added before the key, so it sits to the key's left; with x at 0,
                    // a gap of 5 and a width of 40, the key is at 5 and the next one starts at 45.
                    x += current.gap;
                    current.x = x;
                    current.y = y;
                    TypedValue codesValue = new TypedValue();
                    // codes may be a single integer or a comma-separated string; any other type
                    // leaves codes null here.
                    if (a.getValue(R.styleable.KeyboardKeyAttrs_codes, codesValue)) {
                        if (codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX) {
                            current.codes = new int[]{codesValue.data};
                        } else if (codesValue.type == TypedValue.TYPE_STRING) {
                            current.codes = parseCodes(codesValue.string.toString());
                        }
                    }
                    current.label = a.getText(R.styleable.KeyboardKeyAttrs_keyLabel);
                    current.icon = a.getDrawable(R.styleable.KeyboardKeyAttrs_keyIcon);
                    if (current.icon != null) {
                        current.icon.setBounds(0, 0, current.icon.getIntrinsicWidth(), current.icon.getIntrinsicHeight());
                    }
                    current.text = a.getText(R.styleable.KeyboardKeyAttrs_keyOutputText);
                    current.repeatable = a.getBoolean(R.styleable.KeyboardKeyAttrs_isRepeatable, false);
                    a.recycle();
                    // A key without codes types the first character of its label.
                    if (current.codes == null && current.label != null && current.label.length() > 0) {
                        // The label fallback uses a Java char, so a label starting outside the BMP
                        // gives only its first surrogate.
                        current.codes = new int[]{current.label.charAt(0)};
                    }
                    layout.add(current);
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("Key".equals(tag) && current != null) {
                    // x passes the key only at its end tag, and totalWidth keeps the widest row
                    // end, gaps included.
                    x += current.width;
                    if (x > totalWidth) {
                        totalWidth = x;
                    }
                    // A key taller than its row grows the row, which pushes the next row down.
                    rowHeight = Math.max(rowHeight, current.height);
                    current = null;
                } else if ("Row".equals(tag) && inRow) {
                    inRow = false;
                    // Each row moves y by its height plus its verticalGap, so totalHeight includes
                    // the last row's gap; two 50 px rows with a gap of 4 give 108.
                    y += rowHeight + rowGap;
                    rowCount++;
                }
            }
        }
        totalHeight = y;
    }

    /**
     * Gives a dimension in pixels, a fraction of base ("25%p" of 480 gives 120), or defValue when
     * the attribute is absent or has another type, such as a plain integer.
     */
    private static int dimenOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * Splits on commas, with spaces trimmed; a part that is not an integer is logged and stays 0
     * in its slot, so the array length always equals the number of parts.
     */
    private static int[] parseCodes(String value) {
        String[] parts = value.split(",");
        int[] codes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                codes[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                Logger.error(TAG, "bad key code " + parts[i]);
            }
        }
        return codes;
    }

    /**
     * One key: its codes (the first one is sent), label or icon, text to type instead of the code,
     * whether it repeats while held, its row and its place on the keyboard.
     */
    public static class Item {
        public int[] codes;
        public CharSequence label;
        public Drawable icon;
        public CharSequence text;
        public boolean repeatable;
        public int row;
        public int x;
        public int y;
        public int width;
        public int height;
        public int gap;
        public boolean pressed;

        /**
         * The rectangle is half-open: the left and top edges belong to this key, the right and
         * bottom edges to its neighbours.
         */
        public boolean isInside(int px, int py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }
}
