package fr.evbeno.core.client.lang;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;

/** Preferences de langue du client, persistees dans config/recraftcore/client.json.
 *
 * itemLanguage gouverne les noms des objets et interfaces ; modLanguage gouverne les textes de
 * Evbeno traduits par Tr : "fr" (defaut), "en" (anglais), "auto" (suit la langue du jeu).
 * S'y ajoutent les reglages du guide de quetes. */
public final class ClientLangPrefs {
    private ClientLangPrefs() {}

    public static final String FR = "fr";
    public static final String EN = "en";
    /** Mode « suivre la langue du jeu » (Minecraft). */
    public static final String AUTO = "auto";

    private static final String FILE = "client.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Gson fills only the keys present in the file; missing keys keep these initial values.
     */
    private static final class Prefs {
        /** Objets/interfaces : "fr" | "en" | "auto" (auto = suit la langue du jeu). */
        String itemLanguage = FR;
        /** Langue des textes Evbeno : "fr" (defaut) | "en" | "auto". */
        String modLanguage = FR;
        /** Vrai une fois la langue par defaut posee (1re ouverture). */
        boolean defaultsApplied = false;
        /** Le guide de quetes est-il actif. */
        boolean questGuide = true;
        /** Quete suivie par le guide ; "" = aucune quete choisie. */
        String questGuideTrack = "";
        /** Coin d'ancrage du HUD du guide (defaut "bas"). */
        String questGuideAnchor = "bas";
        /** Position libre du HUD du guide, en fraction de la place libre ; -1 = suit l'ancre. */
        float questGuideX = -1F;
        float questGuideY = -1F;
    }

    private static Prefs prefs = new Prefs();

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("recraftcore").resolve(FILE);
    }

    public static synchronized void load() {
        Path p = file();
        // No file means defaults are kept. Nothing is written until a setter runs.
        if (!Files.exists(p)) return;
        try {
            Prefs read = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), Prefs.class);
            // Gson returns null for an empty file; the current values are then left untouched.
            if (read != null) prefs = normalise(read);
        } catch (Exception e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Langue : {} illisible, valeurs par defaut : {}", FILE, e.toString());
        }
    }

    /** Rabat toute valeur inconnue sur un mode connu : "auto" pour les objets, "fr" pour les
     *  textes Evbeno. */
    private static Prefs normalise(Prefs read) {
        // Unknown or null values fall back differently: "de" becomes "auto" for items but "fr" for
        // Evbeno texts.
        if (!FR.equals(read.itemLanguage) && !EN.equals(read.itemLanguage)) read.itemLanguage = AUTO;
        if (!EN.equals(read.modLanguage) && !AUTO.equals(read.modLanguage)) read.modLanguage = FR;
        return read;
    }

    public static String itemLanguage() { return prefs.itemLanguage; }

    /** Langue des textes Evbeno ("fr" | "en" | "auto"), lue par Tr.isEnglish(). */
    public static String modLanguage() { return prefs.modLanguage; }

    /**
     * Setters store the value as given without normalise. An unknown mode is only folded back on
     * the next load.
     */
    public static synchronized void setModLanguage(String mode) {
        prefs.modLanguage = mode;
        write();
    }

    /** La langue par defaut a-t-elle deja ete posee a la 1re ouverture ? */
    public static boolean defaultsApplied() { return prefs.defaultsApplied; }

    public static synchronized void markDefaultsApplied() {
        prefs.defaultsApplied = true;
        write();
    }

    /** Le guide de quetes est-il actif ? */
    public static boolean questGuide() { return prefs.questGuide; }

    public static synchronized void setQuestGuide(boolean value) {
        prefs.questGuide = value;
        write();
    }

    /** Quete suivie par le guide ("" si aucune). */
    public static String questGuideTrack() { return prefs.questGuideTrack == null ? "" : prefs.questGuideTrack; }

    public static synchronized void setQuestGuideTrack(String trackId) {
        // Null is stored as "", so "no quest" has a single representation on disk.
        prefs.questGuideTrack = trackId == null ? "" : trackId;
        write();
    }

    /** Coin d'ancrage du HUD du guide. */
    public static String questGuideAnchor() { return prefs.questGuideAnchor; }

    public static synchronized void setQuestGuideAnchor(String anchor) {
        prefs.questGuideAnchor = anchor;
        // An anchor puts the panel back in its anchored place, dropping a dragged position.
        prefs.questGuideX = -1F;
        prefs.questGuideY = -1F;
        write();
    }

    /** Position libre du HUD (0..1 de la place libre), -1 si le HUD suit l'ancre. */
    public static float questGuideX() { return prefs.questGuideX; }

    public static float questGuideY() { return prefs.questGuideY; }

    public static void setQuestGuidePos(float fx, float fy) {
        setQuestGuidePos(fx, fy, true);
    }

    /** Pose la position libre du HUD ; {@code save} false la garde en memoire seulement (glisser). */
    public static synchronized void setQuestGuidePos(float fx, float fy, boolean save) {
        prefs.questGuideX = fx;
        prefs.questGuideY = fy;
        if (save) write();
    }

    public static synchronized void setItemLanguage(String mode) {
        prefs.itemLanguage = mode;
        write();
    }

    /**
     * Every setter rewrites the whole file. On failure the value stays in memory only and is lost
     * at restart.
     */
    private static void write() {
        Path p = file();
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(prefs), StandardCharsets.UTF_8);
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Langue : ecriture de {} impossible : {}", FILE, e.toString());
        }
    }

    /** Vrai si le francais s'applique : "fr" -> oui, "en" -> non, tout autre mode (null compris)
     *  -> suit la langue du jeu Minecraft. */
    public static boolean resolve(String mode) {
        // This answers "is French", the opposite of Tr.isEnglish. In auto, "fr_ca" counts as
        // French because only the "fr" prefix is tested.
        return switch (mode == null ? AUTO : mode) {
            case FR -> true;
            case EN -> false;
            default -> Minecraft.getInstance().options.languageCode.startsWith("fr");
        };
    }
}
