/*
 * Describes the daily reward screen: a cycle of Day entries plus streak Milestone bonuses, each
 * pairing display texts with a pp amount and commands that carry a {player} placeholder.
 * defaults() builds a seven-day cycle and three milestones, and cycleSize() gives a length that
 * callers can use without ever getting zero.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * config/dailyrewards.json, Recompenses quotidiennes : un cycle de jours {@link #cycle}
 * et des bonus de palier de serie {@link #milestones}.
 */
public class DailyRewardsConfigFile {

    public String title = "&a&lRecompense quotidienne";
    public List<Day> cycle = new ArrayList<>();
    /** Bonus de palier de serie. */
    public List<Milestone> milestones = new ArrayList<>();

    public static class Day {
        public String icon = "minecraft:paper";
        public String label = "";
        public String reward = "";
        public long pp = 0;
        public List<String> commands = new ArrayList<>();

        public Day() {}
        /**
         * Stores the given list reference itself, so the mutable list built by cmd becomes the
         * entry's commands.
         */
        public Day(String icon, String label, String reward, long pp, List<String> commands) {
            this.icon = icon; this.label = label; this.reward = reward; this.pp = pp; this.commands = commands;
        }
    }

    /** Un palier : {@code pp}/{@code commands} additionnels pour une serie de {@code streak} jours. */
    public static class Milestone {
        /**
         * Length of the series, in days, for this bonus; the defaults use 7, 14 and 30.
         */
        public int streak = 7;
        public String icon = "minecraft:diamond";
        public String label = "";
        public String reward = "";
        public long pp = 0;
        public List<String> commands = new ArrayList<>();

        public Milestone() {}
        public Milestone(int streak, String icon, String label, String reward, long pp, List<String> commands) {
            this.streak = streak; this.icon = icon; this.label = label; this.reward = reward; this.pp = pp; this.commands = commands;
        }
    }

    public static DailyRewardsConfigFile defaults() {
        DailyRewardsConfigFile c = new DailyRewardsConfigFile();
        // Day 7 pays the most, with 100 pp and two commands, against 20 pp on day 1. Days without
        // coins get an empty list that can still be changed.
        c.cycle = new ArrayList<>(Arrays.asList(
            new Day("minecraft:gold_nugget", "&fJour 1", "&e+20 PP", 20, new ArrayList<>()),
            new Day("minecraft:gold_ingot", "&fJour 2", "&e200 pieces &7+ 25 PP", 25, cmd("itowt admin eco give {player} 200")),
            new Day("minecraft:iron_ingot", "&fJour 3", "&e+30 PP", 30, new ArrayList<>()),
            new Day("minecraft:gold_block", "&fJour 4", "&e400 pieces &7+ 35 PP", 35, cmd("itowt admin eco give {player} 400")),
            new Day("minecraft:emerald", "&fJour 5", "&e600 pieces &7+ 40 PP", 40, cmd("itowt admin eco give {player} 600")),
            new Day("minecraft:experience_bottle", "&fJour 6", "&e+60 PP", 60, new ArrayList<>()),
            new Day("minecraft:nether_star", "&fJour 7", "&61000 pieces &b+ 50 Essence &7+ 100 PP", 100,
                cmd("itowt admin eco give {player} 1000", "pet essence {player} 50"))));
        c.milestones = new ArrayList<>(Arrays.asList(
            new Milestone(7, "minecraft:diamond", "&bSerie de 7 jours", "&b1500 pieces bonus", 100,
                cmd("itowt admin eco give {player} 1500")),
            new Milestone(14, "minecraft:emerald_block", "&aSerie de 14 jours", "&a3000 pieces &b+ 50 Essence", 250,
                cmd("itowt admin eco give {player} 3000", "pet essence {player} 50")),
            new Milestone(30, "minecraft:nether_star", "&dSerie de 30 jours", "&d6000 pieces &b+ 150 Essence", 600,
                cmd("itowt admin eco give {player} 6000", "pet essence {player} 150"))));
        return c;
    }

    /**
     * Wraps Arrays.asList in an ArrayList because the former is fixed-size; the copy lets commands
     * be added or removed later.
     */
    private static List<String> cmd(String... c) {
        return new ArrayList<>(Arrays.asList(c));
    }

    /** Taille effective du cycle (au moins 1). */
    public int cycleSize() {
        // A null list and an empty list both count as 1, so a modulo or division by the result
        // never hits zero; the default seven-day cycle gives 7.
        return cycle == null || cycle.isEmpty() ? 1 : cycle.size();
    }
}
