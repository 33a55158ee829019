/*
 * Groups attribute identifiers from R$attr into arrays for Keyboard, Keyboard_Row,
 * KeyboardKeyAttrs, KeyboardView, RoundButton and RoundedImageView, and gives each attribute its
 * position in its array. A view or parser passes an array when it obtains styled attributes, then
 * reads values by these index constants. Each index must equal the position of its attribute in
 * the matching array, or a read returns another attribute's value.
 */
package com.brirevan.xtcime;

public final class R$styleable {
    public static final int[] Keyboard = {R$attr.horizontalGap, R$attr.keyHeight, R$attr.keyWidth, R$attr.verticalGap};
    /**
     * The index constants for this array use the Keyboard_Key_ prefix, not the array's own name.
     * For example, Keyboard_Key_keyLabel is 7 because keyLabel is the eighth entry, after codes,
     * iconPreview, isModifier, isRepeatable, isSticky, keyEdgeFlags and keyIcon.
     */
    public static final int[] KeyboardKeyAttrs = {R$attr.codes, R$attr.iconPreview, R$attr.isModifier, R$attr.isRepeatable, R$attr.isSticky, R$attr.keyEdgeFlags, R$attr.keyIcon, R$attr.keyLabel, R$attr.keyOutputText, R$attr.keyboardMode, R$attr.popupCharacters, R$attr.popupKeyboard};
    public static final int Keyboard_Key_codes = 0;
    public static final int Keyboard_Key_iconPreview = 1;
    public static final int Keyboard_Key_isModifier = 2;
    public static final int Keyboard_Key_isRepeatable = 3;
    public static final int Keyboard_Key_isSticky = 4;
    public static final int Keyboard_Key_keyEdgeFlags = 5;
    public static final int Keyboard_Key_keyIcon = 6;
    public static final int Keyboard_Key_keyLabel = 7;
    public static final int Keyboard_Key_keyOutputText = 8;
    public static final int Keyboard_Key_keyboardMode = 9;
    public static final int Keyboard_Key_popupCharacters = 10;
    public static final int Keyboard_Key_popupKeyboard = 11;
    public static final int Keyboard_Row_keyboardMode = 0;
    public static final int Keyboard_Row_rowEdgeFlags = 1;
    public static final int Keyboard_horizontalGap = 0;
    public static final int Keyboard_keyHeight = 1;
    public static final int Keyboard_keyWidth = 2;
    public static final int Keyboard_verticalGap = 3;
    /**
     * This array is declared after its indices. keyboardMode sits at 0 and rowEdgeFlags at 1,
     * matching Keyboard_Row_keyboardMode and Keyboard_Row_rowEdgeFlags.
     */
    public static final int[] Keyboard_Row = {R$attr.keyboardMode, R$attr.rowEdgeFlags};
    public static final int[] KeyboardView = {R$attr.keyBackground, R$attr.keyTextColor, R$attr.keyTextSize, R$attr.keyboardViewStyle, R$attr.labelTextSize, R$attr.verticalCorrection};
    public static final int KeyboardView_keyBackground = 0;
    public static final int KeyboardView_keyTextColor = 1;
    public static final int KeyboardView_keyTextSize = 2;
    public static final int KeyboardView_keyboardViewStyle = 3;
    public static final int KeyboardView_labelTextSize = 4;
    public static final int KeyboardView_verticalCorrection = 5;
    public static final int[] RoundButton = {R$attr.rb_endColor, R$attr.rb_radius, R$attr.rb_startColor, R$attr.rb_text};
    public static final int RoundButton_rb_endColor = 0;
    public static final int RoundButton_rb_radius = 1;
    public static final int RoundButton_rb_startColor = 2;
    public static final int RoundButton_rb_text = 3;
    public static final int[] RoundedImageView = {R$attr.riv_radius};
    public static final int RoundedImageView_riv_radius = 0;

    public R$styleable() {
    }
}
