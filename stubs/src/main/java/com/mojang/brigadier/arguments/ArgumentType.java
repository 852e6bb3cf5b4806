// Stand-in for the game (Brigadier, as Minecraft ships it): not the real library, only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The stand-in reads one space-separated word of the command line. */
    T parse(String word) throws CommandSyntaxException;
}
