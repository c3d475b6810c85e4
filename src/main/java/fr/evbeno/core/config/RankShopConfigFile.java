package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paliers de rangs : prix, commandes LuckPerms, texte affiché. */
public class RankShopConfigFile {

	/**
	 * A new instance starts at revision 0, so migrate() runs every step on it.
	 */
	public int revision = 0;
	public boolean requirePrevious = true;
	public List<Tier> tiers = new ArrayList<>();

	public static class Tier {
		public String id = "";
		public String name = "";
		public long price = 0L;
		public List<String> lines = new ArrayList<>();
		public List<String> commands = new ArrayList<>();
		public String kit = "";

		public Tier() {}

		public Tier(String id, String name, long price) {
			this.id = id;
			this.name = name;
			this.price = price;
		}
	}

	/**
	 * Révision actuelle de la version par défaut. Un fichier d'une révision plus ancienne est
	 * mis à jour par {@link #migrate()}.
	 */
	public static final int REVISION = 6;
	/** Lignes de texte reprises dans plusieurs paliers. */
	private static final String BOOK = "&7  1 livre enchanté au hasard";
	private static final String KIT = "&fKit hebdomadaire :";
	private static final String KIT_NOW = "&fKit a l'achat, puis chaque semaine :";

	public static RankShopConfigFile defaults() {
		RankShopConfigFile c = new RankShopConfigFile();
		c.tiers = farmable();
		// Defaults are built at the current revision, so migrate() on them returns false at once.
		c.revision = REVISION;
		return c;
	}

	/** Les trois rangs farmables par défaut, du moins cher au plus cher. */
	private static List<Tier> farmable() {
		Tier habitue = tier("habitue", "&7Membre", 600L,
			"&7Tag MEMBRE dans le chat et le tab",
			"&f2 homes", "&fTP en 4 s, toutes les 100 s",
			"&f/craft", "&f75 claims", "&f20 min avant le kick AFK",
			KIT_NOW,
			"&7  1 Rebox Vote, 500 pieces",
			"&7  2 pommes dorées",
			"&7  8 steaks et pommes de terre",
			"&7  8 fioles d'expérience",
			BOOK);
		Tier veteran = tier("veteran", "&aVétéran", 1200L,
			"&aTag VETERAN dans le chat et le tab",
			"&f3 homes", "&fTP en 3 s, toutes les 90 s",
			"&f/craft et /hat", "&f100 claims", "&f25 min avant le kick AFK",
			KIT_NOW,
			"&7  2 Rebox Vote, 3 essences (familier), 1000 pieces",
			"&7  2 fioles de soin, 4 pommes dorées",
			"&7  16 steaks et pommes de terre",
			"&7  16 fioles d'expérience",
			BOOK);
		Tier ancien = tier("ancien", "&9Ancien", 1800L,
			"&9Tag ANCIEN dans le chat et le tab",
			"&f4 homes", "&fTP en 2 s, toutes les 75 s",
			"&f/craft, /hat et /back", "&f150 claims", "&f2 chunks forces",
			"&f30 min avant le kick AFK",
			KIT_NOW,
			"&7  3 Rebox Vote, 1 oeuf de familier commun",
			"&7  5 essences (familier), 2000 pieces",
			"&7  4 fioles de soin, 8 pommes dorées",
			"&7  16 hamburgers",
			"&7  32 fioles d'expérience",
			BOOK);
		return new ArrayList<>(Arrays.asList(habitue, veteran, ancien));
	}

	/** Lignes d'un palier par défaut en révision 5 (pour la migration sans écraser). */
	private static List<String> revision5Lines(String id) {
		return switch (id) {
			case "habitue" -> List.of(
				"&f2 homes", "&fTP en 4 s, toutes les 100 s", "&f/craft", "&f75 claims",
				"&f20 min avant le kick AFK", "&fKit hebdomadaire :",
				"&7  1 Rebox Vote, 500 pieces", "&7  2 pommes dorées",
				"&7  8 steaks et pommes de terre", "&7  8 fioles d'expérience",
				"&7  1 livre enchanté au hasard");
			case "veteran" -> List.of(
				"&f3 homes", "&fTP en 3 s, toutes les 90 s", "&f/craft et /hat", "&f100 claims",
				"&f25 min avant le kick AFK", "&fKit hebdomadaire :",
				"&7  2 Rebox Vote, 3 essences (familier), 1000 pieces",
				"&7  2 fioles de soin, 4 pommes dorées",
				"&7  16 steaks et pommes de terre", "&7  16 fioles d'expérience",
				"&7  1 livre enchanté au hasard");
			case "ancien" -> List.of(
				"&f4 homes", "&fTP en 2 s, toutes les 75 s", "&f/craft, /hat et /back",
				"&f150 claims", "&f2 chunks forces", "&f30 min avant le kick AFK",
				"&fKit hebdomadaire :",
				"&7  3 Rebox Vote, 1 oeuf de familier commun", "&7  5 essences (familier), 2000 pieces",
				"&7  4 fioles de soin, 8 pommes dorées", "&7  16 hamburgers",
				"&7  32 fioles d'expérience", "&7  1 livre enchanté au hasard");
			default -> List.of();
		};
	}

	/**
	 * Recalibrage de grille (révision 4) :
	 *   - Habitué : ligne AFK de 20 min ajoutée après les claims.
	 *   - Vétéran : prix 1200 (au lieu de 1800), « 2 homes » → « 3 homes », AFK de 25 min.
	 *   - Ancien : prix 1800 (au lieu de 4200), « 3 homes » → « 4 homes », AFK de 30 min,
	 *     2 chunks forcés.
	 * Un prix déjà personnalisé (différent de l'ancien prix) est respecté.
	 */
	private void retune() {
		for (Tier t : tiers) {
			// Tiers without an id or lines are skipped instead of failing the whole migration.
			if (t == null || t.id == null || t.lines == null) continue;
			switch (t.id) {
				case "habitue" -> {
					insertAfter(t, "&f75 claims", "&f20 min avant le kick AFK");
				}
				case "veteran" -> {
					// Only the old default price is rewritten. Any other price is kept as set.
					if (t.price == 1800L) t.price = 1200L;
					t.lines.replaceAll(l -> l.equals("&f2 homes") ? "&f3 homes" : l);
					insertAfter(t, "&f100 claims", "&f25 min avant le kick AFK");
				}
				case "ancien" -> {
					if (t.price == 4200L) t.price = 1800L;
					// A tier that already says 4 homes and 30 min passes through unchanged, so a
					// second run is harmless.
					t.lines.replaceAll(l -> switch (l) {
						case "&f3 homes" -> "&f4 homes";
						case "&f25 min avant le kick AFK" -> "&f30 min avant le kick AFK";
						default -> l;
					});
					insertAfter(t, "&f150 claims", "&f2 chunks forces");
				}
				default -> { /* autres paliers : inchangés */ }
			}
		}
	}

	/** Insère {@code line} après {@code anchor} si elle est absente et l'ancre présente (no-op sinon). */
	private static void insertAfter(Tier t, String anchor, String line) {
		int at = t.lines.indexOf(anchor);
		// Only the first occurrence of the anchor counts, and the contains check makes repeat
		// calls a no-op.
		if (at >= 0 && !t.lines.contains(line)) t.lines.add(at + 1, line);
	}

	private static Tier tier(String id, String name, long price, String... lines) {
		Tier t = new Tier(id, name, price);
		// Arrays.asList is fixed-size. Copying into an ArrayList lets migrate() add, remove and
		// replace lines.
		t.lines = new ArrayList<>(Arrays.asList(lines));
		// The LuckPerms group added is the tier id, e.g. "lp user {player} parent add veteran".
		t.commands = new ArrayList<>(List.of("lp user {player} parent add " + id));
		t.kit = id; // kit du même nom que le palier
		return t;
	}

	/**
	 * Met à jour un fichier d'une révision antérieure. Les anciens paliers placeholders
	 * (ids rangN, sans commande) sont remplacés par les rangs farmables ; un palier déjà
	 * personnalisé n'est retouché que par des remplacements ciblés. Retourne true si le
	 * fichier a changé (l'appelant le réécrit).
	 */
	public boolean migrate() {
		// A file at this revision or a newer one is left untouched.
		if (revision >= REVISION) return false;
		// Remplacement total quand la grille n'est faite que de placeholders.
		boolean placeholders = tiers.size() == 3;
		// The grid counts as placeholders only with exactly three tiers named rang1, rang2, rang3
		// in that order and none with a command. A null tier or a single command makes it a custom
		// grid.
		for (int i = 0; placeholders && i < 3; i++) {
			Tier t = tiers.get(i);
			placeholders = t != null && ("rang" + (i + 1)).equals(t.id)
					&& (t.commands == null || t.commands.isEmpty());
		}
		if (placeholders) {
			tiers = farmable();
		} else if (revision < 2) {
			// Dernière ligne « &fKit hebdomadaire » seule : on la remplace par le détail du kit
			// des defaults, sans toucher aux prix, commandes, noms ni aux autres lignes.
			for (Tier fresh : farmable()) {
				for (Tier current : tiers) {
					if (current == null || !fresh.id.equals(current.id) || current.lines == null || current.lines.isEmpty()) continue;
					int last = current.lines.size() - 1;
					// Only a last line that is exactly "&fKit hebdomadaire", without the colon, is
					// replaced. Any other ending leaves the tier as it is.
					if (!"&fKit hebdomadaire".equals(current.lines.get(last))) continue;
					// Every default tier holds KIT_NOW, so kit is never -1. The sublist runs from
					// that line through BOOK, which is six lines for habitue.
					int kit = fresh.lines.indexOf("&fKit a l'achat, puis chaque semaine :");
					current.lines.remove(last);
					current.lines.addAll(fresh.lines.subList(kit, fresh.lines.size()));
				}
			}
		}
		// Révision 3 : livre enchanté ajouté aux paliers qui ont un kit hebdomadaire, et
		// « essences de familier » renommé en « essences (familier) ».
		if (!placeholders && revision < 3) {
			for (Tier current : tiers) {
				if (current == null || current.lines == null) continue;
				if (!current.lines.contains("&fKit hebdomadaire :")) continue;
				if (!current.lines.contains(BOOK)) current.lines.add(BOOK);
			}
			for (Tier current : tiers) {
				if (current == null || current.lines == null) continue;
				current.lines.replaceAll(l -> l.replace("essences de familier", "essences (familier)"));
			}
		}
		// A placeholder grid was just replaced by farmable(), which already carries the revision 4
		// prices and lines.
		if (!placeholders && revision < 4) retune();
		// Révision 5 : le 1er rang s'appelle « Membre ». Un nom personnalisé autrement n'est pas touché.
		if (revision < 5) {
			for (Tier t : tiers) {
				if (t != null && "habitue".equals(t.id) && "&7Habitué".equals(t.name)) t.name = "&7Membre";
			}
		}
		// Révision 6 : un kit par palier, et les lignes par défaut de la révision 5 passent
		// aux nouvelles. Nom, prix et lignes personnalisés ne sont pas touchés.
		if (revision < 6) {
			List<Tier> canon = farmable();
			for (Tier fresh : canon) {
				for (Tier current : tiers) {
					if (current == null || !fresh.id.equals(current.id)) continue;
					if (current.kit == null || current.kit.isBlank()) current.kit = fresh.kit;
					// Lignes : seul le défaut de la révision 5 est remplacé, celles d'un op survivent.
					if (current.lines != null && current.lines.equals(revision5Lines(current.id))) {
						// canon comes from a new farmable() call, so the list handed over is a
						// mutable ArrayList built for this call.
						current.lines = fresh.lines;
					}
				}
			}
		}
		// The revision is bumped and true returned even when no tier changed, so the caller
		// rewrites the file at least once.
		revision = REVISION;
		return true;
	}
}
