// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class Registry<T> implements Iterable<T> {
    private final Map<String, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    /** The stand-in's own: the entry for id, made by factory and registered the first time it is named. */
    public T register(String id, Supplier<T> factory) {
        Identifier key = Identifier.parse(id);
        return byId.computeIfAbsent(key.toString(), ignored -> {
            T value = factory.get();
            keys.put(value, key);
            return value;
        });
    }
}
