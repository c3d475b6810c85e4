package fr.evbeno.core.client.lang;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import fr.evbeno.core.EvbenoCore;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Reprend les entrees francaises que livrent les autres packs dans leurs lang/fr_fr.json et les
 * passe a ItemLanguageOverlay a chaque rechargement des ressources.
 *
 * Les noms d'affichage ({@code racine.espace.nom}, racine parmi {@link #NOMS}) sont ecartes et
 * restent donc en anglais ; les fichiers de recraftcore sont ignores.
 *
 * Parcourt la pile de chaque fichier (getResourceStack), pas la seule entree du dessus. */
public final class ModFrenchLoader extends SimplePreparableReloadListener<Map<String, String>> {

    /** Racines de cles considerees comme noms d'affichage. */
    private static final Set<String> NOMS = Set.of(
            "item", "block", "entity", "fluid", "biome", "effect", "enchantment", "itemGroup");

    /** Resultat de la lecture d'un fichier : lu ou pas + nombre de noms d'affichage ecartes. */
    private record Lecture(boolean lu, int ecartes) {
        static final Lecture ECHEC = new Lecture(false, 0);
    }

    @Override
    protected Map<String, String> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<String, String> out = new HashMap<>();
        int fichiers = 0, ecartes = 0;

        // The keySet holds one location per file path, whatever the number of packs; the stack
        // below yields each pack's copy.
        for (ResourceLocation location : manager.listResources("lang",
                id -> id.getPath().endsWith("/fr_fr.json")).keySet()) {

            // Les fichiers de Evbeno lui-meme sont ignores.
            if ("recraftcore".equals(location.getNamespace())) continue;

            // Chaque couche est lue dans l'ordre de la pile : une cle lue plus tard ecrase la precedente.
            List<Resource> pile;
            try {
                pile = manager.getResourceStack(location);
            } catch (Exception ex) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Langue : pile de {} illisible, ignoree : {}", location, ex.toString());
                continue;
            }
            for (Resource resource : pile) {
                Lecture l = lire(resource, location, out);
                // Counts layers, not locations: one fr_fr.json shipped by two packs counts twice.
                if (l.lu()) fichiers++;
                ecartes += l.ecartes();
            }
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Langue : {} entree(s) francaises reprises de {} fichier(s), {} nom(s) d'affichage laisses en anglais.",
                out.size(), fichiers, ecartes);
        return out;
    }

    /** Lit une couche de fr_fr et en verse les entrees gardees dans {@code out}. Lecture en flux,
     * tolerante (lenient), BOM saute. Les valeurs non textuelles et vides sont ignorees.
     *
     * <p>Renvoie {@link Lecture#ECHEC} si le fichier est illisible ; les entrees deja versees
     * restent alors dans {@code out}. */
    private static Lecture lire(Resource resource, ResourceLocation location, Map<String, String> out) {
        int ecartes = 0;
        try (Reader brut = resource.openAsReader();
             JsonReader in = new JsonReader(sansBom(brut))) {
            in.setLenient(true);
            in.beginObject();
            while (in.hasNext()) {
                String cle = in.nextName();
                // Non-string values are skipped whole so the reader stays aligned on the next
                // name.
                if (in.peek() != JsonToken.STRING) { in.skipValue(); continue; }
                String valeur = in.nextString();
                // Display names are counted before the blank check, so a blank item name still
                // counts as discarded.
                if (estNomAffichage(cle)) { ecartes++; continue; }
                if (valeur.isBlank()) continue;
                out.put(cle, valeur);
            }
            in.endObject();
            return new Lecture(true, ecartes);
        } catch (Exception ex) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Langue : {} illisible, ignore : {}", location, ex.toString());
            // Entries put from this layer before the error stay in out.
            return Lecture.ECHEC;
        }
    }

    /** Saute un BOM UTF-8 eventuel en tete de flux. */
    private static Reader sansBom(Reader source) throws IOException {
        PushbackReader lecteur = new PushbackReader(source, 1);
        int premier = lecteur.read();
        // On an empty stream nothing is pushed back. beginObject then fails and the layer counts
        // as unread.
        if (premier != -1 && premier != 0xFEFF) lecteur.unread(premier);
        return lecteur;
    }

    @Override
    protected void apply(Map<String, String> lu, ResourceManager manager, ProfilerFiller profiler) {
        // Replaces all earlier entries. A reload that finds no files leaves an empty map.
        ItemLanguageOverlay.setModFrench(lu);
        ItemLanguageOverlay.serve();
    }

    /** Nom d'affichage = exactement 2 points, la premiere partie etant une racine connue. */
    private static boolean estNomAffichage(String key) {
        // "item.minecraft.stick" is a display name. "item.minecraft.stick.desc", "item.stick",
        // ".a.b" and "tooltip.a.b" are not.
        int p1 = key.indexOf('.');
        if (p1 <= 0) return false;
        int p2 = key.indexOf('.', p1 + 1);
        if (p2 < 0) return false;
        if (key.indexOf('.', p2 + 1) >= 0) return false;   // 3 points ou plus : pas un nom d'affichage
        return NOMS.contains(key.substring(0, p1));
    }
}
