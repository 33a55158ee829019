/*
 * Shared FloatAccessor that reads and writes a View's translationY for property-based animation.
 */
package ui.animation;

import android.view.View;

import property.FloatAccessor;

/**
 * translationYProperty 新建一个属性translationY, 用来操作View 的TranslationY属性
 */
public final class TranslationYProperty {

  public static final FloatAccessor translationYProperty = new FloatAccessor("translationY") {
    @Override
    public final float getValue(Object v) {
      // Targets must be Views; any other object fails with a ClassCastException.
      return ((View) v).getTranslationY();
    }

    @Override
    public final void setValue(Object v, float value) {
      ((View) v).setTranslationY(value);
    }
  };

}
