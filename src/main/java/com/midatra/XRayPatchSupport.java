/*
 * Turns mob and block names typed by the player, including Spanish aliases, into canonical ids. It
 * decides whether an entity or block matches the selection held in a settings object, builds and
 * runs the /xray command tree, and switches the glowing flag on integrated-server entities.
 * Settings fields, owner methods, game registries and the Brigadier factory are all reached by
 * reflection, by name. The alias maps filled by the static blocks feed canonicalMobName and
 * canonicalBlockName, which the matchers and command handlers share, so stored ids and queried ids
 * compare equal. Command handlers change settings fields in place and then call owner methods such
 * as clearHighlights or resetBlockScan. The glow code records each entity's earlier glow state per
 * server in SERVER_GLOW_STATES so it can be put back.
 */
package com.midatra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reflective helpers for the XRay Highlights command tree, mob/block selection matching
 * and server-side glow synchronisation.
 */
public final class XRayPatchSupport {
    /**
     * Maps every normalized spelling of a mob (canonical id, its "minecraft:" form and each alias)
     * to the canonical short id. Only mob() writes to it, and only from the static initializer, so
     * after class init the contents stay fixed.
     */
    private static final Map<String, String> MOB_ALIASES = new HashMap<>();
    /**
     * Block counterpart of MOB_ALIASES. Through blockFamily several ore ids collapse onto one
     * family name, so "deepslate_iron_ore", "minecraft:iron_ore" and "hierro" all map to "iron".
     */
    private static final Map<String, String> BLOCK_ALIASES = new HashMap<>();
    /**
     * Compared against short names (the part after the colon), so "minecraft:wither" and "wither"
     * both count as bosses.
     */
    private static final Set<String> BOSS_IDS = Set.of("ender_dragon", "wither");

    /**
     * For each server object, maps the UUID of every entity this class made glow to the glowing
     * flag it had before the first highlight, so clearing can restore it. Weak keys let an
     * unreferenced server object drop out. Only the outer map is wrapped; each per-server map is a
     * plain HashMap.
     */
    private static final Map<Object, Map<Object, Boolean>> SERVER_GLOW_STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    // Entity IDs that are never treated as mobs, neither in command autocomplete nor in isMobEntity.
    private static final Set<String> NON_MOB_ENTITY_IDS = Set.of(
            "area_effect_cloud", "armor_stand", "arrow", "block_display", "boat", "breeze_wind_charge",
            "chest_boat", "chest_minecart", "command_block_minecart", "dragon_fireball", "egg",
            "end_crystal", "ender_pearl", "evoker_fangs", "experience_bottle", "experience_orb",
            "eye_of_ender", "falling_block", "fireball", "firework_rocket", "fishing_bobber",
            "furnace_minecart", "glow_item_frame", "hopper_minecart", "interaction", "item",
            "item_display", "item_frame", "leash_knot", "lightning_bolt", "llama_spit", "marker",
            "minecart", "ominous_item_spawner", "painting", "player", "potion", "shulker_bullet",
            "small_fireball", "snowball", "spawner_minecart", "spectral_arrow", "text_display",
            "tnt", "tnt_minecart", "trident", "wind_charge", "wither_skull");

    // Blocks that should not be offered as autocomplete suggestions.
    private static final Set<String> TECHNICAL_BLOCK_IDS = Set.of(
            "air", "cave_air", "void_air", "water", "lava", "fire", "soul_fire", "nether_portal",
            "end_portal", "end_gateway", "moving_piston", "piston_head", "structure_void", "barrier",
            "light", "jigsaw", "structure_block", "command_block", "chain_command_block",
            "repeating_command_block", "debug_block", "test_block", "test_instance_block");

    // Crafted storage blocks are left out of the autocomplete suggestions to keep the list short.
    private static final Set<String> CRAFTED_STORAGE_BLOCKS = Set.of(
            "coal_block", "iron_block", "copper_block", "gold_block", "redstone_block", "lapis_block",
            "diamond_block", "emerald_block", "netherite_block", "raw_iron_block", "raw_copper_block",
            "raw_gold_block", "quartz_block");

    /**
     * Checked with endsWith against the short block name in isBlockSuggestionCandidate; any match
     * removes the block from autocomplete. For example, "oak_planks" is dropped by "_planks" and
     * "stone_bricks" by "_bricks".
     */
    private static final String[] CRAFTED_SUFFIXES = {
            "_slab", "_stairs", "_wall", "_fence", "_fence_gate", "_door", "_trapdoor", "_button",
            "_pressure_plate", "_sign", "_wall_sign", "_hanging_sign", "_wall_hanging_sign", "_carpet",
            "_pane", "_bricks", "_brick_slab", "_brick_stairs", "_brick_wall", "_tiles", "_tile_slab",
            "_tile_stairs", "_tile_wall", "_pillar", "_chiseled", "_polished", "_cut", "_smooth",
            "_mosaic", "_planks", "_wood", "_hyphae", "_wool", "_concrete", "_concrete_powder",
            "_terracotta", "_glazed_terracotta", "_candle", "_candle_cake", "_bed", "_banner",
            "_wall_banner", "_coral_wall_fan"
    };

    // Targets highlighted by the general block mode (/xray blocks on).
    private static final Set<String> GENERAL_BLOCKS = Set.of(
            "coal_ore", "deepslate_coal_ore",
            "iron_ore", "deepslate_iron_ore",
            "copper_ore", "deepslate_copper_ore",
            "gold_ore", "deepslate_gold_ore", "nether_gold_ore",
            "redstone_ore", "deepslate_redstone_ore",
            "lapis_ore", "deepslate_lapis_ore",
            "emerald_ore", "deepslate_emerald_ore",
            "diamond_ore", "deepslate_diamond_ore",
            "nether_quartz_ore", "ancient_debris",
            "spawner", "trial_spawner", "vault",
            "chest", "trapped_chest", "barrel", "ender_chest",
            "suspicious_sand", "suspicious_gravel",
            "budding_amethyst", "amethyst_cluster",
            "large_amethyst_bud", "medium_amethyst_bud", "small_amethyst_bud",
            "sculk_catalyst", "sculk_shrieker", "reinforced_deepslate");

    /**
     * Only static helpers live here, so no instances are created.
     */
    private XRayPatchSupport() {}

    /** @return source-friendly mob suggestions. Dynamic registry names are also accepted. */
    public static List<String> buildMobCommandNames() {
        // The LinkedHashSet merges alias keys with registry names, so "pig" from MOB_ALIASES and
        // "pig" from the entity registry are listed once. Alias keys also bring in prefixed forms
        // such as "minecraft:pig" and Spanish names such as "cerdo".
        LinkedHashSet<String> values = new LinkedHashSet<>();
        values.addAll(MOB_ALIASES.keySet());
        // true selects the entity filter. If the registry cannot be read, the list falls back to
        // alias keys only.
        addRegistryNames(values, "ENTITY_TYPE", true);
        return sorted(values);
    }

    /** @return source-friendly block suggestions. Dynamic registry names are also accepted. */
    public static List<String> buildBlockCommandNames() {
        // Block alias keys include family names such as "iron" and "quartz", which are not
        // registry ids but are accepted by canonicalBlockName.
        LinkedHashSet<String> values = new LinkedHashSet<>();
        values.addAll(BLOCK_ALIASES.keySet());
        // false selects the block filter, which removes technical, crafted and decorative blocks
        // from the suggestions.
        addRegistryNames(values, "BLOCK", false);
        return sorted(values);
    }

    /**
     * Loads BuiltInRegistries with this class's loader, reads the static field named by
     * registryName, asks the registry for each entry's key and adds the names that pass the
     * filter. A vanilla key is added twice, as "iron_ore" and "minecraft:iron_ore", so both forms
     * autocomplete. Any Throwable, such as a missing class or field or a failure during iteration,
     * is caught and logged, and names added before the failure stay in target.
     */
    private static void addRegistryNames(Set<String> target, String registryName, boolean entityRegistry) {
        try {
            Class<?> registriesClass = Class.forName(
                    "net.minecraft.core.registries.BuiltInRegistries",
                    true,
                    XRayPatchSupport.class.getClassLoader());
            Object registry = registriesClass.getField(registryName).get(null);
            // A registry value that is not iterable gives nothing to enumerate, so target keeps
            // only the alias keys.
            if (!(registry instanceof Iterable<?> entries)) {
                return;
            }

            for (Object entry : entries) {
                // getKey is found by name and argument count through invoke. A null key means no
                // method matched or every match threw, and that entry is skipped.
                final Object key = invoke(registry, "getKey", entry);
                if (key == null) {
                    continue;
                }

                // For example, key "minecraft:cave_spider" gives id "minecraft:cave_spider" and
                // shortName "cave_spider"; both filters look only at shortName.
                String id = normalizeKey(key.toString());
                String shortName = path(id);

                if (entityRegistry ? !isEntitySuggestionCandidate(id, shortName) : !isBlockSuggestionCandidate(id, shortName)) {
                    continue;
                }

                // The prefix test decides whether the bare short name is also offered.
                if (id.startsWith("minecraft:")) {
                    target.add(shortName);
                    target.add(id);
                } else {
                    // Modded ids are only offered with their namespace.
                    target.add(id);
                }
            }
        } catch (Throwable error) {
            // Fallback intencional: si falta una registry, el comando sigue funcionando con los alias.
            System.err.println("[MidaTra] Dynamic " + registryName + " autocomplete fallback: "
                    + error.getClass().getSimpleName());
        }
    }

    /**
     * Drops null and blank names, sorts by natural string order and returns an unmodifiable copy.
     * The removeIf must run first because List.copyOf rejects null elements.
     */
    private static List<String> sorted(Collection<String> values) {
        ArrayList<String> list = new ArrayList<>(values);
        list.removeIf(value -> value == null || value.isBlank());
        list.sort(Comparator.naturalOrder());
        return List.copyOf(list);
    }

    /**
     * Normalizes the input, looks up the full id, then its path part, and otherwise returns the id
     * without a "minecraft:" prefix. "Caballo Zombi" becomes "caballo_zombi", which maps to
     * "zombie_horse". "minecraft:Pig" becomes "minecraft:pig", which maps to "pig".
     * "othermod:Goblin" matches neither lookup and comes back as "othermod:goblin". The path
     * lookup also applies to namespaced ids, so "othermod:zombie" resolves to "zombie".
     */
    public static String canonicalMobName(String raw) {
        String id = normalizeKey(raw);
        // Null or whitespace-only input gives "", which every caller treats as no match.
        if (id.isBlank()) {
            return "";
        }

        String alias = MOB_ALIASES.get(id);
        if (alias == null) {
            alias = MOB_ALIASES.get(path(id));
        }
        if (alias != null) {
            return alias;
        }

        // Entidades de mods: se preserva el namespace si existe; se quita el prefijo minecraft:.
        return id.startsWith("minecraft:") ? path(id) : id;
    }

    /**
     * Same lookup order as canonicalMobName, but unaliased vanilla ids go through
     * vanillaBlockFamily. "minecraft:deepslate_gold_ore" maps to "gold" through the alias map,
     * "Mena de Hierro" becomes "mena_de_hierro" and maps to "iron", and "minecraft:stone" falls
     * through to vanillaBlockFamily and stays "stone". As with mobs, "othermod:chest" resolves to
     * "chest" through the path lookup.
     */
    public static String canonicalBlockName(String raw) {
        String id = normalizeKey(raw);
        if (id.isBlank()) {
            return "";
        }

        String alias = BLOCK_ALIASES.get(id);
        if (alias == null) {
            alias = BLOCK_ALIASES.get(path(id));
        }
        if (alias != null) {
            return alias;
        }

        // Los bloques de mods conservan su id completo para no convertirse en un alias vanilla incorrecto.
        if (id.startsWith("minecraft:")) {
            // Reached only for vanilla ids with no alias. It applies the generic ore-suffix rules.
            return vanillaBlockFamily(path(id));
        }
        return id;
    }

    /**
     * Canonical form of the entity's registry id. When the registry cannot be read it uses the
     * canonical form of the lowercased class simple name, so a class named "Zombie" yields
     * "zombie".
     */
    public static String entityIdForSelection(Object entity) {
        return canonicalMobName(entityId(entity));
    }

    /**
     * Three stages in order: the exclusion list, then the boss list, then a walk up the class
     * hierarchy. Null entities are never mobs.
     */
    public static boolean isMobEntity(Object entity) {
        if (entity == null) {
            return false;
        }

        String id = canonicalMobName(entityId(entity));
        // Exclusions run first, so player and armor stand ids are rejected even though their
        // classes may extend LivingEntity.
        if (id.equals("player") || id.equals("armor_stand") || NON_MOB_ENTITY_IDS.contains(path(id))) {
            return false;
        }

        // Bosses are accepted without the hierarchy walk.
        if (BOSS_IDS.contains(path(id))) {
            return true;
        }

        // Usa la jerarquía de clases, no una copia estática de IDs: las mobs añadidas por otros mods
        // se detectan si heredan de LivingEntity.
        Class<?> current = entity.getClass();
        // Any class in the chain whose name ends in ".LivingEntity", in any package, makes the
        // entity a mob. The loop ends when getSuperclass returns null above Object.
        while (current != null) {
            String name = current.getName();
            if (name.equals("net.minecraft.world.entity.LivingEntity")
                    || name.endsWith(".LivingEntity")) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Reads the selection fields of the settings object reflectively. Unknown modded mobs
     * still resolve as their full namespaced ID.
     */
    public static boolean matchesMobSelection(Object settings, String id, boolean hostile, boolean passive) {
        // Checks run in a fixed order and the first one that decides wins. The exclusion list
        // beats everything, including general mode, then come general mode, explicit ids, bosses,
        // players, hostile and passive/neutral. With generalMobs true and mobExcludes holding
        // "Zombi", canonicalMobName("Zombi") is "zombie", so id "minecraft:zombie" is rejected.
        String normalized = canonicalMobName(id);
        if (normalized.isBlank()) {
            return false;
        }
        // stringSet gives an empty set when the field is missing or unreadable, so an absent field
        // never excludes anything. A null settings object behaves the same way, and every flag
        // then reads false.
        if (containsCanonicalMob(stringSet(settings, "mobExcludes"), normalized)) {
            return false;
        }

        // bool reads false for a missing field, so general mode is off unless the settings declare
        // it.
        if (bool(settings, "generalMobs")) {
            // The general mode covers every mob that is not excluded.
            return true;
        }

        if (containsCanonicalMob(stringSet(settings, "mobIds"), normalized)) {
            return true;
        }

        // normalized already lacks "minecraft:" for vanilla ids; path() only matters for
        // namespaced modded ids.
        String shortName = path(normalized);
        if (bool(settings, "bosses") && BOSS_IDS.contains(shortName)) {
            return true;
        }
        if (bool(settings, "players") && shortName.equals("player")) {
            return true;
        }
        // hostile and passive come from the caller, not from the settings.
        if (bool(settings, "hostile") && hostile) {
            return true;
        }
        // Passive y neutrales comparten categoría.
        return (bool(settings, "passive") || bool(settings, "neutral")) && passive && !hostile;
    }

    /**
     * General mode ignores blockIds and uses the built-in target list. Otherwise both sides are
     * compared in canonical form, so a stored "hierro" (canonical "iron") matches
     * "minecraft:deepslate_iron_ore", whose canonical form is also "iron".
     */
    public static boolean matchesBlockSelection(Object settings, String rawBlockId) {
        if (rawBlockId == null || rawBlockId.isBlank()) {
            return false;
        }
        String normalized = canonicalBlockName(rawBlockId);
        if (bool(settings, "generalBlocks")) {
            // The raw id is passed, not the canonical one, so isGeneralHighlightedBlock can still
            // see the namespace and the full ore name.
            return isGeneralHighlightedBlock(rawBlockId);
        }
        Set<String> selected = stringSet(settings, "blockIds");
        // Each stored entry is canonicalized again on every call, so entries saved in any alias
        // form still match.
        for (String candidate : selected) {
            if (canonicalBlockName(candidate).equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Canonicalizes each stored value before comparing, so an entry saved as "zombi" matches the
     * normalized id "zombie".
     */
    private static boolean containsCanonicalMob(Set<String> values, String normalizedId) {
        for (String value : values) {
            if (canonicalMobName(value).equals(normalizedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vanilla ids must be in GENERAL_BLOCKS. Any other id is accepted by name pattern:
     * "othermod:tin_ore" ends in "_ore" and matches, "minecraft:stone" does not. An id without any
     * namespace, such as "tin_ore", also takes the name-pattern path because it lacks the
     * "minecraft:" prefix.
     */
    private static boolean isGeneralHighlightedBlock(String rawBlockId) {
        String id = normalizeKey(rawBlockId);
        String shortName = path(id);

        if (GENERAL_BLOCKS.contains(shortName)) {
            return true;
        }

        // Para bloques de mods se aceptan menas y objetivos similares por su nombre.
        return !id.startsWith("minecraft:") && (shortName.endsWith("_ore")
                || shortName.contains("ancient_debris")
                || shortName.contains("spawner")
                || shortName.contains("vault")
                || shortName.contains("suspicious_"));
    }

    /**
     * Rejects ids in NON_MOB_ENTITY_IDS and any short name with a vehicle, projectile or display
     * suffix. For example, "oak_boat" is dropped by "_boat" and "tnt_minecart" by "_minecart".
     */
    private static boolean isEntitySuggestionCandidate(String id, String shortName) {
        if (NON_MOB_ENTITY_IDS.contains(shortName)) {
            return false;
        }

        // Estas familias suelen ser utilitarias/decorativas.
        return !shortName.endsWith("_boat")
                && !shortName.endsWith("_chest_boat")
                && !shortName.endsWith("_raft")
                && !shortName.endsWith("_chest_raft")
                && !shortName.endsWith("_minecart")
                && !shortName.endsWith("_arrow")
                && !shortName.endsWith("_fireball")
                && !shortName.endsWith("_display");
    }

    /**
     * A block is suggested only if it passes every test. It must not be technical, a crafted
     * storage block, a potted, smooth, chiseled, polished, cut or waxed variant, or a torch, and
     * it must end in none of CRAFTED_SUFFIXES. "deepslate_iron_ore" passes, while
     * "polished_andesite" fails on its prefix.
     */
    private static boolean isBlockSuggestionCandidate(String id, String shortName) {
        if (TECHNICAL_BLOCK_IDS.contains(shortName)
                || CRAFTED_STORAGE_BLOCKS.contains(shortName)
                || shortName.startsWith("potted_")
                || shortName.startsWith("smooth_")
                || shortName.startsWith("chiseled_")
                || shortName.startsWith("polished_")
                || shortName.startsWith("cut_")
                || shortName.startsWith("waxed_")
                || shortName.endsWith("_torch")
                || shortName.endsWith("_wall_torch")) {
            return false;
        }

        for (String suffix : CRAFTED_SUFFIXES) {
            if (shortName.endsWith(suffix)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Alias first. Then "deepslate_x_ore" becomes "x", a plain "x_ore" becomes "x", and any other
     * name comes back unchanged. The prefix test needs both the prefix and the suffix, so
     * "deepslate_tiles" stays as it is.
     */
    private static String vanillaBlockFamily(String shortName) {
        String aliased = BLOCK_ALIASES.get(shortName);
        if (aliased != null) {
            return aliased;
        }
        if (shortName.startsWith("deepslate_") && shortName.endsWith("_ore")) {
            // The substring drops the 10 characters of "deepslate_" and the last 4 of "_ore".
            return shortName.substring("deepslate_".length(), shortName.length() - "_ore".length());
        }
        if (shortName.endsWith("_ore")) {
            if (shortName.equals("nether_quartz_ore")) {
                return "quartz";
            }
            if (shortName.equals("nether_gold_ore")) {
                return "gold";
            }
            return shortName.substring(0, shortName.length() - "_ore".length());
        }
        return shortName;
    }

    /**
     * Resolves the entity's type through getType, or getTypeRaw when getType yields null, then
     * reads its key from the ENTITY_TYPE registry. Any failure falls back to the runtime class
     * simple name. The fallback calls entity.getClass(), so a non-null entity is expected.
     */
    private static String entityId(Object entity) {
        try {
            Object type = invoke(entity, "getType");
            if (type == null) {
                type = invoke(entity, "getTypeRaw");
            }
            Class<?> registriesClass = Class.forName(
                    "net.minecraft.core.registries.BuiltInRegistries",
                    true,
                    XRayPatchSupport.class.getClassLoader());
            Object registry = registriesClass.getField("ENTITY_TYPE").get(null);
            Object key = invoke(registry, "getKey", type);
            if (key != null) {
                return key.toString();
            }
        } catch (Throwable ignored) {
            // Fallback intencional: una entidad sin registry visible se queda con su clase como id.
        }
        return entity.getClass().getSimpleName();
    }

    /**
     * Calls the first public method, inherited ones included, whose name and parameter count
     * match. Argument types are not checked: a mismatched overload throws inside the call and the
     * loop tries the next. The result is null when nothing succeeds, when the method returns null,
     * or when it is void. Because getMethods has no fixed order, the overload that runs among
     * several of the same arity is not fixed.
     */
    private static Object invoke(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (Throwable ignored) {
                    // Continua buscando otra firma compatible con el target.
                }
            }
        }
        return null;
    }

    /**
     * Searches the field through superclasses. It returns false for null settings, a missing
     * field, or a field that is not a primitive boolean, because getBoolean then throws and the
     * throw is caught.
     */
    private static boolean bool(Object settings, String field) {
        try {
            Field f = findField(settings.getClass(), field);
            f.setAccessible(true);
            return f.getBoolean(settings);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns a detached copy: items are converted with toString and nulls are dropped, so changes
     * never reach the settings. A field holding a List or any other non-Set type gives an empty
     * set.
     */
    private static Set<String> stringSet(Object settings, String field) {
        try {
            Field f = findField(settings.getClass(), field);
            f.setAccessible(true);
            Object value = f.get(settings);
            if (value instanceof Set<?> set) {
                LinkedHashSet<String> result = new LinkedHashSet<>();
                for (Object item : set) {
                    if (item != null) {
                        result.add(item.toString());
                    }
                }
                return result;
            }
        } catch (Throwable ignored) {
            // Si no puede leerse el campo, se trata como un conjunto vacío.
        }
        return Collections.emptySet();
    }

    /**
     * Looks at declared fields, private ones included, from the runtime class upward. The class
     * nearest the runtime type wins, so a subclass field hides a superclass field with the same
     * name.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Registers the canonical id bare and with "minecraft:", plus each normalized alias without a
     * prefix. A later call overwrites an earlier key, so call order in the static block settles
     * collisions.
     */
    private static void mob(String canonical, String... aliases) {
        String c = normalizeKey(canonical);
        MOB_ALIASES.put(c, c);
        MOB_ALIASES.put("minecraft:" + c, c);
        for (String n : aliases) {
            MOB_ALIASES.put(normalizeKey(n), c);
        }
    }

    /**
     * Same registration scheme as mob(), writing into BLOCK_ALIASES.
     */
    private static void block(String canonical, String... aliases) {
        String c = normalizeKey(canonical);
        BLOCK_ALIASES.put(c, c);
        BLOCK_ALIASES.put("minecraft:" + c, c);
        for (String n : aliases) {
            BLOCK_ALIASES.put(normalizeKey(n), c);
        }
    }

    /**
     * The family name itself gets no "minecraft:" key, but every unqualified alias gets both a
     * bare key and a "minecraft:" key. That is how registry ids such as "minecraft:iron_ore"
     * resolve straight to the family "iron". Aliases that already contain a colon are stored only
     * as written.
     */
    private static void blockFamily(String canonical, String... aliases) {
        String c = normalizeKey(canonical);
        BLOCK_ALIASES.put(c, c);
        for (String a : aliases) {
            String n = normalizeKey(a);
            BLOCK_ALIASES.put(n, c);
            if (!n.contains(":")) {
                BLOCK_ALIASES.put("minecraft:" + n, c);
            }
        }
    }

    /**
     * Strips each "§" and the character after it, trims, and lowercases with Locale.ROOT so
     * results do not depend on the default locale. It then decomposes to NFD and removes combining
     * marks, turns spaces and hyphens into underscores, collapses runs of underscores and trims
     * them from the ends. " Araña-de  Cueva " becomes "arana_de_cueva". Colons are kept, so
     * namespaces survive.
     */
    private static String normalizeKey(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
        clean = Normalizer.normalize(clean, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return clean
                .replace(' ', '_')
                .replace('-', '_')
                .replaceAll("_+", "_")
                .replaceAll("^_+|_+$", "");
    }

    /**
     * Returns the text after the first colon, or the whole id when there is none.
     * "minecraft:iron_ore" gives "iron_ore".
     */
    private static String path(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    static {
        // CERDO (solo cerdo).
        mob("pig", "cerdo");

        // VACA (solo vaca).
        mob("cow", "vaca");

        // POLLO / GALLINA.
        mob("chicken", "gallina", "pollo");

        // OVEJA.
        mob("sheep", "oveja");

        // CABALLO.
        mob("horse", "caballo");

        // BURRO.
        mob("donkey", "burro");

        // MULA.
        mob("mule", "mula");

        // CABALLO ESQUELETO.
        mob("skeleton_horse", "caballo_esqueleto");

        // CABALLO ZOMBI.
        mob("zombie_horse", "caballo_zombi");

        // GATO.
        mob("cat", "gato");

        // OCELOTE.
        mob("ocelot", "ocelote");

        // LOBO.
        mob("wolf", "lobo");

        // CONEJO.
        mob("rabbit", "conejo");

        // FOX.
        mob("fox", "zorro");

        // PANDA.
        mob("panda", "panda");

        // BEE.
        mob("bee", "abeja");

        // AXOLOTE / AJOLOTE.
        mob("axolotl", "ajolote", "axolote");

        // FROG / RANA.
        mob("frog", "rana");

        // NAUTILUS / NAUTILO.
        mob("nautilus", "nautilo");

        // CAMEL / CAMELLO.
        mob("camel", "camello");

        // ALLAY.
        mob("allay", "allay");

        // ARMADILLO.
        mob("armadillo", "armadillo");

        // LLAMA.
        mob("llama", "llama");

        // TRADER LLAMA / LLAMA DEL COMERCIANTE.
        mob("trader_llama", "llama_del_comerciante");

        // GOAT / CABRA.
        mob("goat", "cabra");

        // COW MOOSHROOM.
        mob("mooshroom", "vaca_seta", "vacaseta");

        // Pez tropical.
        mob("tropical_fish", "pez_tropical");

        // Salmon.
        mob("salmon", "salmon");

        // Bacalao.
        mob("cod", "bacalao");

        // Pez globo.
        mob("pufferfish", "pez_globo");

        // Tortuga.
        mob("turtle", "tortuga");

        // Delfin.
        mob("dolphin", "delfin");

        // TADPOLE / RENACUAJO.
        mob("tadpole", "renacuajo");

        // CALAMAR LUMINOSO.
        mob("glow_squid", "calamar_luminoso");

        // CALAMAR.
        mob("squid", "calamar");

        // OSO POLAR.
        mob("polar_bear", "oso_polar");

        // GOLEM DE NIEVE.
        mob("snow_golem", "golem_de_nieve");

        // GOLEM DE HIERRO.
        mob("iron_golem", "golem_de_hierro");

        // WANDERING TRADER.
        mob("wandering_trader", "comerciante_ambulante");

        // EVOKER.
        mob("evoker", "evocador");

        // VINDICATOR.
        mob("vindicator", "vindicador");

        // PILLAGER.
        mob("pillager", "saqueador", "pillager");

        // RAVAGER.
        mob("ravager", "devastador");

        // VEX.
        mob("vex", "vex");


        // Esqueleto.
        mob("skeleton", "esqueleto");

        // Zombi.
        mob("zombie", "zombi", "zombie");

        // ESQUELETO PANTANOSO / BOGGED.
        mob("bogged", "empantanado", "esqueleto_pantanoso");

        // ESQUELETO ERRANTE / STRAY.
        mob("stray", "esqueleto_errante", "stray");

        // Zombi-piglin.
        mob("zombified_piglin", "piglin_zombificado");

        // Husk / ZOMBI MOMIFICADO.
        mob("husk", "zombi_momificado", "husk");

        // ZOMBIE VILLAGER / ALDEANO ZOMBI.
        mob("zombie_villager", "aldeano_zombi");

        // DROWNED.
        mob("drowned", "ahogado");

        // creeper.
        mob("creeper", "creeper");

        // spider / ARAÑA.
        mob("spider", "arana");

        // CAVE SPIDER / ARAÑA DE CUEVA.
        mob("cave_spider", "arana_de_cueva");

        // ENDERMAN.
        mob("enderman", "enderman");

        // ENDERMITE.
        mob("endermite", "endermite");

        // SILVERFISH.
        mob("silverfish", "lepisma");

        // slime.
        mob("slime", "slime", "baba");

        // WITCH.
        mob("witch", "bruja");

        // illusioner.
        mob("illusioner", "ilusionista");

        // guardian.
        mob("guardian", "guardian");

        // ELDER GUARDIAN.
        mob("elder_guardian", "guardian_anciano");

        // phantom.
        mob("phantom", "fantasma", "phantom");

        // magma cube.
        mob("magma_cube", "cubo_de_magma");

        // blaze.
        mob("blaze", "blaze");

        // ghast.
        mob("ghast", "ghast");

        // HAPPY GHAST / GHAST FELIZ.
        mob("happy_ghast", "ghast_feliz");

        // PIGLIN.
        mob("piglin", "piglin");

        // PIGLIN BRUTE.
        mob("piglin_brute", "piglin_bruto");

        // hoglin.
        mob("hoglin", "hoglin");

        // ZOGLIN.
        mob("zoglin", "zoglin");

        // STRIDER.
        mob("strider", "lavagante", "strider");

        // SHULKER.
        mob("shulker", "shulker");

        // bat.
        mob("bat", "murcielago");

        // GIANT.
        mob("giant", "gigante");

        // BREEZE.
        mob("breeze", "brisa", "breeze");

        // WARDEN.
        mob("warden", "warden", "guardian_de_la_oscuridad");

        // SNIFFER.
        mob("sniffer", "olfateador", "sniffer");

        // CREAKING.
        mob("creaking", "crujidor", "creaking");

        // ENDER DRAGON.
        mob("ender_dragon", "dragon_del_end", "dragon_de_ender", "end_dragon");

        // WITHER

        mob("wither", "wither");

        // WITHER SKELETON

        mob("wither_skeleton", "esqueleto_wither");
    }

    static {
        // COAL
        blockFamily("coal", "coal_ore", "deepslate_coal_ore", "carbon", "mena_de_carbon", "mena_de_carbon_de_pizarra_profunda");

        // IRON
        blockFamily("iron", "iron_ore", "deepslate_iron_ore", "hierro", "mena_de_hierro", "mena_de_hierro_de_pizarra_profunda");

        // COPPER
        blockFamily("copper", "copper_ore", "deepslate_copper_ore", "cobre", "mena_de_cobre", "mena_de_cobre_de_pizarra_profunda");

        // GOLD + NETHER GOLD
        blockFamily("gold", "gold_ore", "deepslate_gold_ore", "nether_gold_ore", "oro", "mena_de_oro", "mena_de_oro_de_pizarra_profunda", "mena_de_oro_del_nether");

        // REDSTONE
        blockFamily("redstone", "redstone_ore", "deepslate_redstone_ore", "mena_de_redstone", "mena_de_redstone_de_pizarra_profunda");

        // LAPIS
        blockFamily("lapis", "lapis_ore", "deepslate_lapis_ore", "lapislazuli", "mena_de_lapislazuli", "mena_de_lapislazuli_de_pizarra_profunda");

        // EMERALD
        blockFamily("emerald", "emerald_ore", "deepslate_emerald_ore", "esmeralda", "mena_de_esmeralda", "mena_de_esmeralda_de_pizarra_profunda");

        // DIAMOND
        blockFamily("diamond", "diamond_ore", "deepslate_diamond_ore", "diamante", "mena_de_diamante", "mena_de_diamante_de_pizarra_profunda");

        // NETHER QUARTZ
        blockFamily("quartz", "nether_quartz_ore", "cuarzo", "cuarzo_del_nether", "mena_de_cuarzo", "mena_de_cuarzo_del_nether");

        // ANCIENT DEBRIS
        block("ancient_debris", "escombros_ancestrales");

        // SPAWNER
        block("spawner", "generador", "generador_de_criaturas");

        // TRIAL SPAWNER
        block("trial_spawner", "generador_de_prueba");

        // VAULT
        block("vault", "boveda");

        // CHEST
        block("chest", "cofre");

        // TRAPPED CHEST
        block("trapped_chest", "cofre_trampa");

        // BARREL
        block("barrel", "barril");

        // ENDER CHEST
        block("ender_chest", "cofre_del_end");

        // SUSPICIOUS SAND
        block("suspicious_sand", "arena_sospechosa");

        // SUSPICIOUS GRAVEL
        block("suspicious_gravel", "grava_sospechosa");

        // BUDDING AMETHYST
        block("budding_amethyst", "amatista_en_brote");

        // AMETHYST CLUSTER
        block("amethyst_cluster", "racimo_de_amatista");

        // LARGE AMETHYST BUD
        block("large_amethyst_bud", "brote_grande_de_amatista");

        // MEDIUM AMETHYST BUD
        block("medium_amethyst_bud", "brote_mediano_de_amatista");

        // SMALL AMETHYST BUD
        block("small_amethyst_bud", "brote_pequeno_de_amatista");

        // SCULK
        block("sculk", "sculk");

        // SCULK CATALYST
        block("sculk_catalyst", "catalizador_de_sculk");

        // SCULK SHRIEKER
        block("sculk_shrieker", "chillador_de_sculk");

        // SCULK SENSOR
        block("sculk_sensor", "sensor_de_sculk");

        // CALIBRATED SCULK SENSOR
        block("calibrated_sculk_sensor", "sensor_de_sculk_calibrado");

        // REINFORCED DEEPSLATE
        block("reinforced_deepslate", "pizarra_profunda_reforzada");

        // OBSIDIAN
        block("obsidian", "obsidiana");

        // CRYING OBSIDIAN
        block("crying_obsidian", "obsidiana_llorosa");

        // MAGMA BLOCK
        block("magma_block", "bloque_de_magma");

        // BONE BLOCK
        block("bone_block", "bloque_de_hueso");

        // CALCITE
        block("calcite", "calcita");

        // TUFF
        block("tuff", "toba");

        // DRIPSTONE
        block("dripstone_block", "bloque_de_espeleotema");

        // POINTED DRIPSTONE
        block("pointed_dripstone", "espeleotema_puntiagudo");
    }

    // -----------------------------------------------------------------
    // Command autocompletado + interruptor general de mobs
    // -----------------------------------------------------------------

    public static boolean matchesMobSelectionOwner(Object owner, String id, boolean hostile, boolean passive) {
        // Reads the owner's "settings" field. If it is missing, settings is null, and the field
        // readers then give false and empty sets, so nothing matches.
        return matchesMobSelection(objectField(owner, "settings"), id, hostile, passive);
    }

    /**
     * With null settings, generalBlocks reads false and blockIds is empty, so every block is
     * rejected.
     */
    public static boolean matchesBlockSelectionOwner(Object owner, String id) {
        return matchesBlockSelection(objectField(owner, "settings"), id);
    }

    /**
     * Loads the Fabric and Brigadier classes with the owner's class loader so they resolve where
     * the owner lives. It then builds the command factory and the literal tree and registers the
     * root with the dispatcher. Element 0 of getDeclaredConstructors is used, so the factory class
     * is expected to declare one constructor taking these six arguments in this order. Suggestion
     * lists are computed once here and do not follow later registry changes. Failures propagate to
     * the caller.
     */
    public static void registerCommandTree(Object owner, Object dispatcher) throws Exception {
        ClassLoader loader = owner.getClass().getClassLoader();
        Class<?> clientCommands = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommands", true, loader);
        Class<?> command = Class.forName("com.mojang.brigadier.Command", true, loader);
        Class<?> argumentType = Class.forName("com.mojang.brigadier.arguments.ArgumentType", true, loader);
        Class<?> stringArgument = Class.forName("com.mojang.brigadier.arguments.StringArgumentType", true, loader);
        Class<?> commandContext = Class.forName("com.mojang.brigadier.context.CommandContext", true, loader);
        Class<?> factoryClass = Class.forName("com.midatra.MidaTraClient$CommandFactory", true, loader);

        Constructor<?> constructor = factoryClass.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Object factory = constructor.newInstance(owner, clientCommands, command, argumentType, stringArgument, commandContext);

        List<String> mobs = buildMobCommandNames();
        List<String> blocks = buildBlockCommandNames();
        // Every literal is paired with a command string in the form handleCommand parses; a bare
        // /xray corresponds to "help".
        Object root = factoryInvoke(factory, "literal", "xray", "help");

        addTerminal(factory, root, "on", "on");
        addTerminal(factory, root, "off", "off");
        // "solo" and "only" both carry the body "only", which handleCommand routes to selectMob.
        addNamed(factory, root, "solo", "only", mobs, "mob");
        addNamed(factory, root, "only", "only", mobs, "mob");

        // The English and Spanish literals share one builder, and both bodies begin with "blocks",
        // which handleCommand accepts.
        addBlocksNode(factory, root, "blocks", blocks);
        addBlocksNode(factory, root, "bloques", blocks);
        addMobsNode(factory, root, mobs);

        // invokeRequired picks a register overload whose parameter type accepts root, or throws
        // NoSuchMethodException.
        invokeRequired(dispatcher, "register", root);
        System.out.println("[MidaTra] 1.0.20 autocomplete: " + mobs.size()
                + " mobs/aliases, " + blocks.size() + " mineable blocks/aliases.");
    }

    /**
     * Every Spanish literal carries the same English body as its twin, so one handler branch
     * serves both. Argument nodes use the "{bloque}" placeholder.
     */
    private static void addBlocksNode(Object factory, Object root, String literal, List<String> blocks) throws Exception {
        Object node = factoryInvoke(factory, "literal", literal, "blocks");
        addTerminal(factory, node, "on", "blocks on");
        addTerminal(factory, node, "off", "blocks off");
        addTerminal(factory, node, "list", "blocks list");
        addTerminal(factory, node, "lista", "blocks list");
        addTerminal(factory, node, "clear", "blocks clear");
        addTerminal(factory, node, "limpiar", "blocks clear");
        addTerminal(factory, node, "defaults", "blocks defaults");
        addTerminal(factory, node, "predeterminados", "blocks defaults");
        addNamed(factory, node, "only", "blocks only", blocks, "bloque");
        addNamed(factory, node, "solo", "blocks only", blocks, "bloque");
        addNamed(factory, node, "add", "blocks add", blocks, "bloque");
        addNamed(factory, node, "agregar", "blocks add", blocks, "bloque");
        addNamed(factory, node, "remove", "blocks remove", blocks, "bloque");
        addNamed(factory, node, "quitar", "blocks remove", blocks, "bloque");
        attach(root, node);
    }

    /**
     * Same pattern as addBlocksNode, plus exclude/include, the category sub-nodes and the distance
     * sub-node.
     */
    private static void addMobsNode(Object factory, Object root, List<String> mobs) throws Exception {
        Object node = factoryInvoke(factory, "literal", "mobs", "mobs");
        addTerminal(factory, node, "on", "mobs on");
        addTerminal(factory, node, "off", "mobs off");
        addTerminal(factory, node, "list", "mobs list");
        addTerminal(factory, node, "lista", "mobs list");
        addTerminal(factory, node, "clear", "mobs clear");
        addTerminal(factory, node, "limpiar", "mobs clear");
        addNamed(factory, node, "only", "mobs only", mobs, "mob");
        addNamed(factory, node, "solo", "mobs only", mobs, "mob");
        addNamed(factory, node, "add", "mobs add", mobs, "mob");
        addNamed(factory, node, "agregar", "mobs add", mobs, "mob");
        addNamed(factory, node, "remove", "mobs remove", mobs, "mob");
        addNamed(factory, node, "quitar", "mobs remove", mobs, "mob");
        addNamed(factory, node, "exclude", "mobs exclude", mobs, "mob");
        addNamed(factory, node, "excluir", "mobs exclude", mobs, "mob");
        addNamed(factory, node, "include", "mobs include", mobs, "mob");
        addNamed(factory, node, "incluir", "mobs include", mobs, "mob");
        addCategory(factory, node, "hostile", "hostile");
        addCategory(factory, node, "hostiles", "hostile");
        addCategory(factory, node, "passive", "passive");
        addCategory(factory, node, "pasivos", "passive");
        addCategory(factory, node, "neutral", "neutral");
        addCategory(factory, node, "neutrales", "neutral");
        addCategory(factory, node, "bosses", "bosses");
        addCategory(factory, node, "jefes", "bosses");
        addDistance(factory, node, "distance");
        addDistance(factory, node, "distancia");
        attach(root, node);
    }

    /**
     * handleCategoryCommand reads "toggle" as flip, "on" as enable, and any other word, including
     * "off", as disable.
     */
    private static void addCategory(Object factory, Object mobs, String literal, String category) throws Exception {
        Object node = factoryInvoke(factory, "literal", literal, category);
        addTerminal(factory, node, "on", category + " on");
        addTerminal(factory, node, "off", category + " off");
        addTerminal(factory, node, "toggle", category + " toggle");
        attach(mobs, node);
    }

    /**
     * Preset literals from 16 to 256 plus a free word argument. This addWordArgument call has
     * three arguments and no suggestion list, so the factory needs that overload as well as the
     * four-argument one. handleMobsCommand clamps the value to 16..256.
     */
    private static void addDistance(Object factory, Object mobs, String literal) throws Exception {
        Object node = factoryInvoke(factory, "literal", literal, "mobs distance");
        for (String value : List.of("16", "32", "64", "96", "128", "192", "256")) {
            addTerminal(factory, node, value, "mobs distance " + value);
        }
        factoryInvoke(factory, "addWordArgument", node, "valor", "mobs distance {valor}");
        attach(mobs, node);
    }

    /**
     * A leaf literal with no argument, attached to parent.
     */
    private static void addTerminal(Object factory, Object parent, String literal, String commandBody) throws Exception {
        Object node = factoryInvoke(factory, "literal", literal, commandBody);
        attach(parent, node);
    }

    /**
     * A literal followed by a word argument with suggestions. The body carries a placeholder, for
     * example "mobs add {mob}".
     */
    private static void addNamed(Object factory, Object parent, String literal, String commandPrefix,
                                 List<String> suggestions, String argumentName) throws Exception {
        Object node = factoryInvoke(factory, "literal", literal, commandPrefix);
        factoryInvoke(factory, "addWordArgument", node, argumentName, commandPrefix + " {" + argumentName + "}", suggestions);
        attach(parent, node);
    }

    /**
     * Resolves then() by argument type, so the builder overload that accepts child is chosen.
     */
    private static void attach(Object parent, Object child) throws Exception {
        invokeRequired(parent, "then", child);
    }

    /**
     * Tries public methods with matching name and count. Each non-null argument must be an
     * instance of the boxed parameter type, and a null argument matches any parameter. The first
     * compatible method runs; errors it throws propagate wrapped in InvocationTargetException, and
     * NoSuchMethodException is thrown when none fits.
     */
    private static Object invokeRequired(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    /**
     * Uses only the factory class's own declared methods, private ones included; setAccessible is
     * needed for those.
     */
    private static Object factoryInvoke(Object factory, String name, Object... args) throws Exception {
        Method method = findCompatible(factory.getClass(), name, args);
        method.setAccessible(true);
        return method.invoke(factory, args);
    }

    /**
     * Uses the same compatibility rule as invokeRequired, but looks only at methods declared on
     * type itself, not inherited ones, and returns the method instead of calling it.
     */
    private static Method findCompatible(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < params.length; i++) {
                if (args[i] != null && !wrap(params[i]).isInstance(args[i])) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /**
     * Boxes primitive parameter types so isInstance works with autoboxed arguments. For example, a
     * boolean parameter is checked with Boolean.class.isInstance. void and reference types come
     * back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * Returns null when target is null (the NPE is caught), when the field is missing, or when it
     * cannot be read.
     */
    private static Object objectField(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Normalizes the raw text, splits it into words and dispatches on the first. "Bloques Solo
     * Mena-de-Hierro" becomes "bloques solo mena_de_hierro", goes to handleBlocksCommand, and
     * stores canonical "iron". Every Throwable, including a null settings object or a missing
     * owner method, is printed and turned into a chat error naming the exception class.
     */
    public static String handleCommand(Object owner, String raw) {
        Object settings = objectField(owner, "settings");
        String input = normalizeCommand(raw);
        // Empty input and "help" both show the help text.
        if (input.isBlank() || input.equals("help")) {
            return helpText();
        }

        // normalizeCommand has already trimmed the text and collapsed whitespace, and the input is
        // not blank here, so args holds at least one non-empty word.
        List<String> args = new ArrayList<>(List.of(input.split("\\s+")));
        String first = args.get(0);

        try {
            // General mob mode, which also turns block highlighting off.
            if (first.equals("on")) {
                enableGeneralMobs(owner, settings);
                return "§aXRay de mobs activado. §7Se resaltarán todos los mobs cargados.";
            }
            // disableAll turns the switches off but keeps the selections.
            if (first.equals("off")) {
                disableAll(owner, settings);
                return "§cXRay desactivado. §7Los marcadores se eliminarán.";
            }
            // Word 1 is the mob name, and the current mob list is replaced.
            if (first.equals("only") || first.equals("solo")) {
                return selectMob(owner, settings, args, 1, true);
            }
            if (first.equals("blocks") || first.equals("bloques")) {
                return handleBlocksCommand(owner, settings, args);
            }
            if (first.equals("mobs")) {
                return handleMobsCommand(owner, settings, args);
            }
            // "players" has no autocomplete node but is still accepted here.
            if (first.equals("hostile") || first.equals("passive") || first.equals("neutral")
                    || first.equals("players") || first.equals("bosses")) {
                return handleCategoryCommand(owner, settings, args, first);
            }
            return "§cComando desconocido. Usa /xray, /xray mobs o /xray bloques.";
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "§cError procesando el comando: " + throwable.getClass().getSimpleName();
        }
    }

    /**
     * With no sub-command, reports the blocks flag and either general mode or the stored block
     * ids. Every sub-command except list works on the live blockIds set, so changes are written
     * straight into the settings.
     */
    private static String handleBlocksCommand(Object owner, Object settings, List<String> args) throws Exception {
        if (args.size() < 2) {
            return "§bBloques: §f" + (bool(settings, "blocks") ? "ACTIVADO" : "DESACTIVADO")
                    + " §7| selección: §f"
                    + (bool(settings, "generalBlocks") ? "todos los objetivos naturales" : joinSet(actualStringSet(settings, "blockIds")));
        }

        switch (args.get(1)) {
            // Turns on general block mode and turns off both mob flags. clearHighlights runs
            // before resetBlockScan so the old markers are gone before the new scan.
            case "on" -> {
                setBoolean(settings, "master", true);
                setBoolean(settings, "blocks", true);
                setBoolean(settings, "generalBlocks", true);
                actualStringSet(settings, "blockIds").clear();
                setBoolean(settings, "mobs", false);
                setBoolean(settings, "generalMobs", false);
                invokeOwner(owner, "clearHighlights");
                invokeOwner(owner, "resetBlockScan");
                return "§aModo general de bloques activado. §7Incluye menas, cuarzo del Nether, generadores, bóvedas y objetivos compatibles.";
            }
            // master stays on only while mobs are still enabled.
            case "off" -> {
                setBoolean(settings, "blocks", false);
                if (!bool(settings, "mobs")) setBoolean(settings, "master", false);
                invokeOwner(owner, "requestBlockCleanup");
                return "§cResaltado de bloques desactivado.";
            }
            // Replaces the whole block list with one canonical id, then activateBlocks turns off
            // general mode so only that id matches.
            case "only", "solo" -> {
                if (args.size() < 3) return "§cDebes escribir el bloque que quieres ver.";
                String block = canonicalBlockName(args.get(2));
                Set<String> blocks = actualStringSet(settings, "blockIds");
                blocks.clear();
                blocks.add(block);
                activateBlocks(owner, settings);
                return "§aMostrando solamente: §f" + block;
            }
            // Adds to the existing ids; activateBlocks still turns general mode off.
            case "add", "agregar" -> {
                if (args.size() < 3) return "§cDebes escribir el bloque que quieres agregar.";
                String block = canonicalBlockName(args.get(2));
                actualStringSet(settings, "blockIds").add(block);
                activateBlocks(owner, settings);
                return "§aBloque agregado: §f" + block;
            }
            case "remove", "quitar" -> {
                if (args.size() < 3) return "§cDebes escribir el bloque que quieres quitar.";
                String block = canonicalBlockName(args.get(2));
                // Removal compares canonical forms, and add and only store canonical ids, so
                // "hierro" removes a stored "iron". The blocks flag is left unchanged.
                boolean removed = actualStringSet(settings, "blockIds").remove(block);
                invokeOwner(owner, "resetBlockScan");
                return removed ? "§aBloque eliminado: §f" + block : "§eEse bloque no estaba en la lista: §f" + block;
            }
            case "list", "lista" -> {
                return "§bBloques seleccionados: §f" + joinSet(actualStringSet(settings, "blockIds"));
            }
            // Empties the list and turns off general mode, the blocks flag and, when mobs are off,
            // master.
            case "clear", "limpiar" -> {
                actualStringSet(settings, "blockIds").clear();
                setBoolean(settings, "generalBlocks", false);
                setBoolean(settings, "blocks", false);
                if (!bool(settings, "mobs")) setBoolean(settings, "master", false);
                invokeOwner(owner, "requestBlockCleanup");
                return "§aLista de bloques limpiada.";
            }
            case "defaults", "predeterminados" -> {
                // Clearing first means general mode starts with no leftover specific ids.
                actualStringSet(settings, "blockIds").clear();
                activateBlocks(owner, settings);
                // activateBlocks turns general mode off, so it is turned on after it.
                setBoolean(settings, "generalBlocks", true);
                return "§aObjetivos naturales predeterminados restaurados.";
            }
            default -> {
                return "§cUsa /xray bloques on|off|solo|agregar|quitar|lista|limpiar.";
            }
        }
    }

    /**
     * Mob counterpart of handleBlocksCommand, working on the live mobIds and mobExcludes sets.
     */
    private static String handleMobsCommand(Object owner, Object settings, List<String> args) throws Exception {
        if (args.size() < 2) {
            return "§bMobs: §f" + (bool(settings, "mobs") ? "ACTIVADO" : "DESACTIVADO")
                    + " §7| selección: §f" + (bool(settings, "generalMobs") ? "todos" : joinSet(actualStringSet(settings, "mobIds")));
        }

        switch (args.get(1)) {
            // Clears the specific mob list and turns block highlighting off.
            case "on" -> {
                enableGeneralMobs(owner, settings);
                return "§aModo general de mobs activado.";
            }
            case "off" -> {
                // master stays on only while blocks are enabled. Unlike blocks off, this clears
                // the highlights at once.
                setBoolean(settings, "mobs", false);
                if (!bool(settings, "blocks")) setBoolean(settings, "master", false);
                invokeOwner(owner, "clearHighlights");
                return "§cResaltado de mobs desactivado.";
            }
            case "only", "solo" -> {
                return selectMob(owner, settings, args, 2, true);
            }
            // Adds to the existing ids and switches to specific mode, which turns general mode
            // off.
            case "add", "agregar" -> {
                if (args.size() < 3) return "§cDebes escribir el mob que quieres agregar.";
                String mob = canonicalMobName(args.get(2));
                actualStringSet(settings, "mobIds").add(mob);
                activateSpecificMobs(owner, settings);
                return "§aMob agregado: §f" + mob;
            }
            case "remove", "quitar" -> {
                if (args.size() < 3) return "§cDebes escribir el mob que quieres quitar.";
                String mob = canonicalMobName(args.get(2));
                // Other flags are not changed. With an empty list and mobs still on, only the
                // category flags can match.
                boolean removed = actualStringSet(settings, "mobIds").remove(mob);
                return removed ? "§aMob eliminado: §f" + mob : "§eEse mob no estaba en la lista: §f" + mob;
            }
            case "exclude", "excluir" -> {
                if (args.size() < 3) return "§cDebes escribir el mob que quieres excluir.";
                String mob = canonicalMobName(args.get(2));
                // Excludes are checked before every other rule in matchesMobSelection, so this
                // also hides the mob in general mode.
                actualStringSet(settings, "mobExcludes").add(mob);
                return "§aMob excluido: §f" + mob;
            }
            case "include", "incluir" -> {
                if (args.size() < 3) return "§cDebes escribir el mob que quieres volver a incluir.";
                String mob = canonicalMobName(args.get(2));
                actualStringSet(settings, "mobExcludes").remove(mob);
                return "§aMob incluido nuevamente: §f" + mob;
            }
            case "list", "lista" -> {
                return "§bMobs seleccionados: §f" + joinSet(actualStringSet(settings, "mobIds"))
                        + " §7| excluidos: §f" + joinSet(actualStringSet(settings, "mobExcludes"));
            }
            case "clear", "limpiar" -> {
                actualStringSet(settings, "mobIds").clear();
                actualStringSet(settings, "mobExcludes").clear();
                setBoolean(settings, "generalMobs", false);
                setBoolean(settings, "mobs", false);
                if (!bool(settings, "blocks")) setBoolean(settings, "master", false);
                invokeOwner(owner, "clearHighlights");
                return "§aLista de mobs limpiada.";
            }
            // "distancia 500" gives 256, "distancia 8" gives 16, and "distancia abc" keeps the
            // current value, or 64 if it cannot be read, clamped to the same range.
            case "distance", "distancia" -> {
                if (args.size() < 3) return "§bDistancia actual: §f" + intField(settings, "mobDistance", 64);
                int distance = clampInt(parseIntSafe(args.get(2), intField(settings, "mobDistance", 64)), 16, 256);
                setInt(settings, "mobDistance", distance);
                return "§aDistancia de mobs: §f" + distance + " bloques.";
            }
            default -> {
                return "§cUsa /xray mobs on|off|solo|agregar|quitar|lista|limpiar|excluir|incluir|distancia.";
            }
        }
    }

    /**
     * category is used directly as the settings field name, for example "hostile". Enabling
     * switches to category mode: master and mobs on, general mobs and blocks off. Disabling only
     * clears that one flag.
     */
    private static String handleCategoryCommand(Object owner, Object settings, List<String> args, String category) throws Exception {
        if (args.size() < 2) {
            return "§b" + category + ": §f" + (bool(settings, category) ? "ACTIVADO" : "DESACTIVADO");
        }
        String action = args.get(1);
        // "toggle" flips the current value, "on" enables, and any other word disables.
        boolean enabled = action.equals("toggle") ? !bool(settings, category) : action.equals("on");
        setBoolean(settings, category, enabled);
        if (enabled) {
            setBoolean(settings, "master", true);
            setBoolean(settings, "mobs", true);
            setBoolean(settings, "generalMobs", false);
            setBoolean(settings, "blocks", false);
            invokeOwner(owner, "requestBlockCleanup");
        }
        return (enabled ? "§a" : "§c") + category + ": " + (enabled ? "ACTIVADO" : "DESACTIVADO");
    }

    /**
     * index is the position of the mob name in args. When replace is true the list is cleared
     * first. The chosen mob is also removed from the excludes, which would otherwise block it
     * before the ids are checked.
     */
    private static String selectMob(Object owner, Object settings, List<String> args, int index, boolean replace) throws Exception {
        if (args.size() <= index) return "§cDebes escribir el mob que quieres ver.";
        String mob = canonicalMobName(args.get(index));
        Set<String> mobs = actualStringSet(settings, "mobIds");
        if (replace) mobs.clear();
        mobs.add(mob);
        actualStringSet(settings, "mobExcludes").remove(mob);
        activateSpecificMobs(owner, settings);
        return "§aMostrando: §f" + mob;
    }

    /**
     * Specific mob ids are cleared because general mode matches every mob that is not excluded.
     * Block highlighting is turned off alongside it.
     */
    private static void enableGeneralMobs(Object owner, Object settings) throws Exception {
        setBoolean(settings, "master", true);
        setBoolean(settings, "mobs", true);
        setBoolean(settings, "generalMobs", true);
        actualStringSet(settings, "mobIds").clear();
        setBoolean(settings, "blocks", false);
        setBoolean(settings, "generalBlocks", false);
        invokeOwner(owner, "disableLegacyMobCategories");
        invokeOwner(owner, "requestBlockCleanup");
    }

    /**
     * Keeps mobIds but turns off general mode so only listed ids and category flags match.
     */
    private static void activateSpecificMobs(Object owner, Object settings) throws Exception {
        setBoolean(settings, "master", true);
        setBoolean(settings, "mobs", true);
        setBoolean(settings, "generalMobs", false);
        setBoolean(settings, "blocks", false);
        setBoolean(settings, "generalBlocks", false);
        invokeOwner(owner, "disableLegacyMobCategories");
        invokeOwner(owner, "requestBlockCleanup");
    }

    /**
     * Sets generalBlocks to false, which the defaults branch undoes afterwards. Mob flags are
     * turned off so block and mob modes do not run together.
     */
    private static void activateBlocks(Object owner, Object settings) throws Exception {
        setBoolean(settings, "master", true);
        setBoolean(settings, "blocks", true);
        setBoolean(settings, "generalBlocks", false);
        setBoolean(settings, "mobs", false);
        setBoolean(settings, "generalMobs", false);
        invokeOwner(owner, "clearHighlights");
        invokeOwner(owner, "resetBlockScan");
    }

    /**
     * Only the switches are turned off; the selection sets and general flags keep their values.
     */
    private static void disableAll(Object owner, Object settings) throws Exception {
        setBoolean(settings, "master", false);
        setBoolean(settings, "mobs", false);
        setBoolean(settings, "blocks", false);
        invokeOwner(owner, "clearHighlights");
        invokeOwner(owner, "requestBlockCleanup");
    }

    private static String helpText() {
        return "§bXRay Highlights 1.0.20§7 | §f/xray on|off|solo <mob> §7| §f/xray mobs add|remove|list <mob> §7| §f/xray bloques solo|agregar|quitar|lista <bloque>";
    }

    /**
     * Lists the values sorted and comma-separated on a copy, or "ninguno" when the set is empty.
     */
    private static String joinSet(Set<String> values) {
        if (values.isEmpty()) return "ninguno";
        ArrayList<String> copy = new ArrayList<>(values);
        Collections.sort(copy);
        return String.join(", ", copy);
    }

    /**
     * Returns the settings' own set, so add, remove and clear change the settings directly. Unlike
     * stringSet it throws when the field is missing, and a field holding null yields null, so
     * callers depend on the settings having these sets.
     */
    private static Set<String> actualStringSet(Object settings, String fieldName) throws Exception {
        Field field = findField(settings.getClass(), fieldName);
        field.setAccessible(true);
        return (Set<String>) field.get(settings);
    }

    /**
     * Throws when the field is missing or is not a primitive boolean. handleCommand reports such
     * errors as a chat message.
     */
    private static void setBoolean(Object target, String fieldName, boolean value) throws Exception {
        Field field = findField(target.getClass(), fieldName);
        field.setAccessible(true);
        field.setBoolean(target, value);
    }

    private static void setInt(Object target, String fieldName, int value) throws Exception {
        Field field = findField(target.getClass(), fieldName);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    /**
     * Returns fallback when the field is missing, unreadable or not an int.
     */
    private static int intField(Object target, String fieldName, int fallback) {
        try {
            Field field = findField(target.getClass(), fieldName);
            field.setAccessible(true);
            return field.getInt(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Non-numeric text and null both raise NumberFormatException, so either gives fallback.
     */
    private static int parseIntSafe(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * clampInt(300, 16, 256) gives min(256, 300) = 256, then max(16, 256) = 256.
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Looks for a no-argument method declared anywhere in the owner's class chain, private ones
     * included. It throws NoSuchMethodException when the method is missing, and errors from the
     * method propagate wrapped in InvocationTargetException.
     */
    private static void invokeOwner(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(owner);
                return;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Like normalizeKey, but spaces stay as word separators and only hyphens become underscores.
     * "Mobs  Agregar Araña-Cueva" becomes "mobs agregar arana_cueva".
     */
    private static String normalizeCommand(String raw) {
        if (raw == null) return "";
        String value = raw.replaceAll("§.", "").trim().toLowerCase(Locale.ROOT);
        value = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return value.replace('-', '_').replaceAll("\\s+", " ");
    }

    // -----------------------------------------------------------------
    // Revelación server-safe
    // -----------------------------------------------------------------

    public static void syncServerHighlights(Object owner, Object server, List<?> uuids) {
        // Makes the given UUIDs glow on the server. Entities tracked before but no longer listed
        // get their earlier glow back. Each newly listed entity first has its current glow
        // recorded, then is set glowing. Counts and messages go to the owner's diagnostic fields,
        // and serverTaskPending is cleared in finally on every path, including the early return.
        int applied = 0;
        int missing = 0;
        try {
            Iterable<?> levels = enumerateServerLevels(server);
            // With no levels nothing can be looked up, so every requested UUID counts as missing.
            if (levels == null) {
                setField(owner, "lastAppliedCount", 0);
                setField(owner, "lastServerMissingCount", uuids == null ? 0 : uuids.size());
                setField(owner, "lastRevealError", "No se pudieron enumerar los niveles del servidor integrado.");
                return;
            }

            LinkedHashSet<Object> wanted = new LinkedHashSet<>();
            // The LinkedHashSet drops null and duplicate UUIDs, so each distinct UUID is counted
            // at most once.
            if (uuids != null) for (Object uuid : uuids) if (uuid != null) wanted.add(uuid);

            Map<Object, Boolean> oldStates;
            synchronized (SERVER_GLOW_STATES) {
                // Gets or creates this server's state map, which stays in SERVER_GLOW_STATES for
                // later syncs and clears.
                oldStates = SERVER_GLOW_STATES.computeIfAbsent(server, ignored -> new HashMap<>());
            }

            // Iterates over a copy because entries are removed inside the loop. An entity that can
            // no longer be found is dropped from tracking without being restored.
            for (Object oldUuid : new ArrayList<>(oldStates.keySet())) {
                if (wanted.contains(oldUuid)) continue;
                Object current = findEntityInLevels(levels, oldUuid);
                if (current != null) setEntityGlowing(current, Boolean.TRUE.equals(oldStates.get(oldUuid)));
                oldStates.remove(oldUuid);
            }

            for (Object requested : wanted) {
                Object current = findEntityInLevels(levels, requested);
                if (current == null) {
                    missing++;
                    continue;
                }
                // computeIfAbsent keeps the first recorded state. For example, an entity seen
                // without glow stores false; on the next sync it is already glowing, but false is
                // kept, so clearing turns it off again.
                oldStates.computeIfAbsent(requested, ignored -> entityIsGlowing(current));
                // A found entity with no usable glow setter counts as missing.
                if (setEntityGlowing(current, true)) applied++;
                else missing++;
            }

            setField(owner, "lastAppliedCount", applied);
            setField(owner, "lastServerMissingCount", missing);
            setField(owner, "lastRevealMode", "Bandera glowing sincronizada por el servidor (compatible con jefes)");
            setField(owner, "lastRevealError", missing == 0 ? "ninguno" : missing + " objetivos no encontrados o incompatibles");
        } catch (Throwable throwable) {
            setField(owner, "lastAppliedCount", applied);
            // On failure, missing is estimated as list size minus applied, floored at zero.
            setField(owner, "lastServerMissingCount", uuids == null ? 0 : Math.max(0, uuids.size() - applied));
            setField(owner, "lastRevealError", "Fallo de resaltado: " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
            throwable.printStackTrace();
        } finally {
            setField(owner, "serverTaskPending", false);
        }
    }

    /**
     * Restores each client-side highlighted entity through the owner's restoreHighlight(Object),
     * then empties the map. It then restores server glow states on the server's executor when one
     * can be found, or on the current thread otherwise. Client cleanup errors are swallowed so the
     * server step still runs.
     */
    public static void clearHighlightsOwner(Object owner) {
        try {
            Object map = objectField(owner, "highlightedEntities");
            if (map instanceof Map<?, ?> highlighted && !highlighted.isEmpty()) {
                // The parameter type must be exactly Object. If no such method exists, the map is
                // still cleared without any restore.
                Method restore = findMethodInHierarchy(owner.getClass(), "restoreHighlight", Object.class);
                if (restore != null) {
                    restore.setAccessible(true);
                    // Iterates over a copy of the keys because restoreHighlight may change the
                    // map.
                    for (Object entity : new ArrayList<>(highlighted.keySet())) {
                        try { restore.invoke(owner, entity); } catch (Throwable ignored) { /* entidad ya inválida */ }
                    }
                }
                highlighted.clear();
            }
        } catch (Throwable ignored) {
            // Limpieza mejor esfuerzo.
        }

        Object server = objectField(owner, "currentIntegratedServer");
        if (server != null) {
            Runnable task = () -> clearTrackedServerHighlights(server);
            // scheduleOnServer returns false when no executor method accepted the task, and the
            // task then runs on the caller's thread.
            if (!scheduleOnServer(server, task)) task.run();
        }
    }

    /**
     * Removes the server's entry under the lock, so a later sync starts with an empty state map,
     * then sets each entity that can still be found back to its recorded glow.
     */
    private static void clearTrackedServerHighlights(Object server) {
        Map<Object, Boolean> states;
        synchronized (SERVER_GLOW_STATES) {
            states = SERVER_GLOW_STATES.remove(server);
        }
        if (states == null || states.isEmpty()) return;
        Iterable<?> levels = enumerateServerLevels(server);
        if (levels == null) return;
        for (Map.Entry<Object, Boolean> state : states.entrySet()) {
            Object current = findEntityInLevels(levels, state.getKey());
            if (current != null) setEntityGlowing(current, Boolean.TRUE.equals(state.getValue()));
        }
    }

    /**
     * Tries execute, submit, then tell, each with one parameter that either accepts a Runnable or
     * is a Runnable subtype. For example, an Object or Runnable parameter passes. The first call
     * that does not throw returns true.
     */
    private static boolean scheduleOnServer(Object server, Runnable task) {
        for (String methodName : List.of("execute", "submit", "tell")) {
            for (Method method : server.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;
                Class<?> type = method.getParameterTypes()[0];
                if (!type.isAssignableFrom(Runnable.class) && !Runnable.class.isAssignableFrom(type)) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(server, task);
                    return true;
                } catch (Throwable ignored) {
                    // continúa con el siguiente método compatible.
                }
            }
        }
        return false;
    }

    /**
     * Tries known method names first, then any public no-argument method returning an Iterable
     * whose name contains "level" or "world". Returns null when none gives an Iterable.
     */
    private static Iterable<?> enumerateServerLevels(Object server) {
        if (server == null) return null;
        for (String methodName : List.of("getAllLevels", "getLevels", "levels")) {
            Object result = invoke(server, methodName);
            if (result instanceof Iterable<?> levels) return levels;
        }
        for (Method method : server.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || !Iterable.class.isAssignableFrom(method.getReturnType())) continue;
            String name = method.getName().toLowerCase(Locale.ROOT);
            if (!name.contains("level") && !name.contains("world")) continue;
            try {
                method.setAccessible(true);
                Object result = method.invoke(server);
                if (result instanceof Iterable<?> levels) return levels;
            } catch (Throwable ignored) {
                // otro método público puede devolver los niveles.
            }
        }
        return null;
    }

    /**
     * Searches levels in iteration order. Each level tries the known lookup names through invoke,
     * then any public one-argument method whose name contains "entity" and whose parameter accepts
     * the UUID's class. The first non-null result wins.
     */
    private static Object findEntityInLevels(Iterable<?> levels, Object uuid) {
        if (levels == null || uuid == null) return null;
        for (Object level : levels) {
            if (level == null) continue;
            for (String methodName : List.of("getEntity", "getEntityByUuid", "getEntityByUUID")) {
                Object entity = invoke(level, methodName, uuid);
                if (entity != null) return entity;
            }
            for (Method method : level.getClass().getMethods()) {
                if (method.getParameterCount() != 1) continue;
                String name = method.getName().toLowerCase(Locale.ROOT);
                if (!name.contains("entity")) continue;
                if (!wrap(method.getParameterTypes()[0]).isAssignableFrom(uuid.getClass())) continue;
                try {
                    method.setAccessible(true);
                    Object entity = method.invoke(level, uuid);
                    if (entity != null) return entity;
                } catch (Throwable ignored) {
                    // Firma no compatible: se intenta la siguiente.
                }
            }
        }
        return null;
    }

    /**
     * Returns the first Boolean result among the three known names, or false when none gives a
     * Boolean.
     */
    private static boolean entityIsGlowing(Object entity) {
        for (String methodName : List.of("hasGlowingTag", "isCurrentlyGlowing", "isGlowing")) {
            Object result = invoke(entity, methodName);
            if (result instanceof Boolean glowing) return glowing;
        }
        return false;
    }

    /**
     * Tries the known setters with an exact boolean parameter, private ones included, through the
     * class chain, then any public one-argument boolean method whose name contains "glow". true
     * means some setter ran without throwing, not that the entity now reads as glowing.
     */
    private static boolean setEntityGlowing(Object entity, boolean value) {
        if (entity == null) return false;
        for (String methodName : List.of("setGlowingTag", "setGlowing")) {
            Method method = findMethodInHierarchy(entity.getClass(), methodName, boolean.class);
            if (method == null) continue;
            try {
                method.setAccessible(true);
                method.invoke(entity, value);
                return true;
            } catch (Throwable ignored) {
                // prueba el siguiente nombre conocido.
            }
        }
        for (Method method : entity.getClass().getMethods()) {
            if (method.getParameterCount() != 1 || method.getParameterTypes()[0] != boolean.class) continue;
            String name = method.getName().toLowerCase(Locale.ROOT);
            if (!name.contains("glow")) continue;
            try {
                method.setAccessible(true);
                method.invoke(entity, value);
                return true;
            } catch (Throwable ignored) {
                // firma no válida: continúa con las demás.
            }
        }
        return false;
    }

    /**
     * Needs an exact parameter type match and checks the nearest class first. Returns null when no
     * class in the chain declares the method.
     */
    private static Method findMethodInHierarchy(Class<?> type, String name, Class<?> parameter) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name, parameter);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Does nothing when target is null. int and boolean fields are written through the primitive
     * setters, so a Number or Boolean value can fill them, while other types use set. Every error
     * is swallowed.
     */
    private static void setField(Object target, String fieldName, Object value) {
        if (target == null) return;
        try {
            Field field = findField(target.getClass(), fieldName);
            field.setAccessible(true);
            if (field.getType() == int.class && value instanceof Number number) field.setInt(target, number.intValue());
            else if (field.getType() == boolean.class && value instanceof Boolean bool) field.setBoolean(target, bool);
            else field.set(target, value);
        } catch (Throwable ignored) {
            // Diagnóstico mejor esfuerzo: nunca debe afectar el ciclo de vida del cliente.
        }
    }

}
