package app.glide.module;

import com.bumptech.glide.module.GlideModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Instantiates a module class by its name through its no-argument constructor.
 */
@Deprecated
public final class ModuleLoader {

	/**
	 * Throws IllegalArgumentException for an unknown class name. Throws RuntimeException if
	 * construction fails or the object is not a GlideModule. It never returns null.
	 */
	public static GlideModule loadModule(String clazzName) {
		Class<?> clazz;
		Object result;
		try {
			clazz = Class.forName(clazzName);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
		}

		try {
			// Only a no-argument constructor is accepted; without one this fails with
			// NoSuchMethodException.
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			result = constructor.newInstance();
		} catch (InstantiationException e) {
			wrapLoadError(clazz, e);
			// wrapLoadError always throws, but the compiler cannot see that, so this throw keeps
			// result definitely assigned.
			throw new RuntimeException(""); // can't reach here
		} catch (IllegalAccessException e) {
			wrapLoadError(clazz, e);
			throw new RuntimeException(""); // can't reach here
		} catch (NoSuchMethodException e) {
			wrapLoadError(clazz, e);
			throw new RuntimeException(""); // can't reach here
		} catch (InvocationTargetException e) {
			wrapLoadError(clazz, e);
			throw new RuntimeException(""); // can't reach here
		}

		if (result instanceof GlideModule) {
			return (GlideModule) result;
		} else {
			throw new RuntimeException(
				"Expected instanceof GlideModule, but found: " + result);
		}
	}

	public static void wrapLoadError(Class<?> clazz, ReflectiveOperationException e) {
		throw new RuntimeException(
			"Unable to instantiate GlideModule implementation for " + clazz, e);
	}
}
