package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import collection.OrderedMap;

/**
 * Holds the state restored for a component and the {@link SavedStateProvider}s
 * that contribute to its saved state.
 * <p>
 * {@link SavedStateRegistryController} restores the state into this registry and
 * saves the state of all registered providers.
 */
@SuppressLint("RestrictedApi")
public final class SavedStateRegistry {
    /** Whether the state was restored. */
    public boolean c;
    /** State restored for the registered keys, {@code null} once consumed. */
    public Bundle b;
    /** Registered providers by key. */
    public OrderedMap<String, SavedStateProvider> a = new OrderedMap<>();
    
    /**
     * Receives the owner component.
     */
    public interface a_3 {
        void a(c_2 owner);
    }

    /**
     * A call back interface that provides an instance of {@link Bundle} with the
     * state of a component that should be saved.
     */
    public interface SavedStateProvider {

        /**
         * This method will be called during {@link SavedStateRegistryController#performSave(Bundle)}
         * so you could put all states that should be saved in the returned
         * {@link Bundle}.
         *
         * @return {@link Bundle} with all state that should be saved.
         */
        Bundle saveState();
    }

    /**
     * Consume restored state from a {@link SavedStateRegistry}.
     * After this method call value registered with {@code key} will no longer be
     * available.
     *
     * @param key The key used to get previously saved state using
     *            {@link SavedStateProvider#saveState()}
     * @return State restored for a given key.
     * {@code null} if nothing was restored for it.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        // c becomes true only at the end of performRestore. Until then every call fails, even for
        // keys that were never saved.
        if (!this.c) throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        // This returns null both when nothing was restored and when the key is absent.
        Bundle state = this.b;
        
        if (state != null) {
            Bundle value = state.getBundle(key);
            // Each key can be consumed only once. A second call for the same key returns null.
            this.b.remove(key);
            
            // 移出最后一对key-value后
            if (this.b.isEmpty()) {
                // A null b marks that all restored state is used up. performSave then has nothing
                // left to copy forward.
                this.b = null;
            }
            return value;
        } else {
            return null;
        }
    }

    /**
     * Set a {@link SavedStateProvider} that will be called on {@link SavedStateRegistryController#performSave(Bundle)}
     * to provide current component's saved state.
     *
     * @param key key with which {@link SavedStateProvider} will be associated
     * @param provider {@link SavedStateProvider} which can save the state of a component whenever component
     *                 saves its own state.
     * @throws IllegalArgumentException if a provider is already registered with {@code key}
     */
    public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
        // Keys are unique. A duplicate key leaves the registered provider in place and throws
        // after the lookup, so the map is not changed.
        OrderedMap<String, SavedStateProvider> map = this.a;
        OrderedMap.Node<String, SavedStateProvider> old = map.getNode(key);
        SavedStateProvider oldProvider = null;
        
        if (old != null) {
            oldProvider = old.value;
        } else {
            // append a new node at the end
            OrderedMap.Node<String, SavedStateProvider> pair = new OrderedMap.Node<>(key, provider);
            // size and both links are updated by hand here. start is set only when the map was
            // empty, and end always points to the new node.
            map.size++;
            OrderedMap.Node<String, SavedStateProvider> last = map.end;
            if (last == null) {
                map.start = pair;
            } else {
                last.next = pair;
                pair.previous = last;
            }
            map.end = pair;
        }
        
        // A key whose stored provider is null passes this check without a new node being added.
        if (oldProvider != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
