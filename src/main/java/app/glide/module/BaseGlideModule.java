package app.glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;
import com.brirevan.xtcime.util.ImageGlideModule;

/**
 * Base module with empty defaults for Glide's {@link GlideModule} (found through the manifest
 * meta-data) and {@link AppGlideModule}.
 */
public abstract class BaseGlideModule extends AppGlideModule
	implements GlideModule {

	/**
	 * Default implementation of {@link #applyOptions(Context, GlideBuilder)},
	 * which subclasses may override.
	 */
	@Override
	public void applyOptions(
		Context context, GlideBuilder builder) {
		// Default empty impl.
	}

	// false only for ImageGlideModule and its subclasses
	@Override
	public boolean isManifestParsingEnabled() {
		// The check uses the runtime class, so subclasses that inherit this method still get the
		// answer for their own type.
		return !(this instanceof ImageGlideModule);
	}

}
