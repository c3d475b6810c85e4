package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * config/hud.json : elements du HUD masques chez les joueurs (ex : "clock", "season",
 * "minimap"). Liste vide = rien a masquer.
 */
public class HudConfigFile {

    public List<String> hide = new ArrayList<>();

    public static HudConfigFile defaults() { return new HudConfigFile(); }
}
