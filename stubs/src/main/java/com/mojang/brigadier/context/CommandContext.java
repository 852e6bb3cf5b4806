// Stand-in for the game (Brigadier, as Minecraft ships it): not the real library, only what the mod calls.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public final class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    /**
     * Unknown name: null here; Brigadier throws.
     */
    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }

    /** The stand-in dispatcher's own: keeps an argument that it has parsed. */
    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }
}
