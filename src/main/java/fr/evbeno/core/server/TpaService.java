/*
 * Keeps pending player-to-player requests in INBOX, keyed by target and then by sender. ask files
 * a request and sends clickable buttons. accept and deny pull one request through take, which
 * first drops expired ones. accept then hands the move to TeleportService.request with the
 * cooldown on, so warmup, combat, cooldown and tutorial checks all apply. tick clears expired
 * requests and empty inboxes, and forget drops everything tied to a player.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.tutorial.TutorialService;
import fr.evbeno.core.util.Da;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Demandes de téléportation entre joueurs (/tpaccept, /tpdeny).
 * L'acceptation ne téléporte pas en passant : elle passe par le même warmup
 * que tout le reste, et ne réussit que si celui qui se déplace reste immobile.
 */
public final class TpaService {

    /**
     * expires is an absolute System.currentTimeMillis deadline; with tpaExpirySeconds at 60, a
     * request made at time T expires at T + 60000.
     */
    private record Request(UUID from, boolean here, long expires) {}

    /** Demandes reçues, par cible (ordre d'insertion, pour retrouver la plus récente). */
    private static final Map<UUID, LinkedHashMap<UUID, Request>> INBOX = new ConcurrentHashMap<>();

    private TpaService() {}

    /** @param here vrai si la cible doit venir au demandeur. */
    public static int ask(ServerPlayer from, ServerPlayer to, boolean here) {
        if (from == to) {
            TeleportService.send(from, "§cTu ne peux pas te l'envoyer a toi-même.");
            return 0;
        }
        // The 1000L literal makes the multiplication run in long, so a large configured delay
        // cannot overflow int.
        long expires = System.currentTimeMillis()
                + ConfigManager.grades().tpaExpirySeconds * 1000L;
        Request req = new Request(from.getUUID(), here, expires);
        LinkedHashMap<UUID, Request> box =
                INBOX.computeIfAbsent(to.getUUID(), k -> new LinkedHashMap<>());
        // Each LinkedHashMap box has no thread safety of its own, so every read or write of a box
        // in this class locks on that box.
        synchronized (box) {
            // Removing before putting moves a repeated request to the end of insertion order; a
            // plain put on an existing key keeps its old position, and take(null) would then not
            // treat it as the newest.
            box.remove(from.getUUID());
            box.put(from.getUUID(), req);
        }

        String name = from.getGameProfile().getName();
        TeleportService.send(from, "§7Demande envoyée a §f" + to.getGameProfile().getName() + "§7.");

        MutableComponent line = Component.literal("§7[Evbeno Core] §f" + name
                + (here ? "§7 te demande de venir a lui. " : "§7 demande a venir a toi. "));
        // Each button runs its command with the sender's name when clicked and shows that command
        // on hover.
        line.append(button("[Accepter]", ChatFormatting.GREEN, "/tpaccept " + name));
        line.append(Component.literal(" "));
        line.append(button("[Refuser]", ChatFormatting.RED, "/tpdeny " + name));
        to.sendSystemMessage(Da.info(line));
        return 1;
    }

    /** @param only le joueur dont on accepte la demande, ou null pour la plus récente. */
    public static int accept(ServerPlayer target, ServerPlayer only) {
        // take already tells the target when nothing is pending, so a null return needs no further
        // message here.
        Request req = take(target, only);
        if (req == null) return 0;
        ServerPlayer from = target.server.getPlayerList().getPlayer(req.from());
        if (from == null) {
            TeleportService.send(target, "§cCe joueur n'est plus connecté.");
            return 0;
        }
        TeleportService.send(from, "§f" + target.getGameProfile().getName()
                + "§7 a accepte ta demande.");
        TeleportService.send(target, "§7Demande acceptee.");

        // Celui qui bouge est le demandeur, sauf si la cible doit venir à lui.
        ServerPlayer mover = req.here() ? target : from;
        ServerPlayer anchor = req.here() ? from : target;
        UUID anchorId = anchor.getUUID();
        String label = anchor.getGameProfile().getName();
        // The lambda looks up the anchor by UUID only when the warmup ends. The mover goes to
        // wherever the anchor stands at that moment. If the anchor has left or entered the
        // tutorial by then, the action returns false, and TeleportService then records no /back
        // point and starts no cooldown. A request that merely started a warmup also yields 1.
        return TeleportService.request(mover, label, true, p -> {
            ServerPlayer dest = p.server.getPlayerList().getPlayer(anchorId);
            if (dest == null) {
                TeleportService.send(p, "§c" + label + " s'est deconnecte.");
                return false;
            }
            if (TutorialService.inTutorial(dest)) {
                TeleportService.send(p, "§c" + label + " est dans le tutoriel.");
                return false;
            }
            p.teleportTo(dest.serverLevel(), dest.getX(), dest.getY(), dest.getZ(),
                    dest.getYRot(), dest.getXRot());
            return true;
        }) ? 1 : 0;
    }

    public static int deny(ServerPlayer target, ServerPlayer only) {
        Request req = take(target, only);
        if (req == null) return 0;
        TeleportService.send(target, "§7Demande refusée.");
        ServerPlayer from = target.server.getPlayerList().getPlayer(req.from());
        if (from != null) {
            TeleportService.send(from, "§f" + target.getGameProfile().getName()
                    + "§7 a refuse ta demande.");
        }
        return 1;
    }

    public static int cancel(ServerPlayer from) {
        // n counts the inboxes that held a request from this player; one entry per inbox is
        // possible, since a box is keyed by sender.
        int n = 0;
        for (LinkedHashMap<UUID, Request> box : INBOX.values()) {
            synchronized (box) {
                if (box.remove(from.getUUID()) != null) n++;
            }
        }
        TeleportService.send(from, n > 0 ? "§7Demande(s) annulee(s)." : "§7Aucune demande en cours.");
        return n > 0 ? 1 : 0;
    }

    /** Retire et retourne une demande encore valide destinée à {@code target}. */
    private static Request take(ServerPlayer target, ServerPlayer only) {
        LinkedHashMap<UUID, Request> box = INBOX.get(target.getUUID());
        Request found = null;
        if (box != null) {
            synchronized (box) {
                // Purging first means an expired request can never be accepted or denied, even
                // between two tick calls.
                purge(box, System.currentTimeMillis());
                if (only != null) {
                    found = box.remove(only.getUUID());
                } else {
                    // Walking to the end of the insertion-ordered values leaves found on the most
                    // recently added request.
                    for (Request r : box.values()) found = r;
                    if (found != null) box.remove(found.from());
                }
            }
        }
        if (found == null) TeleportService.send(target, "§7Aucune demande en attente.");
        return found;
    }

    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (LinkedHashMap<UUID, Request> box : INBOX.values()) {
            synchronized (box) {
                purge(box, now);
            }
        }
        // Runs after each box is purged, so targets without live requests lose their inbox entry.
        INBOX.values().removeIf(Map::isEmpty);
    }

    private static void purge(LinkedHashMap<UUID, Request> box, long now) {
        Iterator<Request> it = box.values().iterator();
        while (it.hasNext()) {
            // The strict comparison keeps a request whose deadline equals now until a later call.
            if (it.next().expires() < now) it.remove();
        }
    }

    public static void forget(UUID id) {
        // Drops the player's own inbox, then every request they sent to others.
        INBOX.remove(id);
        for (LinkedHashMap<UUID, Request> box : INBOX.values()) {
            synchronized (box) {
                box.remove(id);
            }
        }
    }

    /**
     * Bold and coloured text whose click runs command directly, with no manual typing needed.
     */
    private static Component button(String text, ChatFormatting color, String command) {
        return Component.literal(text).withStyle(Style.EMPTY
                .withColor(color)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(command))));
    }
}
