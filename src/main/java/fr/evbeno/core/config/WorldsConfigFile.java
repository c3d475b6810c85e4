package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The <code>/worlds</code> GUI entries: one list for the resource worlds, one for
 * the building worlds.
 */
public class WorldsConfigFile {

    /** One launcher NPC and the tile it opens. */
    public static class WorldEntry {
        /** Shown under the NPC. */
        public String label = "";
        /** Item id used as the icon. */
        public String icon = "minecraft:grass_block";
        /** Tooltip lines. */
        public List<String> tooltip = new ArrayList<>();
        /** Command run on click; %player% stands for the player. */
        public String command = "";
        /** Run the command as the server instead of as the player. */
        public boolean asServer = false;

        public WorldEntry() {}
    }

    /** Entries for the resource worlds. */
    public List<WorldEntry> resources = new ArrayList<>();
    /** Entries for the building worlds (placeholder, points at <code>spawn</code> for now). */
    public List<WorldEntry> building = new ArrayList<>();

    public WorldsConfigFile() {}

    /** A fresh file with sensible defaults for both lists. */
    public static WorldsConfigFile defaults() {
        WorldsConfigFile c = new WorldsConfigFile();

        // Resource entries run as the server with %player% as the target. spreadplayers centres on
        // 0 0 with spread distance 0 and a max range of 3000 blocks.
        c.resources.add(entry("Overworld", "minecraft:grass_block",
                "execute in minecraft:overworld run spreadplayers 0 0 0 3000 false %player%",
                true, "&7Random spot in the resource overworld."));
        // "under 110" keeps the chosen spot at or below height 110 in the nether.
        c.resources.add(entry("Nether", "minecraft:netherrack",
                "execute in minecraft:the_nether run spreadplayers 0 0 0 3000 under 110 false %player%",
                true, "&7Random spot in the resource nether."));
        c.resources.add(entry("End", "minecraft:end_stone",
                "execute in minecraft:the_end run spreadplayers 0 0 0 3000 false %player%",
                true, "&7Random spot in the resource end."));

        // Placeholder: until the building world exists, point at spawn.
        c.building.add(entry("Spawn", "minecraft:bricks", "spawn", false,
                "&7Placeholder: point it at the building world."));

        return c;
    }

    private static WorldEntry entry(String label, String icon, String command, boolean asServer, String... tooltip) {
        WorldEntry e = new WorldEntry();
        e.label = label;
        e.icon = icon;
        e.command = command;
        e.asServer = asServer;
        // Copied into an ArrayList because Arrays.asList is fixed-size and the tooltip list must
        // stay growable. With no tooltip arguments it is empty, not null.
        e.tooltip = new ArrayList<>(Arrays.asList(tooltip));
        return e;
    }
}
