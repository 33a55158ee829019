package app.glide.module;

import android.content.Context;

import com.brirevan.xtcime.util.ImageGlideModule;

/**
 * Base module with empty defaults for {@link GlideRegistrar} and {@link ModuleCallback}.
 */
public abstract class BaseGlideModule extends BaseModule
	implements GlideRegistrar {

	/**
	 * Default implementation of {@link #registerComponents(Context, com.bumptech.glide.d)},
	 * which subclasses may override.
	 */
	@Override
	public void registerComponents(
		Context context, com.bumptech.glide.d registry) {
		// Default empty impl.
	}

	// false only for ImageGlideModule and its subclasses
	public boolean isNotImageGlideModule() {
		// The check uses the runtime class, so subclasses that inherit this method still get the
		// answer for their own type.
		return !(this instanceof ImageGlideModule);
	}

}
