/*
 * Holds two mutable boolean flags, enabled and active, set by the constructor.
 */
package app.util;

public final class Flags {
    public boolean enabled;
    public boolean active;

    public Flags(boolean enabled, boolean active) {
        this.enabled = enabled;
        this.active = active;
    }

}
