package app.glide.module;

import android.content.Context;

/**
 * Receives the application context together with a Glide builder object.
 */
@Deprecated
public interface GlideRegistrar {
  /**
   * The builder is passed in.
   */
  void registerComponents(Context context, com.bumptech.glide.GlideBuilder builder);
}
