package app.glide.module;

/**
 * Base module with an empty {@link #release()}.
 */
public abstract class BaseModule implements ModuleCallback {
	/**
	 * Default empty implementation, subclasses may override it.
	 */
	@Override
	public void release() {
	}
}
