package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Catalogue des titres cosmetiques. Chaque titre a un id stable (sans couleur),
 * une famille (onglet GUI) et un affichage Minecraft ({@code style}).
 */
public class TitlesConfigFile {

    /** Prix d'un titre. */
    public double price = 1000.0;

    /** Catalogue. L'ordre = ordre d'affichage. */
    public List<Title> titles = new ArrayList<>();

    /**
     * The titles list must not be null, because byId, ids and families iterate it directly.
     */
    public static class Title {
        /** Id stable (ex: "architecte"), sans couleur. */
        public String id = "";
        /** Onglet du GUI (ex: "Reussite", "Statut", "Fun"). */
        public String family = "";
        /** Nom affiche. */
        public String label = "";
        /** Affichage Minecraft (codes &amp;). */
        public String style = "";
        /** Complement litteral, couleur comprise (vide = rien). */
        public String suffix = "";
    }

    /** Titre par id, sans tenir compte de la casse (null si absent). */
    public Title byId(String id) {
        if (id == null) return null;
        // Case is ignored, and the first match in catalogue order wins when ids differ only by
        // case.
        for (Title t : titles) if (t.id != null && t.id.equalsIgnoreCase(id)) return t;
        return null;
    }

    /** Ids de tous les titres non vides. */
    public List<String> ids() {
        List<String> out = new ArrayList<>();
        // Null or empty ids are skipped, so the result can be shorter than the catalogue.
        for (Title t : titles) if (t.id != null && !t.id.isEmpty()) out.add(t.id);
        return out;
    }

    /** Familles distinctes (onglets du GUI), dans l'ordre d'apparition. */
    public List<String> families() {
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        // A blank family is grouped under "autres". The LinkedHashSet drops repeats and keeps the
        // order of first appearance.
        for (Title t : titles) out.add(t.family == null || t.family.isEmpty() ? "autres" : t.family);
        return new ArrayList<>(out);
    }

    public static TitlesConfigFile defaults() {
        return new TitlesConfigFile();
    }
}
