package fr.evbeno.core.client.quest;

import fr.evbeno.core.client.KeyBindings;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.QuestGuideAutoClaimC2S;
import fr.evbeno.core.network.QuestGuideChoiceC2S;
import fr.evbeno.core.network.QuestGuideS2C;
import fr.evbeno.core.util.LegacyText;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Miroir client du guide de quêtes : état reçu du serveur + choix de piste
 * (piste épinglée persistée via {@link ClientLangPrefs#questGuideTrack}).
 * <p>
 * La lecture des tasks <em>live</em> se fait ici ({@link QuestGuideReader}) pour l'overlay
 * HUD (une piste) et la page « Quêtes » (toutes les pistes).
 */
public final class QuestGuideClient {

    /**
     * Vue d'une tâche (icône facultative pour le rendu). A checkable task is an open checkmark
     * task, ticked from the guide through its FTB id {@code checkId}.
     */
    public record Task(Component text, Object icon, ItemStack item, boolean done,
            boolean checkable, long checkId) {}

    /** État live d'une piste — voir {@link QuestGuideReader}. */
    public record Section(String trackId, Component track, Component chapter, String chapterFile,
            long questId, Component quest, Component subtitle, Component hint, Component hintShort,
            List<Component> description, List<Task> tasks, List<Component> rewards, boolean needsChoice) {}

    /** Une branche de l'arbre des quêtes d'une piste. */
    public record Choice(String filename, Component title, Component group,
            int done, int total, Object icon) {}

    /** Ancres HUD : haut / milieu / bas à droite ({@link #nextAnchor} suit cet ordre). */
    public static final List<String> ANCHORS = List.of("haut", "milieu", "bas");
    /**
     * Fallback when the stored anchor is not one of ANCHORS.
     */
    private static final String DEFAULT_ANCHOR = "bas";

    /**
     * Live tasks are re-read on every tenth call to tick().
     */
    private static final int REFRESH_TICKS = 10;
    private static final long CHOICES_REFRESH_MS = 1000;

    /**
     * These fields are replaced as a whole by receive() and clear(), never modified in place.
     */
    private static volatile boolean serverEnabled;
    /** Le serveur propose le bouton d'auto-claim. */
    private static volatile boolean autoClaimOffered;
    /** Valeur confirmée par le serveur : les récompenses se cueillent toutes seules. */
    private static volatile boolean autoClaim = true;
    private static volatile List<QuestGuideS2C.Track> tracks = List.of();
    private static volatile Map<String, String> chosen = Map.of();
    private static volatile Map<String, String> hints = Map.of();

    private static volatile List<Section> sections = List.of();
    private static final Map<String, List<Choice>> CHOICES = new HashMap<>();
    /** Horodatage de lecture par piste (absent = jamais lu). */
    private static final Map<String, Long> CHOICES_AT = new HashMap<>();

    /**
     * Setting this to REFRESH_TICKS - 1 makes the very next tick() reach the threshold and read.
     */
    private static int ticks;
    /**
     * Only clear() resets this; receive() does not, so a new server packet never repeats the chat
     * hint.
     */
    private static boolean hintShown;

    private QuestGuideClient() {}

    /**
     * Replaces the whole server state and drops the cached branches, so the next choices() call
     * re-reads them. Sections are left as they are until the next tick() rebuilds them.
     */
    public static void receive(QuestGuideS2C msg) {
        serverEnabled = msg.enabled;
        autoClaimOffered = msg.autoClaimOffered;
        autoClaim = msg.autoClaim;
        tracks = msg.tracks;
        chosen = msg.chosen;
        hints = msg.hints;
        CHOICES.clear();
        CHOICES_AT.clear();
        ticks = REFRESH_TICKS - 1; // relecture live immédiate
    }

    /**
     * autoClaim returns to true, the same as the field's initial value.
     */
    public static void clear() {
        serverEnabled = false;
        autoClaimOffered = false;
        autoClaim = true;
        tracks = List.of();
        chosen = Map.of();
        hints = Map.of();
        sections = List.of();
        CHOICES.clear();
        CHOICES_AT.clear();
        hintShown = false;
        QuestNotifier.reset();
    }

    public static List<Section> sections() {
        return sections;
    }

    /** Piste épinglée : la préférence si encore présente, sinon la 1re non verrouillée, sinon la 1re. */
    public static Section pinned() {
        List<Section> all = sections;
        if (all.isEmpty()) return null;
        String id = ClientLangPrefs.questGuideTrack();
        for (Section s : all) if (s.trackId().equals(id)) return s;
        for (Section s : all) if (!s.needsChoice()) return s;
        return all.get(0);
    }

    public static void pin(String trackId) {
        ClientLangPrefs.setQuestGuideTrack(trackId);
    }

    /** Dernier choix confirmé d'une piste (nom de fichier), "" si jamais choisi. */
    public static String chosen(String trackId) {
        return chosen.getOrDefault(trackId, "");
    }

    /** Choisit la quête à suivre d'une piste et l'envoie au serveur. "" (ou null) retire le choix. */
    public static void choose(String trackId, String filename) {
        // Copy, edit, then publish an immutable map, so readers of chosen never see a half-edited
        // map. Map.copyOf rejects null, so trackId must not be null.
        Map<String, String> next = new LinkedHashMap<>(chosen);
        if (filename == null || filename.isBlank()) next.remove(trackId);
        else next.put(trackId, filename);
        chosen = Map.copyOf(next);
        pin(trackId); // l'HUD suit la piste choisie
        ticks = REFRESH_TICKS - 1; // relecture live immédiate
        // The stale CHOICES entry stays until the next choices() call overwrites it.
        CHOICES_AT.remove(trackId); // force la relecture des branches
        QuestNotifier.forget(trackId);
        Net.toServer(new QuestGuideChoiceC2S(trackId, filename == null ? "" : filename));
    }

    /** Branches de l'arbre de la piste (FTB Quests présent), rafraîchies ~1 s. Vide sinon. */
    public static List<Choice> choices(String trackId) {
        QuestGuideS2C.Track t = track(trackId);
        // An unknown track, or FTB Quests not loaded, gives an empty list and touches no cache.
        if (t == null || !ModList.get().isLoaded("ftbquests")) return List.of();
        long now = System.currentTimeMillis();
        Long at = CHOICES_AT.get(trackId);
        // The comparison is strict. Example: a read at 5000 ms is still served from cache at 6000
        // ms and is re-read at 6001 ms.
        if (at == null || now - at > CHOICES_REFRESH_MS) {
            List<Choice> read;
            try {
                read = QuestGuideReader.choices(t);
            } catch (Exception e) {
                // A failed read is cached and timestamped like a good one, so a failing reader
                // runs at most about once per second.
                read = List.of();
            }
            CHOICES.put(trackId, read);
            CHOICES_AT.put(trackId, now);
        }
        return CHOICES.getOrDefault(trackId, List.of());
    }

    private static QuestGuideS2C.Track track(String id) {
        for (QuestGuideS2C.Track t : tracks) if (t.id().equals(id)) return t;
        return null;
    }

    // --- Préférences (ClientLangPrefs), lues chaque frame par l'overlay ---

    public static boolean visible() {
        return ClientLangPrefs.questGuide();
    }

    public static void setVisible(boolean value) {
        ClientLangPrefs.setQuestGuide(value);
    }

    public static String anchor() {
        String stored = ClientLangPrefs.questGuideAnchor();
        // An unset or unknown value falls back to "bas".
        return ANCHORS.contains(stored) ? stored : DEFAULT_ANCHOR;
    }

    public static void setAnchor(String anchor) {
        // Values outside ANCHORS are ignored, and the stored preference is kept.
        if (ANCHORS.contains(anchor)) ClientLangPrefs.setQuestGuideAnchor(anchor);
    }

    /** Cycle circulaire : haut → milieu → bas → haut. */
    public static String nextAnchor(String anchor) {
        // An unknown anchor gives -1, so it wraps to index 0 ("haut"). Example: "bas" is index 2,
        // (2+1) % 3 = 0, which gives "haut".
        int i = ANCHORS.indexOf(anchor);
        return ANCHORS.get((i + 1) % ANCHORS.size());
    }

    /** Le serveur propose le bouton d'auto-claim. */
    public static boolean autoClaimOffered() {
        return autoClaimOffered;
    }

    /** Valeur confirmée par le serveur : les récompenses se cueillent toutes seules. */
    public static boolean autoClaim() {
        return autoClaim;
    }

    /** Clic : envoie le choix au serveur, qui le confirme (autoClaim) via S2C. */
    public static void setAutoClaim(boolean on) {
        autoClaim = on; // aperçu immédiat, le serveur fait foi
        // The next receive() overwrites the local preview with the server's value.
        Net.toServer(new QuestGuideAutoClaimC2S(on));
    }

    /** Le serveur offre le guide au client. */
    public static boolean offeredByServer() {
        // An enabled server with no tracks counts as not offering the guide.
        return serverEnabled && !tracks.isEmpty();
    }

    /** Tick client : relit les pistes toutes les {@link #REFRESH_TICKS} ticks. */
    public static void tick() {
        // Pre-increment: after ticks = 0, this reads on the 10th following call.
        if (++ticks < REFRESH_TICKS) return;
        ticks = 0;
        var mc = Minecraft.getInstance();
        // Emptying sections makes pinned() return null, which hides the overlay.
        if (mc.player == null || !offeredByServer()
                || !ModList.get().isLoaded("ftbquests")) {
            sections = List.of();
            return;
        }
        try {
            sections = QuestGuideReader.read(tracks, chosen, hints);
        } catch (Exception e) {
            sections = List.of(); // lecture échouée : on retente au prochain tick
        }
        QuestNotifier.observe(sections);
        // The flag is set before sending, so the hint appears once, and only when a track was read
        // while the overlay is visible.
        if (!sections.isEmpty() && visible() && !hintShown) {
            hintShown = true;
            mc.player.displayClientMessage(hint(), false);
        }
    }

    /** Indice unique à la première piste dispo (keybind config + livre, lang-aware). */
    public static Component hint() {
        // The key name is taken live from the binding, so the hint follows rebinding. The shown
        // command text and the click action must stay identical.
        MutableComponent out = LegacyText.parse(Tr.t("&6[Quêtes] &7Appuie sur &f"));
        out.append(KeyBindings.QUEST_GUIDE.getTranslatedKeyMessage().copy()
                .withStyle(ChatFormatting.WHITE));
        return out.append(LegacyText.parse(Tr.t(
                "&7 (ou &f/quetes&7) pour le détail d'une quête, sa recette et choisir celle à suivre. "
                        + "Toutes les quêtes sont dans le &flivre en haut à gauche de ton inventaire&7, "
                        + "ou avec ")))
                .append(Component.literal("/ftbquests open_book")
                        .withStyle(s -> s.withColor(ChatFormatting.WHITE)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(
                                        ClickEvent.Action.RUN_COMMAND,
                                        "/ftbquests open_book"))
                                .withHoverEvent(new HoverEvent(
                                        HoverEvent.Action.SHOW_TEXT,
                                        Component.literal(
                                                Tr.t("Ouvrir le livre de quêtes"))))))
                .append(LegacyText.parse("&7."));
    }
}
