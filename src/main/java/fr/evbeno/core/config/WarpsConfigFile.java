/*
 * Holds the warp menu configuration: a menu title and an ordered list of entries, each with a
 * label, an icon item id, a command and tooltip lines. defaults() builds four entries through the
 * private warp helper.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Configuration du menu des warps. */
public class WarpsConfigFile {
    public String title = "&2&lWarps";
    public List<WarpEntry> warps = new ArrayList<>();

    public static class WarpEntry {
        public String label = "";
        /**
         * Entries whose icon is never set keep this item id.
         */
        public String icon = "minecraft:ender_pearl";
        public String command = "";
        public List<String> tooltip = new ArrayList<>();
    }

    public static WarpsConfigFile defaults() {
        WarpsConfigFile c = new WarpsConfigFile();
        c.warps.add(warp("&aHub", "minecraft:beacon", "warp hub", "&7Le hub central du serveur."));
        c.warps.add(warp("&bMarche", "minecraft:emerald", "warp marche", "&7La zone marchande."));
        c.warps.add(warp("&ePvP", "minecraft:diamond_sword", "warp pvp", "&7L'arene PvP."));
        c.warps.add(warp("&dEvenement", "minecraft:firework_rocket", "warp event", "&7Le warp evenementiel."));
        return c;
    }

    /**
     * Wraps the tips varargs in a new ArrayList, so the tooltip can still grow; the fixed-size
     * view from Arrays.asList could not.
     */
    private static WarpEntry warp(String label, String icon, String command, String... tips) {
        WarpEntry w = new WarpEntry();
        w.label = label;
        w.icon = icon;
        w.command = command;
        w.tooltip = new ArrayList<>(Arrays.asList(tips));
        return w;
    }
}
