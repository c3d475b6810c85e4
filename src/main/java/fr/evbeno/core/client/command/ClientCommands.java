/*
 * Registers the client-side language and quest-guide commands when NeoForge fires the client
 * command registration event. Each command builds its Brigadier tree here. Its handlers pass the
 * chosen mode or locale to ClientLangPrefs, LanguageToggle or QuestGuideClient, then echo the
 * outcome to the player as legacy-coded text parsed by LegacyText. Screens are opened by
 * scheduling the call on the Minecraft client thread rather than inside the command callback. The
 * quest commands are added only when the ftbquests mod is loaded, so the quest classes are only
 * reached through commands that exist in that case.
 */
package fr.evbeno.core.client.command;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.client.lang.ClientLangPrefs;
import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.lang.LanguageToggle;
import fr.evbeno.core.client.lang.QuestLanguageBridge;
import fr.evbeno.core.client.quest.QuestGuideClient;
import fr.evbeno.core.client.quest.QuestGuideScreen;
import fr.evbeno.core.client.screen.LanguageScreen;
import fr.evbeno.core.util.LegacyText;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Commandes cote client :
 * <ul>
 *   <li>{@code /langue} — ouvre l'ecran de reglage de la langue</li>
 *   <li>{@code /modlang} &lt;fr|en|auto&gt; — langue des ecrans du mod</li>
 *   <li>{@code /itemlang} &lt;fr|en|auto&gt; [noreload] — langue des noms d'items ;
 *       {@code noreload} change la valeur sans recharger les ressources</li>
 * </ul>
 * Enregistrees seulement si FTB Quests est present :
 * <ul>
 *   <li>{@code /questlang} &lt;fr|en|auto&gt; — langue du livre de quetes ; {@code auto}
 *       suit la langue du jeu</li>
 *   <li>{@code /quetes} [on|off|position &lt;ancre&gt;] — panneau guide des quetes</li>
 * </ul>
 */
@EventBusSubscriber(modid = "recraftcore", value = Dist.CLIENT)
public final class ClientCommands {

    private ClientCommands() {}

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        registerLanguageScreen(event);
        registerModLang(event);
        registerItemLang(event);
        // The check runs once per registration event, so a client without FTB Quests gets no
        // /questlang or /quetes command at all, not a command that fails.
        if (ModList.get().isLoaded("ftbquests")) {
            registerQuestLang(event);
            registerQuestGuide(event);
        }
    }

    /** /langue — ouvre l'ecran de reglage de la langue. */
    private static void registerLanguageScreen(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("langue")
                        .executes(ctx -> {
                            // Minecraft.execute queues the screen change on the client thread
                            // instead of running it inside the command handler. Returning 1 tells
                            // Brigadier the command succeeded once.
                            Minecraft.getInstance().execute(() -> ClientNav.open(new LanguageScreen()));
                            return 1;
                        }));
    }

    /** /modlang &lt;fr|en|auto&gt; — langue des ecrans du mod. */
    private static void registerModLang(RegisterClientCommandsEvent event) {
        var root = Commands.literal("modlang")
                .executes(ctx -> modReport(ctx.getSource()));
        // Each mode becomes a literal child node, so the parser itself rejects anything other than
        // fr, en or auto. The loop variable is captured by each lambda, giving every node its own
        // fixed mode.
        for (String mode : new String[]{"fr", "en", "auto"}) {
            root.then(Commands.literal(mode)
                    .executes(ctx -> modApply(ctx.getSource(), mode)));
        }
        event.getDispatcher().register(root);
    }

    /**
     * A bare /modlang with no argument only reports the stored mode and changes nothing.
     */
    private static int modReport(CommandSourceStack src) {
        say(src, "&aEcrans du mod : &f" + describeMode(ClientLangPrefs.modLanguage()));
        return 1;
    }

    private static int modApply(CommandSourceStack src, String mode) {
        ClientLangPrefs.setModLanguage(mode);
        say(src, "&aEcrans du mod : &f" + describeMode(mode));
        // Screens already open are not refreshed by setModLanguage, so the player is told to
        // reopen them.
        say(src, "&7Referme et rouvre les ecrans deja ouverts pour voir le changement.");
        return 1;
    }

    private static String describeMode(String mode) {
        // A null mode is read as fr. Any value other than en or auto also falls through to
        // francais, so an unexpected stored string still prints a label.
        return switch (mode != null ? mode : "fr") {
            case "en" -> "anglais";
            case "auto" -> "suit la langue du jeu";
            default -> "francais";
        };
    }

    /** /itemlang &lt;fr|en|auto&gt; [noreload] — langue des noms d'items. */
    private static void registerItemLang(RegisterClientCommandsEvent event) {
        var root = Commands.literal("itemlang")
                .executes(ctx -> itemReport(ctx.getSource()));
        // Every mode has two paths. The bare literal applies with reload set to true, while the
        // noreload child passes false, e.g. /itemlang en noreload calls itemApply(src, "en",
        // false).
        for (String mode : new String[]{"fr", "en", "auto"}) {
            root.then(Commands.literal(mode)
                    .executes(ctx -> itemApply(ctx.getSource(), mode, true))
                    .then(Commands.literal("noreload")
                            .executes(ctx -> itemApply(ctx.getSource(), mode, false))));
        }
        event.getDispatcher().register(root);
    }

    private static int itemReport(CommandSourceStack src) {
        String mode = ClientLangPrefs.itemLanguage();
        say(src, describeItem(mode) + " &7("
                + ItemLanguageOverlay.size() + " entrees disponibles)");
        return 1;
    }

    private static int itemApply(CommandSourceStack src, String mode, boolean reload) {
        say(src, LanguageToggle.applyItem(mode, reload));
        // The reopen hint is sent only when resources were not reloaded, the same case where open
        // screens keep the old names.
        if (!reload) say(src, "&7Referme et rouvre les ecrans deja ouverts pour voir le changement.");
        return 1;
    }

    private static String describeItem(String mode) {
        return LanguageToggle.describeItem(mode);
    }

    /** /questlang &lt;fr|en|auto&gt; — applique la langue du livre de quetes. */
    private static void registerQuestLang(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("questlang")
                        .executes(ctx -> questReport(ctx.getSource()))
                        .then(Commands.literal("fr").executes(ctx -> questApply(ctx.getSource(), "fr_fr")))
                        .then(Commands.literal("en").executes(ctx -> questApply(ctx.getSource(), "en_us")))
                        .then(Commands.literal("auto").executes(ctx -> questApply(ctx.getSource(), ""))));
    }

    private static int questReport(CommandSourceStack src) {
        say(src, "&aLivre de quetes : &f" + QuestLanguageBridge.currentLocale()
                + (QuestLanguageBridge.isAuto() ? " &7(suit la langue du jeu)" : ""));
        return 1;
    }

    private static int questApply(CommandSourceStack src, String locale) {
        say(src, LanguageToggle.applyQuest(locale));
        return 1;
    }

    /** Message prefixe du tag [Langue]. */
    private static void say(CommandSourceStack src, String legacy) {
        // The Component is built lazily by the supplier. Passing false keeps the feedback from
        // being broadcast to server operators.
        src.sendSuccess(() -> LegacyText.parse("&6[Langue]&r " + legacy), false);
    }

    /** /quetes [on|off|position &lt;ancre&gt;] — ecran et panneau guide des quetes. */
    private static void registerQuestGuide(RegisterClientCommandsEvent event) {
        var position = Commands.literal("position");
        // The anchors come from QuestGuideClient.ANCHORS as literal nodes, so only listed anchors
        // parse and each handler receives its own anchor string.
        for (String anchor : QuestGuideClient.ANCHORS) {
            position.then(Commands.literal(anchor)
                    .executes(ctx -> questGuidePosition(ctx.getSource(), anchor)));
        }
        event.getDispatcher().register(
                Commands.literal("quetes")
                        .executes(ctx -> {
                            // Without arguments /quetes opens the guide screen, scheduled on the
                            // client thread like /langue. The on, off and position children
                            // control the on-screen panel instead.
                            Minecraft.getInstance().execute(() -> ClientNav.open(new QuestGuideScreen()));
                            return 1;
                        })
                        .then(Commands.literal("on").executes(ctx -> questGuide(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> questGuide(ctx.getSource(), false)))
                        .then(position));
    }

    private static int questGuide(CommandSourceStack src, boolean on) {
        // Visibility is stored before the message is chosen. Turning the panel on still succeeds
        // when offeredByServer() is false; only the wording warns that this server offers none.
        QuestGuideClient.setVisible(on);
        String msg;
        if (!on) {
            msg = "&6[Quêtes] &7Panneau masqué. &f/quetes on&7 pour le réafficher.";
        } else if (!QuestGuideClient.offeredByServer()) {
            msg = "&6[Quêtes] &7Panneau activé, mais ce serveur n'en propose pas.";
        } else {
            msg = "&6[Quêtes] &aPanneau affiché. &f/quetes off&7 pour le masquer.";
        }
        // The text is translated once here, before being captured by the feedback supplier, so the
        // lambda only parses it.
        String text = Tr.t(msg);
        src.sendSuccess(() -> LegacyText.parse(text), false);
        return 1;
    }

    private static int questGuidePosition(CommandSourceStack src, String anchor) {
        // The anchor is stored before the confirmation is sent. The message does not name the new
        // position.
        QuestGuideClient.setAnchor(anchor);
        String text = Tr.t("&6[Quêtes] &7Panneau déplacé.");
        src.sendSuccess(() -> LegacyText.parse(text), false);
        return 1;
    }
}
