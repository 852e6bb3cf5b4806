// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final List<ServerLevel> levels;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(List<ServerLevel> levels) {
        this.levels = levels;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    /** Queues the task: the server runs it on its own tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The stand-in's own: one server tick runs the tasks queued so far. */
    public void tickServer() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            tasks.remove().run();
        }
    }
}
