// Stand-in for the game (Brigadier, as Minecraft ships it): not the real library, only what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public final class Suggestions {
    private final List<String> list;

    Suggestions(Collection<String> texts) {
        list = List.copyOf(new TreeSet<>(texts));
    }

    /** The suggested texts, sorted, each once (the stand-in keeps the texts alone). */
    public List<String> getList() {
        return list;
    }
}
