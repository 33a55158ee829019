/*
 * Declares an abstract named float property whose get and set work on any target object, so
 * animation code can drive it without knowing the target's type.
 */
package property;

/**
 * A named float property read and written on a target object (the shape of
 * FloatPropertyCompat), for animating a view attribute such as translationY.
 */
public abstract class FloatAccessor {

    /**
     * Fixed at construction; subclasses supply only the getter and setter.
     */
    public final String name;

    public FloatAccessor(String name) {
        this.name = name;
    }

    public abstract float getValue(Object target);

    public abstract void setValue(Object target, float value);
}
