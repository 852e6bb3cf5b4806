/*
 * Runs the game launcher as a separate JVM on this test's own class path with a sample-world file,
 * types command and completion lines into its standard input, and checks what each line printed.
 * play cuts the output into one answer per input line. chat takes an answer's first line, lit
 * keeps the entities shown lit on both client and server, and boxes keeps the outlined positions.
 * Each test follows one path: command replies, completion, mob glow and its restoring, or block
 * outlines.
 */
package com.midatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Plays the sample world through the launcher, which starts MidaTraClient from fabric.mod.json. */
class MidaTraClientTest {
    /**
     * Positions, as x y z, outlined under the default block selection; both /xray bloques on and
     * predeterminados give exactly these.
     */
    private static final Set<String> NATURAL_TARGETS =
            Set.of("2 60 0", "3 58 0", "-3 50 2", "5 64 5", "-10 40 -10", "0 55 -6");

    @Test
    void commandsAnswerInChat() throws Exception {
        // out.get(i) is the answer to the i-th line typed.
        List<String> out = play("/xray", "/xray mobs solo cerdo", "/xray mobs agregar Arana-De-Cueva", "/xray mobs lista",
                "/xray mobs distancia 500", "/xray solo", "/xray bloques agregar diamante", "/xray bloques lista",
                "/xray nada");
        assertEquals("[chat] XRay Highlights 1.0.20 | /xray on|off|solo <mob> | /xray mobs add|remove|list <mob> "
                + "| /xray bloques solo|agregar|quitar|lista <bloque>", chat(out.get(0)));
        assertEquals("[chat] Mostrando: pig", chat(out.get(1)));
        assertEquals("[chat] Mob agregado: cave_spider", chat(out.get(2)));
        assertEquals("[chat] Mobs seleccionados: cave_spider, pig | excluidos: ninguno", chat(out.get(3)));
        // The requested 500 is answered as 256, so a larger distance is not kept as typed.
        assertEquals("[chat] Distancia de mobs: 256 bloques.", chat(out.get(4)));
        assertEquals("[chat] Debes escribir el mob que quieres ver.", chat(out.get(5)));
        assertEquals("[chat] Bloque agregado: diamond", chat(out.get(6)));
        assertEquals("[chat] Bloques seleccionados: diamond", chat(out.get(7)));
        // The dispatcher gets the line without its slash. xray matches, but nada matches no child
        // of it, so the cursor stands at 5, after xray and its space; that is under 10, so no ...
        // precedes the echoed text.
        assertEquals("[chat] Incorrect argument for command at position 5: xray <--[HERE]", chat(out.get(8)));
    }

    @Test
    void autocompleteOffersAliasesAndTheWorldsIds() throws Exception {
        List<String> out = play("tab /xray mobs solo ca", "tab /xray bloques solo di");
        // Suggestions come sorted and each only once, mixing aliases with registry ids that share
        // the prefix.
        assertEquals("[tab] caballo caballo_esqueleto caballo_zombi cabra calamar calamar_luminoso camel camel_husk "
                + "camello cat cave_spider", chat(out.get(0)));
        assertEquals("[tab] diamante diamond diamond_ore dirt", chat(out.get(1)));
    }

    @Test
    void selectedMobsGlowOnClientAndServerAndGetTheirOwnGlowBack() throws Exception {
        List<String> out = play("/xray on", "/xray mobs excluir zombi", "/xray mobs distancia 128",
                "/xray mobs solo cerdo", "/xray mobs jefes on", "/xray off");
        Set<String> near = Set.of("pig 3 64 0", "pig 4 64 2", "cow -3 64 1", "camel_husk -6 64 -3", "zombie 0 64 5",
                "skeleton 0 64 -5", "ender_dragon 20 80 20", "examplemod:yeti 8 64 -8");
        assertEquals(near, lit(out.get(0)));
        Set<String> withoutZombie = new TreeSet<>(near);
        withoutZombie.remove("zombie 0 64 5");
        assertEquals(withoutZombie, lit(out.get(1)));
        withoutZombie.add("cow 100 64 0");
        // Raising the distance to 128 brings in the cow at 100 64 0, which the default 64 left
        // out.
        assertEquals(withoutZombie, lit(out.get(2)));
        assertEquals(Set.of("pig 3 64 0", "pig 4 64 2"), lit(out.get(3)));
        assertEquals(Set.of("pig 3 64 0", "pig 4 64 2", "ender_dragon 20 80 20"), lit(out.get(4)));
        // After off only pig 4 64 2 stays lit, since it glowed before /xray; the other pig gets
        // its unlit state back.
        assertEquals(Set.of("pig 4 64 2"), lit(out.get(5)));
    }

    @Test
    void serverLetsGoOfTheLastMobThatStopsMatching() throws Exception {
        List<String> out = play("/xray mobs solo cerdo", "/xray mobs excluir cerdo");
        // Excluding the only selected mob must clear the server side too; lit fails if pig 3 64 0
        // stays lit on either side.
        assertEquals(Set.of("pig 4 64 2"), lit(out.get(1)));
    }

    @Test
    void selectedBlocksInRangeAreOutlinedUntilBlockModeEnds() throws Exception {
        List<String> out = play("/xray bloques on", "/xray bloques solo diamante", "/xray bloques agregar hierro",
                "/xray bloques quitar diamante", "/xray bloques off", "/xray bloques predeterminados", "/xray bloques",
                "/xray bloques limpiar", "/xray bloques predeterminados", "/xray off", "/xray bloques predeterminados",
                "/xray mobs on");
        assertEquals(NATURAL_TARGETS, boxes(out.get(0)));
        assertEquals(Set.of("3 58 0", "-3 50 2"), boxes(out.get(1)));
        assertEquals(Set.of("3 58 0", "-3 50 2", "2 60 0"), boxes(out.get(2)));
        assertEquals(Set.of("2 60 0"), boxes(out.get(3)));
        assertEquals(Set.of(), boxes(out.get(4)));
        assertEquals(NATURAL_TARGETS, boxes(out.get(5)));
        assertEquals("[chat] Bloques: ACTIVADO | selección: todos los objetivos naturales", chat(out.get(6)));
        // Clearing, master off and mobs on each leave no outline; the answer doubles as the
        // failure message.
        for (int line : new int[] {7, 9, 11}) {
            assertEquals(Set.of(), boxes(out.get(line)), out.get(line));
        }
    }

    /** Types the lines into the launcher on the sample world and returns what each line printed. */
    private static List<String> play(String... lines) throws Exception {
        // Uses the same Java runtime and class path as the test; stderr is merged so the start-up
        // log and any errors land in the one output.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "stubs/sample-world.txt")
                .redirectErrorStream(true).start();
        // Closing the writer ends the game's input so that it can finish; every line is written
        // before any output is read.
        try (Writer input = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(String.join("\n", lines) + "\n");
        }
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, game.waitFor(), output);
        // Each line's answer starts with its [chat] or [tab] line; the start-up log comes before the first.
        List<String> answers = new ArrayList<>(List.of(output.split("\n(?=\\[chat] |\\[tab] )")));
        answers.remove(0);
        // Each line must produce exactly one answer, or the indexes the tests use would point at
        // the wrong answers.
        assertEquals(lines.length, answers.size(), output);
        return answers;
    }

    private static String chat(String answer) {
        return answer.lines().findFirst().orElseThrow();
    }

    /** The entities lit on both sides; an entity lit on one side only fails the test. */
    private static Set<String> lit(String answer) {
        assertFalse(answer.contains("client=on server=off") || answer.contains("client=off server=on"), answer);
        Set<String> lit = new TreeSet<>();
        answer.lines().filter(line -> line.endsWith(" client=on server=on"))
                .forEach(line -> lit.add(line.substring("entity ".length(), line.length() - " client=on server=on".length())));
        return lit;
    }

    private static Set<String> boxes(String answer) {
        Set<String> boxes = new TreeSet<>();
        // e.g. box 3 58 0 becomes 3 58 0; a TreeSet equals any Set.of with the same elements.
        answer.lines().filter(line -> line.startsWith("box ")).forEach(line -> boxes.add(line.substring("box ".length())));
        return boxes;
    }
}
