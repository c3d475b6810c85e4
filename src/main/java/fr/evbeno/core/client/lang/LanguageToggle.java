package fr.evbeno.core.client.lang;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.LegacyText;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

/** Bascule la langue du contenu Evbeno (objets/interfaces + livre des quetes) et produit les
 * messages d'etat correspondants (texte au format legacy). */
public final class LanguageToggle {
    private LanguageToggle() {}

    /** Ordre du cycle : francais -> anglais -> selon le jeu. */
    private static final String[] CYCLE = {ClientLangPrefs.FR, ClientLangPrefs.EN, ClientLangPrefs.AUTO};

    /** Enregistre le mode des objets (fr|en|auto) et l'applique tout de suite.
     * {@code reload} : recharger les ressources du client.
     * Retourne le message d'etat correspondant. */
    public static String applyItem(String mode, boolean reload) {
        // Le mode part dans la config tel que choisi (« auto » compris) ; l'etat actif est resolu.
        ClientLangPrefs.setItemLanguage(mode);
        // The config keeps "auto" as chosen, but the flag receives the resolution made now. A
        // later game language change does not update it here.
        ItemLanguageOverlay.setEnabled(ClientLangPrefs.resolve(mode));
        // If the reload fails, the mode is still saved and the flag still set; only the message
        // changes.
        if (reload && !safeReload()) {
            // Reglage pose mais rechargement echoue : on le dit au joueur.
            return describeItem(mode) + " &7Redemarre le jeu pour finir de l'appliquer.";
        }
        return describeItem(mode);
    }

    /**
     * Recharge les ressources sans laisser remonter d'erreur jusqu'a l'ecran appelant.
     *
     * @return vrai si le rechargement a abouti.
     */
    private static boolean safeReload() {
        try {
            // Throwable is caught so nothing from the reload reaches the calling screen.
            Minecraft.getInstance().reloadResourcePacks();
            return true;
        } catch (Throwable t) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Rechargement des ressources refuse, langue appliquee sans lui : {}", t.toString());
            return false;
        }
    }

    /** Passe le mode des objets au suivant du cycle, l'applique avec rechargement des ressources
     * et le persiste. */
    public static String cycleItem() {
        // Always reloads, even when the next mode resolves to the same state as before.
        return applyItem(next(ClientLangPrefs.itemLanguage()), true);
    }

    /**
     * Applique directement le mode {@code mode} (fr|en|auto). Les ressources ne sont rechargees que
     * si l'effet change reellement.
     */
    public static String selectItem(String mode) {
        return applyItem(mode, itemNeedsReload(mode));
    }

    /** Le mode donne change-t-il l'etat actif des noms francais ? */
    public static boolean itemNeedsReload(String mode) {
        // With the overlay on and "auto" in a French game, this gives false and no reload.
        return ClientLangPrefs.resolve(mode) != ItemLanguageOverlay.isEnabled();
    }

    /** Ligne d'etat des objets pour le mode donne ; en mode « selon le jeu », indique en plus si
     * le francais est actif. Pur : aucun effet de bord. */
    public static String describeItem(String mode) {
        // Null reads as "auto", as in ClientLangPrefs.resolve.
        return switch (mode == null ? ClientLangPrefs.AUTO : mode) {
            case ClientLangPrefs.FR -> "&aObjets et interfaces : &ffrancais&a.";
            case ClientLangPrefs.EN -> "&aObjets et interfaces : &fanglais&a.";
            default -> "&aObjets et interfaces : &fselon la langue du jeu&a "
                    + (ItemLanguageOverlay.isEnabled() ? "&7(actif)" : "&7(inactif)") + "&a.";
        };
    }

    /** Le livre des quetes (FTB Quests) est-il present ? */
    public static boolean questsAvailable() {
        return ModList.get().isLoaded("ftbquests");
    }

    /** Applique une {@code locale} ("" = auto) au livre des quetes via QuestLanguageBridge et
     * renvoie la ligne d'etat ; null si FTB Quests est absent. Si aucun fichier de quetes n'est
     * charge, le choix ne s'appliquera qu'a la prochaine connexion. */
    public static String applyQuest(String locale) {
        // Checked before any QuestLanguageBridge call, since that class refers to FTB Quests
        // types.
        if (!questsAvailable()) return null;
        boolean sent = QuestLanguageBridge.setLocale(locale);
        String etat = "&aLivre de quetes : &f" + QuestLanguageBridge.currentLocale() + "&a.";
        return sent ? etat + " &7Referme et rouvre le livre s'il est ouvert."
                    : etat + " &7Le choix s'appliquera a la prochaine connexion.";
    }

    /** Bascule le livre des quetes entre francais et anglais. */
    public static String cycleQuest() {
        if (!questsAvailable()) return null;
        // Compares the effective locale. In auto with a fr_fr game this counts as French, switches
        // to en_us and leaves auto.
        boolean frenchActive = "fr_fr".equals(QuestLanguageBridge.currentLocale());
        return applyQuest(frenchActive ? "en_us" : "fr_fr");
    }

    /** Applique le mode {@code mode} (fr|en|auto) au livre des quetes en le traduisant en locale
     * FTB Quests (auto -> ""). */
    public static String selectQuest(String mode) {
        String locale = switch (mode == null ? ClientLangPrefs.AUTO : mode) {
            case ClientLangPrefs.FR -> "fr_fr";
            case ClientLangPrefs.EN -> "en_us";
            // An empty locale tells FTB Quests to follow the game language.
            default -> "";
        };
        return applyQuest(locale);
    }

    /** Ligne d'etat du livre des quetes. Pur. */
    public static String describeQuest() {
        if (!questsAvailable()) return "&8Livre de quetes indisponible.";
        return "&aLivre de quetes : &f" + QuestLanguageBridge.currentLocale()
                + (QuestLanguageBridge.isAuto() ? " &7(suit la langue du jeu)" : "") + "&a.";
    }

    /** Premiere ouverture : pose le francais par defaut pour les objets et le livre des quetes.
     * N'agit qu'une fois ({@code defaultsApplied}). */
    public static void applyDefaultsOnce() {
        if (ClientLangPrefs.defaultsApplied()) return;
        // Marked first, so a later failing step does not make the defaults run again on the next
        // opening.
        ClientLangPrefs.markDefaultsApplied();       // meme si une etape echoue, on n'y reviendra pas
        ClientLangPrefs.setItemLanguage(ClientLangPrefs.FR);
        // Set directly, as "fr" always resolves to French. No resource reload is done here.
        ItemLanguageOverlay.setEnabled(true);
        // Null when FTB Quests is absent; the value only shapes the log line.
        String quest = applyQuest("fr_fr");
        EvbenoCore.LOGGER.info("[EvbenoCore] Langue : francais pose par defaut a la premiere ouverture (objets{}).",
                quest == null ? "" : " et quetes");
    }

    /** Affiche le message dans la barre d'action du joueur (si on est en jeu). */
    public static void tell(String legacy) {
        if (legacy == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is shown without a player, as in menus. True targets the action bar, not chat.
        if (mc.player != null) mc.player.displayClientMessage(LegacyText.parse(legacy), true);
    }

    private static String next(String mode) {
        for (int i = 0; i < CYCLE.length; i++) {
            // The modulo wraps "auto" back to "fr".
            if (CYCLE[i].equals(mode)) return CYCLE[(i + 1) % CYCLE.length];
        }
        return ClientLangPrefs.FR; // mode inconnu -> repart du francais
    }
}
