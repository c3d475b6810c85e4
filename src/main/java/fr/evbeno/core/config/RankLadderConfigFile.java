/*
 * Describes a ladder of ranks, each with a point threshold, a color and reward commands, plus a
 * separate prestige reward. defaults() builds twenty ranks with thresholds rising from 0 to 22000,
 * then attaches coin rewards by index from the money array and essence rewards to three high
 * ranks. The essence step runs after the coin step and appends to its text, so their order
 * matters. maxIndex() gives the last valid rank index.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RankLadderConfigFile {

    /**
     * In the default ladder index 4 is "aventurier", threshold 280.
     */
    public int prestigeFloorIndex = 4;
    public boolean broadcastRankUp = true;
    public List<String> prestigeRewardCommands = new ArrayList<>();
    public String prestigeRewardText = "";
    public List<Rank> ranks = new ArrayList<>();

    public static class Rank {

        public String id = "";
        public String name = "";
        /**
         * 24-bit RGB value, for example 0xFFFFFF for white.
         */
        public int color = 0xFFFFFF;
        public long thresholdPp = 0;
        public List<String> rewardCommands = new ArrayList<>();
        public String rewardText = "";
        public String unlockTitle = "";

        public Rank() {}

        public Rank(String id, String name, int color, long thresholdPp) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.thresholdPp = thresholdPp;
        }
    }

    public static RankLadderConfigFile defaults() {
        RankLadderConfigFile c = new RankLadderConfigFile();
        c.prestigeFloorIndex = 4;
        c.ranks = new ArrayList<>(Arrays.asList(
                new Rank("egare", "&8Egare", 0x555555, 0),
                new Rank("novice", "&7Novice", 0x9AA0A6, 30),
                new Rank("apprenti", "&7Apprenti", 0xB6BCC2, 80),
                new Rank("initie", "&fInitie", 0xD8DEE4, 160),
                new Rank("aventurier", "&fAventurier", 0xFFFFFF, 280),
                new Rank("artisan", "&aArtisan", 0x66DD66, 450),
                new Rank("batisseur", "&aBatisseur", 0x44CC77, 680),
                new Rank("explorateur", "&2Explorateur", 0x2FB56B, 1000),
                new Rank("forgeron", "&3Forgeron", 0x2FC6C6, 1400),
                new Rank("compagnon", "&bCompagnon", 0x55E6E6, 1900),
                new Rank("expert", "&9Expert", 0x5599FF, 2500),
                new Rank("maitre", "&9Maitre", 0x4477FF, 3300),
                new Rank("virtuose", "&1Virtuose", 0x3F5BE0, 4300),
                new Rank("erudit", "&5Erudit", 0x9B4DFF, 5500),
                new Rank("doyen", "&5Doyen", 0xB57BFF, 7000),
                new Rank("champion", "&dChampion", 0xFF6AD5, 9000),
                new Rank("heros", "&6Heros", 0xF6A31F, 11500),
                new Rank("legende", "&6&lLegende", 0xF6841F, 14500),
                new Rank("titan", "&c&lTitan", 0xFF6644, 18000),
                new Rank("immortel", "&4&lImmortel", 0xFF2A2A, 22000)
        ));
        // money[i] pairs with ranks.get(i); the first three values are 0, so "egare", "novice" and
        // "apprenti" get no coin reward.
        long[] money = {0, 0, 0, 200, 400, 600, 800, 1000, 1300, 1600,
                2000, 2500, 3000, 3800, 4600, 5500, 7000, 9000, 12000, 16000};
        // Bounded by both sizes so a shorter rank list or money array cannot go out of range.
        for (int i = 0; i < c.ranks.size() && i < money.length; i++) {
            if (money[i] <= 0) continue;
            Rank r = c.ranks.get(i);
            // The {player} token stays as is inside the command text.
            r.rewardCommands.add("itowt admin eco give {player} " + money[i]);
            r.rewardText = "&e" + money[i] + " pieces";
        }
        // Indices 15, 17 and 19 are "champion", "legende" and "immortel"; each already has coin
        // text, so index 15 ends as "&e5500 pieces &7+ &b40 Essence".
        addEssence(c.ranks.get(15), 40);
        addEssence(c.ranks.get(17), 75);
        addEssence(c.ranks.get(19), 150);
        c.prestigeRewardCommands.add("itowt admin eco give {player} 20000");
        c.prestigeRewardCommands.add("pet essence {player} 300");
        c.prestigeRewardText = "&d20000 pieces &7+ &b300 Essence";
        return c;
    }

    private static void addEssence(Rank r, int amount) {
        r.rewardCommands.add("pet essence {player} " + amount);
        // With null or empty text the essence part stands alone; otherwise it is joined after "
        // &7+ ".
        r.rewardText = (r.rewardText == null || r.rewardText.isEmpty()
                ? "" : r.rewardText + " &7+ ") + "&b" + amount + " Essence";
    }

    /**
     * Returns -1 both for a null list and for an empty one.
     */
    public int maxIndex() {
        return ranks == null ? -1 : ranks.size() - 1;
    }
}
