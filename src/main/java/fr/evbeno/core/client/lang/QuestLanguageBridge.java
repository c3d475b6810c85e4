package fr.evbeno.core.client.lang;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.config.manager.ConfigManager;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.FTBQuestsClientConfig;
import dev.ftb.mods.ftbquests.net.RequestTranslationTableMessage;

import net.minecraft.client.Minecraft;

/** Pont vers la langue du livre des quetes FTB Quests. N'est utilise qu'avec FTB Quests installe :
 * l'appelant verifie ModList avant. */
public final class QuestLanguageBridge {
    private QuestLanguageBridge() {}

    /** Locale effective du livre : si la langue FTB Quests est vide (auto), celle du jeu. */
    public static String currentLocale() {
        // "" means auto here, and is resolved to the game's code just below.
        String loc = FTBQuestsClientConfig.EDITING_LOCALE.get();       // "" = auto, "fr_fr", ...
        return loc.isEmpty() ? Minecraft.getInstance().options.languageCode : loc;
    }

    /** Le livre suit-il la langue du jeu (EDITING_LOCALE "" = auto) ? */
    public static boolean isAuto() {
        return FTBQuestsClientConfig.EDITING_LOCALE.get().isEmpty();
    }

    /** Applique la {@code locale} ("" = suivre la langue du jeu) et la persiste dans la config
     * client FTB Quests. Si un fichier de quetes est charge, redemande au serveur les tables de
     * traduction (locale effective, plus la locale de repli si elle differe) et vide les donnees
     * en cache. Retourne true dans ce cas, false si aucun fichier n'est charge. */
    public static boolean setLocale(String locale) {
        FTBQuestsClientConfig.EDITING_LOCALE.set(locale);
        // Saved before the file check, so the choice persists with no quest file loaded and
        // applies at the next connection.
        ConfigManager.getInstance().save("ftbquests-client");
        QuestTextFrench.setEnabled("fr_fr".equals(currentLocale()));

        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file == null) return false;

        String effectif = currentLocale();
        // Sends the resolved locale: in auto with an en_us game, en_us is requested, never "".
        NetworkManager.sendToServer(new RequestTranslationTableMessage(effectif));
        String fallback = file.getFallbackLocale();
        // The fallback is requested only when it differs, to avoid a duplicate request.
        if (!fallback.equals(effectif)) {
            NetworkManager.sendToServer(new RequestTranslationTableMessage(fallback));
        }
        // Cleared after the requests, so text cached in the previous locale is rebuilt.
        file.clearCachedData();
        return true;
    }
}
