package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.d;
import androidx.lifecycle.h_2;

import collection.OrderedMap;

import java.util.Map;

/**
 * This class is an entry point for components with {@link SavedStateRegistry}.
 * <p>
 * It restores the state into its {@link SavedStateRegistry} in {@link #performRestore(Bundle)}
 * and saves it in {@link #performSave(Bundle)}.
 */
public final class SavedStateRegistryController {

    /** Owner whose lifecycle receives the {@link Recreator}. */
    public final c_2 a;
    /** Registry managed by this controller. */
    public final SavedStateRegistry b;

    public SavedStateRegistryController(c_2 owner) {
        this.a = owner;
        this.b = new SavedStateRegistry();
    }

    /**
     * Adds a {@link Recreator} to the owner's lifecycle and restores the state of
     * the {@link SavedStateRegistry} from {@code bundle}.
     *
     * @param bundle The bundle containing the saved state.
     *               Can be {@code null} if there was no saved state.
     */
    public final void performRestore(Bundle bundle) {
        // Restoring is allowed only while the owner's lifecycle is still INITIALIZED.
        h_2 lifecycle = this.a.j();
        
        if (lifecycle.b != d.c_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        
        // The Recreator is added before the already-restored check runs.
        lifecycle.a(new Recreator(this.a));
        SavedStateRegistry registry = this.b;
        if (registry.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle leaves b unset. The registry is still marked restored, so later consume
        // calls return null instead of throwing.
        if (bundle != null) {
            registry.b = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        // The observer is added before c is set, and c is set last of all.
        lifecycle.a(new SavedStateRegistry$1(registry));
        registry.c = true;
    }

    /**
     * Saves the not yet consumed restored state and the state of all registered
     * providers in the outBundle
     *
     * @param outBundle The bundle to save the state in.
     */
    public final void performSave(Bundle outBundle) {
        SavedStateRegistry registry = this.b;
        Bundle components = new Bundle();
        Bundle restored = registry.b;
        // State that was restored but never consumed is carried into the next save.
        if (restored != null) {
            components.putAll(restored);
        }
        OrderedMap map = registry.a;
        OrderedMap.EntryIterator iterator = map.new EntryIterator();
        map.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Providers run in registration order. A provider's bundle overwrites an unconsumed
            // restored entry that has the same key.
            components.putBundle((String) entry.getKey(), ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        // Everything is nested under the same key that performRestore reads back.
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
