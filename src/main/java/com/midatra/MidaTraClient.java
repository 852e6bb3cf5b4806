/*
 * Turns the /xray selection into effects on the client. Each tick recomputes which nearby mobs
 * carry the glowing tag. When an integrated server runs, it hands their UUIDs to that server's
 * thread. In block mode it rescans a cube around the player, and the level renderer outlines the
 * kept positions every frame. highlightedEntities records each lit entity's earlier glow so that
 * leaving the selection gives it back. Commands reach Brigadier and Fabric only through
 * CommandFactory's reflection and proxies, and each command's text goes to
 * XRayPatchSupport.handleCommand, whose answer returns as chat feedback.
 */
package com.midatra;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Block;

/**
 * Client entrypoint of XRay Highlights: registers /xray, and on each tick makes the selected mobs glow and keeps
 * the positions of the selected blocks, which each frame outlines. XRayPatchSupport reads and calls most of its
 * fields and methods by name.
 */
public class MidaTraClient implements ClientModInitializer {
    /** Blocks up to this many blocks from the player, along each axis, are scanned. */
    private static final int BLOCK_SCAN_RADIUS = 32;
    /** While block mode stays on, the scan runs again every this many ticks (about a second). */
    private static final int BLOCK_RESCAN_TICKS = 20;

    final Settings settings = new Settings();
    /** Each highlighted entity, with whether it was glowing before it was highlighted. */
    final Map<Entity, Boolean> highlightedEntities = new HashMap<>();
    /**
     * Refreshed at the start of every tick, before the level check, so it becomes null whenever no
     * single-player server runs, even with no world loaded.
     */
    volatile MinecraftServer currentIntegratedServer;
    /**
     * Set just before tick queues a server sync, and tick queues no further sync while it is true;
     * this class never clears it.
     */
    volatile boolean serverTaskPending;
    volatile int lastAppliedCount;
    volatile int lastServerMissingCount;
    volatile String lastRevealMode;
    volatile String lastRevealError;
    /**
     * Filled only by scanBlocks; a position stays outlined until the next scan, resetBlockScan or
     * requestBlockCleanup, even if its block has changed meanwhile.
     */
    private final List<BlockPos> highlightedBlocks = new ArrayList<>();
    /**
     * Starts at 0, so the first tick with master and block mode on pre-decrements it to -1 and
     * scans at once.
     */
    private int ticksUntilBlockScan;

    /** What the /xray commands select. Nothing is on at start. */
    static final class Settings {
        boolean master;
        boolean mobs;
        boolean blocks;
        boolean generalMobs;
        boolean generalBlocks;
        boolean hostile;
        boolean passive;
        boolean neutral;
        boolean players;
        boolean bosses;
        /**
         * Compared inclusively with Entity.distanceTo, so a mob exactly 64 blocks from the player
         * still qualifies.
         */
        int mobDistance = 64;
        final Set<String> mobIds = new LinkedHashSet<>();
        final Set<String> mobExcludes = new LinkedHashSet<>();
        final Set<String> blockIds = new LinkedHashSet<>();
    }

    @Override
    public void onInitializeClient() {
        // registerCommandTree throws checked exceptions, which this callback cannot pass on, so
        // they are rethrown unchecked with the cause kept.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            try {
                XRayPatchSupport.registerCommandTree(this, dispatcher);
            } catch (Exception exception) {
                throw new IllegalStateException("Could not register /xray", exception);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        LevelRenderEvents.AFTER_ENTITIES.register(this::drawBlockOutlines);
    }

    private void tick(Minecraft client) {
        MinecraftServer server = client.getSingleplayerServer();
        currentIntegratedServer = server;
        if (client.level == null || client.player == null) {
            return;
        }
        // Runs even with master or mob mode off: it then selects nothing and gives every lit
        // entity its own glow back on this same tick.
        highlightMobs(client);
        if (server != null && settings.master && settings.mobs && !serverTaskPending) {
            serverTaskPending = true;
            // The server task gets a fixed list of this tick's UUIDs rather than the HashMap that
            // this thread keeps changing.
            List<UUID> uuids = highlightedEntities.keySet().stream().map(Entity::getUUID).toList();
            server.execute(() -> XRayPatchSupport.syncServerHighlights(this, server, uuids));
        }
        // && short-circuits, so the counter only falls while master and block mode are on and
        // pauses otherwise; from 20 it reaches 0 and rescans on the 20th such tick.
        if (settings.master && settings.blocks && --ticksUntilBlockScan <= 0) {
            ticksUntilBlockScan = BLOCK_RESCAN_TICKS;
            scanBlocks(client);
        }
    }

    /** Lights the mobs that the selection matches, and gives the others their own glow back. */
    private void highlightMobs(Minecraft client) {
        Set<Entity> selected = new HashSet<>();
        if (settings.master && settings.mobs) {
            for (Entity entity : client.level.entitiesForRendering()) {
                // The last two arguments are always opposites: whether the entity implements
                // Enemy, and its negation.
                boolean hostile = entity instanceof Enemy;
                if (entity != client.player && entity.distanceTo(client.player) <= settings.mobDistance
                        && XRayPatchSupport.isMobEntity(entity)
                        && XRayPatchSupport.matchesMobSelectionOwner(this, XRayPatchSupport.entityIdForSelection(entity),
                                hostile, !hostile)) {
                    selected.add(entity);
                }
            }
        }
        // Iterates a copy, because restoreHighlight removes keys, which would break iteration over
        // the live key set.
        for (Entity entity : new ArrayList<>(highlightedEntities.keySet())) {
            if (!selected.contains(entity)) {
                restoreHighlight(entity);
            }
        }
        for (Entity entity : selected) {
            // Only a newly selected entity records its earlier glow; one already lit keeps its
            // first value, since its tag now reads true. An entity that glowed on its own records
            // true, so it stays glowing when released.
            highlightedEntities.computeIfAbsent(entity, newlySelected -> {
                boolean glowingBefore = newlySelected.hasGlowingTag();
                newlySelected.setGlowingTag(true);
                return glowingBefore;
            });
        }
    }

    /** Keeps the positions around the player whose block the selection matches. */
    private void scanBlocks(Minecraft client) {
        // Rebuilt from scratch over a cube 65 blocks wide on each axis around the player, 274,625
        // reads per scan, so blocks changed since the last scan drop out or join here.
        highlightedBlocks.clear();
        BlockPos center = client.player.blockPosition();
        Map<Block, Boolean> matches = new HashMap<>();
        for (int x = -BLOCK_SCAN_RADIUS; x <= BLOCK_SCAN_RADIUS; x++) {
            for (int y = -BLOCK_SCAN_RADIUS; y <= BLOCK_SCAN_RADIUS; y++) {
                for (int z = -BLOCK_SCAN_RADIUS; z <= BLOCK_SCAN_RADIUS; z++) {
                    BlockPos pos = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    Block block = client.level.getBlockState(pos).getBlock();
                    // Cached per Block for this scan only, so the registry id and selection test
                    // run once per block type; a changed selection applies at the next scan.
                    if (matches.computeIfAbsent(block, unseen -> XRayPatchSupport.matchesBlockSelectionOwner(this,
                            BuiltInRegistries.BLOCK.getKey(unseen).toString()))) {
                        highlightedBlocks.add(pos);
                    }
                }
            }
        }
    }

    private void drawBlockOutlines(LevelRenderContext context) {
        if (highlightedBlocks.isEmpty()) {
            return;
        }
        VertexConsumer lines = context.bufferSource().getBuffer(RenderType.lines());
        for (BlockPos pos : highlightedBlocks) {
            // Each box spans the block's whole cell, e.g. pos 3 58 0 gives corners 3,58,0 and
            // 4,59,1, drawn in red 1.0, green 0.85, blue 0.2 and alpha 1.0.
            ShapeRenderer.renderLineBox(context.poseStack(), lines, pos.getX(), pos.getY(), pos.getZ(),
                    pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1, 1.0F, 0.85F, 0.2F, 1.0F);
        }
    }

    void clearHighlights() {
        XRayPatchSupport.clearHighlightsOwner(this);
    }

    void disableLegacyMobCategories() {
        settings.hostile = false;
        settings.passive = false;
        settings.neutral = false;
        settings.players = false;
        settings.bosses = false;
    }

    /**
     * Zero makes the next tick with block mode on scan at once instead of waiting out the
     * countdown.
     */
    void resetBlockScan() {
        highlightedBlocks.clear();
        ticksUntilBlockScan = 0;
    }

    /**
     * The countdown is untouched, so while block mode stays on, the outlines return at the next
     * scheduled scan, up to 20 ticks later.
     */
    void requestBlockCleanup() {
        highlightedBlocks.clear();
    }

    /** Gives the entity back the glow it had before it was highlighted, and forgets it. */
    private void restoreHighlight(Object entity) {
        // remove gives null for an object that is not tracked, and then nothing is cast or
        // changed.
        Boolean glowingBefore = highlightedEntities.remove(entity);
        if (glowingBefore != null) {
            ((Entity) entity).setGlowingTag(glowingBefore);
        }
    }

    /**
     * Builds the /xray nodes for XRayPatchSupport through the command classes that it hands over: Fabric's
     * ClientCommands, Brigadier's Command, ArgumentType, StringArgumentType and CommandContext.
     */
    static final class CommandFactory {
        private final MidaTraClient owner;
        private final Class<?> command;
        private final Class<?> suggestionProvider;
        private final Method literalMethod;
        private final Method argumentMethod;
        private final Method getString;
        private final Method getSource;
        private final Object word;

        CommandFactory(MidaTraClient owner, Class<?> clientCommands, Class<?> command, Class<?> argumentType,
                       Class<?> stringArgumentType, Class<?> commandContext) throws ReflectiveOperationException {
            this.owner = owner;
            this.command = command;
            // Loaded through the command class's loader so that the proxy given to suggests is an
            // instance of the SuggestionProvider type that the builder's suggests method takes,
            // which call checks with isInstance.
            suggestionProvider = Class.forName("com.mojang.brigadier.suggestion.SuggestionProvider", true,
                    command.getClassLoader());
            // Each method is looked up once by exact signature; a mismatch throws
            // NoSuchMethodException here and fails construction rather than a later command.
            literalMethod = clientCommands.getMethod("literal", String.class);
            argumentMethod = clientCommands.getMethod("argument", String.class, argumentType);
            getString = stringArgumentType.getMethod("getString", commandContext, String.class);
            getSource = commandContext.getMethod("getSource");
            word = stringArgumentType.getMethod("word").invoke(null);
        }

        /** A literal node whose execution runs commandBody. */
        Object literal(String literal, String commandBody) throws ReflectiveOperationException {
            return executes(literalMethod.invoke(null, literal), context -> commandBody);
        }

        void addWordArgument(Object node, String name, String commandBody) throws ReflectiveOperationException {
            addWordArgument(node, name, commandBody, List.of());
        }

        /**
         * Adds to node a one-word argument that offers the suggestions starting with what has been typed, and whose
         * execution runs commandBody with {name} replaced by the typed word.
         */
        void addWordArgument(Object node, String name, String commandBody, List<String> suggestions)
                throws ReflectiveOperationException {
            // Each {name} in the body is replaced by the parsed word, e.g. name mob, body mobs
            // solo {mob} and typed cerdo give mobs solo cerdo.
            Object argument = executes(argumentMethod.invoke(null, name, word),
                    context -> commandBody.replace("{" + name + "}", (String) getString.invoke(null, context, name)));
            call(argument, "suggests", implement(suggestionProvider, args -> {
                Object builder = args[1];
                // Suggestions are prefix-matched, as given, against the lower-cased remainder; an
                // empty remainder offers them all.
                String typed = (String) call(builder, "getRemainingLowerCase");
                for (String suggestion : suggestions) {
                    if (suggestion.startsWith(typed)) {
                        call(builder, "suggest", suggestion);
                    }
                }
                return call(builder, "buildFuture");
            }));
            call(node, "then", argument);
        }

        /** Running a body is handleCommand's answer sent to the command's source. */
        private Object executes(Object builder, Body body) throws ReflectiveOperationException {
            // args[0] is the context given to Command.run; the answer goes to that context's
            // source as feedback, and 1 is returned as the success count.
            return call(builder, "executes", implement(command, args -> {
                String answer = XRayPatchSupport.handleCommand(owner, body.text(args[0]));
                ((FabricClientCommandSource) getSource.invoke(args[0])).sendFeedback(Component.literal(answer));
                return 1;
            }));
        }

        /** An instance of the one-method interface type that answers its method with handler. */
        private static Object implement(Class<?> type, Handler handler) {
            // Object's equals, hashCode and toString are answered by identity and a fixed name;
            // any other method, whatever its name, goes to handler. A checked exception that the
            // method does not declare reaches the caller as UndeclaredThrowableException.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
                    switch (method.getName()) {
                        case "equals" -> self == args[0];
                        case "hashCode" -> System.identityHashCode(self);
                        case "toString" -> type.getName() + " of /xray";
                        default -> handler.handle(args);
                    });
        }

        /** Calls the public method of that name whose parameters take args. */
        private static Object call(Object target, String name, Object... args) throws ReflectiveOperationException {
            // The first public method, inherited ones included, with that name and arity whose
            // every parameter isInstance-accepts its argument wins. isInstance is false for null
            // and for primitive types, and among several fits the unspecified getMethods order
            // decides.
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                boolean fits = method.getName().equals(name) && parameters.length == args.length;
                for (int i = 0; fits && i < args.length; i++) {
                    fits = parameters[i].isInstance(args[i]);
                }
                if (fits) {
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }

        private interface Body {
            String text(Object context) throws ReflectiveOperationException;
        }

        private interface Handler {
            Object handle(Object[] args) throws Exception;
        }
    }
}
