package fr.evbeno.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fr.evbeno.core.EvbenoCore;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Une fois par révision, relit les fichiers JSON du dossier de configuration et
 * corrige les textes : phrases entières remplacées, puis mots sans accent
 * remplacés par leur forme accentuée.
 *
 * Les codes de couleur (&x, §x) ne sont pas touchés, ni les valeurs des clés qui
 * sont lues par le plugin au lieu d'être affichées au joueur (commandes, icônes,
 * permissions, identifiants).
 *
 * Chaque fichier réécrit est d'abord recopié à côté, en .bak-text{n}.
 */
public final class TextRevision {

	/** Révision de la passe de correction ; le marqueur retient la dernière appliquée. */
	public static final int REVISION = 2;

	/**
	 * The marker holds the last applied revision as plain text.
	 */
	private static final String MARKER = ".text-revision";

	/** Fichiers qui ne sont pas relus. */
	private static final Set<String> NOT_OURS = Set.of("market.json", "mobstack.json");

	/**
	 * Clés dont la valeur n'est pas un texte pour le joueur : elle reste telle quelle.
	 * Le champ "text", en revanche, est le libellé visible : il passe.
	 */
	private static final Set<String> NOT_TEXT = Set.of(
		"value", "command", "commands", "cmd", "action", "id",
		"icon", "permission", "item", "texture", "url", "file",
		"page", "pageId");

	/** Phrases entières remplacées avant la correction mot à mot, dans cet ordre. */
	private static final String[][] PHRASES = {
		{"Re:Craft", "Evbeno"},
		{"Re:craft", "Evbeno"},
		{"&fLa commande en cours", "&fCommande en cours"},
		{"&b&lCe que ca rapporte", "&b&lRécompenses"},
		{"&6Contribution ServerGoal", "&6Objectif de saison"},
		{"&dNiveau Bingo", "&dBingo"},
		{"&6ServerGoal &7- Contributions", "&6ServerGoal &7: Contributions"},
		{"&bChatExpert &7- Bonnes reponses", "&bChatExpert &7: Bonnes réponses"},
		{"&dBingo &7- Niveau", "&dBingo &7: Niveau"},
		{" a cote ", " à côté "},
		{"lie a ton", "lié à ton"},
		{"Revenir a ", "Revenir à "},
		{"Déjà débloque\"", "Déjà débloqué\""},
		{"Deja debloque", "Déjà débloqué"},
		{"&8Zone AFK", "&8AFK"},
		{"&7Un coin tranquille ou rester connecté.", "&7Gagne des points pour acheter les rangs farmables."},
		{"&7Un coin tranquille ou rester connecte.", "&7Gagne des points pour acheter les rangs farmables."},
		{"&7Les trois rangs du serveur.", "&7Les rangs farmables du serveur."},
		{"&7Ressources ou construction : choisis ou partir.", "&7Ressources ou construction, choisis où partir."},
		{"&7Tes statistiques, et tes mods.", "&7Tes statistiques et tes mods."},
		// Titres raccourcis.
		{"&6Classement global", "&6Classement"},
		{"&dObjectif saisonnier", "&dObjectif"},
		{"&6Objectif de saison", "&6Objectif"},
		{"&bScore ChatExpert", "&bChatExpert"},
		{"&6Reboxes ouvertes", "&6Reboxes"},
		{"&dCosmétiques obtenus", "&dCosmétiques"},
		{"&fCommande en cours", "&fCommande"},
		{"&fClassement équipe", "&fÉquipes"},
	};

	/**
	 * Mots sans accent et leur forme accentuée, en minuscule et avec majuscule initiale.
	 * Les mots dont le sens dépend de l'accent (ces/cet, ou/où, sur/sûr) n'y sont pas.
	 */
	private static final Map<String, String> WORDS = new HashMap<>();
	/**
	 * WORDS is declared above the static block so the map exists when w() runs. WORD is compiled
	 * there only after every word is added.
	 */
	private static final Pattern WORD;

	private static void w(String plain, String accented) {
		WORDS.put(plain, accented);
		// Only the first letter is capitalised, so "Evenement" gives "Événement" but an all-caps
		// word is not matched.
		WORDS.put(Character.toUpperCase(plain.charAt(0)) + plain.substring(1),
			Character.toUpperCase(accented.charAt(0)) + accented.substring(1));
		// "ca" en début de phrase s'écrit "Ca".
		if (plain.equals("ca")) WORDS.put("Ca", "Ça");
	}

	static {
		w("achetes", "achètes");
		w("annule", "annulé");
		w("apercu", "aperçu");
		w("apparaitra", "apparaîtra");
		w("arene", "arène");
		w("barrieres", "barrières");
		w("batir", "bâtir");
		w("batisseur", "bâtisseur");
		w("boite", "boîte");
		w("boites", "boîtes");
		w("ca", "ça");
		w("communaute", "communauté");
		w("completer", "compléter");
		w("configuree", "configurée");
		w("connecte", "connecté");
		w("cosmetique", "cosmétique");
		w("cosmetiques", "cosmétiques");
		w("cote", "côté");
		w("creatifs", "créatifs");
		w("creatives", "créatives");
		w("cree", "crée");
		w("debit", "débit");
		w("debite", "débité");
		w("debloque", "débloque");
		w("debloquer", "débloquer");
		w("debutant", "débutant");
		w("decouvrir", "découvrir");
		w("decris", "décris");
		w("definis", "définis");
		w("definitivement", "définitivement");
		w("degats", "dégâts");
		w("deja", "déjà");
		w("deposent", "déposent");
		w("derniere", "dernière");
		w("detruisez", "détruisez");
		w("different", "différent");
		w("donnees", "données");
		w("dorees", "dorées");
		w("echoue", "échoué");
		w("echouee", "échouée");
		w("eclaireur", "éclaireur");
		w("eclats", "éclats");
		w("ecrans", "écrans");
		w("ecris", "écris");
		w("edite", "édite");
		w("eligible", "éligible");
		w("enchante", "enchanté");
		w("envoyee", "envoyée");
		w("epique", "épique");
		w("equilibre", "équilibre");
		w("equipe", "équipe");
		w("espece", "espèce");
		w("especes", "espèces");
		w("etapes", "étapes");
		w("ete", "été");
		w("eternel", "éternel");
		w("etes", "êtes");
		w("etoile", "étoile");
		w("etoiles", "étoiles");
		w("etre", "être");
		w("evenement", "événement");
		w("evenementiel", "événementiel");
		w("evenements", "événements");
		w("evitez", "évitez");
		w("experience", "expérience");
		w("experimental", "expérimental");
		w("exploites", "exploités");
		w("fermee", "fermée");
		w("francais", "français");
		w("general", "général");
		w("generateurs", "générateurs");
		w("geniaux", "géniaux");
		w("habitue", "habitué");
		w("harcelement", "harcèlement");
		w("heros", "héros");
		w("icones", "icônes");
		w("impliquees", "impliquées");
		w("installe", "installé");
		w("legendaire", "légendaire");
		w("legende", "légende");
		w("livrees", "livrées");
		w("maitre", "maître");
		w("meme", "même");
		w("modde", "moddé");
		w("modifie", "modifié");
		w("pokemon", "pokémon");
		w("possedes", "possèdes");
		w("precedent", "précédent");
		w("precedents", "précédents");
		w("premiere", "première");
		w("preserver", "préserver");
		w("previens", "préviens");
		w("problematiques", "problématiques");
		w("probleme", "problème");
		w("quantite", "quantité");
		w("quantites", "quantités");
		w("quete", "quête");
		w("quetes", "quêtes");
		w("ramenee", "ramenée");
		w("rarete", "rareté");
		w("reclamee", "réclamée");
		w("reclamer", "réclamer");
		w("recompense", "récompense");
		w("recompenses", "récompenses");
		w("recues", "reçues");
		w("reduire", "réduire");
		w("reessaie", "réessaie");
		w("reference", "référence");
		w("refusee", "refusée");
		w("reglement", "règlement");
		w("regler", "régler");
		w("regles", "règles");
		w("rembourse", "remboursé");
		w("repond", "répond");
		w("repondu", "répondu");
		w("reponse", "réponse");
		w("reponses", "réponses");
		w("reseau", "réseau");
		w("retire", "retiré");
		w("retrouves", "retrouvés");
		w("securite", "sécurité");
		w("serie", "série");
		w("supprimees", "supprimées");
		w("systeme", "système");
		w("termines", "terminés");
		w("tiree", "tirée");
		w("tolere", "toléré");
		w("tres", "très");
		w("verifier", "vérifier");
		w("veteran", "vétéran");

		// Les mots les plus longs d'abord dans l'alternation.
		var alt = new StringBuilder();
		WORDS.keySet().stream()
			.sorted((a, b) -> b.length() - a.length())
			.forEach(k -> alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(k)));
		// Frontières Unicode : une lettre accentuée compte comme une lettre du mot.
		WORD = Pattern.compile("(?<![\\p{L}\\p{N}_])(" + alt + ")(?![\\p{L}\\p{N}_])");
	}

	private static final Pattern CODE = Pattern.compile("[&§][0-9a-fk-orA-FK-OR]");

	private TextRevision() {}

	/** Corrige un texte. No-op s'il n'a ni espace ni code de couleur. */
	public static String fix(String s) {
		// A single word with no space and no colour code, such as "deja", comes back unchanged.
		if (s == null || (s.indexOf(' ') < 0 && s.indexOf('&') < 0 && s.indexOf('§') < 0)) return s;
		// Replacements chain in list order: "&6Contribution ServerGoal" becomes "&6Objectif de
		// saison", then "&6Objectif" further down.
		for (String[] p : PHRASES) s = s.replace(p[0], p[1]);
		if (s.endsWith("Déjà débloque")) s = s.substring(0, s.length() - 1) + "é";
		// Libellé exact traité à part : "marche" n'est pas dans la liste des mots.
		if (s.equals("&aMarche")) return "&aMarché";
		var out = new StringBuilder();
		var m = CODE.matcher(s);
		int last = 0;
		while (m.find()) {
			// Each code is copied as is and the text on either side is fixed on its own. Without
			// the split, "&cree" would become "&crée" and lose its code. With it, "&aete" becomes
			// "&aété" because the code letter no longer counts as a letter before the word.
			out.append(words(s.substring(last, m.start()))).append(m.group());
			last = m.end();
		}
		return out.append(words(s.substring(last))).toString();
	}

	/** Les mots à accents du tronçon, sans code de couleur. */
	private static String words(String part) {
		var m = WORD.matcher(part);
		var out = new StringBuilder();
		while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(WORDS.get(m.group(1))));
		return m.appendTail(out).toString();
	}

	/**
	 * Relit les fichiers JSON du dossier. No-op tant que le marqueur a cette révision.
	 * N'écrit que les fichiers qui changent.
	 */
	public static void run(Path dir) {
		var marker = dir.resolve(MARKER);
		try {
			// An unreadable or non-numeric marker counts as absent, and the pass runs again.
			if (Files.exists(marker) && Integer.parseInt(Files.readString(marker).trim()) >= REVISION) return;
		} catch (IOException | NumberFormatException ignored) {}

		var gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		int changed = 0;

		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
			for (Path file : files) {
				String name = file.getFileName().toString();
				if (NOT_OURS.contains(name)) continue;
				try {
					JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
					// before is taken ahead of rewards() and walk(), because both change root in
					// place. Comparing with the re-serialised tree means a file that differs only
					// in layout or escaping is not rewritten.
					String before = gson.toJson(root);

					// Le bloc des récompenses de seasongoal.json est régénéré depuis le code.
					if (name.equals("seasongoal.json")) rewards(root);

					JsonElement after = walk(root, null);
					String text = gson.toJson(after);
					if (text.equals(before)) continue;

					// The backup is the file as it was on disk. REPLACE_EXISTING overwrites a
					// backup left by an earlier run of the same revision.
					Files.copy(file, dir.resolve(name + ".bak-text" + REVISION), StandardCopyOption.REPLACE_EXISTING);
					try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
						out.write(text);
					}
					changed++;
				} catch (Exception e) {
					// Un fichier illisible ne doit pas empêcher de traiter les autres.
					EvbenoCore.LOGGER.warn("[EvbenoCore] Revision des textes : {} laisse tel quel ({}).", name, e.toString());
				}
			}
			// The marker is written once the listing is done, even when some files failed. If the
			// listing itself fails, no marker is written and the next call retries.
			Files.writeString(marker, Integer.toString(REVISION));
		} catch (IOException e) {
			EvbenoCore.LOGGER.warn("[EvbenoCore] Revision des textes impossible : {}", e.toString());
			return;
		}
		if (changed > 0) {
			EvbenoCore.LOGGER.info("[EvbenoCore] Revision des textes {} : {} fichier(s) revu(s), les anciens sont gardes en .bak-text{}.",
				REVISION, changed, REVISION);
		}
	}

	private static JsonElement walk(JsonElement e, String key) {
		if (e.isJsonObject()) {
			var o = e.getAsJsonObject();
			for (var entry : o.entrySet()) entry.setValue(walk(entry.getValue(), entry.getKey()));
			return o;
		}
		if (e.isJsonArray()) {
			var a = e.getAsJsonArray();
			// Array items inherit the key of their array, so every string in a "commands" list is
			// skipped too.
			for (int i = 0; i < a.size(); i++) a.set(i, walk(a.get(i), key));
			return a;
		}
		// Only leaf values are kept by key. An object under "item" is still walked and its strings
		// fixed.
		if (key != null && NOT_TEXT.contains(key)) return e;
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			// Numbers, booleans and null are returned unchanged.
			return new JsonPrimitive(fix(e.getAsString()));
		}
		return e;
	}

	/**
	 * Remplace les lignes des sections de récompenses (en-tête « Ce que ca rapporte » ou
	 * « Récompenses ») par celles de {@link SeasonGoalConfigFile#rewardLines()}.
	 */
	private static void rewards(JsonElement root) {
		if (!root.isJsonObject() || !root.getAsJsonObject().has("sections")) return;
		for (var s : root.getAsJsonObject().getAsJsonArray("sections")) {
			if (!s.isJsonObject()) continue;
			var sec = s.getAsJsonObject();
			// rewards() runs before walk(), so older files still carry "Ce que ca rapporte".
			// "Récompenses" catches headers already fixed.
			String header = sec.has("header") ? sec.get("header").getAsString() : "";
			if (!header.contains("Ce que ca rapporte") && !header.contains("Récompenses")) continue;
			var lines = new JsonArray();
			for (SeasonGoalConfigFile.Line l : SeasonGoalConfigFile.rewardLines()) {
				var line = new JsonObject();
				line.addProperty("icon", l.icon);
				line.addProperty("text", l.text);
				line.addProperty("action", l.action);
				line.addProperty("value", l.value);
				line.addProperty("right", l.right);
				lines.add(line);
			}
			// The whole lines array is replaced. Its "text" values then go through walk() like the
			// rest, while icon, action and value are skipped by key.
			sec.add("lines", lines);
		}
	}
}
