package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * config/grades.json : valeurs de repli des grades (homes, teleportation, /rtp) et
 * grants ecrits dans les groupes LuckPerms par {@code /grades apply}. Les metas LuckPerms
 * ({@code evbeno.homes}, {@code evbeno.tp.warmup}, {@code evbeno.tp.cooldown},
 * {@code evbeno.rtp.cooldown}) l'emportent sur ces valeurs. (Les donnees des joueurs, homes et
 * delais, sont dans le grades.json du monde : voir GradeStore.)
 */
public class GradesConfigFile {

    /** Op level qui tient lieu de permission quand LuckPerms ne repond pas. */
    public int fallbackOpLevel = 2;

    public int defaultHomes = 1;
    public int defaultWarmupSeconds = 5;
    public int defaultCooldownSeconds = 120;

    /** Duree de vie d'une demande /tpa. */
    public int tpaExpirySeconds = 60;
    /** Apres un coup recu d'un autre vivant, duree pendant laquelle on est "en combat". */
    public int combatSeconds = 10;

    // --- /rtp ---
    public String rtpDimension = "minecraft:overworld";
    /** Rayon max autour du spawn du monde (au moins 16). */
    public int rtpRadius = 3000;
    public int rtpMinRadius = 300;
    public int rtpAttempts = 16;
    public int rtpDefaultCooldownSeconds = 600;

    /** Ce qui est ecrit dans chaque groupe LuckPerms. */
    public List<Grant> grants = new ArrayList<>();

    public static class Grant {
        /** Nom du groupe LuckPerms. */
        public String group = "";
        /** Cree le groupe s'il n'existe pas. */
        public boolean create = true;
        /** Poids du groupe (aussi priorite du prefixe) ; null = inchange. */
        public Integer weight;
        /** Prefixe du chat (codes &amp;) ; vide = inchange. */
        public String prefix = "";
        public List<String> permissions = new ArrayList<>();
        public Map<String, String> meta = new LinkedHashMap<>();

        public Grant() {}
    }

    /** Les trois rangs de la boutique de rangs, avec leurs avantages annonces. */
    public static GradesConfigFile defaults() {
        GradesConfigFile c = new GradesConfigFile();
        c.grants.add(grant("habitue", 10, "&7[MEMBRE] ", 2, 4, 100, 20));
        c.grants.add(grant("veteran", 20, "&a[VETERAN] ", 3, 3, 90, 25));
        c.grants.add(grant("ancien", 30, "&9[ANCIEN] ", 4, 2, 75, 30));
        return c;
    }

    private static Grant grant(String group, int weight, String prefix,
                               int homes, int warmup, int cooldown, int afkMinutes) {
        Grant g = new Grant();
        g.group = group;
        g.weight = weight;
        g.prefix = prefix;
        g.meta.put("evbeno.homes", String.valueOf(homes));
        g.meta.put("evbeno.tp.warmup", String.valueOf(warmup));
        g.meta.put("evbeno.tp.cooldown", String.valueOf(cooldown));
        g.meta.put("evbeno.afk_minutes", String.valueOf(afkMinutes));
        return g;
    }
}
