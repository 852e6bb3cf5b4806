// Stand-in for the game: this launcher plays the part of Minecraft and Fabric Loader so that the mod can be
// started and used from a terminal. It is not the real game and draws nothing.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Usage: Main WORLD_FILE. Reads lines from standard input: "/xray ..." runs as chat would, "tab /xray ..." lists
 * the completions for that partial line. After each line a few client and server ticks and one frame run, and the
 * glow of each entity and the boxes drawn in that frame are printed.
 */
public final class Main {
    /**
     * Builds a world of paired client and server entities from the file, starts the mod's client
     * entrypoints, then for each input line runs the command or completion, three
     * client-and-server tick pairs and one frame. Unlike the game's Main, it takes one file path
     * instead of launch options.
     */
    private static final int TICKS_PER_LINE = 3;

    /** One entity of the world file: its client and its server copy share one UUID. */
    private record Placed(String description, Entity client, Entity server) {}

    private record Frame(PoseStack poseStack, MultiBufferSource bufferSource) implements LevelRenderContext {}

    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Main WORLD_FILE");
            System.exit(2);
        }
        for (ClientModInitializer mod : clientEntrypoints()) {
            mod.onInitializeClient();
        }

        List<Placed> placed = new ArrayList<>();
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        LocalPlayer player = null;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("player")) {
                player = new LocalPlayer(entityType("player"), UUID.randomUUID(),
                        Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), false);
            } else if (words[0].equals("block")) {
                Block block = BuiltInRegistries.BLOCK.register(words[1], Block::new);
                blocks.put(new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])),
                        new BlockState(block));
            } else {
                UUID uuid = UUID.randomUUID();
                placed.add(new Placed(String.join(" ", words[1], words[2], words[3], words[4]),
                        place(words, uuid), place(words, uuid)));
            }
        }
        BlockState air = new BlockState(BuiltInRegistries.BLOCK.register("air", Block::new));
        MinecraftServer server = new MinecraftServer(List.of(new ServerLevel(placed.stream().map(Placed::server).toList())));
        Minecraft client = new Minecraft(new ClientLevel(placed.stream().map(Placed::client).toList(), blocks, air),
                player, server);

        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        FabricClientCommandSource chat = message -> System.out.println("[chat] " + visible(message.getString()));
        // Passes null for the registry context, unlike Fabric API, which hands listeners the
        // game's CommandBuildContext.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), chat);
                } else if (line.startsWith("tab /")) {
                    System.out.println("[tab] " + String.join(" ", dispatcher.getCompletionSuggestions(line.substring(5), chat)));
                }
            } catch (CommandSyntaxException error) {
                System.out.println("[chat] " + error.getMessage());
            }
            for (int tick = 0; tick < TICKS_PER_LINE; tick++) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                // The server ticks here on the calling thread right after each client tick, unlike
                // the game's integrated server, which runs on its own thread.
                server.tickServer();
            }
            VertexConsumer lines = new VertexConsumer();
            // The buffer source ignores the render type and always gives the one consumer, unlike
            // the game, which keeps a buffer per render type.
            LevelRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new Frame(new PoseStack(), type -> lines));

            for (Placed entity : placed) {
                System.out.println("entity " + entity.description() + " client=" + onOff(entity.client().hasGlowingTag())
                        + " server=" + onOff(entity.server().hasGlowingTag()));
            }
            for (double[] box : lines.boxes) {
                System.out.println("box " + (int) box[0] + " " + (int) box[1] + " " + (int) box[2]);
            }
        }
    }

    /** Fabric Loader's part: the "client" entrypoints that fabric.mod.json on the classpath names. */
    private static List<ClientModInitializer> clientEntrypoints() throws Exception {
        List<ClientModInitializer> mods = new ArrayList<>();
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                // An object entry's adapter is ignored and the class is built by its no-argument
                // constructor, whereas Fabric Loader also accepts field and method references.
                mods.add((ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance());
            }
        }
        return mods;
    }

    /** words: KIND ID X Y Z [glowing], where KIND is monster (hostile), mob (other living) or entity (not living). */
    private static Entity place(String[] words, UUID uuid) {
        EntityType<?> type = entityType(words[1]);
        double x = Double.parseDouble(words[2]);
        double y = Double.parseDouble(words[3]);
        double z = Double.parseDouble(words[4]);
        boolean glowing = words.length > 5 && words[5].equals("glowing");
        return switch (words[0]) {
            case "monster" -> new Monster(type, uuid, x, y, z, glowing);
            case "mob" -> new Mob(type, uuid, x, y, z, glowing);
            case "entity" -> new Entity(type, uuid, x, y, z, glowing);
            default -> throw new IllegalArgumentException("Unknown world file line: " + String.join(" ", words));
        };
    }

    private static EntityType<?> entityType(String id) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, EntityType::new);
    }

    /** The game shows § formatting codes as colours; a terminal shows the text alone. */
    private static String visible(String text) {
        return text.replaceAll("§.", "");
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }
}
