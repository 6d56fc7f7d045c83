// Stand-in for the Paper server API (no registry here serves it): typed values stored under keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private record Value(PersistentDataType<?> type, Object value) {
    }

    private final Map<NamespacedKey, Value> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        // Stores a null value here; Paper rejects null.
        values.put(key, new Value(type, value));
    }

    /** True when a value of that type is stored under the key. */
    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        Value stored = values.get(key);
        return stored != null && stored.type() == type;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer container && values.equals(container.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
