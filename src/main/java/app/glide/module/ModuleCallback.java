package app.glide.module;

/**
 * Callback with a single hook that takes no arguments.
 */
@Deprecated
public interface ModuleCallback {
  /**
   * Takes no arguments; BaseModule supplies an empty default implementation.
   */
  void release();
}
